/*
 * Page answer shared by the list and search requests; page_end tells when to stop asking for
 * pages.
 */
package com.dradenix.http.sakura.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * A page of spots; page_end 1 on the last page.
 */
public class SakuraSpotListInfo extends MJBaseRespRc {
    public int page_end;
    public List<SakuraListContentInfo> spot_list;
}
