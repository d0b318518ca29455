package com.e1c.mobile.videocalls;

import Enums.IntEnumLookup;

// switch table for the video profile levels 1 off, 2 low, 3 medium, 4 high (indexed by ordinal):
// off → case 1, low → case 2, high → case 3; medium stays 0 and takes the default branch
public abstract class QualitySwitchMap {
    public static final int[] cases = new int[IntEnumLookup.values(4).length];

    static {
        cases[0] = 1;
        cases[1] = 2;
        cases[3] = 3;
    }
}
