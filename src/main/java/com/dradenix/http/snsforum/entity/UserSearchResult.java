/*
 * Returns users matching a search word: a count and the current user_list of User records.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

/**
 * Users found by a search word.
 */
public class UserSearchResult extends MJBaseRespRc {
    public int count;
    public ArrayList<User> user_list;
}
