/*
 * Callback that receives a counted stream's total byte count when the stream reaches its end.
 */
package com.dradenix.requestcore.datause;

interface StreamHandler {
    void onBytes(long totalBytes);
}
