/*
 * Validates text with three precompiled patterns, masks e-mail addresses and measures text, and
 * every check returns false for null instead of throwing.
 */
package com.dradenix.tool;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of phone numbers and e-mail addresses that users type, and the length of typed text.
 */
public class RegexUtil {

    /**
     * A 1, then a digit from 3 to 9, then nine more digits, 11 in all.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * A 0, two or three more area-code digits, an optional hyphen, then 7 or 8 digits, so
     * 010-12345678 and 02112345678 both match.
     */
    private static final Pattern LANDLINE = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * An 11-digit mainland mobile number, such as 13812345678.
     */
    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * A mobile number or a landline with its area code, such as 010-12345678.
     */
    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text) || (text != null && LANDLINE.matcher(text).matches());
    }

    public static boolean isEmailAddress(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Hides the middle of the name part: "abcdef@x.com" becomes "ab***@x.com".
     */
    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        // With no @, or with @ first, the address comes back unchanged.
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        String shown = name.length() > 2 ? name.substring(0, 2) : name.substring(0, 1);
        return shown + "***" + email.substring(at);
    }

    /**
     * Counts a Chinese (or other non-ASCII) character as 2 and any other as 1.
     */
    public static int getTextLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counting goes by UTF-16 unit, so "ab中" is 4 and an emoji made of two units is also
            // 4.
            length += text.charAt(i) > 0x7F ? 2 : 1;
        }
        return length;
    }
}
