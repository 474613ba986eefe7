/*
 * Immutable holder for a finished request's status, header map and body text, with helpers that
 * read one header value or parse the body as JSON.
 */
package com.calvalio.droid.shared.data;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private int statusCode;
    private Map<String, List<String>> headers;
    private String body;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Lookup uses the exact key; only the first value is returned, and null if the header is
     * absent or has no values.
     */
    public String getHeader(String name) {
        List<String> headerValue = this.headers.get(name);
        if (headerValue == null || headerValue.isEmpty()) {
            return null;
        }
        return headerValue.get(0);
    }

    /**
     * Never returns null: a body that fails to parse as a JSON object yields a new empty
     * JSONObject.
     */
    public JSONObject getJsonBody() {
        JSONObject response = null;
        try {
            response = new JSONObject(this.body);
        } catch (JSONException e) {
        }
        if (response == null) {
            return new JSONObject();
        }
        return response;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
