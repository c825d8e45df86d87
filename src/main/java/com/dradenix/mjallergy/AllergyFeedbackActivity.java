/*
 * Collects a user's allergy feedback (one of four feeling levels plus symptom check boxes for
 * head, eyes, nose, throat and skin) and posts it to the server. onCreate inflates the layout and
 * looks up every view. It starts with symptoms unclickable, labels disabled and the submit button
 * dimmed, then binds the listeners. Picking a level in the radio group switches the symptom
 * section on or off and makes submit usable. Pressing submit while online with a level checked
 * builds an AllergyFeedBean from the current view state and sends it, closing the screen when the
 * response code is 0.
 */
package com.dradenix.mjallergy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradenix.base.MJActivity;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.http.allergy.AllergyFeedbackRequest;
import com.dradenix.http.allergy.bean.AllergyFeedBean;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

import pad.aqi.cnemc.com.mjallergymodule.R;

/**
 * 过敏反馈
 */
public class AllergyFeedbackActivity extends MJActivity {
	/**
	 * Used as the log tag when a submission fails.
	 */
	public static final String TAG = "AllergyFeedbackActivity";

	private RadioGroup feelingGroup;
	/**
	 * Whichever of these four is checked becomes level 1 to 4 in collectFeedback, in declaration
	 * order.
	 */
	private RadioButton feelGoodRadio,littleAllergyRadio,allergyRadio,severeAllergyRadio;//身体感觉单选按钮
	private CheckBox headHurtCheck;//头痛复选框
	private CheckBox eyeItchCheck,eyeBloodshotCheck,eyePainCheck;//眼睛  痒、充血、疼复选框
	private CheckBox nosePentiCheck,noseRunnyCheck,noseBlockedCheck;//鼻子  喷嚏、流鼻涕、鼻塞复选框
	private CheckBox throatItchCheck,throatPainCheck,throatCoughCheck;//喉咙 痒、疼、咳嗽复选框
	private CheckBox skinRashCheck,skinItchCheck;//皮肤  起皮疹、 痒复选框
	private TextView submitView;//发布按钮
	/**
	 * Null until the first submit; collectFeedback replaces it on every submit and submitFeedback
	 * then sends it.
	 */
	private AllergyFeedBean feedBean;//反馈内容信息类
	/**
	 * Gets a top margin equal to radioLayout's measured height once layout has run.
	 */
	private RelativeLayout hookLayout;
	private LinearLayout radioLayout;
	private TextView headLabel,eyeLabel,noseLabel,throatLabel,skinLabel;//提示文字

	/**
	 * 取消所有选项框的选中状态
	 */
	private void clearCheckBoxes(){
		// Runs when "feel good" is chosen, so symptoms ticked under an earlier level are not sent
		// along with level 1.
		headHurtCheck.setChecked(false);
		eyeItchCheck.setChecked(false);
		eyeBloodshotCheck.setChecked(false);
		eyePainCheck.setChecked(false);
		nosePentiCheck.setChecked(false);
		noseRunnyCheck.setChecked(false);
		noseBlockedCheck.setChecked(false);
		throatItchCheck.setChecked(false);
		throatPainCheck.setChecked(false);
		throatCoughCheck.setChecked(false);
		skinRashCheck.setChecked(false);
		skinItchCheck.setChecked(false);
	}
	
