/*
 * Loads the locally stored scenes on an IO thread and hands them to the view, and deletes the ids
 * selected in the adapter. The hasState flag passes through untouched, so the view knows whether
 * to build its list or just rebind it.
 */
package com.dradenix.mjweather.scenestore;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.scenestore.SceneList;
import com.dradenix.mjweather.scenestore.model.LocalSceneModel;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SceneEditPresenter extends MJPresenter<SceneEditPresenter.SceneEditView> {
    private final LocalSceneModel sceneModel = new LocalSceneModel();

    public SceneEditPresenter(SceneEditView view) {
        super(view);
    }

    public void deleteSelected(SceneEditAdapter adapter) {
        Set<String> ids = adapter.getSelectedIds();
        for (String id : ids) {
            // Each id is deleted and logged on its own. An empty set deletes nothing but still
            // reloads and posts the change event.
            sceneModel.deleteScene(id);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.BACKGROUND_MANAGER_DELETE_CLICK, String.valueOf(id));
        }
        loadScenes(false);
        // Posted on the default EventBus after the reload is started, so subscribers elsewhere
        // learn that the local scenes changed.
        EventBus.getDefault().post(new SceneStatChangeEvent());
    }

    public void loadScenes(final boolean hasState) {
        new MJAsyncTask<Void, Void, List<SceneList.List.ChildList>>(ThreadPriority.NORMAL) {
            @Override
            protected List<SceneList.List.ChildList> doInBackground(Void... params) {
                return sceneModel.getLocalScenes();
            }

            @Override
            protected void onPostExecute(List<SceneList.List.ChildList> childLists) {
                super.onPostExecute(childLists);
                // Null and an empty list are treated alike and both show the empty view.
                if (childLists == null || childLists.size() == 0) {
                    SceneEditPresenter.this.callback.showEmptyView();
                } else {
                    SceneEditPresenter.this.callback.showDataView(childLists, hasState);
                }
            }
        }.execute(ThreadType.IO_THREAD);
    }

    public interface SceneEditView extends MJPresenter.ICallback {
        void showDataView(List<SceneList.List.ChildList> scenes, boolean hasState);

        void showEmptyView();
    }
}
