/*
 * Lists the locally stored scenes in a two-column grid and lets the user select and delete them.
 * onCreate shows a loading state and asks the presenter to load with hasState true. That first
 * result adds the title-bar edit action and builds and installs the adapter. Later loads, after
 * onRestart or a delete, pass false and only rebind the existing adapter, so adapter and editText
 * exist only after a first non-empty load. Edit mode is a toggle kept in editMode and mirrored
 * into the adapter, the delete button and the action label.
 */
package com.dradenix.mjweather.scenestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.scenestore.SceneList;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.model.LocalScene;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;

import java.util.List;

public class SceneEditActivity extends MJActivity implements SceneEditPresenter.SceneEditView, View.OnClickListener {
    private MJTitleBar titleBar;
    private Button deleteButton;
    private TextView editText;
    private SceneEditPresenter presenter;
    private RecyclerView sceneList;
    private SceneEditAdapter adapter;
    private List<SceneList.List.ChildList> scenes;
    private MJMultipleStatusLayout statusLayout;
    /**
     * Mirrors the adapter's edit flag; editClick flips both together so the mask, checkboxes and
     * button visibility agree.
     */
    private boolean editMode = false;

    public static void open(Context context) {
        Intent intent = new Intent(context, SceneEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_edit_list:
                editClick();
                break;
            case R.id.scene_edit_delete:
                // Deletion runs before leaving edit mode, so the selection set is read while the
                // user's choices still stand; leaving edit mode clears it.
                presenter.deleteSelected(adapter);
                exitEditModel();
                break;

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user returns to this screen. It passes hasState false, so the stored
        // list is re-read and rebound into the existing adapter without adding a second title
        // action.
        presenter.loadScenes(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_setting);
        titleBar = (MJTitleBar) findViewById(R.id.scene_edit_title);
        deleteButton = (Button) findViewById(R.id.scene_edit_delete);
        DeviceTool.setTranslucentStatusBar(getWindow());
        presenter = new SceneEditPresenter(this);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.scene_edit_status);
        sceneList = (RecyclerView) findViewById(R.id.scene_edit_list);
        sceneList.setLayoutManager(new GridLayoutManager(this, 2));
        statusLayout.showLoadingView();
        presenter.loadScenes(true);

        deleteButton.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
    }

    @Override
    public void showDataView(final List<SceneList.List.ChildList> data, boolean hasState) {
        // Kept in a field so the scene-change callback below re-marks the most recently loaded
        // list, not the one captured when the adapter was built.
        scenes = data;
        if (hasState) {
            titleBar.addAction(new MJTitleBar.ActionText(R.string.scene_edit_edit) {
                @Override
                public void onClick(View view) {
                    editClick();
                    EventManager.getInstance().onEvent(EVENT_TAG.BACKGROUND_MANAGER_EDIT_CLICK);
                }
            });
            // The edit action is the first one added to the title bar, so index 0 returns its
            // view, whose label editClick switches between edit and cancel.
            editText = (TextView) titleBar.getActionView(0);
            statusLayout.showContentView();
            adapter = new SceneEditAdapter(data);
            adapter.setSceneChangeListener(new SceneEditAdapter.SceneChangeListner() {
                @Override
                public void onSceneChanged() {
                    LocalScene localScene = new LocalScene();
                    // After a switch the latest list is re-marked and rebound so the using labels
                    // redraw.
                    localScene.markStatus(scenes);
                    adapter.setScenes(scenes);
                }
            });
            sceneList.setAdapter(adapter);
        } else {
            // Reloads after the first one reuse the adapter; the title action is not added again.
            adapter.setScenes(data);
        }
    }

    @Override
    public void showEmptyView() {
        statusLayout.showEmpty();
    }

    public void showError() {
        statusLayout.showError();
    }

    private void editClick() {
        if (!editMode) {
            editMode = true;
            deleteButton.setVisibility(View.VISIBLE);
            editText.setText(R.string.scene_edit_cancel);
            // setEditMode rebinds every cell, so masks and the click listeners pick up the new
            // mode at once.
            adapter.setEditMode(editMode);
        } else {
            editMode = false;
            deleteButton.setVisibility(View.INVISIBLE);
            editText.setText(R.string.scene_edit_edit);
            // The selection is emptied before the rebind, so re-entering edit mode starts with no
            // ticked boxes and a later delete cannot remove scenes chosen earlier.
            adapter.getSelectedIds().clear();
            adapter.setEditMode(editMode);
        }
    }

    private void exitEditModel() {
        // editClick is a toggle, so this guard keeps a delete outside edit mode from switching
        // edit mode on.
        if (editMode) {
            editClick();
        }
    }
}
