// skeleton: evother; owner completes it
package nlk.dtservice.data.dt;

/** Properties of a discussion thread. */
public class DTProperties
{
}
