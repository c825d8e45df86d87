/*
 * Wraps one integer alert code and turns it into an icon through getIconRes. The code is assigned
 * only in the constructor and is only read afterwards, so repeated calls on one instance return
 * the same value. Codes are grouped by the switch rather than computed, and any code that is not
 * listed falls to one shared default.
 */
package com.dradenix.base;

/**
 * 预警 icon
 *
 */
public class AlertDrawable {
    private int alertCode;

    /**
     * Any int is accepted here; the switch decides later whether the code is known.
     */
    public AlertDrawable(int alertCode) {
        this.alertCode = alertCode;
    }

    public int getIconRes() {
        // In most groups, codes ending in 1 to 4 share the icon named after the group's first
        // code: 23 falls through to alertdef_21, and 143 to alertdef_141. Because labels fall
        // through until a return, a new code's case label must sit directly above the return it
        // should reach.
        switch (alertCode) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            // 17 joins this group but 16 does not, so 16 reaches the default.
            case 17:
                return R.drawable.alertdef_11;
            case 21:
            case 22:
            case 23:
            case 24:
                return R.drawable.alertdef_21;
            // 26 and 28 reuse alertdef_21, while 25 and 27 are unlisted and get the default.
            case 26:
            case 28:
                return R.drawable.alertdef_21;
            case 31:
            case 32:
            case 33:
            case 34:
                return R.drawable.alertdef_31;
            case 41:
            case 42:
            case 43:
            case 44:
                return R.drawable.alertdef_41;
            case 51:
            case 52:
            case 53:
            case 54:
                return R.drawable.alertdef_51;
            case 61:
            case 62:
            case 63:
            case 64:
                return R.drawable.alertdef_61;
            case 71:
            case 72:
            case 73:
            case 74:
                return R.drawable.alertdef_71;
            case 81:
            case 82:
            case 83:
            case 84:
                return R.drawable.alertdef_81;
            case 91:
            case 92:
            case 93:
            case 94:
                return R.drawable.alertdef_91;
            case 101:
            case 102:
            case 103:
            case 104:
                return R.drawable.alertdef_101;
            case 111:
            case 112:
            case 113:
            case 114:
                return R.drawable.alertdef_111;
            case 121:
            case 122:
            case 123:
            case 124:
                return R.drawable.alertdef_121;
            case 131:
            case 132:
            case 133:
            case 134:
                return R.drawable.alertdef_131;
            case 141:
            case 142:
            case 143:
            case 144:
                return R.drawable.alertdef_141;
            case 151:
            case 152:
            case 153:
            case 154:
                return R.drawable.alertdef_151;
            case 161:
            case 162:
            case 163:
            case 164:
                return R.drawable.alertdef_161;
            case 171:
            case 172:
            case 173:
            case 174:
                return R.drawable.alertdef_171;
            case 181:
            case 182:
            case 183:
            case 184:
                return R.drawable.alertdef_181;
            // This group stops at 193, so 194 gets the default icon.
            case 191:
            case 192:
            case 193:
                return R.drawable.alertdef_191;
            // 96 borrows the 91 group's icon, while 95 is unlisted.
            case 96:
                return R.drawable.alertdef_91;
            // From here each code maps to the icon with its own number, for example 246 to
            // alertdef_246.
            case 206:
                return R.drawable.alertdef_206;
            case 216:
                return R.drawable.alertdef_216;
            case 226:
                return R.drawable.alertdef_226;
            case 236:
                return R.drawable.alertdef_236;
            case 246:
                return R.drawable.alertdef_246;
            case 256:
                return R.drawable.alertdef_256;
            case 266:
                return R.drawable.alertdef_266;
            case 276:
                return R.drawable.alertdef_276;
            case 281:
                return R.drawable.alertdef_281;
            case 296:
                return R.drawable.alertdef_296;
            case 304:
                return R.drawable.alertdef_304;
            case 314:
                return R.drawable.alertdef_314;
            case 321:
                return R.drawable.alertdef_321;
            // All three codes share alertdef_336, so 332 and 334 show the same icon as 336.
            case 332:
            case 334:
            case 336:
                return R.drawable.alertdef_336;
            // Every other value, including 0, negatives, 100 and 400, returns alertdef_na.
            default:
                return R.drawable.alertdef_na;
        }
    }
}
