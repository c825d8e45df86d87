/*
 * Exposes the saved city list as a two-column MatrixCursor of city id and type for other apps. It
 * reads all areas and the current area from MJAreaManager on every call and keeps no cache. The
 * class is a lazily created singleton, and columns sets the cursor's schema.
 */
package com.dradenix.external.manager;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;

import java.util.List;

public class ExternalAreaManger {
    private static ExternalAreaManger instance;

    private ExternalAreaManger() {
    }

    public static ExternalAreaManger getInstance() {
        if (instance == null) {
            instance = new ExternalAreaManger();
        }
        return instance;
    }


    /**
     * addRow requires each row to list its values in this exact order.
     */
    public String[] columns = new String[]{
            "cityId",
            "type"
    };

    public Cursor getAreaCursor() {
        List<AreaInfo> areaList = MJAreaManager.getAllAreas();
        MatrixCursor cursor = new MatrixCursor(columns);
        int defaultId = -1;
        // When there are no areas the cursor has its columns but no rows, and the current area is
        // never looked up.
        if (areaList == null || areaList.size() <= 0) {
            return cursor;
        }
        AreaInfo defaultArea = MJAreaManager.getCurrentArea();
        if (defaultArea != null) {
            defaultId = defaultArea.cityId;
        }
        try {
            for (AreaInfo area : areaList) {
                int cityId = area.cityId;
                // type: 3->定位且默认 1->定位 2->默认 0->其他
                int type;
                if (area.isLocation) {
                    if (defaultId == cityId) {
                        type = 3;
                        // Every location city reports id -99 instead of its real id. Example:
                        // location city 101 that is also the current area gives the row (-99, 3).
                        cityId = -99;
                    } else {
                        type = 1;
                        cityId = -99;
                    }
                } else if (defaultId == cityId) {
                    type = 2;
                } else {
                    type = 0;
                }
                Object[] items = {
                        cityId,
                        type
                };
                cursor.addRow(items);
            }
        } catch (Exception e) {
        }
        return cursor;
    }
}
