/*
 * Formats a number as at least two digits; only 0 to 9 get a leading zero, so 3 becomes "03",
 * while 12 and -3 stay as they are.
 */
package com.landatia.hbd.widget.calendar;

public class NumberHelper {

    /**
     * 数字补足两位，如 3 -> "03"
     */
    public static String LeftPad_Tow_Zero(int number) {
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }
}
