/*
 * Reply entity for CreditTaskListRequest holding two separate lists of task entries.
 */
package com.dradenix.http.cs.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;
import java.util.List;

/**
 * 任务列表
 */
public class CreditTaskListResp extends MJBaseRespRc
{
    public List<TaskStatus> newer_list;
    public List<TaskStatus> other_list;

    /**
     * Non-static inner class, so each instance is tied to an enclosing CreditTaskListResp
     * instance; is_done stays false unless set.
     */
    public class TaskStatus implements Serializable
    {
        public boolean is_done = false;
        public String name;
        public int type;
        public int points;
        public long lastDone;

        public TaskStatus() {
        }

        /**
         * Sets only name and done state; type, points and lastDone keep their zero defaults.
         */
        public TaskStatus(String name, boolean is_done) {
            this.name = name;
            this.is_done = is_done;
        }
    }
}
