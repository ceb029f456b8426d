package com.pelvano.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese text (ICU's Han-Latin, tones dropped); other characters stay as they are.
 * "张三" gives "zhangsan" and first spell "zs".
 */
public class PingYinUtil {

    private static final Transliterator HAN_LATIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    /**
     * Full pinyin, for sorting.
     */
    public static String getPingYin(String input) {
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            sb.append(pinyin(c));
        }
        return sb.toString();
    }

    /**
     * First letter of each character's pinyin.
     */
    public static String converterToFirstSpell(String input) {
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            sb.append(pinyin(c).charAt(0));
        }
        return sb.toString();
    }

    private static String pinyin(char c) {
        String s = String.valueOf(c);
        if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            String p = HAN_LATIN.transliterate(s).trim().toLowerCase();
            if (p.length() > 0) {
                return p;
            }
        }
        return s;
    }
}
