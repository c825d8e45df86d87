/*
 * Lists the point tasks in the order that fixes their server codes, each with its name string
 * resource and default reward. getCreditTaskType maps a code back to a constant.
 */
package com.dradenix.credit;

/**
 * The point tasks; taskType is the type the server knows a task by and equals the ordinal.
 * taskPoint starts at the usual reward and is replaced by what the server credited.
 */
public enum CreditTaskType {
    SIGN_IN(R.string.credit_task_sign_in, 5),
    REGISTER_LOGIN(R.string.credit_task_register_login, 20),
    UPLOAD_FACE_CHANGE_NICK(R.string.credit_task_face_nick, 10),
    COMPLETE_PERSONAL_INFO(R.string.credit_task_personal_info, 10),
    UPLOAD_NEW_MOQUAN_TOPIC(R.string.credit_task_new_topic, 5),
    PARTICIPATE_MOQUAN_TOPIC(R.string.credit_task_join_topic, 5),
    MAKE_COMMENT(R.string.credit_task_comment, 2),
    UPLOAD_LIVE_VIEW(R.string.credit_task_live_view, 5),
    UPLOAD_NEW_LIVE_VIEW(R.string.credit_task_live_view, 5),
    SHARE_WEATHER(R.string.credit_task_share_weather, 5),
    DAILY_PRAISE(R.string.credit_task_praise, 2),
    WATCH_ALL_FEEDS(R.string.credit_task_watch_feeds, 5),
    TOPIC_SET_ESSENCE(R.string.credit_task_topic_essence, 10),
    DAY_ALL_DONE(R.string.credit_task_day_all_done, 10),
    ERROR(R.string.credit_task_error, 0);

    public final int taskType;
    public final int taskNameRes;
    public int taskPoint;

    CreditTaskType(int taskNameRes, int taskPoint) {
        // Because the code is the ordinal, inserting or reordering constants shifts every later
        // code. For example, SHARE_WEATHER is 9, DAY_ALL_DONE is 13 and ERROR is 14.
        this.taskType = ordinal();
        this.taskNameRes = taskNameRes;
        this.taskPoint = taskPoint;
    }

    /**
     * An unknown type gives ERROR.
     */
    public static CreditTaskType getCreditTaskType(int type) {
        CreditTaskType[] types = values();
        // For example, -1 or 15 gives ERROR, and so does 14, because 14 is ERROR's own ordinal.
        return type >= 0 && type < types.length ? types[type] : ERROR;
    }
}
