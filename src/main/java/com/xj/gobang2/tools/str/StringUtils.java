package com.xj.gobang2.tools.str;

public class StringUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** 1 → 一, 10 → 十, 12 → 十二, 20 → 二十, 21 → 二十一; numbers from 100 on stay in digits. */
    public static String ToCH(int number) {
        if (number < 10) {
            return DIGITS[number];
        }
        if (number >= 100) {
            return String.valueOf(number);
        }
        return (number / 10 == 1 ? "" : DIGITS[number / 10]) + "十" + (number % 10 == 0 ? "" : DIGITS[number % 10]);
    }
}
