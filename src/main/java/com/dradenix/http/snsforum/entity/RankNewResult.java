/*
 * Holds the new ranking list with a person's contribution and rank, given both at the top level
 * and inside PersonInfo, which adds a face and person_on_rank.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class RankNewResult extends MJBaseRespRc {

    public PersonInfo person_info;
    public List<RankNew> new_list;
    public int person_contri;
    public int person_rank;
    public class PersonInfo {
        public int person_contri;
        public int person_rank;
        public String face;
        public int person_on_rank;
    }
}
