/*
 * Converts an error chain into a single error in the domain given to the Builder. mapError walks
 * the chain through underlying errors looking for an HTTP conflict in the "network.http" domain.
 * It parses that error's description as JSON and looks up its errorCode string in the mapping
 * collected by the Builder. The first match becomes the public code. Otherwise the original error
 * is wrapped with code 200.
 */
package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.network.HttpError;
import com.belsavik.justride.sdk.helpers.ImmutableMaps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps edge error codes found in HTTP conflict responses to public facing error codes.
 */
public class HttpErrorMapper {

    private static final String ERROR_CODE = "errorCode";

    private final String domain;
    private final Map<String, Integer> errorMap;

    HttpErrorMapper(
            final String domain,
            final Map<String, Integer> errorMappings) {
        this.domain = domain;
        this.errorMap = ImmutableMaps.copyOf(errorMappings);
    }

    private boolean isCodeConflict(final Error error) {
        return HttpError.CODE_CONFLICT.equals(error.getCode()) &&
                "network.http".equals(error.getDomain());
    }

    private Error notifyUnderlyingNetworkError(final Error error) {
        // The fallback always uses code 200 and the builder's domain.
        return new Error(domain, Integer.valueOf(200), "Underlying network error.", error);
    }

    /**
     * Non-conflict errors are skipped by following their underlying errors. A conflict without an
     * errorCode field, or with an unmapped errorCode, also continues down the chain. For example,
     * with "E42" mapped to 5, a conflict whose description is {"errorCode":"E42"} yields code 5
     * with that conflict error as its underlying error.
     */
    public Error mapError(final Error original) {
        Error current = original;
        while (current != null) {
            if (!isCodeConflict(current)) {
                current = current.getUnderlyingError();
                continue;
            }

            try {
                JSONObject body = new JSONObject(current.getDescription());

                if (body.has(ERROR_CODE)) {
                    Integer publicErrorCode = errorMap.get(body.getString(ERROR_CODE));

                    if (publicErrorCode != null) {
                        return new Error(
                                domain,
                                publicErrorCode,
                                "See the 'Handling Errors from the SDK' page (https://docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                                current);
                    }
                }
            } catch (JSONException e) {
                // A conflict description that is not valid JSON ends the walk at once. Deeper
                // errors are then not inspected and the fallback is returned.
                break;
            }

            current = current.getUnderlyingError();
        }

        // The fallback wraps the original error passed in, not the last one visited.
        return notifyUnderlyingNetworkError(original);
    }

    public static class Builder {

        private final String domain;
        private final Map<String, Integer> errorMap;

        public Builder(final String domain) {
            this.domain = domain;
            errorMap = new HashMap<>();
        }

        /**
         * Adding the same edge code twice keeps the later public code, because HashMap.put
         * replaces it. The builder is returned so calls can be chained.
         */
        public Builder addErrorMapping(
                final String edgeErrorCode,
                final Integer publicErrorCode) {
            errorMap.put(edgeErrorCode, publicErrorCode);
            return this;
        }

        public HttpErrorMapper build() {
            return new HttpErrorMapper(domain, errorMap);
        }
    }
}
