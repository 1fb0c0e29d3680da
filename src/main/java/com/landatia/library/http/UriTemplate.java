/*
 * Fills each {name} placeholder of a URI template in order with the given values, URI-encoding
 * each value, then parses the result as a java.net.URI.
 */
package com.landatia.library.http;

import android.net.Uri;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址模板，如 /shop/{id}/list?page={page}，按顺序填入变量
 */
public class UriTemplate {

    /**
     * Names are matched lazily and may not contain a slash, so each {...} within one path segment
     * is a separate variable.
     */
    private static final Pattern NAMES_PATTERN = Pattern.compile("\\{([^/]+?)\\}");

    private final String uriTemplate;

    public UriTemplate(String uriTemplate) {
        this.uriTemplate = uriTemplate;
    }

    /**
     * Example: /shop/{id}/list?page={page} with 7 and 2 becomes /shop/7/list?page=2; only order
     * counts, names are ignored.
     */
    public URI expand(Object... uriVariableValues) {
        Matcher matcher = NAMES_PATTERN.matcher(uriTemplate);
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (matcher.find()) {
            // Values beyond the number of placeholders are ignored; too few values throw.
            if (i >= uriVariableValues.length) {
                throw new IllegalArgumentException("Not enough variables to expand '" + uriTemplate + "'");
            }
            // Uri.encode escapes reserved characters such as / and space, so a value can't add
            // path segments or break the query.
            String value = Uri.encode(String.valueOf(uriVariableValues[i++]));
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);
        return URI.create(buffer.toString());
    }
}
