/*
 * Runs the weather-correction ranking request and reports the outcome to a CorrectCallback.
 * requestRank builds a WeatherCorrectRankRequest for the given cities and page. Its HTTP callback
 * forwards success or failure to callback4 whenever that reference is set.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.wcr.WeatherCorrectRankRequest;
import com.dradenix.http.wcr.WeatherCorrectRankResp;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

public class WeatherContributionPresenter extends MJPresenter<WeatherContributionPresenter.CorrectCallback> {

  public interface CorrectCallback extends MJPresenter.ICallback {
    void onRankLoaded(WeatherCorrectRankResp correctRankResp);

    void onRankFailed();
  }

  private CorrectCallback callback4;

  public WeatherContributionPresenter(CorrectCallback callback) {
    super(callback);
    this.callback4 = callback;
  }

  /**
   * page and size are passed to the request unchanged; the activity passes page 1 and size 100.
   */
  public void requestRank(int pcityid,int cityId,int page,int size){
    new WeatherCorrectRankRequest(pcityid,cityId,page,size).execute(new MJHttpCallback<WeatherCorrectRankResp>() {
      @Override protected void onSuccess(WeatherCorrectRankResp value) {
        if(callback4 != null)callback4.onRankLoaded(value);
      }

      @Override protected void onFailed(MJException e) {
       if(callback4 != null)callback4.onRankFailed();
      }
    });
  }
}
