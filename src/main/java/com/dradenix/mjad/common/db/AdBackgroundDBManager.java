/*
 * Binds AbsZipDBManager to an AdBackgroundDBHelper, so expirations persist in DynamicInfo.
 */
package com.dradenix.mjad.common.db;

public class AdBackgroundDBManager extends AbsZipDBManager {

    @Override
    protected AbsZipDBHelper createDbHelper() {
        return new AdBackgroundDBHelper();
    }

}
