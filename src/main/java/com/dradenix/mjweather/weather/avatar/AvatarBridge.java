/*
 * Process-wide observable store of one AvatarModel per area, keyed by the area's cache key.
 * putModel and updateModelView notify observers only when the area equals the current area,
 * passing the model as the argument; models for other areas are stored silently.
 */
package com.dradenix.mjweather.weather.avatar;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;

import java.util.Observable;

public class AvatarBridge extends Observable {

	private static AvatarBridge instance = new AvatarBridge();

	private SparseArray<AvatarModel> models = new SparseArray<>();

	public static AvatarBridge getInstance() {
		return instance;
	}

	public void clear() {
		models.clear();
	}

	@Nullable
	public AvatarModel getModel(@Nullable AreaInfo info) {
		return info != null ? models.get(info.getCacheKey()) : null;
	}

	public void putModel(@Nullable AreaInfo info, AvatarModel model) {
		if (info != null) {
			models.put(info.getCacheKey(), model);
			final AreaInfo currentArea = MJAreaManager.getCurrentArea();
			if (info.equals(currentArea)) {
				// java.util.Observable ignores notifyObservers unless setChanged was called first.
				setChanged();
				notifyObservers(model);
			}
		}
	}

	/**
	 * Areas without a stored model are ignored; re-putting the updated model is what triggers the
	 * notification.
	 */
	public void updateModelView(@Nullable AreaInfo info, ImageView view, int viewState) {
		AvatarModel model = info != null ? models.get(info.getCacheKey()) : null;
		if (model == null) {
			return;
		}
		model.viewState = viewState;
		model.view = view;
		putModel(info, model);
	}

	public static class AvatarModel {
		public AdRect adRect;
		public Drawable drawable;
		View view;
		int viewState;

		AvatarModel(Drawable drawable, AdRect adRect) {
			this.drawable = drawable;
			this.adRect = adRect;
		}

		@Override
		public String toString() {
			return "AvatarModel{" +
					"mDrawable=" + drawable +
					", mAdRect=" + adRect +
					'}';
		}
	}
}
