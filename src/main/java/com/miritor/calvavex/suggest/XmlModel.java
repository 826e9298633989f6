package com.miritor.calvavex.suggest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML answer of the signed multipart upload sent with success_action_status 201:
 * {@code <PostResponse><Location/><Bucket/><Key/><ETag/></PostResponse>}. Only Key, the stored
 * object's key, is read; the other elements are skipped (strict = false).
 */
@Root(name = "PostResponse", strict = false)
public class XmlModel {

    @Element(name = "Key", required = false)
    private String key;

    public String getKey() {
        return key;
    }
}
