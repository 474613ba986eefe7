/*
 * Immutable title-and-body pair, compared as a value over both fields.
 */
package com.belsavik.justride.sdk.models.common;


import java.util.Objects;

/**
 * A titled piece of text the brand gives for a product (help, disclaimer).
 */
public class TextBlock {

    private final String title;
    private final String body;

    public TextBlock(
            final String title,
            final String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TextBlock that = (TextBlock) o;
        // Both title and body must match; null fields match only other nulls.
        return Objects.equals(title, that.title) &&
                Objects.equals(body, that.body);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares.
        return Objects.hash(title, body);
    }
}
