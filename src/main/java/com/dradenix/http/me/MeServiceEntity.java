/*
 * Response of the entrance requests. Each region carries its layout (style, sort, and the columns
 * and rows shown) and a list of tiles. Each tile has a name, pictures, link fields, a sort and ad
 * fields.
 */
package com.dradenix.http.me;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;
import java.util.List;

/**
 * The entrances (service tiles) of a page, grouped in regions, as the operation-event server gives them.
 */
public class MeServiceEntity extends MJBaseRespRc {
    public List<EntranceRegionResListBean> entrance_region_res_list;

    public static class EntranceRegionResListBean {
        public String region_no;
        public String region_name;
        public int style_type;
        public int sort;
        public int column_show_number;
        public int row_show_number;
        /**
         * The tiles of this region; may be absent when the region has none.
         */
        public ArrayList<EntranceResListBean> entrance_res_list;

        public static class EntranceResListBean {
            public long entrance_id;
            public String entrance_name;
            public String picture_path;
            public String corner_picture_path;
            public int link_type;
            public int link_sub_type;
            public String link_param;
            public int sort;
            /** Above zero for a tile that shows an ad. */
            public long adId;
            /**
             * A separate flag from adId: it only says whether the ad mark is drawn.
             */
            public boolean showAdSign;

            /**
             * Leaves every field at its default for a parser to fill in.
             */
            public EntranceResListBean() {
            }

            /**
             * Builds a tile on the client: only the name, picture and ad fields are set, while the
             * link fields and sort stay 0 or null.
             */
            public EntranceResListBean(String entranceName, String picturePath, boolean showAdSign, long adId) {
                this.entrance_name = entranceName;
                this.picture_path = picturePath;
                this.showAdSign = showAdSign;
                this.adId = adId;
            }
        }
    }
}