	/**
	 * 控件点击监听
	 */
	private  void bindListeners(){
		//  RadioGroup的监听
		feelingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// "Feel good" locks and clears the symptoms, while the other three levels unlock
				// them and keep existing ticks; all four restore submit to full opacity and
				// clickability, the only place it becomes usable.
				if (checkedId == R.id.rb_feel_good) {//如果选中的是“感觉良好”
					setCheckBoxesClickable(0);//设置CheckBox不可点击
					setLabelsEnabled(0);//其他为灰字
					clearCheckBoxes();//清空所有CheckBox的选中
					highlightLevel(1);//高亮对应档位
					submitView.setAlpha(1.0f);
					submitView.setClickable(true);
				} else if (checkedId == R.id.rb_little_nanshou) {
					setCheckBoxesClickable(1);
					setLabelsEnabled(1);
					highlightLevel(2);
					submitView.setAlpha(1.0f);
					submitView.setClickable(true);
				} else if (checkedId == R.id.rb_nanshou) {
					setCheckBoxesClickable(1);
					setLabelsEnabled(1);
					highlightLevel(3);
					submitView.setAlpha(1.0f);
					submitView.setClickable(true);
				} else if (checkedId == R.id.rb_hen_nanshou){
					setCheckBoxesClickable(1);
					setLabelsEnabled(1);
					highlightLevel(4);
					submitView.setAlpha(1.0f);
					submitView.setClickable(true);
				}
			}
		});

		//发布按钮监听
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline no request is made, and the user sees the same failure tip as a
				// server error.
				if (DeviceTool.isConnected()){//有网络
					// Repeats the level check, so a click with no level selected does nothing.
					if (feelGoodRadio.isChecked() || littleAllergyRadio.isChecked() || allergyRadio.isChecked() || severeAllergyRadio.isChecked()) {
						collectFeedback();//收集反馈信息
						submitFeedback();//提交反馈
					}
				}else {
					MJTipHelper.showFailTipRes(AppDelegate.getAppContext(),R.string.allergy_feed_failed);
				}

			}
		});
		
	}
	
	/**
	 * 收集反馈，创建一个反馈信息对象
	 */
	private void collectFeedback(){
		// A fresh bean per submit means latitude and longitude keep the bean's defaults when no
		// location is stored, instead of carrying over a previous value.
		feedBean = new AllergyFeedBean();
		if (feelGoodRadio.isChecked()){
			feedBean.level = 1;
		} else if (littleAllergyRadio.isChecked()){
			feedBean.level = 2;
		} else if (allergyRadio.isChecked()){
			feedBean.level = 3;
		} else if (severeAllergyRadio.isChecked()){
			feedBean.level = 4;
		}
		// Read from a static field of MJAllergyMainActivity, so it holds whatever city that screen
		// last stored.
		feedBean.cityId = MJAllergyMainActivity.mCityId;//城市ID
		feedBean.head = headHurtCheck.isChecked()?"1":"0";//头痛
		// Each body part is sent as a string of '0'/'1' flags in a fixed order: eye is itch,
		// bloodshot, pain, so ticking itch and pain gives "101"; nose and throat also use three
		// characters, skin uses two and head one.
		String first = eyeItchCheck.isChecked()?"1":"0";//痒
		String second = eyeBloodshotCheck.isChecked()?"1":"0";//眼睛充血
		String third = eyePainCheck.isChecked()?"1":"0";//痛
		feedBean.eye = first + second + third;//眼睛
		first = nosePentiCheck.isChecked()?"1":"0";//鼻子喷嚏
		second = noseRunnyCheck.isChecked()?"1":"0";//流鼻涕
		third = noseBlockedCheck.isChecked()?"1":"0";//鼻塞
		feedBean.nose = first + second + third;//鼻子
		first = throatItchCheck.isChecked()?"1":"0";//痒
		second = throatPainCheck.isChecked()?"1":"0";//痛
		third = throatCoughCheck.isChecked()?"1":"0";//咳嗽
		feedBean.throat = first + second + third;//喉咙
		first = skinRashCheck.isChecked()?"1":"0";//起疹子
		second = skinItchCheck.isChecked()?"1":"0";//痒
		feedBean.skin = first + second;//皮肤
		// Uses the last stored AMap location rather than requesting a new fix.
		MJLocation mLocation = HistoryLocationHelper.getHistoryLocation(this, MJLocationSource.AMAP_LOCATION);
		if (mLocation != null) {
			feedBean.latitude = mLocation.getLatitude();
			feedBean.longitude = mLocation.getLongitude();
		}
	}

	/**
	 * 设置所有CheckBox是否可点击
	 * @param flag 0：不可点击，1：可点击
	 */
	private void setCheckBoxesClickable(int flag){
		// 0 blocks taps and any other value allows them; checked state is left untouched, which is
		// why clearCheckBoxes is called separately.
		headHurtCheck.setClickable(flag != 0);
		eyeItchCheck.setClickable(flag != 0);
		eyeBloodshotCheck.setClickable(flag != 0);
		eyePainCheck.setClickable(flag != 0);
		nosePentiCheck.setClickable(flag != 0);
		noseRunnyCheck.setClickable(flag != 0);
		noseBlockedCheck.setClickable(flag != 0);
		throatItchCheck.setClickable(flag != 0);
		throatPainCheck.setClickable(flag != 0);
		throatCoughCheck.setClickable(flag != 0);
		skinRashCheck.setClickable(flag != 0);
		skinItchCheck.setClickable(flag != 0);
	}

	/**
	 * 设置所有 提示文字 是否可用
	 * @param flag 0 不可用，1：可用
	 */
	private void setLabelsEnabled(int flag){
		// Same flag rule as setCheckBoxesClickable, with 0 disabling and anything else enabling.
		headLabel.setEnabled(flag != 0);
		eyeLabel.setEnabled(flag != 0);
		noseLabel.setEnabled(flag != 0);
		throatLabel.setEnabled(flag != 0);
		skinLabel.setEnabled(flag != 0);
	}

	/**
	 * 选择过敏档位后，高亮对应档位的文字
	 * @param flag 档位
	 */
	private void highlightLevel(int flag){
		// The flag uses the same 1 to 4 numbering as the feedback level: only the matching radio
		// gets the highlight colour and the rest turn grey, so a value outside 1 to 4 greys all
		// four.
		int highlightColor = ContextCompat.getColor(AppDelegate.getAppContext(),R.color.index_pop_window_name);
		int normalColor = ContextCompat.getColor(AppDelegate.getAppContext(),R.color.mj_component_c8c8c8);
		feelGoodRadio.setTextColor(flag == 1 ? highlightColor : normalColor);
		littleAllergyRadio.setTextColor(flag == 2 ? highlightColor : normalColor);
		allergyRadio.setTextColor(flag == 3 ? highlightColor : normalColor);
		severeAllergyRadio.setTextColor(flag == 4 ? highlightColor : normalColor);
	}
	
	
	/**
     * 提交反馈
     */
    private void submitFeedback(){
        // Sends the bean built just before by collectFeedback; transport errors go to onFailed and
        // are logged.
        new AllergyFeedbackRequest(feedBean).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                MJLogger.e(TAG,e);
                MJTipHelper.showFailTipRes(AppDelegate.getAppContext(),R.string.allergy_feed_failed);
            }

            @Override
            protected void onSuccess(MJBaseRespRc data) {
                // Only code 0 counts as success; any other code shows the failure tip and keeps
                // the page open for another try.
                if (data.getCode() == 0){//返回状态等于0，反馈成功，关闭当前页面
					MJTipHelper.showSuccessTipRes(AppDelegate.getAppContext(),R.string.allergy_feed_success);
					finish();
                } else {//反馈失败
                	MJTipHelper.showFailTipRes(AppDelegate.getAppContext(),R.string.allergy_feed_failed);
		         }
            }
        });
    }

	/**
	 * 初始化所有控件
	 */
    private void initView(){
        MJTitleBar mjTitleBar = findViewById(R.id.mj_title_bar);
        mjTitleBar.setTitleText(R.string.allergy_feed_title);
        feelingGroup = findViewById(R.id.radio_group);
        feelGoodRadio = findViewById(R.id.rb_feel_good);
        littleAllergyRadio = findViewById(R.id.rb_little_nanshou);
        allergyRadio = findViewById(R.id.rb_nanshou);
        severeAllergyRadio = findViewById(R.id.rb_hen_nanshou);
        headHurtCheck = findViewById(R.id.cb_head_hurt);
        eyeItchCheck = findViewById(R.id.cb_eye_yang);
        eyeBloodshotCheck = findViewById(R.id.cb_eye_blood);
        eyePainCheck = findViewById(R.id.cb_eye_hurt);
        nosePentiCheck = findViewById(R.id.cb_nose_penti);
        noseRunnyCheck = findViewById(R.id.cb_nose_liubi);
        noseBlockedCheck = findViewById(R.id.cb_nose_bisai);
        throatItchCheck = findViewById(R.id.cb_throat_yang);
        throatPainCheck = findViewById(R.id.cb_throat_hurt);
        throatCoughCheck = findViewById(R.id.cb_throat_kesu);
        skinRashCheck = findViewById(R.id.cb_skin_zhenzi);
        skinItchCheck = findViewById(R.id.cb_skin_yangyang);
		submitView = findViewById(R.id.tv_feedback_done);
		// Starts dimmed to 0.4 and unclickable until a level is chosen in the radio group
		// listener.
		submitView.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
		submitView.setAlpha(0.4f);
		submitView.setClickable(false);
		radioLayout = findViewById(R.id.radio_layout);
		hookLayout = findViewById(R.id.hook_layout);
		// Posting defers the read until after the first layout pass; read directly here, the
		// measured height would still be 0.
		radioLayout.post(new Runnable() {
			@Override
			public void run() {
				//获取layout的高度，并动态为打钩的控件设置它的上边距
				int h = radioLayout.getMeasuredHeight();
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) hookLayout.getLayoutParams();
				// Places the hook layout directly below the radio section, whatever height that
				// section ends up with on the device.
				layoutParams.topMargin = h;
				hookLayout.setLayoutParams(layoutParams);
			}
		});
		headLabel = findViewById(R.id.tv_head);
		eyeLabel = findViewById(R.id.tv_eye);
		noseLabel = findViewById(R.id.tv_nose);
		throatLabel = findViewById(R.id.tv_throat);
		skinLabel = findViewById(R.id.tv_skin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergy_feedback);
        initView();
        // Initial state matches the "feel good" branch minus the clearing, since nothing is
        // selected yet.
        setCheckBoxesClickable(0);//设置CheckBox不可点击
        setLabelsEnabled(0);//设置提示文字不可用
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every resume, so returning to this screen is counted again.
        EventManager.getInstance().onEvent(EVENT_TAG.ALLERGY_FEEDBACK_LIST_SHOW);
    }
}
