/*
 * String helpers for building URL query strings, formatting messages without throwing, and
 * checking for empty text. The query and formatting methods catch their own exceptions, print the
 * stack trace, and return the input unchanged or partly built.
 */
package com.peldatia.android.bandsdk.util;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

public class BandStringUtils {
    public static final StringBuffer addParam(StringBuffer sb, String field, Object value) {
        return addParam(sb, field, value, false);
    }

    public static final StringBuffer addParam(StringBuffer sb, String field, Object value, boolean isEmpty) {
        try {
            // A separator is added only when the buffer is non-empty and doesn't already end in ?
            // or &; since every pair ends with &, chained calls never double it, e.g. "a?" plus
            // k="v w" gives "a?k=v+w&".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append("&");
            }

            // With isEmpty true a null or empty value is still written as "field="; otherwise the
            // field is skipped, and only the value is URL-encoded.
            if (isEmpty) {
                String strValue = value != null ? value.toString() : "";
                sb.append(field + "=");
                sb.append(URLEncoder.encode(strValue, "UTF-8"));
                sb.append("&");
            } else {
                if (value == null) {
                    return sb;
                }
                String strValue = value.toString();
                if (strValue.length() <= 0) {
                    return sb;
                }
                sb.append(field + "=");
                sb.append(URLEncoder.encode(strValue, "UTF-8"));
                sb.append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb;
    }

    public static final String format(String format, Object... objects) {
        String str = format;
        try {
            str = String.format(format, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static final String formatForLogging(String format, Object... objects) {
        String str = format;
        try {
            // JSONObject arguments are replaced in the caller's own array by their text indented
            // two spaces.
            for (int i = 0; i < objects.length; i++) {
                if (JSONObject.class.isInstance(objects[i])) {
                    objects[i] = ((JSONObject) objects[i]).toString(2);

                }
            }
            Date today = new Date();
            String today_str = today.toLocaleString();

            str = String.format(format, objects);
            // Prefixed with the local date and time in parentheses; on any failure the raw format
            // is returned without it.
            str = "(" + today_str + ") - " + str;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static final boolean isEmpty(String param) {
        if (param == null) {
            return true;
        }
        return param.isEmpty();
    }
}
