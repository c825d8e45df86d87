/*
 * Reads the pick request from the activity's intent and sends the matching list to the callback.
 * handleIntent checks for an intent and a "pick_type" extra and reports the type. It then sends
 * the country names for 0 and the sakura_time string array for 1, and calls loadFailed for
 * anything else; "pick_item" is passed along as the entry to preselect.
 */
package com.dradenix.sakura.pickcity;

import android.content.Intent;

import com.dradenix.base.MJPresenter;
import com.dradenix.sakura.R;
import com.dradenix.sakura.presenter.SakuraCountryPresenter;
import com.dradenix.tool.AppDelegate;

import java.util.List;

public class SakuraPickPresenter extends MJPresenter<SakuraPickPresenter.SakuraPickCallback> {

    public SakuraPickPresenter(SakuraPickCallback callback) {
        super(callback);
    }


    public void handleIntent(Intent intent) {
        if (null == intent) {
            callback.loadFailed();
        } else {
            // -1 is the default for a missing extra, so an explicit -1 also fails.
            int pickType = intent.getIntExtra("pick_type", -1);
            String selectedItem = intent.getStringExtra("pick_item");
            if (-1 == pickType) {
                callback.loadFailed();
            } else {
                // The type is reported before it is checked, so an unknown type such as 5 still
                // reaches pickType before loadFailed.
                callback.pickType(pickType);
                switch (pickType) {
                    case 0:
                        callback.showSakuraCountry(getCountryList(), selectedItem);
                        break;
                    case 1:
                        callback.showSakuraTime(getTimeList(), selectedItem);
                        break;
                    default:
                        callback.loadFailed();
                        break;
                }
            }
        }
    }

    private List<String> getCountryList() {
        // The activity copies this list into its own items with addAll, so the picker does not add
        // to the shared list.
        return SakuraCountryPresenter.cityNames;
    }

    private String[] getTimeList() {
        return AppDelegate.getAppContext().getResources().getStringArray(R.array.sakura_time);
    }

    public interface SakuraPickCallback extends MJPresenter.ICallback {
        void loadFailed();

        void showSakuraCountry(List<String> citys, String selectedCity);

        void showSakuraTime(String[] times, String selectedTime);

        void pickType(int type);
    }
}
