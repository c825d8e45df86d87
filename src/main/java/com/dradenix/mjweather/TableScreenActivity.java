/*
 * A full-screen splash activity that takes a serialized AdMojiSplash from the intent extras and
 * shows it through a SplashAdView. It finishes when there is no valid ad, when the view reports
 * that it is done, or after handing a video ad to SplashVideoTransActivity. Every exit goes
 * through the overridden finish, which reports the end of the session and releases the view.
 */
package com.dradenix.mjweather;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dradenix.base.MJActivity;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.splash.activity.SplashVideoTransActivity;
import com.dradenix.mjad.splash.data.AdMojiSplash;
import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.mjad.splash.view.SplashAdView;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.MeizuTool;

public class TableScreenActivity extends MJActivity implements SplashAdView.OnFinishListener {

	private SplashAdView splashView;
	private LinearLayout splashContainer;
	private String sessionId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and the fullscreen flag are set before super.onCreate and
		// setContentView, since a window feature cannot be requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_table_screen);
		EventManager.getInstance().onEventWithValue(EVENT_TAG.NEW_AD_SPLASH_SHOW_TYPE, "1");

		MeizuTool.adjustDecorView(getWindow().getDecorView());
		splashContainer = (LinearLayout) findViewById(R.id.ll_splash_view);
		splashView = new SplashAdView(this, false);
		// The width is the device's portrait width, centred, so in landscape the splash keeps its
		// portrait size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceTool.getPortraitWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		splashContainer.addView(splashView, params);
		splashView.setOnFinishListener(this);
		AdMojiSplash ad = null;
		// Defaults to 200 ms, and only a server value above that replaces it: 150 keeps 200, while
		// 500 becomes 500.
		long thirdTimeOut = 200L;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				sessionId = bundle.getString("ad_splash_session_id");
				ad = (AdMojiSplash) bundle.getSerializable("ad_splash");
				long serverTimeOut = bundle.getLong("ad_third_time_out");
				if (serverTimeOut > 200L) {
					thirdTimeOut = serverTimeOut;
				}
			}
		}
		// A missing or invalid ad is reported against the session id and the activity finishes.
		if (ad == null || !ad.isValid()) {
			AdStatistics.getInstance().reportNoSplashAd(sessionId);
			finish();
		} else {
			// Only an ad at the third-SDK-priority position with the GDT partner gives the view
			// this activity and the timeout.
			if (ad.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY && ad.thirdSpalsh != null && ad.thirdSpalsh.partener == ThirdAdPartener.PARTENER_GDT) {
				splashView.setActivity(this);
				splashView.setThirdTimeOut((int) thirdTimeOut);
			}
		}
		splashView.setBgData(ad);
	}

	@Override
	public void finish() {
		super.finish();
		AdStatistics.getInstance().reportAppOver(sessionId);
		if (splashView != null) {
			splashView.release();
		}
	}

	@Override
	public void onBackPressed() {//禁止返回
	}

	@Override
	public void onSplashFinish(boolean needCallBack) {
		finish();
		// The slide transition is applied only when the view asks for a callback.
		if (needCallBack) {
			overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
		}
	}

	@Override
	public void onSplashVideo(AdSplashVideo data) {
		// A video ad is passed on with if_show_default false, and this activity finishes behind
		// it; a null ad just finishes.
		if (data != null) {
			Intent intent = new Intent(this, SplashVideoTransActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("ad_splash", data);
			mBundle.putBoolean("if_show_default", false);
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_open_right_in, R.anim.empty_instead_time_0);
		} else {
			finish();
		}
	}
}
