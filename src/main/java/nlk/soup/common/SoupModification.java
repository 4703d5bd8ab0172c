// skeleton: evother; owner completes it
package nlk.soup.common;

/** One modification of a soup sent to the soup service. */
public class SoupModification
{
}
