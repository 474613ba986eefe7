/*
 * Built once through its Builder, the mapper holds an ordered list of rules from server errors to
 * public errors. mapError walks the error chain from the outer error inward, and at each level
 * tries the rules in the order they were added. The first rule whose domain and code both equal
 * that level's produces the new Error. The result always wraps the original outer error, never the
 * inner level that matched.
 */
package com.belsavik.justride.sdk.jobs.network.broker;

import com.belsavik.justride.sdk.error.Error;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps errors the broker reports (a server domain and code somewhere in the error chain) to the
 * SDK's public errors. The first mapping found in the chain wins; with none, the result is an
 * "underlying network error" (code 200) of this mapper's domain wrapping the original.
 */
public class BrokerHttpErrorMapper {

    private final String domain;
    private final List<Mapping> mappings;

    private static final class Mapping {
        final String serverDomain;
        final Integer serverCode;
        final String publicDomain;
        final Integer publicCode;
        final String description;

        Mapping(final String serverDomain, final Integer serverCode, final String publicDomain,
                final Integer publicCode, final String description) {
            this.serverDomain = serverDomain;
            this.serverCode = serverCode;
            this.publicDomain = publicDomain;
            this.publicCode = publicCode;
            this.description = description;
        }
    }

    private BrokerHttpErrorMapper(final String domain, final List<Mapping> mappings) {
        this.domain = domain;
        this.mappings = mappings;
    }

    public Error mapError(final Error original) {
        // Outer levels are checked before inner ones, so a rule matching the outer error wins over
        // one matching its cause, even if the latter was added first.
        for (Error current = original; current != null; current = current.getUnderlyingError()) {
            for (final Mapping mapping : mappings) {
                // The comparison calls equals on the rule's fields, so every rule needs a non-null
                // server domain and code.
                if (mapping.serverDomain.equals(current.getDomain())
                        && mapping.serverCode.equals(current.getCode())) {
                    return new Error(mapping.publicDomain, mapping.publicCode, mapping.description, original);
                }
            }
        }
        // For example, with a single rule for domain X and code 5, a chain with no X/5 level
        // anywhere gives code 200 in the builder's domain, wrapping the original.
        return new Error(domain, 200, "Underlying network error.", original);
    }

    public static class Builder {
        private final String domain;
        private final List<Mapping> mappings = new ArrayList<>();

        public Builder(final String domain) {
            this.domain = domain;
        }

        public Builder addErrorMapping(final String serverDomain,
                                       final Integer serverCode,
                                       final String publicDomain,
                                       final Integer publicCode,
                                       final String description) {
            mappings.add(new Mapping(serverDomain, serverCode, publicDomain, publicCode, description));
            return this;
        }

        public BrokerHttpErrorMapper build() {
            // The list is copied, so rules added to the builder later do not change mappers that
            // were already built.
            return new BrokerHttpErrorMapper(domain, new ArrayList<>(mappings));
        }
    }
}
