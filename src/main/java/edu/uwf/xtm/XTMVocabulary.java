package edu.uwf.xtm;

/**
 * The names of the elements and attributes of XTM 1.0 (XML Topic Maps).
 */
public interface XTMVocabulary
{
    String XTM_NAMESPACE = "http://www.topicmaps.org/xtm/1.0/";
    String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

    String TOPIC_MAP = "topicMap";
    String TOPIC = "topic";
    String TOPIC_REF = "topicRef";
    String SUBJECT_INDICATOR_REF = "subjectIndicatorRef";
    String SUBJECT_IDENTITY = "subjectIdentity";
    String INSTANCE_OF = "instanceOf";
    String SCOPE = "scope";
    String BASE_NAME = "baseName";
    String BASE_NAME_STRING = "baseNameString";
    String VARIANT = "variant";
    String VARIANT_NAME = "variantName";
    String PARAMETERS = "parameters";
    String ASSOCIATION = "association";
    String MEMBER = "member";
    String ROLE_SPEC = "roleSpec";
    String OCCURRENCE = "occurrence";
    String RESOURCE_REF = "resourceRef";
    String RESOURCE_DATA = "resourceData";
    String MERGE_MAP = "mergeMap";

    String ID = "id";
    String HREF = "href";
}
