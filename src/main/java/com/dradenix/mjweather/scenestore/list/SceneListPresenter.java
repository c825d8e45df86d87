/*
 * Fetches the scene list off the main thread through LoadSceneTask and hands the grouped rows to
 * the view. The loading state is shown first, synchronously on the calling thread.
 */
package com.dradenix.mjweather.scenestore.list;

import com.dradenix.http.scenestore.SceneList;
import com.dradenix.mjweather.scenestore.model.BgStoreModel;
import com.dradenix.mjweather.scenestore.model.LoadSceneTask;
import com.dradenix.tool.thread.ThreadType;

import java.util.List;

/**
 * 背景商店列表：从服务端取背景列表，整理成分组行交给界面
 */
public class SceneListPresenter {

    public interface SceneShopView {
        void showLoading();

        void showErrorView(int code);

        void showScenes(List<BgStoreModel> models);
    }

    private final SceneShopView view;

    public SceneListPresenter(SceneShopView view) {
        this.view = view;
    }

    public void loadScenes() {
        view.showLoading();
        // The task is given the view so it can report errors itself; this subclass adds only the
        // success path.
        new LoadSceneTask(view) {
            @Override
            protected void onPostExecute(SceneList list) {
                // The parent's handling runs first, so any error display it does comes before this
                // check.
                super.onPostExecute(list);
                // 失败时 LoadSceneTask 已经显示了错误页
                if (list != null) {
                    // fromResult turns the server list into the grouped rows the list shows.
                    view.showScenes(BgStoreModel.fromResult(list));
                }
            }
        }.execute(ThreadType.IO_THREAD);
    }
}
