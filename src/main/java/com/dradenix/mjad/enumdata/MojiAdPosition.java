package com.dradenix.mjad.enumdata;

/**
 * 广告位ID
 */
public enum MojiAdPosition {


    /**
     * 闪屏广告
     */
    POS_SPLASH(1),
    /**
     * 天气背景
     */
    POS_WEATHER_BACKGROUND(101),
    POS_WEATHER_TOP_ICON(102),

    /**
     * 工具
     */
    POS_GAME_GATE(301),
    POS_DISCOUNT_ENTRY(302),
    POS_VOICE_BROADCAST_ABOVE(303),//语音包上方广告
    POS_VOICE_BROADCAST_UNDER(304),//语音包下方广告
    POS_WEATHER_FRONT_PAGE_TOP(305),//天气侧边栏 顶部广告
    POS_WEATHER_FRONT_PAGE_MIDDLE(306),//天气侧边栏中部广告
    POS_WEATHER_FRONT_PAGE_BOTTOM(307),//天气侧边栏 中部下面广告
    POS_WEATHER_HOME_INDEX_ENTRY(308),//天气首页入口广告位
    POS_SHARE_ENTRANCE(309),//分享命令字入口位


    /**
     * 告别广告
     */
    POS_DRESS_ASSISTANT(201),//下雪穿衣助手广告
    /**
     * Every value is unique across all constants; keep it so when adding one, since the value
     * identifies the slot.
     */
    POS_BELOW_CITY_SELECTION(1001),//城市选择下方banner广告
    POS_LIVE_DETAILS_BOTTOM(1002),//生活指数页底部广告
    POS_DRESSING_INDEX(1003),//穿衣指数插屏广告
    POS_LOWER_DAILY_DETAILS(1004),//天气十日详情页下部的广告
    POS_INDEX_H5_BELOW(1005),//天气指数H5页面下方banner广告
    POS_LITTLE_INK_SISTER_TIPS(1006),//墨小姐小贴士广告
    POS_AIR_INDEX_REVIEW_LIST(1007),//空气指数点评下面广告位

    /**
     * 动态flow广告
     */
    POS_TIME_VIEW_COMMENTS_LIST(1009),//点赞指数广告
    POS_THEMATIC_COMMENT_BANNER(1021), // 专题评论下方banner广告


    /**
     * 我的页面显示广告位发现应用右边的广告
     */
    POS_MY_PAGE_FIND_APP(2001),
    POS_MY_PAGE_DYNAMIC_MENU(2002),//“我的”页面动态菜单.
    POS_MY_PAGE_DYNAMIC_MENU_TWO(2003),
    POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT(2005),//“我的”页面动态菜单 休闲.
    POS_MY_PAGE_DYNAMIC_MENU_RELAX(2006),//“我的”页面动态菜单 娱乐.
    POS_MY_PAGE_DYNAMIC_MENU_GAME(2007),//“我的”页面动态菜单 神奇.
    /**
     * 2004 is declared after 2005 to 2007, so declaration order differs from value order; never
     * use ordinal() to get a value.
     */
    POS_MY_PAGE_DYNAMIC_MENU_LOCAL(2004),//“我的”页面动态菜单 本地商家.

    /**
     * feed 广告位
     */
    POS_FEED_STREAM_MIDDLE_ARTICLE(3003),//feed中间文章样式
    POS_FEED_STREAM_CARD_CENTER_ENTRY(4002),//卡片样式
    /**
     * 开屏推广公共
     */
    POS_TAB_PAGE(5001),

    POS_DISCOURSE_DARD(202),//开屏推广公共接口告别卡片
    POS_DRESS_ASSISTANT_CARD_ONE(203),//下雪穿衣助手广告
    POS_DRESS_ASSISTANT_CARD_TWO(204),//下雪穿衣助手广告
    POS_DRESS_ASSISTANT_CARD_THREE(205),//下雪穿衣助手广告
    POS_DISPLAY_WINDOW_CARD(206),

    /**
     * time新增广告位
     */
    POS_AIR_INDEX_MIDDLE_BANNER(1013),//time空气指数顶部Banner相关接口
    POS_LIVE_DETAIDLS(1012),//生活详情底部广告相关
    /**
     * feed 新增广告位
     */
    POS_FEED_STREAM_BANNER(4003),//首页fedd
    POS_FEED_STREAM_INFORMATION(4004),//首页feed信息流


    POS_FEED_NOVEL_CARD(4006),//小说广告

    POS_FEED_STREAM_DETAILS(4007),//详情页feed流广告
    POS_FEED_ARTICLE_STREAM(4008),//文章流

    /**
     * 屏蔽发现页普通广告创造两个新的广告位
     */
    POS_BLOCKING_TAB_TIME_PAGE(5002),//屏蔽time页广告
    POS_BLOCKING_TAB_MY_PAGE(5003),//屏蔽我的页广告

    POS_ASSIST_REPLACE(210),//小助手皮肤替换
    POS_AVATAR_SUIT_CLOTHES(211),//形象套装
    /**
     * 新版time页
     */
    POS_INDEX_ARTICLE_UPPER_BANNER(1015),//文章上方Banner广告
    POS_INDEX_ARTICLE_RECOMMENDATION(1016),//文章底部推荐流广告
    POS_TIME_SCENE_BANNER_TOP(1017),//新版信息流场景化banner广告-列表顶部
    POS_TIME_SCENE_BANNER_BOTTOM(1018),//新版信息流场景化banner广告-列表底部
    POS_TIME_SCENE_ICON(1019),//精彩活动ICON广告
    POS_TIME_CITY_CLASSIFCATION(1020),//热门文化类目广告，各城市下所有文章
    /**
     * 新版形象页
     */
    POS_AVATAR_SUIT_CLOTHES_ATTIRE(21101),//形象页 衣服飘窗广告
    POS_AVATAR_SUIT_CLOTHES_PROPS(21102),//形象页 道具飘窗广告
    POS_AVATAR_SUIT_CLOTHES_CARD(21103),//形象页 商城卡片广告
    /**
     * 5004 sits in this group while the other 5000-range slots are declared above.
     */
    POS_TIME_VIEW_COMMENTS_LIST_NEW(5004),
    POS_WEATHER_INDEX_COLOR_EGG(103),//首页彩蛋广告
    /**
     * 点击式广告，位置id全部为9，不同广告的区别通过inputpos区分
     */
    POS_FEED_CLICK(9),
    ;

    /**
     * 广告位对应的ID
     */
    public int value;

    /**
     * The value is fixed at declaration and set nowhere else in this enum.
     */
    MojiAdPosition(int id) {
        this.value = id;
    }

    /**
     * Only checks for null and returns true for any constant; the receiver is ignored, so any
     * constant can be used to call it.
     */
    public boolean isValid(MojiAdPosition pos) {
        if (pos == null) return false;
        return true;
    }
}
