/*
 * Maps an integer weather code to a gray icon resource, with the same day and night pairs as
 * WeatherDrawable; code 21 is not among the listed codes.
 */
package com.dradenix.base;

public class WeatherDrawableGray {
	private int code;

	public WeatherDrawableGray(int c) {
		code = c;
	}

	public int getDrawableId(boolean isDaytime) {
		// Codes 30 to 34 give the same pairs as 0, 1, 18, 3 and 13 in that order, so 31 at night
		// gives g31.
		switch (code) {
			case 0:
				return isDaytime ? R.drawable.g0 : R.drawable.g30;

			case 1:
				return isDaytime ? R.drawable.g1 : R.drawable.g31;

			case 2:
				return R.drawable.g2;

			case 3:
				return isDaytime ? R.drawable.g3 : R.drawable.g33;

			case 4:
				return R.drawable.g4;

			case 5:
				return R.drawable.g5;

			case 6:
				return R.drawable.g6;

			case 7:
				return R.drawable.g7;

			case 8:
				return R.drawable.g8;

			case 9:
				return R.drawable.g9;

			case 10:
			case 11:
				return R.drawable.g10;

			case 13:
				return isDaytime ? R.drawable.g13 : R.drawable.g34;

			case 14:
				return R.drawable.g14;

			case 15:
				return R.drawable.g15;

			case 16:
				return R.drawable.g16;

			case 17:
				return R.drawable.g17;

			case 18:
				return isDaytime ? R.drawable.g18 : R.drawable.g32;

			case 19:
				return R.drawable.g19;

			// Codes 20 and 36 both use g36, and 45 and 46 both use g46, so here the shared icon
			// carries the higher code's name.
			case 20:
				return R.drawable.g36;

			case 29:
				return R.drawable.g29;

			case 30:
				return isDaytime ? R.drawable.g0 : R.drawable.g30;

			case 31:
				return isDaytime ? R.drawable.g1 : R.drawable.g31;

			case 32:
				return isDaytime ? R.drawable.g18 : R.drawable.g32;

			case 33:
				return isDaytime ? R.drawable.g3 : R.drawable.g33;

			case 34:
				return isDaytime ? R.drawable.g13 : R.drawable.g34;

			case 36:
				return R.drawable.g36;

			case 35:
				return R.drawable.g35;

			case 45:
			case 46:
				return R.drawable.g46;

			// Unlisted codes, such as 12 and 21, get the g44 icon.
			default:
				return R.drawable.g44;
		}
	}
}
