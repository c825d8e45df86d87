/*
 * Enumerates the twelve signs, each with an id, a localized display name, MM/dd start and end
 * dates, and an icon drawable. The id, not the declaration order, links a constant to its
 * drawable: each icon is constellation_<id>, the same mapping ConstellationEntity.getIconID
 * applies.
 */
package com.dradenix.mjweather.dailydetail.entity;

import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;

public enum CONSTELLATION {
    /**
     * Constants start at Aries but ids start at Capricorn, so ordinal() differs from id; Aries has
     * ordinal 0 and id 3. Names are fetched when the enum class initializes, so they keep the
     * language active at that moment.
     */
    CONSTELLATION_Aries(3, DeviceTool.getString(R.string.aries), "03/21", "04/19", R.drawable.constellation_3),
    CONSTELLATION_Taurus(4, DeviceTool.getString(R.string.taurus), "04/20", "05/20", R.drawable.constellation_4),
    CONSTELLATION_Gemini(5, DeviceTool.getString(R.string.gemini), "05/21", "06/21", R.drawable.constellation_5),
    CONSTELLATION_Cancer(6, DeviceTool.getString(R.string.cancer), "06/22", "07/22", R.drawable.constellation_6),
    CONSTELLATION_Leo(7, DeviceTool.getString(R.string.leo), "07/23", "08/22", R.drawable.constellation_7),
    CONSTELLATION_Virgo(8, DeviceTool.getString(R.string.virgo), "08/23", "09/22", R.drawable.constellation_8),
    CONSTELLATION_Libra(9, DeviceTool.getString(R.string.libra), "09/23", "10/23", R.drawable.constellation_9),
    CONSTELLATION_Scorpio(10, DeviceTool.getString(R.string.scorpio), "10/24", "11/22", R.drawable.constellation_10),
    CONSTELLATION_Sagittarius(11, DeviceTool.getString(R.string.sagittarius), "11/23", "12/21", R.drawable.constellation_11),
    /**
     * Capricorn's range wraps the year end, so its start 12/22 sorts after its end 01/19.
     */
    CONSTELLATION_Capricorn(0, DeviceTool.getString(R.string.capricorn), "12/22", "01/19", R.drawable.constellation_0),
    CONSTELLATION_Aquarius(1, DeviceTool.getString(R.string.aquarius), "01/20", "02/18", R.drawable.constellation_1),
    CONSTELLATION_Pisces(2, DeviceTool.getString(R.string.pisces), "02/19", "03/20", R.drawable.constellation_2);
    public int id;
    public String name;
    public String startDate;
    public String endDate;
    public int icon_id;

    CONSTELLATION(int id, String name, String startDate, String endDate, int icon_id) {
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.icon_id = icon_id;
    }
}
