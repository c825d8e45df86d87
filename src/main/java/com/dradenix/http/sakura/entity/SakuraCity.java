/*
 * Answer of the city request: a plain list of city names.
 */
package com.dradenix.http.sakura.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * Names of the cities that have spots.
 */
public class SakuraCity extends MJBaseRespRc {
    public List<String> citys;
}
