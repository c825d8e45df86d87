/*
 * Base screen for choosing which app a widget hot area opens: it builds a single-choice list of
 * app names and leaves the hot-area and preview layouts to subclasses. The name and package arrays
 * are cached on the hosting WidgetHotAreaSettingActivity, so one fragment loads them with
 * AsyncLoadAppList and later ones reuse them. onAppsLoaded stores and shows the loaded arrays. Row
 * positions in the name list are matched to indexes in the package list, so the two arrays must
 * stay parallel.
 */
package com.dradenix.skinshop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.base.MJFragment;
import com.dradenix.skinshop.view.AsyncLoadAppList;
import com.dradenix.tool.thread.ThreadType;

import java.util.HashMap;

public abstract class WidgetHotAreaBaseFragment extends MJFragment implements AsyncLoadAppList.LoadAppCallback, AdapterView.OnItemClickListener {

    protected ListView appListView;
    protected Context context;
    protected WidgetHotAreaSettingActivity settingActivity;
    protected AsyncLoadAppList appLoader;
    
    private void initViews(View v) {
        
        LinearLayout hotareaTopLayout = (LinearLayout) v.findViewById(R.id.layout_hotarea_top);
        LinearLayout hotareaBottomLayout  = (LinearLayout) v.findViewById(R.id.layout_hotarea_bottom);
        setupHotAreaLayouts(hotareaTopLayout, hotareaBottomLayout);
        context  = getActivity();
        // The hosting activity must be a WidgetHotAreaSettingActivity, or this cast throws.
        settingActivity = (WidgetHotAreaSettingActivity) getActivity();
        appListView = (ListView) v.findViewById(R.id.listView_app);
        appListView.setItemsCanFocus(false);
        appListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        appListView.setOnItemClickListener(this);
        Bitmap divider = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.skin_horizontal_divider);
        BitmapDrawable bdDrawable = new BitmapDrawable(getResources(), divider);
        appListView.setDivider(bdDrawable);
        appListView.setDividerHeight(1);
        // Both cached arrays must be non-empty to skip loading; otherwise the loader runs on a CPU
        // thread and onAppsLoaded fills the list later.
        if (settingActivity.isLoadedAppName() && settingActivity.isLoadedAppPackage()) {
            showAppNames(settingActivity.getAppNameList());
        } else {
            appLoader = new AsyncLoadAppList(context, this);
            appLoader.execute(ThreadType.CPU_THREAD, new String[]{});
        }

        LinearLayout previewLayout = (LinearLayout) v.findViewById(R.id.layout_hotarea_preview);
        setupPreviewLayout(previewLayout);
        TextView title = (TextView) v.findViewById(R.id.textView_hotarea_title);
       
    }
    protected abstract void setupHotAreaLayouts(LinearLayout top,LinearLayout bottom);
    protected abstract void setupPreviewLayout(LinearLayout previewLayout);
    
    /**
     * Linear search of the cached package list. It returns 0 both for the first entry and when
     * nothing matches or the list is not loaded, so the first row is selected in those cases. A
     * match needs the entry to be a String equal to packageName.
     */
    public int getAppPackageIndex(String packageName) {
        CharSequence[] appPackageList = settingActivity.getAppPackageList();
        if (appPackageList != null ) {
            for(int i =0;i<appPackageList.length;i++) 
                if (packageName.equals(appPackageList[i])) return i;
        }
        return 0;
    }
    
    public void showAppNames(CharSequence[] appNames) {
        // Does nothing until initViews has found the list view.
        if(appListView != null){
            ArrayAdapter<CharSequence> appAdapter = new ArrayAdapter<CharSequence>(context, R.layout.simple_list_item_single_choice, appNames);
            appListView.setAdapter(appAdapter);
        }
    }
   
    public void selectAppItem(String action) {
        if(appListView != null){
        	// built-in actions are listed under their own entries in the package list
        	if("refresh".equals(action)){
        		action = "updatenow|updatenow";
        	}else if("change".equals(action)){
        		action = "changecity|changecity";
        	}
            // The package-list index is used directly as a row in the name list, relying on both
            // arrays being in the same order.
            int position = getAppPackageIndex(action);
            appListView.setItemChecked(position, true);
        }
    }
    
    public void shakeView(View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(animation);
    }

    

    @Override
    public void onAppsLoaded() {
       
        // appLoader stays null when the cached lists were used, so only a load started by this
        // fragment updates the activity.
        if (appLoader != null) {
            HashMap<String, CharSequence[]> apps = appLoader.getAppData();
    
            if (apps != null) {
                CharSequence[] appNames = apps.get("NAME");
                CharSequence[] appPackages = apps.get("PACKAGE");
                settingActivity.setAppNameList(appNames);
                settingActivity.setAppPackageList(appPackages);
                showAppNames(appNames);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.fragment_widget_hotarea, null);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // A loader that is still running is cancelled before the fragment is destroyed.
        if(appLoader != null){ 
            if(!appLoader.isCancelled())
                appLoader.cancel(true); 
        }
        super.onDestroy();
    }    
}
