/*
 * Serializable bean for one menu entry: its name, icon and tip bubble with their pixel sizes, a
 * URL, plugin name, package and version, a sort value and tip and dot values. All state sits in
 * private fields reached only through matching getter and setter pairs. These copy values in and
 * out with no checks, conversion or side effects, so callers may set fields in any order and
 * nothing is validated. Unset references stay null and unset numbers stay 0.
 */
package com.dradenix.http.ugc.bean;

import java.io.Serializable;

/**
 * 底部功能入口实体
 */
public class MenuItem implements Serializable {

    /**
     * Fixed at 1L, so Java serialization compares this constant instead of a computed class hash,
     * and adding or removing fields does not by itself stop older serialized instances from
     * loading.
     */
    private static final long serialVersionUID = 1L;
    private String menu_name;// 功能入口名称
    private String menu_icon;// 功能入口Icon链接
    /**
     * Icon width and height are plain ints that read 0 when never set, so a caller cannot tell an
     * absent size from a real zero size.
     */
    private int menu_icon_width;
    private int menu_icon_height;
    private long menu_id;
    private String tip_icon;// 功能入口冒泡Icon链接
    private int tip_icon_width;
    private int tip_icon_height;
    private String tip_title;// 冒泡标题
    private int app_count;// 入口功能的需要显示的N端红点数量
    private String menu_url;
    private int apk_version;// 功能插件版本
    private String apk_name;// 功能插件名称
    private String apk_package;// 功能插件包名
    private int menu_sort;// 功能入口排序
    /**
     * Kept as an int flag rather than a boolean, and the setter accepts any int value.
     */
    private int is_H5;// 是否为H5
    /**
     * Both the tip id and the dot time are longs and, like the other numbers here, default to 0.
     */
    private long app_tip_id;
    private long app_dot_time;


    /**
     * The getters and setters below come in one pair per field and only return or assign that
     * field.
     */
    public String getApk_name() {
        return apk_name;
    }

    public String getApk_package() {
        return apk_package;
    }

    public int getApk_version() {
        return apk_version;
    }

    public int getApp_count() {
        return app_count;
    }

    public long getApp_dot_time() {
        return app_dot_time;
    }

    public long getApp_tip_id() {
        return app_tip_id;
    }

    public int getIs_H5() {
        return is_H5;
    }

    public String getMenu_icon() {
        return menu_icon;
    }

    public int getMenu_icon_height() {
        return menu_icon_height;
    }

    public int getMenu_icon_width() {
        return menu_icon_width;
    }

    public long getMenu_id() {
        return menu_id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public int getMenu_sort() {
        return menu_sort;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public String getTip_icon() {
        return tip_icon;
    }

    public int getTip_icon_height() {
        return tip_icon_height;
    }

    public int getTip_icon_width() {
        return tip_icon_width;
    }

    public String getTip_title() {
        return tip_title;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public void setApk_package(String apk_package) {
        this.apk_package = apk_package;
    }

    public void setApk_version(int apk_version) {
        this.apk_version = apk_version;
    }

    public void setApp_count(int app_count) {
        this.app_count = app_count;
    }

    public void setApp_dot_time(long app_dot_time) {
        this.app_dot_time = app_dot_time;
    }

    public void setApp_tip_id(long app_tip_id) {
        this.app_tip_id = app_tip_id;
    }

    public void setIs_H5(int is_H5) {
        this.is_H5 = is_H5;
    }

    public void setMenu_icon(String menu_icon) {
        this.menu_icon = menu_icon;
    }

    public void setMenu_icon_height(int menu_icon_height) {
        this.menu_icon_height = menu_icon_height;
    }

    public void setMenu_icon_width(int menu_icon_width) {
        this.menu_icon_width = menu_icon_width;
    }

    public void setMenu_id(long menu_id) {
        this.menu_id = menu_id;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public void setMenu_sort(int menu_sort) {
        this.menu_sort = menu_sort;
    }

    public void setMenu_url(String menu_url) {
        this.menu_url = menu_url;
    }

    public void setTip_icon(String tip_icon) {
        this.tip_icon = tip_icon;
    }

    public void setTip_icon_height(int tip_icon_height) {
        this.tip_icon_height = tip_icon_height;
    }

    public void setTip_icon_width(int tip_icon_width) {
        this.tip_icon_width = tip_icon_width;
    }

    public void setTip_title(String tip_title) {
        this.tip_title = tip_title;
    }
}
