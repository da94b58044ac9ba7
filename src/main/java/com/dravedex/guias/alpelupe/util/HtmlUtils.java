/*
 * String helpers for turning delimited id lists into integers and back, and for removing URLs from
 * text.
 */
package com.dravedex.guias.alpelupe.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {
    public static ArrayList<Integer> splitToIntList(String delim, String ids) {
        ArrayList<Integer> intList = new ArrayList<>();
        // split takes a regular expression, so a delimiter such as "|" or "." must be escaped by
        // the caller; parts that are not integers, including empty ones, are dropped, so "1,x,3"
        // with "," gives [1, 3].
        for (String val : ids.split(delim)) {
            try {
                intList.add(Integer.parseInt(val));
            } catch (NumberFormatException nfe) {
            }
        };

        return intList;
    }

    public static <T> String joinList(String delimiter, ArrayList<T> list) {
        String result = "";

        for (Object o : list) {
            result += o.toString() + delimiter;
        }

        // Drops only the final character, the trailing delimiter when it is one character long:
        // [1, 2] with "," builds "1,2," and returns "1,2".
        return result.length() > 0 ? result.substring(0, result.length() - 1) : result;
    }

    public static String removeUrls(String text) {
        final String regexStr = "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern pattern = Pattern.compile(regexStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        // replace removes every literal occurrence of the match at once and the text is trimmed,
        // while the matcher keeps scanning the text it started with.
        while (matcher.find()) {
            // removing the url
            text = text.replace(matcher.group(), "").trim();
        }

        return text;
    }
}
