/*
 * The only override hands AbsZipDBManager a helper for database adDynamicEgg.db, version 1, table
 * DynamicEggInfo.
 */
package com.dradenix.mjad.common.db;

/**
 * Expiry rows of the dynamic egg material files.
 */
public class AdEggDBManager extends AbsZipDBManager {

    @Override
    protected AbsZipDBHelper createDbHelper() {
        return new AbsZipDBHelper("adDynamicEgg.db", 1) {
            @Override
            public String tableName() {
                return "DynamicEggInfo";
            }
        };
    }
}
