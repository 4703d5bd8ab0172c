// skeleton: evother; owner completes it
package nlk.soup.common;

/** A user of a soup. */
public class SoupUser
{
}
