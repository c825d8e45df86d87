/*
 * Login view extended with callbacks for a code request, mobile validation success or failure,
 * phone binding, and a failed local save.
 */
package com.dradenix.mjweather.me.view;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public interface IInputSnsCodeView extends ILoginView {

	void getValidateCodeSuccess(MJBaseRespRc respEntity);

	void validateMobileSuccess();

	void validateMobileFail(String msg);

	void bindPhoneSuccess(String username);

	void saveUserMobileInfoToLocalDBFail();
}
