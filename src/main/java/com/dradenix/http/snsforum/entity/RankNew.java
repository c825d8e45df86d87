/*
 * One entry of the new ranking, with a rank position, a contribution value and profile fields.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

public class RankNew implements Serializable {
    public long sns_id;
    public String nick;
    public String face;
    public String bg_url;
    public int rank;
    public int contri;
    public String sign;
    public String offical_title;
    public int offical_type;

    /**
     * The only constructor sets six fields; sign, offical_title and offical_type stay null or 0
     * until assigned, and there is no no-arg constructor.
     */
    public RankNew(long sns_id, String nick, String face, String bg_url, int rank, int contri) {
        this.sns_id = sns_id;
        this.nick = nick;
        this.face = face;
        this.bg_url = bg_url;
        this.rank = rank;
        this.contri = contri;
    }
}
