package cn.jx.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtil {

    /**
     * The value with two decimals, rounded half up from its shortest decimal form (2.345f gives
     * "2.35", 3f gives "3.00").
     */
    public static String getTwoScaleValue(float value) {
        // Float.toString turns the float into its shortest decimal text first, so rounding works
        // on that text and not on the float's exact binary value.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
