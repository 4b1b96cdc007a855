package com.alvodor.couponglobal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the backend: its method ("GET" or "POST"), its URI and its parameters.
 */
public class RequestPackage {

    private String uri;
    private String method = "GET";
    private Map<String, String> params = new LinkedHashMap<>();

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * The parameters as name=value pairs joined by '&', URL-encoded; a null value is sent as "null".
     */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }
}
