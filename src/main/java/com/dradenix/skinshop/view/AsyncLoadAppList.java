/*
 * Builds, off the main thread, the list of apps a user can pick from. It starts with entries named
 * in resource arrays, then adds every launcher activity on the device except those whose package
 * contains this app's package name. The constructor reads the resource arrays, onPreExecute shows
 * a progress dialog, and doInBackground fills the parallel names and packages arrays.
 * onPostExecute then notifies the callback, which can read the arrays through getAppData.
 * Installed entries store "package|activityClass" as their package value; resource entries keep
 * the string as given.
 */
package com.dradenix.skinshop.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.dradenix.skinshop.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncLoadAppList extends MJAsyncTask<String, String, String> {

    private final LoadAppCallback callback;
    private ProgressDialog progressDialog;
    private final Context context;
    private String[] defaultNames;
    private String[] defaultPackages;
    private int defaultCount;
    private final ArrayList<App> apps = new ArrayList<App>();
    private CharSequence[] names;
    private CharSequence[] packages;

    /**
     * Pairs a display label with the value that getAppData later exposes under PACKAGE.
     */
    public static class App {
        String label;
        String packageName;

        @Override
        public String toString() {
            return label + "pkg:" + packageName;
        }
    }

    public AsyncLoadAppList(Context context, LoadAppCallback callback) {
        super(ThreadPriority.NORMAL);
        this.context = context;
        this.callback = callback;
        loadDefaultEntries();
    }

    private void loadDefaultEntries() {
        final Resources resources = context.getResources();
        defaultNames = resources.getStringArray(R.array.widget_hotarea_default_name);
        defaultPackages = resources.getStringArray(R.array.widget_hotarea_default_package);
        // The package array is read with this same count, so it needs at least as many items as
        // the name array, or doInBackground throws ArrayIndexOutOfBoundsException.
        defaultCount = defaultNames.length;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.skin_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The callback runs before the dismissal below, while the dialog is still showing. The
        // dialog is then closed only if the context is an Activity that is not finishing.
        callback.onAppsLoaded();
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected String doInBackground(String... params) {
        // Default entries first, then the installed launcher apps.
        for (int i = 0; i < defaultCount; i++) {
            final App application = new App();
            application.label = defaultNames[i];
            application.packageName = defaultPackages[i];
            apps.add(application);
        }

        final PackageManager manager = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");

        final List<ResolveInfo> appInfos = manager.queryIntentActivities(mainIntent, 0);
        for (final ResolveInfo resolveInfo : appInfos) {
            // skip this app's own launcher entry
            if (!resolveInfo.activityInfo.packageName.contains(DeviceTool.getAppPackageName())) {
                final App application = new App();
                application.label = String.valueOf(resolveInfo.loadLabel(manager));
                // For example, package "com.example.mail" with activity "com.example.mail.Main"
                // becomes "com.example.mail|com.example.mail.Main".
                application.packageName = resolveInfo.activityInfo.packageName + "|" + resolveInfo.activityInfo.name;
                apps.add(application);
            }
        }

        // Copying the list into two arrays gives getAppData index-aligned values: index 0 is the
        // first resource entry whenever that array is non-empty.
        final int size = apps.size();
        names = new CharSequence[size];
        packages = new CharSequence[size];
        for (int i = 0; i < size; i++) {
            final App app = apps.get(i);
            names[i] = app.label;
            packages[i] = app.packageName;
        }

        return null;
    }

    public interface LoadAppCallback {
        void onAppsLoaded();
    }

    /**
     * Returns null until doInBackground has filled the arrays, or when no entries were found. The
     * NAME and PACKAGE arrays share indexes.
     */
    public HashMap<String, CharSequence[]> getAppData() {
        if (names != null && names.length > 0 && packages != null && packages.length > 0) {
            HashMap<String, CharSequence[]> appData = new HashMap<String, CharSequence[]>();
            appData.put("NAME", names);
            appData.put("PACKAGE", packages);
            return appData;
        }
        return null;
    }
}
