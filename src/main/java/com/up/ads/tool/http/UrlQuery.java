/*
 * Collects encoded pairs in insertion order. Each addParams appends and never replaces, so chained
 * calls join several maps, and the order inside one map follows its iteration order.
 */
package com.up.ads.tool.http;

import com.up.ads.core.constants.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A URL-encoded query {@code k=v&k=v}; a null value is sent empty.
 */
public class UrlQuery {
    private final StringBuilder query = new StringBuilder();

    public UrlQuery addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // "&" goes only between pairs, so no maps, or only empty ones, give an empty
                // string.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            }
        }
        return this;
    }

    private static String encode(String text) {
        try {
            // URLEncoder applies form encoding, e.g. "a b&c" becomes "a+b%26c". A null key becomes
            // empty in the same way as a null value.
            return text == null ? "" : URLEncoder.encode(text, Charsets.DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
