package com.dradenix.http.xm.data;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The answer of XMVoiceRequest: only the server's code and description are read.
 */
public class VoiceEntityData extends MJBaseRespRc {
}
