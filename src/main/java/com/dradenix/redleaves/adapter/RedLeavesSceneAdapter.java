/*
 * Feeds a scrolling list of scenic spots followed by fixed extra rows, and for type 2 lists
 * fetches further pages on demand. getItemViewType chooses the row kind by position and
 * onCreateViewHolder builds it; binding pushes the current spot, error state or loading state into
 * the holder. A click on the loading row calls requestScenes, whose callback appends spots to the
 * shared list and moves loadingState, which setLoadingState mirrors into the kept loading holder.
 * Actions from the error rows are not handled here but are posted as EventBus events.
 */
package com.dradenix.redleaves.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.redleaves.RLSceneRequest;
import com.dradenix.http.redleaves.entity.RLSceneResponse;
import com.dradenix.http.redleaves.entity.Spot;
import com.dradenix.redleaves.R;
import com.dradenix.redleaves.control.RedLeavesFeedbackViewControl;
import com.dradenix.redleaves.control.RedLeavesLiveViewControl;
import com.dradenix.redleaves.event.RedLeavesAddLocEvent;
import com.dradenix.redleaves.event.RedLeavesReLocationEvent;
import com.dradenix.redleaves.event.RedLeavesRequestAllSceneEvent;
import com.dradenix.redleaves.event.RedLeavesRequestLocPermissionEvent;
import com.dradenix.redleaves.event.RedLeavesRequestNearSceneEvent;
import com.dradenix.redleaves.viewholder.ErrorViewHolder;
import com.dradenix.redleaves.viewholder.FeedbackViewHolder;
import com.dradenix.redleaves.viewholder.LiveViewHolder;
import com.dradenix.redleaves.viewholder.SceneLoadingViewHolder;
import com.dradenix.redleaves.viewholder.SceneViewHolder;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RedLeavesSceneAdapter extends RecyclerView.Adapter implements SceneLoadingViewHolder.OnLoadingClickListener, ErrorViewHolder.ErrorViewListener {
    private Context context;
    private List<Spot> spots;
    private int sceneType; // it indicates should we load more item here
    /**
     * Pushed into every tracked error holder by setErrorState, and into each error holder when it
     * is bound.
     */
    private int errorState;
    /**
     * Every error holder ever created, so setErrorState can update rows that are already on
     * screen.
     */
    private List<ErrorViewHolder> errorHolders;
    private boolean showDistance;
    private int viewMode;
    /**
     * Loading-row state: 2 follows an appended page, 3 is set while a request runs, 4 follows a
     * failure and 5 an empty page; only 2 and 4 let a click fetch again.
     */
    private int loadingState = 2;
    /**
     * Cursor sent with each page request; it starts empty and is replaced by the cursor from every
     * successful response.
     */
    private String pageCursor = "";
    /**
     * The most recently created loading holder, which setLoadingState updates directly.
     */
    private SceneLoadingViewHolder loadingHolder;
    private static final String TAG = "RedLeavesSceneAdapter";

    public RedLeavesSceneAdapter(Context context, List<Spot> spots, int type, int viewMode, boolean showDistance) {
        MJLogger.log(TAG, "RedLeavesSceneAdapter");
        // The list is kept by reference, not copied, so appended pages also appear in the caller's
        // list.
        this.spots = spots;
        this.context = context;
        sceneType = type;
        errorHolders = new ArrayList<>();
        this.viewMode = viewMode;
        this.showDistance = showDistance;
    }

    private void showLoadError() {
        setLoadingState(4);
    }

    /**
     * A non-empty page is appended and returns the loading row to state 2. An empty or null page
     * sets state 5, so later clicks do not fetch. A response that is not OK sets state 4, so a
     * click can retry.
     */
    private void onPageLoaded(boolean successOrNot, ArrayList<Spot> spots) {
        if (successOrNot) {
            if (spots != null && !spots.isEmpty()) {
                this.spots.addAll(spots);
                setLoadingState(2);
                notifyDataSetChanged();
            } else {
                setLoadingState(5);
                notifyDataSetChanged();
            }
        } else {
            showLoadError();
        }
    }

    private void requestScenes() {
        // Each request passes pageCursor, so successive clicks continue from the page last
        // returned.
        RLSceneRequest request = new RLSceneRequest(0, 0.0, 0.0, 1, 1, 20, pageCursor);
        request.execute(new MJHttpCallback<RLSceneResponse>() {
            @Override
            protected void onSuccess(RLSceneResponse rlSceneResponse) {
                // The cursor is stored before OK() is checked, so it changes even when the
                // response is then handled as a failure.
                pageCursor = rlSceneResponse.page_cursor;
                onPageLoaded(rlSceneResponse.OK(), rlSceneResponse.attractions);
            }

            @Override
            protected void onFailed(MJException e) {
                showLoadError();
            }
        });
    }

    private void setLoadingState(int state) {
        loadingState = state;
        // With a loading holder present, the state is applied in place; otherwise the whole list
        // is redrawn so that a loading holder bound later reads loadingState.
        if (loadingHolder != null) {
            loadingHolder.setLoadState(state);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // With no spots there are three rows: error, live and feedback. With spots there is one
        // row per spot plus live and feedback, so 5 spots give 7 rows.
        int count = 3;
        if (spots != null && !spots.isEmpty()) {
            count = spots.size() + 2;
        }
        // only type 2 shows the extra load-more item
        if (sceneType != 2) {
            return count;
        }
        if (spots == null || spots.isEmpty()) {
            return count;
        }
        // For type 2 with spots, 5 spots give 8 rows: spots at 0-4, loading at 5, live at 6,
        // feedback at 7.
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // These empty-list checks come first, so with no spots every scene type shows error, live
        // and feedback at positions 0, 1 and 2, with no loading row.
        if ((spots == null || spots.isEmpty()) && position == 0) {
            return 5;
        }
        if ((spots == null || spots.isEmpty()) && position == 1) {
            return 2;
        }
        if ((spots == null || spots.isEmpty()) && position == 2) {
            return 3;
        }
        if (sceneType == 2) {
            if (spots != null && !spots.isEmpty()) {
                // Spot rows occupy positions 0 to size-1, so the first extra position equals
                // spots.size().
                if (position == spots.size()) {
                    return 4;
                }

                if (position == spots.size() + 1) {
                    return 2;
                }

                if (position == spots.size() + 2) {
                    return 3;
                }
            }
        } else {
            if (spots == null || spots.isEmpty()) {
                return 1;
            } else {
                if (position == spots.size()) {
                    return 2;
                }
                if (position == spots.size() + 1) {
                    return 3;
                }
            }
        }
        // Any position below spots.size() falls through to here and becomes a spot row.
        return 1;
    }

    /**
     * Stores the state for error rows bound later and applies it at once to each tracked holder.
     */
    public void setErrorState(int errorState) {
        this.errorState = errorState;
        for (ErrorViewHolder holder: errorHolders) {
            holder.setErrorType(errorState);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A scene holder is filled only when the position maps to a spot; the other holders just
        // refresh, or take the current error or loading state.
        if (spots != null && !spots.isEmpty() && position >= 0 && position < spots.size() && holder instanceof SceneViewHolder) {
            Spot spot = spots.get(position);
            ((SceneViewHolder) holder).bindData(spot, sceneType);
        } else if (holder instanceof LiveViewHolder) {
            ((LiveViewHolder) holder).refresh();
        } else if (holder instanceof ErrorViewHolder) {
            ((ErrorViewHolder) holder).setErrorType(errorState);
        } else if (holder instanceof FeedbackViewHolder) {
            ((FeedbackViewHolder) holder).refresh();
        } else if (holder instanceof SceneLoadingViewHolder){
            ((SceneLoadingViewHolder) holder).setLoadState(loadingState);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 1 is a scene, 2 live, 3 feedback and 4 loading; any other value, including
        // 5, builds an error row.
        if (viewType == 1) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_item, parent, false);
            mView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SceneViewHolder(mView, viewMode, showDistance);
        } else if (viewType == 2) {
            // The live and feedback rows come from control objects, which create their view and
            // fill it with their own data before the view is wrapped in a holder.
            RedLeavesLiveViewControl control = new RedLeavesLiveViewControl(context);
            control.createView();
            control.fillData(control.getData());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            control.getView().setLayoutParams(params);
            return new LiveViewHolder(control);
        } else if (viewType == 3) {
            RedLeavesFeedbackViewControl control = new RedLeavesFeedbackViewControl(context);
            control.setPosition(RedLeavesFeedbackViewControl.POSITION.RED_LEAVES_HOME);
            control.createView();
            control.fillData(control.getData());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            control.getView().setLayoutParams(params);
            return new FeedbackViewHolder(control);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_red_leaves_scene_load_item, parent, false);
            // The loading row has a fixed height taken from a dimension resource instead of
            // wrapping its content.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DeviceTool.getDimension(R.dimen.red_leaves_scene_load_item_height)));
            // Kept so that setLoadingState can update it without a rebind; any later loading
            // holder replaces this reference.
            loadingHolder = new SceneLoadingViewHolder(itemView, this);
            return loadingHolder;
        } else {
            // Error rows are a plain white FrameLayout of fixed height, handed to ErrorViewHolder
            // with this adapter as its listener.
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DeviceTool.getDimension(R.dimen.red_leaves_error_height)));
            layout.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
            ErrorViewHolder holder = new ErrorViewHolder(layout, this);
            // Tracked so that setErrorState can reach it later.
            errorHolders.add(holder);
            return holder;
        }
    }

    @Override
    public void onLoadingClick() {
        // Acts only from state 2 or 4, so a click during a request (3) or after an empty page (5)
        // does nothing; the state moves to 3 right after the request is started.
        if (loadingState == 2
                || loadingState == 4) {
            requestScenes();
            setLoadingState(3);
        }
    }

    @Override
    public void onRefresh() {
        // Type 2 asks for all scenes and type 1 for nearby ones; other types post nothing.
        if (sceneType == 2) {
            EventBus.getDefault().post(new RedLeavesRequestAllSceneEvent());
        } else if (sceneType == 1) {
            EventBus.getDefault().post(new RedLeavesRequestNearSceneEvent());
        }
    }

    @Override
    public void onRequestLocationPermission() {
        // This callback and the two below only post events; subscribers on the default EventBus do
        // the work.
        EventBus.getDefault().post(new RedLeavesRequestLocPermissionEvent());
    }

    @Override
    public void onLocate() {
        EventBus.getDefault().post(new RedLeavesReLocationEvent());
    }

    @Override
    public void onAddCity() {
        EventBus.getDefault().post(new RedLeavesAddLocEvent());
    }
}
