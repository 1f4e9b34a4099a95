/*
 * Stand-in for xUtils 2's RequestParams, written for this project: headers and a string body entity.
 */
package com.lidroid.xutils.http;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only headers and one body entity; xUtils 2's RequestParams also takes query-string and
 * form parameters.
 */
public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private StringEntity bodyEntity;

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyEntity(StringEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() throws IOException {
        if (bodyEntity == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bodyEntity.writeTo(out);
        return out.toByteArray();
    }
}
