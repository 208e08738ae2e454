package cn.jx.android.util;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * The whole string must match, with no spaces, dashes or country prefix. 13812345678 passes;
     * 12345678901 fails because its second digit is 2.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null or a zero-length text.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
     */
    public static boolean isPhoneNO(String mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }
}
