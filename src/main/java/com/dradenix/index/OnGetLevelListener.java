/*
 * Package-private callback that receives a level string with its content string.
 */
package com.dradenix.index;

interface OnGetLevelListener {
    void onLevelResult(String level, String content);
}
