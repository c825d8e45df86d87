/*
 * Shows a two-wheel picker in which choosing a province refills the city wheel. The Builder
 * carries a CascadeDataWrap. setupContent finds both wheels, applies the cyclic flag and hands the
 * wrap to bindData. bindData fills the province wheel, loads the city wheel with province 0's
 * cities and listens for province changes. The getters read the current wheel positions back
 * through the same wrap to build the chosen address.
 */
package com.dradenix.dialog.control;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.type.ETypeDialog;
import com.dradenix.pickerview.adapter.ArrayWheelAdapter;
import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.pickerview.listener.OnItemSelectedListener;
import com.dradenix.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: MJDialogPickAddressControl
 */
public class MJDialogPickAddressControl extends AbsDialogControl<MJDialogPickAddressControl.Builder> {

    public static class Builder extends MJDialogDefaultControl.Builder {


        protected boolean cyclic = false;
        /**
         * Must be set before the content is built, since bindData uses it at once. It also needs
         * at least one province, because cities for index 0 are loaded first.
         */
        protected CascadeDataWrap cascadeData;

        public Builder(@NonNull Context context) {
            super(context, ETypeDialog.LOCATION);
        }

        public Builder setCascadeData(CascadeDataWrap cascadeData) {
            this.cascadeData = cascadeData;
            return this;
        }


    }


    protected WheelView provinceWheel;
    protected WheelView cityWheel;

    public MJDialogPickAddressControl(Builder builder){
        super(builder);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.mj_dialog_location;
    }


    @Override
    protected void setupContent(MJDialog dialog, View contentView) {
        LinearLayout locationLayout = (LinearLayout) contentView.findViewById(R.id.ll_location);
        provinceWheel = (WheelView) contentView.findViewById(R.id.wv_province);
        cityWheel = (WheelView) contentView.findViewById(R.id.wv_city);
        cityWheel.setCyclic(builder.cyclic);
        provinceWheel.setCyclic(builder.cyclic);
        bindData(builder.cascadeData);
    }


    private void bindData(final CascadeDataWrap wrap) {
        provinceWheel.setAdapter(new ArrayWheelAdapter<String>(wrap.getProvinces()));

        ArrayList<String> cities = new ArrayList<>();
        // Loads the first province's cities up front, before any selection is made.
        for(String city : wrap.getCities(0)){
            cities.add(city);
        }
        cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
        provinceWheel.setCenterTextSize(18);
        provinceWheel.setOuterTextSize(17);
        cityWheel.setCenterTextSize(18);
        cityWheel.setOuterTextSize(17);

        provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Reset before swapping the adapter so the city position points at the new list's
                // first entry. Otherwise it could keep, say, index 5 when the new province has
                // only 3 cities.
                cityWheel.setCurrentItem(0);

                ArrayList<String> cities = new ArrayList<>();
                for(String city : wrap.getCities(index)){
                    cities.add(city);
                }

                cityWheel.setAdapter(new ArrayWheelAdapter<>(cities));
            }
        });
    }


    /**
     * Both indices come straight from the wheels, so the wrap decides how the address string is
     * formed.
     */
    public String getSelectedAddress() {
        return builder.cascadeData.getAddress(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem());
    }

    public String getSelectedProvinceCity() {
        try {
            StringBuffer city = new StringBuffer().append(builder.cascadeData.getProvinceName(provinceWheel.getCurrentItem()))
                    .append(" ")
                    .append(builder.cascadeData.getCityName(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem()));
            return city.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Supplies the picker's data. Province indices are positions in getProvinces, and city indices
     * are positions in getCities for that province.
     */
    public interface CascadeDataWrap {
        List<String> getProvinces();
        List<String> getCities(int provinceIndex);

        String getAddress(int provinceIndex, int cityIndex);

        String getProvinceName(int provinceIndex);

        String getCityName(int provinceIndex, int cityIndex);
    }

}
