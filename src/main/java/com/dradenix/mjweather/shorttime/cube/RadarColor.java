/*
 * Maps each listed radar intensity level to an ARGB color, pairing the two arrays by position.
 */
package com.dradenix.mjweather.shorttime.cube;

import java.util.HashMap;
import java.util.Map;

public class RadarColor {
    /**
     * 强度区间
     */
    public int[] levels = new int[]{1, 9, 19, 37, 55, 73, 91, 109, 127, 145, 163, 181, 199, 217, 235};

    private final int[] colors = new int[]{
            0x4c14a0f0,
            0x4c14bef0,
            0x9966d8ff,
            0x7f14faa0,
            0x9987fa50,
            0x99ecd154,
            0xdbfafa00,
            0x7ffab400,
            0x7ffa6e00,
            0x7fd04f50,
            0x7fb42828,
            0x7f6e2850,
            0x7f50286e,
            0xb232288c,
            0xb21428aa,
    };

    private final Map<Integer, Integer> colorMap;

    public RadarColor() {
        colorMap = new HashMap<>();
        for (int i = 0; i < levels.length; i++) {
            colorMap.put(levels[i], colors[i]);
        }

    }

    /**
     * Only the exact listed levels have entries. Level 19 gives 0x9966d8ff, whose alpha byte 0x99
     * becomes 0.6 when drawn. Any other level finds no entry, and unboxing the null throws
     * NullPointerException.
     */
    public int getColor(int level) {
        return colorMap.get(level);
    }


}
