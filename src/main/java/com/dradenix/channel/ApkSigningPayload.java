/*
 * Declares the package-private ApkSigningPayload type, which has no fields or methods.
 */
package com.dradenix.channel;

class ApkSigningPayload {
}
