/*
 * Produces three palette colours from a seed built from the current calendar, so calls whose seed
 * arrays are equal return the same colours. The seed array is hashed, and the hash starts a 64-bit
 * linear congruential sequence. Each step of the sequence picks one palette index.
 */
package com.belsavik.justride.sdk.jobs.visval;

import com.belsavik.justride.sdk.helpers.CurrentCalendarProvider;

import java.util.Arrays;

/**
 * Picks the three validation colours for the current seed from a palette (a high-contrast one on
 * request); two consecutive colours are never the same.
 */
public class VisualValidationColoursInternalGenerator {

    /**
     * Eight ARGB entries; an index is taken modulo the length, which must stay at least two for
     * the no-repeat step to change a repeated index.
     */
    static final int[] PALETTE = {0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF039BE5, 0xFF00897B, 0xFF7CB342, 0xFFFDD835, 0xFFFB8C00};
    /**
     * Five entries, used instead of the palette when highContrast is set.
     */
    static final int[] HIGH_CONTRAST_PALETTE = {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF0000FF, 0xFFFFFF00};

    private final CurrentCalendarProvider currentCalendarProvider;
    private final VisualValidationSeedArrayFactory seedArrayFactory;
    private final boolean highContrast;

    VisualValidationColoursInternalGenerator(final CurrentCalendarProvider currentCalendarProvider,
                                             final VisualValidationSeedArrayFactory seedArrayFactory, final boolean highContrast) {
        this.currentCalendarProvider = currentCalendarProvider;
        this.seedArrayFactory = seedArrayFactory;
        this.highContrast = highContrast;
    }

    public int[] generate() {
        final int[] palette = highContrast ? HIGH_CONTRAST_PALETTE : PALETTE;
        // The calendar is read once per call, so all three colours come from the same moment.
        long state = Arrays.hashCode(seedArrayFactory.create(currentCalendarProvider.provide()));
        final int[] colours = new int[3];
        // -1 matches no index, so the first colour is never shifted.
        int previous = -1;
        for (int i = 0; i < colours.length; i++) {
            // The multiplication and addition wrap around on overflow, and that wrapping is part
            // of the sequence.
            state = state * 6364136223846793005L + 1442695040888963407L;
            // Shifting by 33 leaves at most 31 bits, so the value is non-negative and the
            // remainder is an index from 0 to length - 1.
            int index = (int) Long.remainderUnsigned(state >>> 33, palette.length);
            if (index == previous) {
                // Moves to the next entry and wraps at the end: with eight entries a repeat of 7
                // becomes 0. Only neighbouring colours are kept apart, so the first and third
                // colours can match.
                index = (index + 1) % palette.length;
            }
            colours[i] = palette[index];
            previous = index;
        }
        return colours;
    }

    public static class Factory {
        private final CurrentCalendarProvider currentCalendarProvider;
        private final VisualValidationSeedArrayFactory seedArrayFactory;

        public Factory(final CurrentCalendarProvider currentCalendarProvider, final VisualValidationSeedArrayFactory seedArrayFactory) {
            this.currentCalendarProvider = currentCalendarProvider;
            this.seedArrayFactory = seedArrayFactory;
        }

        public VisualValidationColoursInternalGenerator create(final boolean highContrast) {
            return new VisualValidationColoursInternalGenerator(currentCalendarProvider, seedArrayFactory, highContrast);
        }
    }
}
