/*
 * Parses the start config answer, each part into its own object; UpdateBaseResp offers the sign
 * check for the upgrade part.
 */
package com.dradenix.http.upt.bean;

import com.dradenix.dorsaren.predistributed.PreviewModel;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The config answer of the start: log lists, upgrade, theme resources and basic switches.
 */
public class DynamicConfigResp extends MJBaseRespRc {
    public DotConfigResp dot_config_result;
    public UpdateBaseResp upgrade_result;
    public PreviewModel topic_resource;
    public BasicConfig basic_config;
    public long server_timestamp;

    /**
     * Every switch comes as a string array exactly as the server sends it; a key absent from the
     * answer leaves its field null.
     */
    public static class BasicConfig {
        public String[] pushLock;
        public String[] vipSceneExp;
        public String[] avatar;
        public String[] callUp;
        public String[] callUpBlkD;
        public String[] srcCfg;
        public String[] sign;
        public String[] showParentCity;
        public String[] cardDismiss;
        public String[] newCard;
        public String[] adLogHttps;
        public String[] storageDialogTimes;
        public String[] storageDialogInterval;
        public String[] disableIMEI;
    }
}
