/*
 * Facade over the account request classes: each public method builds one request from its
 * arguments and executes it with the caller's callback, so results arrive only through that
 * callback. The profile setters all go through setUserInfo, sending a single key/value pair per
 * request, and uploadUserFace posts a file to a fixed upload address. No state is kept between
 * calls.
 */
package com.dradenix.mjweather.me;

import com.dradenix.http.ugc.account.BindPhoneRequest;
import com.dradenix.http.ugc.account.GetInfoRequest;
import com.dradenix.http.ugc.account.GetSMSCodeBySnsIdRequest;
import com.dradenix.http.ugc.account.GetValidateCodeRequest;
import com.dradenix.http.ugc.account.LoginBySMSCodeRequest;
import com.dradenix.http.ugc.account.LoginRequest;
import com.dradenix.http.ugc.account.ModifyPassWordRequest;
import com.dradenix.http.ugc.account.ResetPasswordRequest;
import com.dradenix.http.ugc.account.SendEmailForFindPassRequest;
import com.dradenix.http.ugc.account.SetUserInfoRequest;
import com.dradenix.http.ugc.account.ValidateRequest;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.SMSCodeByUserIdResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.http.ugc.bean.account.ValidateResultEntity;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

public class AccountApi {
    /**
     * Sends one profile field per call under the given key, so updating several fields takes
     * several requests.
     */
    private void setUserInfo(String key, String value, MJHttpCallback<MJBaseRespRc> callback) {
        new SetUserInfoRequest(key, value).execute(callback);
    }

    public void bindPhone(String phone, String code, MJHttpCallback<MJBaseRespRc> callback) {
        new BindPhoneRequest(phone, code).execute(callback);
    }

    public void getUserInfo(int loginType, String userName, String account, MJHttpCallback<UserInfoEntity> callback) {
        new GetInfoRequest(loginType, userName, account).execute(callback);
    }

    /**
     * codeType and scene are passed to GetSMSCodeBySnsIdRequest unchanged; the response's
     * is_binded and is_registered flags are read by AccountUtils.
     */
    public void getSmsCodeBySnsId(String snsId, String mobile, int codeType, int scene, MJHttpCallback<SMSCodeByUserIdResultEntity> callback) {
        new GetSMSCodeBySnsIdRequest(snsId, mobile, codeType, scene).execute(callback);
    }

    /**
     * Like login, loginBySmsCode, modifyPassword, sendEmailForFindPass and uploadUserFace, this
     * takes an MJBaseHttpCallback rather than an MJHttpCallback, so callers must supply the
     * matching type.
     */
    public void getValidateCode(String mobile, MJBaseHttpCallback<MJBaseRespRc> callback) {
        new GetValidateCodeRequest(mobile).execute(callback);
    }

    /**
     * snsId is sent along with the login parameters; AccountUtils.isFirstLogin reads the
     * first_login flag from the result.
     */
    public void login(LoginParams loginParams, String snsId, MJBaseHttpCallback<LoginResultEntity> callback) {
        new LoginRequest(loginParams, snsId).execute(callback);
    }

    public void loginBySmsCode(String phone, String code, String snsId, MJBaseHttpCallback<LoginResultEntity> callback) {
        new LoginBySMSCodeRequest(phone, code, snsId).execute(callback);
    }

    public void modifyPassword(String oldPass, String newPass, MJBaseHttpCallback<MJBaseRespRc> callback) {
        new ModifyPassWordRequest(oldPass, newPass).execute(callback);
    }

    /**
     * The parameter order is new password, snsId, then old password, and the request is built in
     * that same order.
     */
    public void resetPassword(String newPass, String snsId, String oldPass, MJHttpCallback<MJBaseRespRc> callback) {
        new ResetPasswordRequest(newPass, snsId, oldPass).execute(callback);
    }

    /**
     * The response is delivered as a plain String via MJToStringRequest, not as a parsed entity.
     */
    public void sendEmailForFindPass(String account, MJBaseHttpCallback<String> callback) {
        MJToStringRequest request = new SendEmailForFindPassRequest(account);
        MJLogger.info("sendEmailForFindPass", "account is " + account);
        request.execute(callback);
    }

    public void setBirth(String birth, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("birth", birth, callback);
    }

    public void setCity(String city, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("city", city, callback);
    }

    public void setEmail(String email, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("email", email, callback);
    }

    /**
     * Sends the face value as a string; uploadUserFace is the call that sends an image file.
     */
    public void setFace(String face, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("face", face, callback);
    }

    public void setNick(String nick, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("nick", nick, callback);
    }

    public void setSex(String sex, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("sex", sex, callback);
    }

    public void setSign(String sign, MJHttpCallback<MJBaseRespRc> callback) {
        setUserInfo("sign", sign, callback);
    }

    /**
     * Uploads the file with UploadImage and delivers the server's reply as a String.
     */
    public void uploadUserFace(File file, MJBaseHttpCallback<String> callback) {
        new UploadImage(file, "https://upload.weather.example/sns/UploadUserFace").execute(callback);
    }

    /**
     * Submits a mobile number and code pair; the reply is parsed into ValidateResultEntity.
     */
    public void validate(String mobile, String code, MJHttpCallback<ValidateResultEntity> callback) {
        new ValidateRequest(mobile, code).execute(callback);
    }
}
