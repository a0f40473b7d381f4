// Stands in for xUtils 2 (com.lidroid.xutils): headers and body entity of a request.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final String charset;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpEntity bodyEntity;

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        // A second value for the same name replaces the first here; xUtils' addHeader keeps both,
        // and only setHeader replaces.
        headers.put(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** Puts the headers on the connection and writes the body entity (used by HttpUtils). */
    public void writeTo(HttpURLConnection conn) throws IOException {
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (bodyEntity == null) {
            return;
        }
        Header type = bodyEntity.getContentType();
        if (type != null && conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type.getValue());
        } else if (conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", "text/plain; charset=" + charset);
        }
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            bodyEntity.writeTo(out);
        } finally {
            out.close();
        }
    }
}
