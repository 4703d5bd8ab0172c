// skeleton: evother; owner completes it
package nlk.synCollab.messages;

/** A collaboration service's request to a client to join a collaboration. */
public class CollaborationRequestFromServiceMessage
{
}
