/*
 * Binds the stored scenes into grid cells showing cover, name, label, size, system and using
 * badges, and a selection checkbox. Ticked boxes add the scene's themeId to a set that the
 * presenter reads for deletion and the activity clears when leaving edit mode. The edit flag
 * controls the mask over each cell and whether a tap switches scenes; setEditMode and setScenes
 * rebind everything, so both are refreshed. A tap outside edit mode on a scene not in use either
 * asks for VIP or switches to it and then calls the registered change listener.
 */
package com.dradenix.mjweather.scenestore;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.scenestore.SceneList;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.model.FreeSceneManager;
import com.dradenix.mjweather.scenestore.model.SceneSwitchHelper;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.AppDelegate;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneEditAdapter extends RecyclerView.Adapter<SceneEditAdapter.EditViewHolder> {
    /**
     * Holds themeIds rather than positions, so a selection survives rebinding and list
     * replacement; ticking the same id twice keeps it once.
     */
    private Set<String> selectedThemeIds = new HashSet<>();

    private List<SceneList.List.ChildList> scenes;
    private boolean editMode = false;
    private SceneChangeListner sceneChangeListener;

    public SceneEditAdapter(List<SceneList.List.ChildList> scenes) {
        this.scenes = scenes;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
     * scene's label color must be in a form like "#FF8800". The radius is in pixels, so the 4
     * passed below is 4 px regardless of screen density.
     */
    private Drawable createCornerBackground(String strColor, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(strColor));
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    public Set<String> getSelectedIds() {
        // Returns the live set, not a copy, so clearing or iterating it from outside acts on the
        // adapter's own selection.
        return selectedThemeIds;
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        if (editMode) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.INVISIBLE);
        }
        final SceneList.List.ChildList scene = scenes.get(position);
        // Picasso loads the cover asynchronously and replaces any earlier request aimed at the
        // same ImageView, so a recycled holder does not end up with a stale cover.
        Picasso.with(AppDelegate.getAppContext()).load(scene.cover).into(holder.coverImage);
        //设置名称
        holder.nameText.setText(scene.backGroundName);
        holder.typeText.setText(scene.lable);
        ViewCompat.setBackground(holder.typeText, createCornerBackground(scene.lableColor, 4));
        holder.sizeText.setText(scene.packageZip);
        boolean isVip = new ProcessPrefer().isVip();
        if (scene.system) {
            holder.systemText.setVisibility(View.VISIBLE);
        } else if (scene.isUsing) {
            holder.systemText.setVisibility(View.VISIBLE);
            holder.systemText.setText(R.string.scene_edit_using);
        } else {
            holder.systemText.setVisibility(View.INVISIBLE);
        }
        // Example: for a non-VIP user, a timed-out scene that is in use fails the first test in
        // edit mode and shows the timeout label. Outside edit mode the same scene shows the using
        // label instead.
        if (scene.isUsing && !editMode) {
            //正在使用并且不可编辑
            holder.usingText.setVisibility(View.VISIBLE);
            holder.usingText.setText(R.string.scene_using);
        } else if (!isVip && scene.isTimeOut()) {
            holder.usingText.setVisibility(View.VISIBLE);
            holder.usingText.setText(R.string.scene_status_timeout);
        } else {
            holder.usingText.setVisibility(View.INVISIBLE);
        }
        // System and in-use scenes hide the box, so they cannot be ticked for deletion from this
        // screen.
        if (scene.system || scene.isUsing) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind. The box's checked state is restored from the
        // selection first, so a recycled holder shows only this scene's tick.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedThemeIds.contains(scene.themeId));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedThemeIds.add(scene.themeId);
                } else {
                    selectedThemeIds.remove(scene.themeId);
                }
            }
        });
        // The listener captures editMode at bind time. Every mode change calls
        // notifyDataSetChanged, so each cell is rebound and gets a listener with the current mode.
        holder.rootView.setOnClickListener(new EditUnUsingClickListener(scene, editMode));
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_edit_item, parent, false);
        return new EditViewHolder(view);
    }

    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A full rebind is needed because the mask, the using label and every click listener
        // depend on the flag.
        notifyDataSetChanged();
    }

    public void setSceneChangeListener(SceneChangeListner listener) {
        this.sceneChangeListener = listener;
    }

    public void setScenes(List<SceneList.List.ChildList> scenes) {
        this.scenes = scenes;
        notifyDataSetChanged();
    }

    /**
     * Caches each cell's child views once per inflated view, so binding avoids repeated lookups;
     * rootView is the whole cell and serves as the tap target.
     */
    static class EditViewHolder extends RecyclerView.ViewHolder {
        View maskView;
        public ImageView coverImage;
        TextView nameText;
        TextView typeText;
        TextView sizeText;
        CheckBox checkBox;
        TextView systemText;
        TextView usingText;
        View rootView;

        EditViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            maskView = itemView.findViewById(R.id.scene_edit_mask);
            coverImage = (ImageView) itemView.findViewById(R.id.scene_edit_cover);
            nameText = (TextView) itemView.findViewById(R.id.scene_edit_name);
            typeText = (TextView) itemView.findViewById(R.id.scene_edit_type);
            sizeText = (TextView) itemView.findViewById(R.id.scene_edit_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.scene_edit_circle);
            systemText = (TextView) itemView.findViewById(R.id.scene_edit_system);
            usingText = (TextView) itemView.findViewById(R.id.scene_edit_using);
        }
    }

    /**
     * 点击未使用的背景 切换场景
     */
    public class EditUnUsingClickListener implements View.OnClickListener {
        private final SceneList.List.ChildList scene;

        private final boolean editable;

        @Override
        public void onClick(View v) {
            // Acts only outside edit mode and only for a scene not already in use; otherwise the
            // tap does nothing.
            if (!editable && !scene.isUsing) {
                FreeSceneManager freeSceneManager = new FreeSceneManager();
                if (freeSceneManager.needsVip(scene)) {
                    freeSceneManager.showVipDialog(v.getContext(), R.string.scene_not_in_time);
                } else {
                    new SceneSwitchHelper().switchScene(scene.themeId);
                    MJTipView.Builder builder = new MJTipView.Builder(v.getContext());
                    builder.setMessageResId(R.string.scene_switch_success);
                    builder.show();
                    // sceneChangeListener must be set before any switch tap. The activity sets it
                    // right after building the adapter and uses it to re-mark and rebind the list.
                    sceneChangeListener.onSceneChanged();
                }
                boolean isVip = new ProcessPrefer().isVip();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("property1", isVip ? "1" : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private EditUnUsingClickListener(SceneList.List.ChildList scene, boolean editable) {
            this.scene = scene;
            this.editable = editable;
        }
    }

    public interface SceneChangeListner {
        void onSceneChanged();
    }
}
