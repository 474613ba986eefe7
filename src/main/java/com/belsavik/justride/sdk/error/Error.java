package com.belsavik.justride.sdk.error;

/**
 * An SDK error: a domain, a code within it, a description, and the error that caused it.
 */
public class Error {

    private final String domain;
    private final Integer code;
    private final String description;
    private final Error underlyingError;

    public Error(final String domain, final Integer code, final String description, final Error underlyingError) {
        this.domain = domain;
        this.code = code;
        this.description = description;
        this.underlyingError = underlyingError;
    }

    public String getDomain() {
        return domain;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Error getUnderlyingError() {
        return underlyingError;
    }

    /**
     * Whether this error or one in its chain of causes has the given domain and code.
     */
    public boolean containsError(final String domain, final Integer code) {
        for (Error e = this; e != null; e = e.underlyingError) {
            if (domain.equals(e.domain) && code != null && code.equals(e.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This error and each of its causes, one per line.
     */
    public String getRecursiveErrorDescription() {
        final StringBuilder sb = new StringBuilder();
        for (Error e = this; e != null; e = e.underlyingError) {
            if (sb.length() > 0) {
                sb.append("\ncaused by: ");
            }
            sb.append(e.toString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + description;
    }
}
