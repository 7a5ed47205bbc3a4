package com.sc.lk.education.utils;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern SPECIAL = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]");
    private static final Pattern ASCII_PRINTABLE = Pattern.compile("[\\x21-\\x7E]*");

    /** Drops every character but letters, digits and Chinese. */
    public static String replaceSpecialChar(String str) {
        return SPECIAL.matcher(str).replaceAll("");
    }

    /** Lets only printable ASCII without spaces into the field, at most maxLen characters. */
    public static void noSpecialAndChinese(EditText editText, int maxLen) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            return ASCII_PRINTABLE.matcher(typed).matches() ? null : typed.replaceAll("[^\\x21-\\x7E]", "");
        };
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLen)});
    }
}
