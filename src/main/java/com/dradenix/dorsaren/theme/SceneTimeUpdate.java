/*
 * Carries a theme id and expiry string for LocalSceneDAO.updateExpireTime.
 */
package com.dradenix.dorsaren.theme;

import androidx.annotation.Keep;

@Keep
public class SceneTimeUpdate {
    public String id;
    public String expire_time;
}
