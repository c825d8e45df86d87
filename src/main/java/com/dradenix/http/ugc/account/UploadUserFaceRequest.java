/*
 * Targets the face-upload path and adds no parameters itself; the base result code is its reply
 * type.
 */
package com.dradenix.http.ugc.account;

import com.dradenix.http.ugc.UGCBaseRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 上传头像
 */
public class UploadUserFaceRequest extends UGCBaseRequest<MJBaseRespRc> {
  public UploadUserFaceRequest() {
    super("sns/UploadUserFace");
  }
}
