/*
 * Holds four lookup tables that turn an index into a case number from 1 upward, filled once when
 * the class initializes. Each table's size is the length of IntEnumLookup.values(n), and entries
 * never assigned stay 0, which matches no numbered case. Every assignment sits in its own try/catch
 * for NoSuchFieldError, so one failing entry leaves its slot 0 without stopping the rest.
 */
package com.e1c.mobile.videocalls;

import Enums.IntEnumLookup;

// switch tables indexed by enum ordinal
public abstract class VoIPEnumMaps {
    /**
     * Permuted: index 3→1, 2→2, 0→3, 4→4, 1→5, so index 0 selects case 3.
     */
    public static final int[] fiveValueSwitchMap = new int[IntEnumLookup.values(5).length];
    /**
     * Index 1→1, 2→2, 0→3.
     */
    public static final int[] threeValueSwitchMap;
    /**
     * Straight mapping, index i→i+1.
     */
    public static final int[] otherThreeValueSwitchMap;
    /**
     * Needs IntEnumLookup.values(36) to have at least 36 elements, since index 35 is written and
     * only NoSuchFieldError is caught.
     */
    public static final int[] thirtySixValueSwitchMap;

    static {
        // This array is created in its declaration, before the static block runs. The other three
        // are created inside the block just before their entries are set.
        try {
            fiveValueSwitchMap[3] = 1;
        } catch (NoSuchFieldError unused) {
        }

        try {
            fiveValueSwitchMap[2] = 2;
        } catch (NoSuchFieldError unused) {
        }

        try {
            fiveValueSwitchMap[0] = 3;
        } catch (NoSuchFieldError unused) {
        }

        try {
            fiveValueSwitchMap[4] = 4;
        } catch (NoSuchFieldError unused) {
        }

        try {
            fiveValueSwitchMap[1] = 5;
        } catch (NoSuchFieldError unused) {
        }

        threeValueSwitchMap = new int[IntEnumLookup.values(3).length];

        try {
            threeValueSwitchMap[1] = 1;
        } catch (NoSuchFieldError unused) {
        }

        try {
            threeValueSwitchMap[2] = 2;
        } catch (NoSuchFieldError unused) {
        }

        try {
            threeValueSwitchMap[0] = 3;
        } catch (NoSuchFieldError unused) {
        }

        otherThreeValueSwitchMap = new int[IntEnumLookup.values(3).length];

        try {
            otherThreeValueSwitchMap[0] = 1;
        } catch (NoSuchFieldError unused) {
        }

        try {
            otherThreeValueSwitchMap[1] = 2;
        } catch (NoSuchFieldError unused) {
        }

        try {
            otherThreeValueSwitchMap[2] = 3;
        } catch (NoSuchFieldError unused) {
        }

        thirtySixValueSwitchMap = new int[IntEnumLookup.values(36).length];

        // Indexes 0 to 16 map to i+1, giving cases 1 to 17.
        try {
            thirtySixValueSwitchMap[0] = 1;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[1] = 2;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[2] = 3;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[3] = 4;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[4] = 5;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[5] = 6;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[6] = 7;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[7] = 8;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[8] = 9;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[9] = 10;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[10] = 11;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[11] = 12;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[12] = 13;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[13] = 14;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[14] = 15;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[15] = 16;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[16] = 17;
        } catch (NoSuchFieldError unused) {
        }

        // Index 17 is never assigned and stays 0; index 18 takes case 18.
        try {
            thirtySixValueSwitchMap[18] = 18;
        } catch (NoSuchFieldError unused) {
        }

        // Indexes 28 to 30 get cases 19 to 21, numbered ahead of indexes 19 to 27.
        try {
            thirtySixValueSwitchMap[28] = 19;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[29] = 20;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[30] = 21;
        } catch (NoSuchFieldError unused) {
        }

        // Indexes 19 to 27 follow with cases 22 to 30, so index 20 gives 23.
        try {
            thirtySixValueSwitchMap[19] = 22;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[20] = 23;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[21] = 24;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[22] = 25;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[23] = 26;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[24] = 27;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[25] = 28;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[26] = 29;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[27] = 30;
        } catch (NoSuchFieldError unused) {
        }

        // Indexes 31 to 35 map to themselves, ending at case 35.
        try {
            thirtySixValueSwitchMap[31] = 31;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[32] = 32;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[33] = 33;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[34] = 34;
        } catch (NoSuchFieldError unused) {
        }

        try {
            thirtySixValueSwitchMap[35] = 35;
        } catch (NoSuchFieldError unused) {
        }
    }
}
