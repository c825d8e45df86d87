package com.dradenix.member.main

/**
 * Ordinals double as RecyclerView view types in the adapter.
 */
enum class MemberMainCardTYpe {
    CARD_SINGLE_PICTURE,        //单图
    CARD_PUSH,                  //预警推送
    CARD_BANNER,                //BANNER
    CARD_AD,                    //广 告
    CARD_BOTTOM,                //底部按钮
    CARD_PRIVILEGE,             //特权
    CARD_SMS,                   //短信服务
    CARD_EVENT,
    CARD_DIVIDER,
}
