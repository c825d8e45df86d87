/*
 * Declares the package-private ApkSigningBlock type with a package-private no-argument
 * constructor.
 */
package com.dradenix.channel;

import java.util.ArrayList;

class ApkSigningBlock {
    ApkSigningBlock() {
        new ArrayList<>();
    }
}
