/*
 * Response entity whose result holds one city's name and id.
 */
package com.dradenix.http.lbs;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ServerLocationResp extends MJBaseRespRc {

    public CityEntity result;

    public class CityEntity {
        public String city_name;

        public int city_id;

    }

}
