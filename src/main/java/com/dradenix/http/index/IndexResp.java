/*
 * Response entity for the index requests: level_data carries two strings, one for tomorrow and one
 * for the day after, and index_region_list holds regions, each with an id, name, type, style, a
 * content list and a client-return block of content, color and value strings.
 */
package com.dradenix.http.index;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class IndexResp extends MJBaseRespRc {

    public Level level_data;

    public List<IndexRegionListBean> index_region_list;

    public static class Level {
        public String dayaftertomorrow;
        public String tomorrow;
    }

    public static class IndexRegionListBean {
        public int region_id;
        public String region_name;
        public int region_type;
        public int style_type;

        public List<IndexContentListBean> index_content_list;

        public ClientReturnBean index_client_return;

        /**
         * Each content entry pairs display names with a link type, subtype and parameter, a tag, a
         * comment count, a sort key, a source and picture paths.
         */
        public static class IndexContentListBean {
            public int content_id;
            public String content_name;
            public String content_sub_name;
            public int link_type;
            public int link_sub_type;
            public String link_param;
            public String tag;
            public int comment_num;
            public int sort;
            public String source;
            public List<String> picture_path_list;
        }

        public static class ClientReturnBean {
            public String client_return_content;
            public String client_return_color;
            public String client_return_value;
        }
    }
}
