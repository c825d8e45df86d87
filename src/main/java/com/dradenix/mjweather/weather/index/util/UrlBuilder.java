/*
 * Holds a mutable copy of a URL template. Chained replace calls substitute placeholders, and build
 * returns the result; a null template becomes empty.
 */
package com.dradenix.mjweather.weather.index.util;

/**
 * Fills the {placeholders} of an index page's address one by one.
 */
public class UrlBuilder {

    private final StringBuilder url;

    public UrlBuilder(String url) {
        this.url = new StringBuilder(url == null ? "" : url);
    }

    /**
     * Replaces every occurrence of the placeholder with the value.
     */
    public UrlBuilder replace(String placeholder, String value) {
        // A null or empty placeholder, or a null value, leaves the URL unchanged.
        if (placeholder == null || placeholder.isEmpty() || value == null) {
            return this;
        }
        int at = url.indexOf(placeholder);
        while (at >= 0) {
            url.replace(at, at + placeholder.length(), value);
            // The search resumes after the inserted value, so a value that contains the
            // placeholder is not replaced again: {a} to x{a} in "{a}/{a}" gives "x{a}/x{a}".
            at = url.indexOf(placeholder, at + value.length());
        }
        return this;
    }

    public String build() {
        return url.toString();
    }
}
