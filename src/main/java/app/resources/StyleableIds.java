/*
 * Pairs int arrays with index constants, where each constant's value is the position of one entry
 * in the array named by its prefix, so a lookup with that constant reads that entry. Every array
 * lists its values in ascending order. Inserting, removing or reordering entries shifts later
 * positions, so the matching constants must be renumbered with it. Several arrays declare no
 * constant for some positions, and several values recur across arrays; the comments below note
 * where.
 */
package app.resources;

/**
 * Attribute arrays, each followed by the indices of its entries.
 */
public final class StyleableIds {
    /**
     * Eight entries, with a constant for every position 0 to 7. Its first value also opens
     * styleableSeventeen, and 2130968954 at position 3 also appears in styleableEleven,
     * styleableSeventeen and styleableThirty.
     */
    public static final int[] styleableOne = new int[]{16842964, 16843919, 16844096, 2130968954, 2130968976, 2130969222, 2130969223, 2130969531};
    public static final int styleableOneIndex0 = 0;
    public static final int styleableOneIndex1 = 1;
    public static final int styleableOneIndex2 = 2;
    public static final int styleableOneIndex3 = 3;
    public static final int styleableOneIndex4 = 4;
    public static final int styleableOneIndex5 = 5;
    public static final int styleableOneIndex6 = 6;
    public static final int styleableOneIndex7 = 7;

    /**
     * Two entries, both indexed.
     */
    public static final int[] styleableTwo = new int[]{2130969219, 2130969220};
    public static final int styleableTwoIndex0 = 0;
    public static final int styleableTwoIndex1 = 1;

    /**
     * Eighteen entries, but constants run only from 0 to 16. No constant names position 17, which
     * holds 2130969478. styleableThreeIndex16 reads 2130969475.
     */
    public static final int[] styleableThree = new int[]{16843039, 16843840, 2130968659, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968677, 2130968678, 2130968679, 2130969037, 2130969371, 2130969373, 2130969374, 2130969377, 2130969475, 2130969478};
    public static final int styleableThreeIndex0 = 0;
    public static final int styleableThreeIndex1 = 1;
    public static final int styleableThreeIndex2 = 2;
    public static final int styleableThreeIndex3 = 3;
    public static final int styleableThreeIndex4 = 4;
    public static final int styleableThreeIndex5 = 5;
    public static final int styleableThreeIndex6 = 6;
    public static final int styleableThreeIndex7 = 7;
    public static final int styleableThreeIndex8 = 8;
    public static final int styleableThreeIndex9 = 9;
    public static final int styleableThreeIndex10 = 10;
    public static final int styleableThreeIndex11 = 11;
    public static final int styleableThreeIndex12 = 12;
    public static final int styleableThreeIndex13 = 13;
    public static final int styleableThreeIndex14 = 14;
    public static final int styleableThreeIndex15 = 15;
    public static final int styleableThreeIndex16 = 16;

