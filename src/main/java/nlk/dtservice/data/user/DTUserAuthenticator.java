// skeleton: evother; owner completes it
package nlk.dtservice.data.user;

/** Identifies the user of a discussion thread. */
public class DTUserAuthenticator
{
}
