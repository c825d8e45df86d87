package com.dradenix.mjad.tab;

import com.dradenix.mjad.tab.data.AdTab;
import com.dradenix.mjad.tab.db.TabDbManager;
import com.dradenix.tool.thread.task.MJAsyncTask;

/**
 * Reads the saved tab in the background and gives its top image url to the listener, or null when
 * none is valid.
 */
class AdTabLoad$1 extends MJAsyncTask<Void, Void, String> {
    LoadAdTabTopListener listener;

    @Override
    protected String doInBackground(Void... voids) {
        TabDbManager dbManager = new TabDbManager();
        AdTab tab = dbManager.loadTab();
        if (tab != null && tab.isTabTopValid()) {
            return tab.tabTop.imageUrl;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String imgPath) {
        super.onPostExecute(imgPath);
        if (listener != null) {
            listener.onTopImageLoaded(imgPath);
        }
    }

    protected AdTabLoad$1() {
        // Built with a null argument to the superclass.
        super(null);
    }
}
