/*
 * Lets the user pick a province, city and area from three linked wheels backed by a local city
 * database, and returns the choice to the caller as an activity result. Each wheel's selection
 * listener rebuilds the wheels below it and updates the shared selectedCity and selectedArea
 * fields. onClick reads those fields on confirm to build a joined name and choose an id. The
 * helper opened in onCreate is closed in onDestroy, and the destroyed flag then makes late wheel
 * callbacks do nothing.
 */
package com.dradenix.webview.pickcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.pickerview.lib.WheelView;
import com.dradenix.pickerview.listener.OnItemSelectedListener;
import com.dradenix.webview.R;

import java.util.ArrayList;

public class PickCityActivity extends FragmentActivity implements View.OnClickListener {
    
    public static final String CITY_ID = "city_id";
    public static final String PARENT_CITY_ID = "p_city_id";
    public static final String CITY_NAME = "city_name";

    private WheelView provinceWheel, cityWheel, areaWheel;
    LocalCityDBHelper dbHelper;
    /**
     * This is set once the helper is closed, and the three cascading selection listeners check it
     * and return at once.
     */
    private boolean destroyed = false;
    
    /**
     * This is only written in onClick, from the selected city's parent; the province wheel's
     * listener never sets it.
     */
    @Nullable
    LocalCityDBHelper.CityInfo selectedProvince = null;
    @Nullable
    LocalCityDBHelper.CityInfo selectedCity = null;
    @Nullable
    LocalCityDBHelper.CityInfo selectedArea = null;
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            
        } else { // 确定选择
            Intent result = new Intent();
            
            // 根据不同层级来返回数据
            int id = 0, parentId = 0;
            String name;
            // The province is taken from the city's parent rather than from the wheel, so it
            // matches the chosen city whenever one is set.
            if (selectedCity != null) {
                selectedProvince = selectedCity.parent;
            }
            StringBuilder sb = new StringBuilder();
            if (selectedProvince != null && !TextUtils.isEmpty(selectedProvince.cityName)) {
                sb.append(selectedProvince.cityName);
            }
            if (selectedCity != null && !TextUtils.isEmpty(selectedCity.cityName)) {
                sb.append(selectedCity.cityName);
            }
            // Example: province A, city B and area C give "ABC"; when the area has the same name
            // as the city, it is not repeated, giving "AB".
            if (selectedArea != null && !TextUtils.isEmpty(selectedArea.cityName)) {
                if (!selectedArea.cityName.equals(selectedCity.cityName)) {
                    sb.append(selectedArea.cityName);
                }
            }
            
            // The deepest level with a non-zero internalId supplies both the id and the parent id
            // that are returned; a zero at every level means nothing usable was chosen.
            if (selectedArea != null && selectedArea.internalId != 0) {
                id = selectedArea.internalId;
                parentId = selectedArea.parentId;
            } else if (selectedCity != null && selectedCity.internalId != 0) {
                id = selectedCity.internalId;
                parentId = selectedCity.parentId;
            } else if (selectedProvince != null && selectedProvince.internalId != 0) {
                id = selectedProvince.internalId;
                parentId = selectedProvince.parentId;
            }
            name = sb.toString();
            // Without an id or a name the caller gets RESULT_CANCELED, the same result as pressing
            // cancel.
            if (id != 0 && !TextUtils.isEmpty(name)) {
                result.putExtra(CITY_NAME, name);
                result.putExtra(CITY_ID, id);
                result.putExtra(PARENT_CITY_ID, parentId);
                setResult(Activity.RESULT_OK, result);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new LocalCityDBHelper(this);
        setContentView(R.layout.pick_city);

        provinceWheel = (WheelView) findViewById(R.id.pick_province);
        cityWheel = (WheelView) findViewById(R.id.pick_city);
        areaWheel = (WheelView) findViewById(R.id.pick_area);


        provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });

        // 中间突出字体
        provinceWheel.setCenterTextSize(18);
        cityWheel.setCenterTextSize(18);
        areaWheel.setCenterTextSize(18);

        // 边缘字体
        provinceWheel.setOuterTextSize(17);
        cityWheel.setOuterTextSize(17);
        areaWheel.setOuterTextSize(17);



        View cancel = findViewById(R.id.btn_cancel);
        View confirm = findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        //加载省级列表
        // 刚开始时读取根节点的顶级地区数据。
        LocalCityDBHelper.CityInfo topCity = new LocalCityDBHelper.CityInfo();
        topCity.cityId = -1;
        topCity.cityName = "";
        topCity.internalId = 0;
        // The synthetic root record set up above makes the helper return the top-level regions,
        // which fill the province wheel.
        final ArrayList<LocalCityDBHelper.CityInfo> provinces = dbHelper.getSubCitiesExcludingSelf(topCity);
        final CityWheelAdapter provinceAdapter = new CityWheelAdapter(provinces);
        provinceWheel.setAdapter(provinceAdapter);

        // 加载第一个省下面的市级列表
        final ArrayList<LocalCityDBHelper.CityInfo> cities = dbHelper.getChildNodes(provinces.get(0));
        // The first province's cities are shown at start, which needs a non-empty province list,
        // since get(0) on an empty list throws. A one-element array lets the anonymous listeners
        // below swap in a new city adapter, because captured locals must be effectively final.
        final CityWheelAdapter[] cityAdapterHolder = new CityWheelAdapter[] { new CityWheelAdapter(cities) };
        cityWheel.setAdapter(cityAdapterHolder[0]);

        // 设置监听事件。
        provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (destroyed) return;
                // 选择完市级列表之后，合理地停留在第一个市。
                cityWheel.setCurrentItem(0);
                // Choosing a province rebuilds the city wheel from its children and the area wheel
                // from the first city's selectable areas, then sets the shared fields from that
                // first area. With no areas, getItem(0) returns null and the city itself becomes
                // selectedCity; otherwise the area's parent does.
                cityAdapterHolder[0] = new CityWheelAdapter(dbHelper.getChildNodes(provinces.get(index)));
                cityWheel.setAdapter(cityAdapterHolder[0]);
                final LocalCityDBHelper.CityInfo city = cityAdapterHolder[0].getItem(0);
                final CityWheelAdapter newAreaAdapter = new CityWheelAdapter(dbHelper.getSelectableCities(city));
                areaWheel.setAdapter(newAreaAdapter);
                areaWheel.setCurrentItem(0);
                selectedArea = newAreaAdapter.getItem(0);
                selectedCity = selectedArea == null ? city : selectedArea.parent;
            }
        });

        cityWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (destroyed) return;
                // The city is read through the holder, so it comes from the list for the province
                // chosen last.
                final LocalCityDBHelper.CityInfo city = cityAdapterHolder[0].getItem(index);
                final ArrayList<LocalCityDBHelper.CityInfo> areas = dbHelper.getSelectableCities(city);
                areaWheel.setAdapter(new CityWheelAdapter(areas));
                // 选择完县级列表之后，合理地停留在第一个县上。
                areaWheel.setCurrentItem(0);
                selectedArea = ((CityWheelAdapter) areaWheel.getAdapter()).getItem(0);
                selectedCity = selectedArea == null ? city : selectedArea.parent;
            }
        });
        

        final CityWheelAdapter areaAdapter = new CityWheelAdapter(dbHelper.getSelectableCities(cities.get(0)));
        areaWheel.setAdapter(areaAdapter);
        
        areaWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (destroyed) return;
                CityWheelAdapter adapter = (CityWheelAdapter) areaWheel.getAdapter();
                selectedArea = adapter.getItem(index);
                // A null area, as on an empty area list, falls back to the city at the city
                // wheel's current position.
                if (selectedArea == null) {
                    adapter = (CityWheelAdapter) cityWheel.getAdapter();
                    selectedCity = adapter.getItem(cityWheel.getCurrentItem());
                } else {
                    selectedCity = selectedArea.parent;
                }
            }
        });
        
        // 加载完成的时候，初始化两个变量。
        selectedArea = areaAdapter.getItem(0);
        // Seeding the fields at load means confirming without moving any wheel returns the first
        // area. When the first city has no areas, selectedCity stays null and confirming cancels.
        if (selectedArea != null) {
            selectedCity = selectedArea.parent;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is closed before the flag is set, and any listener callback arriving later
        // returns early instead of querying the closed helper.
        dbHelper.close();
        destroyed = true;
    }

}
