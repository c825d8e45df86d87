/*
 * Lets the user set a new password at the end of the find-password flow, reusing
 * BasePassEditActivity's form with the old-password row hidden. Tapping tv_action trims the
 * entered password and, if ResetPassPresenter accepts its length, resets it using the mobile
 * number and code read from the launching intent. The IResetPassView callbacks resetPassSuccess
 * and clearErrorView are implemented here. Giving up or finishing reports the outcome through Bus
 * events before the activity finishes.
 */
package com.dradenix.mjweather.me.activity;

import android.view.View;

import androidx.annotation.NonNull;

import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.event.ChangeAccountEvent;
import com.dradenix.mjweather.me.presenter.ResetPassPresenter;
import com.dradenix.mjweather.me.view.IResetPassView;
import com.dradenix.tool.DeviceTool;

public class ResetPassActivity extends BasePassEditActivity<ResetPassPresenter> implements IResetPassView{

	@Override
	protected ResetPassPresenter createPresenter() {
		return new ResetPassPresenter(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_action){
			String newPass = newPasswordInput.getText().toString().trim();
			// Earlier errors are cleared first, whether or not this attempt passes the length
			// check.
			getPresenter().clearError();
			if(getPresenter().checkPasswordLength(newPass)){
				getPresenter().resetPassword(getPresenter().getMobileFromIntent(getIntent()), getPresenter().getSnsCodeFromIntent(getIntent()), newPass);
			}
		}
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.title_set_pass);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		// Resetting needs no old password, so its input row and error view are hidden after the
		// base class has set them up.
		oldPasswordLayout.setVisibility(View.GONE);
		oldPasswordErrorView.setVisibility(View.GONE);
	}

	@Override
	public void clearErrorView() {
		newPasswordErrorView.setText("");
	}

	@Override
	public void onBackPressed() {
        // Back does not close the screen directly; a non-cancelable dialog first asks whether to
        // give up finding the password.
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.point_info);
        builder.setMessageRes(R.string.point_give_up_find_pass);
        builder.setPositiveTextRes(R.string.action_give_up_find);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                // Posts the named eventCancelFindPass event carrying an empty string, then
                // finishes.
                Bus.getInstance().postNamed("eventCancelFindPass", new BusEventCommon.CancelFindPassByMobile(new BusEventCommon.BusEventStringData("")));
                finish();
            }
        });
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which){
                dialog.dismiss();
            }
        });
        MJDialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void resetPassSuccess() {
        // setCancelable(false) and setCanceledOnTouchOutside(false) leave the two buttons as the
        // only way out, and each button hides the soft keyboard and then finishes.
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitleRes(R.string.point_modify_success);
        builder.setMessageRes(R.string.dialog_content_modify_pass_succ);
        builder.setPositiveTextRes(R.string.action_confirm);
        builder.setNegativeText("切换账号");
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                DeviceTool.hideSoftInput(newPasswordInput);
                // Confirm posts eventResetPassSuccess carrying the mobile number from the intent.
                Bus.getInstance().postNamed("eventResetPassSuccess", new BusEventCommon.ResetPassSuccessEvent(
                    new BusEventCommon.BusEventStringData(getPresenter().getMobileFromIntent(getIntent()))));
                finish();
            }
        });
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which){
                DeviceTool.hideSoftInput(newPasswordInput);
                // The switch-account button posts a ChangeAccountEvent through Bus.post rather
                // than as a named event.
                Bus.getInstance().post(new ChangeAccountEvent());
                finish();
            }
        });
        builder.show();
    }
}
