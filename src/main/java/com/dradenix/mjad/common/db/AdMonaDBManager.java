/*
 * The only override hands AbsZipDBManager a helper for database adDynamicMona.db, version 1, table
 * DynamicMonaInfo.
 */
package com.dradenix.mjad.common.db;

/**
 * Expiry rows of the dynamic mona material files.
 */
public class AdMonaDBManager extends AbsZipDBManager {

    @Override
    protected AbsZipDBHelper createDbHelper() {
        return new AbsZipDBHelper("adDynamicMona.db", 1) {
            @Override
            public String tableName() {
                return "DynamicMonaInfo";
            }
        };
    }
}
