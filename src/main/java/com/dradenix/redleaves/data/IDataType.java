/*
 * Nests DataType, an empty annotation kept only in source, not at run time.
 */
package com.dradenix.redleaves.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IDataType {
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
    }
}
