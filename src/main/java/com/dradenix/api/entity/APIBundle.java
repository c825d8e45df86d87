/*
 * Holds an API implementation object together with the integer process id it belongs to, and
 * prints both in toString for logging.
 */
package com.dradenix.api.entity;

/**
 * 封装了api实现和其所在的进程.
 */
public class APIBundle {

    /**
     * API实现对象
     */
    public Object apiImpl;
    /**
     * 进程id
     */
    public int pid;

    public APIBundle(Object vApiIMPL, int vPid) {
        this.apiImpl = vApiIMPL;
        this.pid = vPid;
    }

    @Override
    public String toString() {
        return "APIBundle pid:" + pid + ", apiIMPL:" + apiImpl;
    }
}