    /**
     * Forty-two entries, with constants 0 to 41 except 38. Position 37 holds 2130969475 and
     * position 38 holds 2130969478. The same pair sits side by side in styleableThree,
     * styleableEleven, styleableSeventeen, styleableTwentyThree and styleableThirtyThree.
     */
    public static final int[] styleableFour = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968763, 2130968764, 2130968767, 2130968768, 2130968770, 2130968771, 2130968772, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968785, 2130968786, 2130968787, 2130968789, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968967, 2130969049, 2130969070, 2130969074, 2130969445, 2130969475, 2130969478, 2130969485, 2130969612, 2130969621};
    public static final int styleableFourIndex0 = 0;
    public static final int styleableFourIndex1 = 1;
    public static final int styleableFourIndex2 = 2;
    public static final int styleableFourIndex3 = 3;
    public static final int styleableFourIndex4 = 4;
    public static final int styleableFourIndex5 = 5;
    public static final int styleableFourIndex6 = 6;
    public static final int styleableFourIndex7 = 7;
    public static final int styleableFourIndex8 = 8;
    public static final int styleableFourIndex9 = 9;
    public static final int styleableFourIndex10 = 10;
    public static final int styleableFourIndex11 = 11;
    public static final int styleableFourIndex12 = 12;
    public static final int styleableFourIndex13 = 13;
    public static final int styleableFourIndex14 = 14;
    public static final int styleableFourIndex15 = 15;
    public static final int styleableFourIndex16 = 16;
    public static final int styleableFourIndex17 = 17;
    public static final int styleableFourIndex18 = 18;
    public static final int styleableFourIndex19 = 19;
    public static final int styleableFourIndex20 = 20;
    public static final int styleableFourIndex21 = 21;
    public static final int styleableFourIndex22 = 22;
    public static final int styleableFourIndex23 = 23;
    public static final int styleableFourIndex24 = 24;
    public static final int styleableFourIndex25 = 25;
    public static final int styleableFourIndex26 = 26;
    public static final int styleableFourIndex27 = 27;
    public static final int styleableFourIndex28 = 28;
    public static final int styleableFourIndex29 = 29;
    public static final int styleableFourIndex30 = 30;
    public static final int styleableFourIndex31 = 31;
    public static final int styleableFourIndex32 = 32;
    public static final int styleableFourIndex33 = 33;
    public static final int styleableFourIndex34 = 34;
    public static final int styleableFourIndex35 = 35;
    public static final int styleableFourIndex36 = 36;
    public static final int styleableFourIndex37 = 37;
    /**
     * The numbering jumps from 37 to 39, so no constant reaches position 38 of styleableFour.
     */
    public static final int styleableFourIndex39 = 39;
    public static final int styleableFourIndex40 = 40;
    public static final int styleableFourIndex41 = 41;

    /**
     * Seven entries, all indexed. Its values at positions 4 and 6 (2130969471 and 2130969493) are
     * also the last two entries of styleableEighteen.
     */
    public static final int[] styleableFive = new int[]{2130968762, 2130968781, 2130968782, 2130968783, 2130969471, 2130969492, 2130969493};
    public static final int styleableFiveIndex0 = 0;
    public static final int styleableFiveIndex1 = 1;
    public static final int styleableFiveIndex2 = 2;
    public static final int styleableFiveIndex3 = 3;
    public static final int styleableFiveIndex4 = 4;
    public static final int styleableFiveIndex5 = 5;
    public static final int styleableFiveIndex6 = 6;

    /**
     * Two entries, both indexed.
     */
    public static final int[] styleableSix = new int[]{2130968800, 2130968803};
    public static final int styleableSixIndex0 = 0;
    public static final int styleableSixIndex1 = 1;

    /**
     * Three entries, all indexed. 2130969287 at position 1 is also the only entry of
     * styleableTwentySeven.
     */
    public static final int[] styleableSeven = new int[]{2130968801, 2130969287, 2130969472};
    public static final int styleableSevenIndex0 = 0;
    public static final int styleableSevenIndex1 = 1;
    public static final int styleableSevenIndex2 = 2;

    /**
     * Eighteen entries, with a constant for every position 0 to 17.
     */
    public static final int[] styleableEight = new int[]{2130968815, 2130968816, 2130968863, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130969299, 2130969461, 2130969463, 2130969532, 2130969646, 2130969648, 2130969649, 2130969659};
    public static final int styleableEightIndex0 = 0;
    public static final int styleableEightIndex1 = 1;
    public static final int styleableEightIndex2 = 2;
    public static final int styleableEightIndex3 = 3;
    public static final int styleableEightIndex4 = 4;
    public static final int styleableEightIndex5 = 5;
    public static final int styleableEightIndex6 = 6;
    public static final int styleableEightIndex7 = 7;
    public static final int styleableEightIndex8 = 8;
    public static final int styleableEightIndex9 = 9;
    public static final int styleableEightIndex10 = 10;
    public static final int styleableEightIndex11 = 11;
    public static final int styleableEightIndex12 = 12;
    public static final int styleableEightIndex13 = 13;
    public static final int styleableEightIndex14 = 14;
    public static final int styleableEightIndex15 = 15;
    public static final int styleableEightIndex16 = 16;
    public static final int styleableEightIndex17 = 17;

    /**
     * Two entries, both indexed.
     */
    public static final int[] styleableNine = new int[]{2130969157, 2130969158};
    public static final int styleableNineIndex0 = 0;
    public static final int styleableNineIndex1 = 1;

    /**
     * Two entries, both indexed. Its first value is also the only entry of styleableTwelve.
     */
    public static final int[] styleableTen = new int[]{2130968669, 2130968670};
    public static final int styleableTenIndex0 = 0;
    public static final int styleableTenIndex1 = 1;

    /**
     * Seventeen entries, with constants 0 to 12, 15 and 16. Positions 13 and 14, holding
     * 2130969475 and 2130969478, have no constant. styleableElevenIndex15 therefore reads
     * 2130969485.
     */
    public static final int[] styleableEleven = new int[]{16842766, 2130968659, 2130968660, 2130968683, 2130968954, 2130968967, 2130968992, 2130968993, 2130969049, 2130969060, 2130969298, 2130969409, 2130969445, 2130969475, 2130969478, 2130969485, 2130969697};
    public static final int styleableElevenIndex0 = 0;
    public static final int styleableElevenIndex1 = 1;
    public static final int styleableElevenIndex2 = 2;
    public static final int styleableElevenIndex3 = 3;
    public static final int styleableElevenIndex4 = 4;
    public static final int styleableElevenIndex5 = 5;
    public static final int styleableElevenIndex6 = 6;
    public static final int styleableElevenIndex7 = 7;
    public static final int styleableElevenIndex8 = 8;
    public static final int styleableElevenIndex9 = 9;
    public static final int styleableElevenIndex10 = 10;
    public static final int styleableElevenIndex11 = 11;
    public static final int styleableElevenIndex12 = 12;
    public static final int styleableElevenIndex15 = 15;
    public static final int styleableElevenIndex16 = 16;

    /**
     * A single entry equal to styleableTen's first value, read through index 0.
     */
    public static final int[] styleableTwelve = new int[]{2130968669};
    public static final int styleableTwelveIndex0 = 0;

    /**
     * Two entries, both indexed.
     */
    public static final int[] styleableThirteen = new int[]{2130969132, 2130969226};
    public static final int styleableThirteenIndex0 = 0;
    public static final int styleableThirteenIndex1 = 1;

    /**
     * Three entries, all indexed.
     */
    public static final int[] styleableFourteen = new int[]{16843017, 16843264, 2130969034};
    public static final int styleableFourteenIndex0 = 0;
    public static final int styleableFourteenIndex1 = 1;
    public static final int styleableFourteenIndex2 = 2;

    /**
     * Four consecutive values, each with its own constant.
     */
    public static final int[] styleableFifteen = new int[]{2130968650, 2130968651, 2130968652, 2130968653};
    public static final int styleableFifteenIndex0 = 0;
    public static final int styleableFifteenIndex1 = 1;
    public static final int styleableFifteenIndex2 = 2;
    public static final int styleableFifteenIndex3 = 3;

    /**
     * A single entry, read through index 0.
     */
    public static final int[] styleableSixteen = new int[]{16843296};
    public static final int styleableSixteenIndex0 = 0;

    /**
     * Twenty-one entries, with constants 0 to 16, 19 and 20. Positions 17 and 18 hold 2130969475
     * and 2130969478 and have no constant. Its positions 1 to 4 hold the same four values that
     * open styleableTwenty.
     */
    public static final int[] styleableSeventeen = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968659, 2130968660, 2130968873, 2130968954, 2130969069, 2130969071, 2130969072, 2130969073, 2130969075, 2130969076, 2130969445, 2130969475, 2130969478, 2130969533, 2130969534};
    public static final int styleableSeventeenIndex0 = 0;
    public static final int styleableSeventeenIndex1 = 1;
    public static final int styleableSeventeenIndex2 = 2;
    public static final int styleableSeventeenIndex3 = 3;
    public static final int styleableSeventeenIndex4 = 4;
    public static final int styleableSeventeenIndex5 = 5;
    public static final int styleableSeventeenIndex6 = 6;
    public static final int styleableSeventeenIndex7 = 7;
    public static final int styleableSeventeenIndex8 = 8;
    public static final int styleableSeventeenIndex9 = 9;
    public static final int styleableSeventeenIndex10 = 10;
    public static final int styleableSeventeenIndex11 = 11;
    public static final int styleableSeventeenIndex12 = 12;
    public static final int styleableSeventeenIndex13 = 13;
    public static final int styleableSeventeenIndex14 = 14;
    public static final int styleableSeventeenIndex15 = 15;
    public static final int styleableSeventeenIndex16 = 16;
    /**
     * The numbering jumps from 16 to 19, so styleableSeventeenIndex19 reads 2130969533.
     */
    public static final int styleableSeventeenIndex19 = 19;
    public static final int styleableSeventeenIndex20 = 20;

    /**
     * Three entries, all indexed. The last two also appear in styleableFive.
     */
    public static final int[] styleableEighteen = new int[]{2130968761, 2130969471, 2130969493};
    public static final int styleableEighteenIndex0 = 0;
    public static final int styleableEighteenIndex1 = 1;
    public static final int styleableEighteenIndex2 = 2;

    /**
     * Ten entries, with constants only for positions 1 to 4 and 6 to 9. Position 0 (16843277) and
     * position 5 (2130969357) have none.
     */
    public static final int[] styleableNineteen = new int[]{16843277, 2130968900, 2130968901, 2130968902, 2130968903, 2130969357, 2130969429, 2130969729, 2130969730, 2130969731};
    /**
     * Numbering starts at 1, so the first entry of styleableNineteen has no constant.
     */
    public static final int styleableNineteenIndex1 = 1;
    public static final int styleableNineteenIndex2 = 2;
    public static final int styleableNineteenIndex3 = 3;
    public static final int styleableNineteenIndex4 = 4;
    /**
     * Numbering skips 5 here, so styleableNineteenIndex6 reads 2130969429.
     */
    public static final int styleableNineteenIndex6 = 6;
    public static final int styleableNineteenIndex7 = 7;
    public static final int styleableNineteenIndex8 = 8;
    public static final int styleableNineteenIndex9 = 9;

    /**
     * Ten entries, all indexed. Its first four values match positions 1 to 4 of
     * styleableSeventeen, but here they sit at positions 0 to 3.
     */
    public static final int[] styleableTwenty = new int[]{16843191, 16843192, 16843193, 16843194, 2130969116, 2130969125, 2130969126, 2130969133, 2130969134, 2130969138};
    public static final int styleableTwentyIndex0 = 0;
    public static final int styleableTwentyIndex1 = 1;
    public static final int styleableTwentyIndex2 = 2;
    public static final int styleableTwentyIndex3 = 3;
    public static final int styleableTwentyIndex4 = 4;
    public static final int styleableTwentyIndex5 = 5;
    public static final int styleableTwentyIndex6 = 6;
    public static final int styleableTwentyIndex7 = 7;
    public static final int styleableTwentyIndex8 = 8;
    public static final int styleableTwentyIndex9 = 9;

    /**
     * Two entries, both indexed.
     */
    public static final int[] styleableTwentyOne = new int[]{2130968730, 2130969698};
    public static final int styleableTwentyOneIndex0 = 0;
    public static final int styleableTwentyOneIndex1 = 1;

    /**
     * Same two values in the same order as styleableTwentyOne, but declared as its own array, so
     * the two are separate objects.
     */
    public static final int[] styleableTwentyTwo = new int[]{2130968730, 2130969698};
    public static final int styleableTwentyTwoIndex0 = 0;
    public static final int styleableTwentyTwoIndex1 = 1;

    /**
     * Two entries, both indexed. These are the same two values that styleableEleven,
     * styleableSeventeen and styleableThirtyThree hold without constants.
     */
    public static final int[] styleableTwentyThree = new int[]{2130969475, 2130969478};
    public static final int styleableTwentyThreeIndex0 = 0;
    public static final int styleableTwentyThreeIndex1 = 1;

    /**
     * Three entries, all indexed. The last two match the last two of styleableTwentyFive.
     */
    public static final int[] styleableTwentyFour = new int[]{16843958, 16844159, 2130969225};
    public static final int styleableTwentyFourIndex0 = 0;
    public static final int styleableTwentyFourIndex1 = 1;
    public static final int styleableTwentyFourIndex2 = 2;

    /**
     * Three entries, all indexed. Its first value also opens styleableFour and
     * styleableThirtyFour.
     */
    public static final int[] styleableTwentyFive = new int[]{16842804, 16844159, 2130969225};
    public static final int styleableTwentyFiveIndex0 = 0;
    public static final int styleableTwentyFiveIndex1 = 1;
    public static final int styleableTwentyFiveIndex2 = 2;

    /**
     * Three entries, all indexed.
     */
    public static final int[] styleableTwentySix = new int[]{2130969352, 2130969538, 2130969647};
    public static final int styleableTwentySixIndex0 = 0;
    public static final int styleableTwentySixIndex1 = 1;
    public static final int styleableTwentySixIndex2 = 2;

    /**
     * A single entry, read through index 0.
     */
    public static final int[] styleableTwentySeven = new int[]{2130969287};
    public static final int styleableTwentySevenIndex0 = 0;

    /**
     * A single entry, read through index 0.
     */
    public static final int[] styleableTwentyEight = new int[]{2130968676};
    public static final int styleableTwentyEightIndex0 = 0;

    /**
     * Ten entries, all indexed. The values run in steps of one except for a skip between positions
     * 4 and 5.
     */
    public static final int[] styleableTwentyNine = new int[]{2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878};
    public static final int styleableTwentyNineIndex0 = 0;
    public static final int styleableTwentyNineIndex1 = 1;
    public static final int styleableTwentyNineIndex2 = 2;
    public static final int styleableTwentyNineIndex3 = 3;
    public static final int styleableTwentyNineIndex4 = 4;
    public static final int styleableTwentyNineIndex5 = 5;
    public static final int styleableTwentyNineIndex6 = 6;
    public static final int styleableTwentyNineIndex7 = 7;
    public static final int styleableTwentyNineIndex8 = 8;
    public static final int styleableTwentyNineIndex9 = 9;

    /**
     * Eight entries, all indexed. 2130968659 and 2130968660 at positions 4 and 5 also appear in
     * styleableEleven and styleableSeventeen at other positions, so each array's own constants
     * must be used for lookups.
     */
    public static final int[] styleableThirty = new int[]{16843039, 2130968616, 2130968630, 2130968655, 2130968659, 2130968660, 2130968954, 2130969293};
    public static final int styleableThirtyIndex0 = 0;
    public static final int styleableThirtyIndex1 = 1;
    public static final int styleableThirtyIndex2 = 2;
    public static final int styleableThirtyIndex3 = 3;
    public static final int styleableThirtyIndex4 = 4;
    public static final int styleableThirtyIndex5 = 5;
    public static final int styleableThirtyIndex6 = 6;
    public static final int styleableThirtyIndex7 = 7;

    /**
     * Sixteen entries, with constants 0 to 10, 12 and 14. Positions 11, 13 and 15 have none.
     */
    public static final int[] styleableThirtyOne = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969021, 2130969030, 2130969581, 2130969616};
    public static final int styleableThirtyOneIndex0 = 0;
    public static final int styleableThirtyOneIndex1 = 1;
    public static final int styleableThirtyOneIndex2 = 2;
    public static final int styleableThirtyOneIndex3 = 3;
    public static final int styleableThirtyOneIndex4 = 4;
    public static final int styleableThirtyOneIndex5 = 5;
    public static final int styleableThirtyOneIndex6 = 6;
    public static final int styleableThirtyOneIndex7 = 7;
    public static final int styleableThirtyOneIndex8 = 8;
    public static final int styleableThirtyOneIndex9 = 9;
    public static final int styleableThirtyOneIndex10 = 10;
    /**
     * Numbering skips 11 and then 13, so styleableThirtyOneIndex12 reads 2130969021 and
     * styleableThirtyOneIndex14 reads 2130969581.
     */
    public static final int styleableThirtyOneIndex12 = 12;
    public static final int styleableThirtyOneIndex14 = 14;

    /**
     * A single entry, read through index 0.
     */
    public static final int[] styleableThirtyTwo = new int[]{2130969614};
    public static final int styleableThirtyTwoIndex0 = 0;

    /**
     * Sixty-five entries, the longest array here. Constants cover 0 to 54 and 57 to 64. Positions
     * 55 and 56, holding 2130969475 and 2130969478, have none.
     */
    public static final int[] styleableThirtyThree = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968977, 2130969044, 2130969045, 2130969046, 2130969047, 2130969052, 2130969053, 2130969054, 2130969055, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969395, 2130969396, 2130969397, 2130969405, 2130969406, 2130969407, 2130969475, 2130969478, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969542, 2130969543, 2130969544};
    public static final int styleableThirtyThreeIndex0 = 0;
    public static final int styleableThirtyThreeIndex1 = 1;
    public static final int styleableThirtyThreeIndex2 = 2;
    public static final int styleableThirtyThreeIndex3 = 3;
    public static final int styleableThirtyThreeIndex4 = 4;
    public static final int styleableThirtyThreeIndex5 = 5;
    public static final int styleableThirtyThreeIndex6 = 6;
    public static final int styleableThirtyThreeIndex7 = 7;
    public static final int styleableThirtyThreeIndex8 = 8;
    public static final int styleableThirtyThreeIndex9 = 9;
    public static final int styleableThirtyThreeIndex10 = 10;
    public static final int styleableThirtyThreeIndex11 = 11;
    public static final int styleableThirtyThreeIndex12 = 12;
    public static final int styleableThirtyThreeIndex13 = 13;
    public static final int styleableThirtyThreeIndex14 = 14;
    public static final int styleableThirtyThreeIndex15 = 15;
    public static final int styleableThirtyThreeIndex16 = 16;
    public static final int styleableThirtyThreeIndex17 = 17;
    public static final int styleableThirtyThreeIndex18 = 18;
    public static final int styleableThirtyThreeIndex19 = 19;
    public static final int styleableThirtyThreeIndex20 = 20;
    public static final int styleableThirtyThreeIndex21 = 21;
    public static final int styleableThirtyThreeIndex22 = 22;
    public static final int styleableThirtyThreeIndex23 = 23;
    public static final int styleableThirtyThreeIndex24 = 24;
    public static final int styleableThirtyThreeIndex25 = 25;
    public static final int styleableThirtyThreeIndex26 = 26;
    public static final int styleableThirtyThreeIndex27 = 27;
    public static final int styleableThirtyThreeIndex28 = 28;
    public static final int styleableThirtyThreeIndex29 = 29;
    public static final int styleableThirtyThreeIndex30 = 30;
    public static final int styleableThirtyThreeIndex31 = 31;
    public static final int styleableThirtyThreeIndex32 = 32;
    public static final int styleableThirtyThreeIndex33 = 33;
    public static final int styleableThirtyThreeIndex34 = 34;
    public static final int styleableThirtyThreeIndex35 = 35;
    public static final int styleableThirtyThreeIndex36 = 36;
    public static final int styleableThirtyThreeIndex37 = 37;
    public static final int styleableThirtyThreeIndex38 = 38;
    public static final int styleableThirtyThreeIndex39 = 39;
    public static final int styleableThirtyThreeIndex40 = 40;
    public static final int styleableThirtyThreeIndex41 = 41;
    public static final int styleableThirtyThreeIndex42 = 42;
    public static final int styleableThirtyThreeIndex43 = 43;
    public static final int styleableThirtyThreeIndex44 = 44;
    public static final int styleableThirtyThreeIndex45 = 45;
    public static final int styleableThirtyThreeIndex46 = 46;
    public static final int styleableThirtyThreeIndex47 = 47;
    public static final int styleableThirtyThreeIndex48 = 48;
    public static final int styleableThirtyThreeIndex49 = 49;
    public static final int styleableThirtyThreeIndex50 = 50;
    public static final int styleableThirtyThreeIndex51 = 51;
    public static final int styleableThirtyThreeIndex52 = 52;
    public static final int styleableThirtyThreeIndex53 = 53;
    public static final int styleableThirtyThreeIndex54 = 54;
    /**
     * Numbering jumps from 54 to 57, so styleableThirtyThreeIndex57 reads 2130969518.
     */
    public static final int styleableThirtyThreeIndex57 = 57;
    public static final int styleableThirtyThreeIndex58 = 58;
    public static final int styleableThirtyThreeIndex59 = 59;
    public static final int styleableThirtyThreeIndex60 = 60;
    public static final int styleableThirtyThreeIndex61 = 61;
    public static final int styleableThirtyThreeIndex62 = 62;
    public static final int styleableThirtyThreeIndex63 = 63;
    public static final int styleableThirtyThreeIndex64 = 64;

    /**
     * Three entries, all indexed. Its first value is shared with styleableFour and
     * styleableTwentyFive.
     */
    public static final int[] styleableThirtyFour = new int[]{16842804, 2130968965, 2130968966};
    public static final int styleableThirtyFourIndex0 = 0;
    public static final int styleableThirtyFourIndex1 = 1;
    public static final int styleableThirtyFourIndex2 = 2;
}
