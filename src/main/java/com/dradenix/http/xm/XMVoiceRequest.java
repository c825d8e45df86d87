/*
 * Fixes the XM request's entity type to VoiceEntityData.
 */
package com.dradenix.http.xm;

import com.dradenix.http.xm.data.VoiceEntityData;

public class XMVoiceRequest extends XmBaseRequest<VoiceEntityData> {
}
