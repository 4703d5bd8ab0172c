package edu.uwf.xtm;

/**
 * Receives the elements of an XTM (XML Topic Maps) document as a reader
 * meets them: a start and an end for each element that holds others, one
 * call for each reference or text.
 */
public interface XTMHandler
{
    void startTopicMap(String id, String base) throws XTMException;
    void endTopicMap() throws XTMException;

    void startTopic(String uri) throws XTMException;
    void endTopic() throws XTMException;

    void topicRef(String referenceString, String subjectIdentifier) throws XTMException;
    void subjectIndicatorRef(String referenceString, String subjectIdentifier) throws XTMException;

    void startScope(String scope) throws XTMException;
    void endScope() throws XTMException;

    void startInstanceOf(String id) throws XTMException;
    void endInstanceOf() throws XTMException;

    void startSubjectIdentity(String locator) throws XTMException;
    void endSubjectIdentity() throws XTMException;

    void startBaseName(String scope) throws XTMException;
    void endBaseName() throws XTMException;
    void baseNameString(String referenceString, String input) throws XTMException;

    void startVariant(String scope) throws XTMException;
    void endVariant() throws XTMException;
    void startVariantName(String resourceRefString) throws XTMException;
    void endVariantName() throws XTMException;
    void startParameters(String resources) throws XTMException;
    void endParameters() throws XTMException;

    void startAssociation(String id) throws XTMException;
    void endAssociation() throws XTMException;
    void startMember(String roles) throws XTMException;
    void endMember() throws XTMException;
    void startRoleSpec(String type) throws XTMException;
    void endRoleSpec() throws XTMException;

    void startOccurrence(String type) throws XTMException;
    void endOccurrence() throws XTMException;
    void resourceRef(String referenceString, String input) throws XTMException;
    void resourceData(String referenceString, String input) throws XTMException;

    void startMergeMap(String locator, String radius) throws XTMException;
    void endMergeMap() throws XTMException;
}
