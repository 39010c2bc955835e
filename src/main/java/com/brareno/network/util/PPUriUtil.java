package com.brareno.network.util;

import android.net.Uri;

import com.brareno.base.manager.PPGsonManager;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPUriUtil {
    /**
     * Names of letters, digits and underscores only; anything else in braces stays literal text.
     */
    private static final Pattern PATH_PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    /**
     * Builds "k1=v1&k2=v2", URL-encoded as UTF-8, so the result is plain ASCII. Null values are
     * left out; maps, collections and arrays are sent as JSON.
     */
    public static String appendUrlParam(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null keys and values are skipped rather than sent as the text null.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Uri.encode escapes & and = in keys and values, so neither can split a pair.
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(toParamString(entry.getValue())));
        }
        return sb.toString();
    }

    /**
     * Fills each {name} in the path with the param of that name, e.g. "/apps/{app_id}/publisher"
     * with app_id 7 gives "/apps/7/publisher". A placeholder without a param stays as it is.
     * With appendQuery, all params are also added as a query string.
     */
    public static String formatForPath(String url, Map<String, Object> params, boolean appendQuery) {
        if (url == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        Matcher matcher = PATH_PLACEHOLDER.matcher(url);
        while (matcher.find()) {
            Object value = params == null ? null : params.get(matcher.group(1));
            // Uri.encode also escapes /, so a value stays within one path segment.
            String replacement = value == null ? matcher.group() : Uri.encode(toParamString(value));
            // quoteReplacement keeps $ and backslash in a value from being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);

        // Params already used in the path are added to the query as well.
        if (appendQuery) {
            String query = appendUrlParam(params);
            if (query.length() > 0) {
                // & when the path already carries a query string.
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(query);
            }
        }
        return sb.toString();
    }

    private static String toParamString(Object value) {
        // Callers pass only non-null values. A list such as [1,2] becomes the text [1,2] before
        // encoding.
        if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
            return PPGsonManager.getInstance().toJson(value);
        }
        return value.toString();
    }
}
