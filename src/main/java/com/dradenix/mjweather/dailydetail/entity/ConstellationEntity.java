/*
 * Serializable value holding a sign's id, name and MM/dd date range; the adapter also builds one
 * from stored JSON and matches rows by id.
 */
package com.dradenix.mjweather.dailydetail.entity;

import com.dradenix.mjweather.R;

import java.io.Serializable;

public class ConstellationEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public String startDate;
    public String endDate;

    /**
     * Maps ids 0 through 11 to drawables constellation_0 to constellation_11, so id 7 gives
     * constellation_7. Any other id, whether negative or above 11, falls back to constellation_0.
     */
    public int getIconID() {
        int icon_id = R.drawable.constellation_0;
        switch (id) {
            case 0:
                icon_id = R.drawable.constellation_0;
                break;
            case 1:
                icon_id = R.drawable.constellation_1;
                break;
            case 2:
                icon_id = R.drawable.constellation_2;
                break;
            case 3:
                icon_id = R.drawable.constellation_3;
                break;
            case 4:
                icon_id = R.drawable.constellation_4;
                break;
            case 5:
                icon_id = R.drawable.constellation_5;
                break;
            case 6:
                icon_id = R.drawable.constellation_6;
                break;
            case 7:
                icon_id = R.drawable.constellation_7;
                break;
            case 8:
                icon_id = R.drawable.constellation_8;
                break;
            case 9:
                icon_id = R.drawable.constellation_9;
                break;
            case 10:
                icon_id = R.drawable.constellation_10;
                break;
            case 11:
                icon_id = R.drawable.constellation_11;
                break;
        }
        return icon_id;
    }

}
