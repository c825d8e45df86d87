/*
 * Holds the log url lists of one config, read from dot_config_result of the start answer.
 */
package com.dradenix.http.upt.bean;

import java.util.List;

/**
 * Which log urls are sent (white list) or dropped (black list), under one config id.
 */
public class DotConfigResp {
    public long dot_id;
    public List<String> white_list;
    public List<String> black_list;
}
