/*
 * Appends name=value pairs to a path, starting with '?' and joining the rest with '&'.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Builds a request URI from a path and query name/value pairs, each value URL-encoded (null is
 * sent empty).
 */
public class RequestUri {

    public static URI build(String path, String... namesAndValues) {
        StringBuilder uri = new StringBuilder(path);
        // Steps two at a time; the i + 1 bound drops a trailing name with no value, e.g.
        // build("/a", "x", "1", "y") gives /a?x=1. Names are appended as given, not encoded.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            uri.append(i == 0 ? '?' : '&')
                    .append(namesAndValues[i])
                    .append('=')
                    .append(encode(namesAndValues[i + 1]));
        }
        // URI.create throws IllegalArgumentException if the joined text is not a valid URI, e.g. a
        // path with a space.
        return URI.create(uri.toString());
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes '+', so "a b" is sent as a+b.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
