package com.belsavik.justride.sdk.jobs.visval;

/**
 * The validation colours an active ticket shows, asked anew at each redraw.
 */
public class VisualValidationColoursGenerator {

    private final VisualValidationColoursInternalGenerator internalGenerator;

    VisualValidationColoursGenerator(final VisualValidationColoursInternalGenerator internalGenerator) {
        this.internalGenerator = internalGenerator;
    }

    public int[] getColours() {
        return internalGenerator.generate();
    }
}
