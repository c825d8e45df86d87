/*
 * Holds the source-retained Mode annotation that tags the layout mode int values used by the
 * status layout.
 */
package com.dradenix.multiplestatuslayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Layout {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }
}
