/*
 * Holds one operation entry: its city, page and region codes, a link and picture, a sort value and
 * nested resource entries. Two entries are equal when their city id, region number and page number
 * match ignoring case, so fields such as sort, link or picture never affect equality.
 */
package com.dradenix.opevent.model;

import com.dradenix.http.me.MeServiceEntity;

import java.util.ArrayList;

public class OperationEvent {

    /**
     * cityID : 1
     * region_name : 浏阳市
     * region_no : #1
     * page_no : my
     * entrance_id : 1
     * entrance_name : vipName
     * link_param : vip_center
     * link_sub_type : 1
     * link_type : 1
     * picture_path : 图片地址
     * sort : 0
     * entrance_res_list : []
     */

    public String cityId;
    /**
     * Defaults to an empty string, while the other String fields start as null.
     */
    public String regionName = "";
    public String regionNo;
    public String pageNo;
    public int entranceId;
    public String entranceName;
    public String linkParam;
    public int linkSubType;
    public int linkType;
    public String picturePath;
    public int sort;
    public ArrayList<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> entranceResList ;

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof OperationEvent){
            OperationEvent operationEvent = (OperationEvent) obj;
            if (sameIgnoreCase(operationEvent.cityId, this.cityId) && sameIgnoreCase(operationEvent.regionNo, this.regionNo) && sameIgnoreCase(operationEvent.pageNo, this.pageNo))
            return true;
        }
        return false;
    }

    /**
     * Two nulls count as equal, and a null against a non-null counts as different; for example
     * "MY" and "my" match.
     */
    private static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public String toString() {
        // Labels use the snake-case keys from the sample in the comment above, such as region_no,
        // rather than the Java field names.
        return  "OperationEvent{" +
                "cityID='" + cityId + '\'' +
                ", region_name='" + regionName + '\'' +
                ", region_no='" + regionNo + '\'' +
                ", page_no='" + pageNo + '\'' +
                ", entrance_id=" + entranceId +
                ", entrance_name='" + entranceName + '\'' +
                ", link_param='" + linkParam + '\'' +
                ", link_sub_type=" + linkSubType +
                ", link_type=" + linkType +
                ", picture_path='" + picturePath + '\'' +
                ", sort=" + sort +
                ", entrance_res_list=" + entranceResList+
                '}';
    }
}
