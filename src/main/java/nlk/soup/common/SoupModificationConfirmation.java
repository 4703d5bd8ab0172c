// skeleton: evother; owner completes it
package nlk.soup.common;

/** The soup service's answer to one SoupModification. */
public class SoupModificationConfirmation
{
}
