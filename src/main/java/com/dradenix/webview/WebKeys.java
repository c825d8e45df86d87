/*
 * Declares an empty class with no members in the webview package.
 */
package com.dradenix.webview;

public class WebKeys {
}
