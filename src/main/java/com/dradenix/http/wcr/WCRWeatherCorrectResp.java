/*
 * Holds the int id of a saved correction beside the shared response code.
 */
package com.dradenix.http.wcr;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Answer of a weather correction: the id the server gave it.
 */
public class WCRWeatherCorrectResp extends MJBaseRespRc {
    public int id;
}
