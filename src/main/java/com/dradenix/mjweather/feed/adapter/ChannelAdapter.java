/*
 * Drives a two-section grid for managing feed channels: the subscribed list on top, whose first
 * entry is shown pinned, and the remaining channels below, each section under its own header row,
 * optionally preceded by an external header view. Both lists are held by reference and edited in
 * place. List indices come from adapter positions by subtracting getHeaderCount() for subscribed
 * items, or myChannels.size() plus getOtherOffset() for the rest. Tapping a subscribed cell in
 * edit mode moves it to the front of the other list, and tapping another cell appends it to the
 * subscribed list. A long press starts an ItemTouchHelper drag that reorders through onItemMove.
 * Each move changes the lists first, then notifies the RecyclerView, posts an EventBusChannelMove
 * and calls the move listener, while a bitmap copy of the tapped cell flies toward its new slot.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.event.EventBusChannelMove;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择频道的适配器
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChannelItemDragHelperCallback.OnItemMoveListener {
    /**
     * Used to load icons and to read the margin that sizes every cell.
     */
    private Context context;
    private View headerView;
    private LayoutInflater inflater;
    /**
     * While true, subscribed cells show a delete icon, and tapping one moves it to the other
     * section instead of reporting a click.
     */
    private boolean editing;
    /**
     * The caller's own list instances, changed in place by every move and returned as is by
     * getMyChannels.
     */
    private List<FeedManagerSubscribeItem> myChannels, otherChannels;
    private ItemTouchHelper touchHelper;
    private OnChannelMoveListener moveListener;
    private OnMyChannelItemClickListener itemClickListener;
    private OnFinishClickListener finishClickListener;
    /**
     * Empty-text label of the most recently created other-channels header holder, which
     * updateEmptyView toggles after taps without rebinding the header.
     */
    private TextView emptyView;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * adapter; only commitOtherToMyDelayed uses it.
     */
    private Handler handler = new Handler();
    /**
     * Only read when a header view is set, where false collapses the grid to that header alone.
     */
    private boolean otherChannelsVisible;


    /**
     * The lists are kept, not copied, and the helper is the one that long presses start drags
     * through.
     */
    public ChannelAdapter(final Context context, ItemTouchHelper helper, List<FeedManagerSubscribeItem> myChannels,
                          List<FeedManagerSubscribeItem> otherChannels) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.touchHelper = helper;
        this.myChannels = myChannels;
        this.otherChannels = otherChannels;
    }

    /**
     * Setting a view shifts every position by one: getHeaderCount() goes from 1 to 2 and
     * getOtherOffset() from 2 to 3.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setOtherChannelsVisible(boolean otherChannelsVisible){
        this.otherChannelsVisible = otherChannelsVisible;
    }

    public void setOnChannelMoveListener(ChannelAdapter.OnChannelMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnFinishClickListener(ChannelAdapter.OnFinishClickListener finishClickListener) {
        this.finishClickListener = finishClickListener;
    }

    public void setOnItemClickListener(OnMyChannelItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A full rebind, so every subscribed cell updates its delete icon and the section header swaps
     * its edit/finish label.
     */
    public void toggleEditMode() {
        editing = !editing;
        notifyDataSetChanged();
    }

    /**
     * 控制 拖拽 item 交换位置
     *
     * @param fromPosition src item position
     * @param toPosition   target item position
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both positions are adapter positions, and subtracting getHeaderCount() turns them into
        // myChannels indices; e.g. with no header view, a drag from 4 to 2 removes index 3 and
        // reinserts it at index 1, shifting the items between by one.
        FeedManagerSubscribeItem item = myChannels.get(fromPosition - getHeaderCount());
        myChannels.remove(fromPosition - getHeaderCount());
        myChannels.add(toPosition - getHeaderCount(), item);
        notifyItemMoved(fromPosition, toPosition);

        // The event carries each adapter position minus one, whatever getHeaderCount() is, while
        // the listener below gets the raw adapter positions.
        EventBus.getDefault().post(new EventBusChannelMove(fromPosition - 1, toPosition - 1));
        if (moveListener != null) {
            moveListener.onMove(fromPosition, toPosition);
        }
    }

    @Override
    public int getItemCount() {
        // The extra rows are the two section headers, plus the header view when set, which is what
        // getOtherOffset() returns; e.g. no header view, 5 subscribed and 3 others gives 10.
        if (headerView == null) {
            return myChannels.size() + otherChannels.size() + getOtherOffset();
        }
        // With a header view and the other section hidden, only the header view row exists, so no
        // channel is bound.
        if (!otherChannelsVisible) {
            return 1;
        }
        return myChannels.size() + otherChannels.size() + getOtherOffset();
    }


    @Override
    public int getItemViewType(int position) {
        // Trace with no header view and 5 subscribed: 0 is the subscribed header, 1 the pinned
        // item, 2 to 5 subscribed cells, 6 the other header, 7 onward other channels. With an
        // empty subscribed list, position 1 is the other header, since no pinned slot exists.
        if (headerView == null) {
            if (position == 0) {
                return 0; // my channels header
            } else {
                if (myChannels.size() > 0 && position == 1) {
                    return 4; // pinned item
                }
                if (position == myChannels.size() + 1) {
                    return 2; // other channels header
                }
                if (position > 1 && position < myChannels.size() + 1) {
                    return 1; // my channel
                }
                return 3; // other channel
            }
        }
        // With a header view every boundary moves down one: 0 header view, 1 subscribed header, 2
        // pinned, 3 to size + 1 subscribed, size + 2 other header.
        if (position == 0) {
            return 5; // header view
        }
        if (position == 1) {
            return 0;
        }

        if (myChannels.size() > 0 && position == 2) {
            return 4;
        }
        if (position == myChannels.size() + 2) {
            return 2;
        }
        if (position > 2 && position < myChannels.size() + 2) {
            return 1;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Pinned and subscribed holders share the index mapping because the pinned item is
        // myChannels index 0.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            FeedManagerSubscribeItem item = myChannels.get(position - getHeaderCount());
            myHolder.nameText.setText(item.name);
            // Only isHot == 1 shows the badge; any other value hides it.
            myHolder.hotView.setVisibility(item.isHot == 1 ? View.VISIBLE : View.GONE);
            ImageUtils.loadImage(context, item.iconPath, myHolder.iconView, R.drawable.channel_manger_item_default_img);
            // INVISIBLE rather than GONE keeps the icon's layout space, so the cell does not
            // reflow between modes.
            if (editing) {
                myHolder.actionView.setVisibility(View.VISIBLE);
                myHolder.actionView.setImageResource(R.drawable.icon_delete);
            } else {
                myHolder.actionView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof PinViewHolder) {
            PinViewHolder pinHolder = (PinViewHolder) holder;
            FeedManagerSubscribeItem item = myChannels.get(position - getHeaderCount());
            pinHolder.nameText.setText(item.name);
            // The pinned cell never shows the hot badge, and its action icon is left as its
            // constructor set it.
            pinHolder.hotView.setVisibility(View.GONE);
            ImageUtils.loadImage(context, item.iconPath, pinHolder.iconView, R.drawable.channel_manger_item_default_img);
        } else if (holder instanceof OtherViewHolder) {
            OtherViewHolder otherHolder = (OtherViewHolder) holder;
            // E.g. no header view and 5 subscribed: position 7 gives 7 - 5 - 2 = 0, the first
            // other channel.
            FeedManagerSubscribeItem item = otherChannels.get(position - myChannels.size() - getOtherOffset());
            otherHolder.nameText.setText(item.name);
            ImageUtils.loadImage(context, item.iconPath, otherHolder.iconView, R.drawable.channel_manger_item_default_img);
            // Other cells show no action icon in either mode.
            otherHolder.actionView.setVisibility(View.INVISIBLE);
            otherHolder.hotView.setVisibility(item.isHot == 1 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof MyChannelHeaderViewHolder) {
            MyChannelHeaderViewHolder channelHeaderHolder = (MyChannelHeaderViewHolder) holder;
            if (editing) {
                channelHeaderHolder.actionText.setText(R.string.finish);
            } else {
                channelHeaderHolder.actionText.setText(R.string.edit);
            }
        } else if (holder instanceof OtherChannelHeaderViewHolder) {
            OtherChannelHeaderViewHolder headerHolder = (OtherChannelHeaderViewHolder) holder;
            // The label shows only for a non-null empty list; a null list takes the GONE branch.
            if (otherChannels != null && otherChannels.size() == 0) {
                headerHolder.emptyText.setVisibility(View.VISIBLE);
            } else {
                headerHolder.emptyText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View types come from getItemViewType; any other value returns null.
        switch (viewType) {
            case 5:
                // The same header View instance is wrapped every time this type is created.
                return new HeaderViewHolder(headerView);
            case 0:
                View viewHeaderMy = inflater.inflate(R.layout.item_zaker_channel_my_header, parent, false);
                return new MyChannelHeaderViewHolder(viewHeaderMy);
            case 2:
                View viewHeaderOther = inflater.inflate(R.layout.item_zaker_channel_other_header, parent, false);
                return new OtherChannelHeaderViewHolder(viewHeaderOther);
            case 1:
                View viewMy = inflater.inflate(R.layout.item_channel_manager, parent, false);
                final MyViewHolder myHolder = new MyViewHolder(viewMy);

                myHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at click time because the holder may have moved since creation; it
                        // can be NO_POSITION (-1), which moveMyToOther's bounds check rejects.
                        int currentPosition = myHolder.getAdapterPosition();
                        if (editing) {// 编辑模式下才有移动item的逻辑。
                            // myChannels.size() + getOtherOffset() is the first other channel
                            // before the move; e.g. no header view and 5 subscribed gives position
                            // 7.
                            final View lastView = ((RecyclerView) parent).getLayoutManager().findViewByPosition(myChannels.size() + getOtherOffset());
                            View currentView = ((RecyclerView) parent).getLayoutManager().findViewByPosition(currentPosition);
                            // A cell that is not laid out makes the tap do nothing, not even the
                            // move.
                            if (currentView == null) {
                                return;
                            }
                            // indexOfChild returns -1 for a null or detached view, so when the
                            // first other cell is off screen the item moves without animation.
                            if (((RecyclerView) parent).indexOfChild(lastView) < 0) {
                                moveMyToOther(myHolder);
                            } else {
                                // The target is read before moveMyToOther, because that call
                                // shrinks myChannels and these lookups depend on its size; the
                                // views still show the old layout.
                                int columns = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
                                int desX, desY;
                                // E.g. no header view, 4 columns, 5 subscribed: pos is 4, 4 % 4 ==
                                // 0, so the target is the view at position 6, the other-channels
                                // header row; with 6 subscribed pos is 5, so the target is the
                                // first other cell at position 8.
                                int pos = myChannels.size() - getHeaderCount();
                                if (pos % columns == 0) {
                                    View next = ((RecyclerView) parent).getLayoutManager().findViewByPosition(myChannels.size() + getOtherOffset() - 1);
                                    desX = next.getLeft();
                                    desY = next.getTop();
                                } else {
                                    desX = lastView.getLeft();
                                    desY = lastView.getTop();
                                }
                                moveMyToOther(myHolder);

                                // The flying copy is drawn from currentView, captured before the
                                // notify.
                                animateDropToPosition((RecyclerView) parent, currentView, desX, desY);
                            }
                            // The other header is not rebound by the move, so its empty label is
                            // refreshed here.
                            updateEmptyView();
                        } else {
                            if (itemClickListener != null) {
                                // The index is into myChannels; the pinned cell reports 0 through
                                // its own listener, so these cells report 1 or more.
                                itemClickListener.onItemClick(view, currentPosition - getHeaderCount());
                            }
                        }
                    }
                });
                myHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        // Reports false to the finish listener and starts a drag through the touch
                        // helper without changing editing; returning true consumes the press.
                        notifyFinishClick(recyclerView);

                        touchHelper.startDrag(myHolder);
                        return true;
                    }
                });
                return myHolder;
            case 3:
                View viewOther = inflater.inflate(R.layout.item_channel_manager, parent, false);
                final OtherViewHolder otherHolder = new OtherViewHolder(viewOther);
                otherHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any other channel appends it to the subscribed list, in either
                        // mode.
                        RecyclerView rv = (RecyclerView) parent;
                        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                        int currentPos = otherHolder.getAdapterPosition();
                        View currentView = layoutManager.findViewByPosition(currentPos);
                        if (currentView == null) {
                            return;
                        }

                        // The last subscribed cell, e.g. position 5 with no header view and 5
                        // subscribed; when it is off screen the item is committed without
                        // animation.
                        View lastView = layoutManager.findViewByPosition(myChannels.size() - 1 + getHeaderCount());
                        int desX, desY;
                        if (rv.indexOfChild(lastView) >= 0) {
                            desX = lastView.getLeft();
                            desY = lastView.getTop();

                            // 得到对应grid的右下角
                            int index = myChannels.size() - 1 + getOtherOffset();
                            int columns = ((GridLayoutManager) layoutManager).getSpanCount();
                            // index - getHeaderCount() equals myChannels.size(), so this holds
                            // when the subscribed rows are full and the new cell starts a row at
                            // the spot where the other header now begins; e.g. 8 subscribed and 4
                            // columns. Otherwise the target is one cell width right of the last
                            // subscribed cell.
                            boolean isLeftMost = (index - getHeaderCount()) % columns == 0;// 该item是不是靠左边
                            if (isLeftMost) {// 靠左边
                                View nextView = layoutManager.findViewByPosition(index);
                                desX = nextView.getLeft();
                                desY = nextView.getTop();
                            } else {
                                desX = desX + lastView.getWidth();
                                // Extra vertical correction applies only when scrolled to the last
                                // item. positionInMyList is the last other channel's index, e.g. 5
                                // subscribed and 5 others with no header view give 12 - 1 - 5 - 2
                                // = 4. When it is a multiple of columns, that last row holds one
                                // cell and loses it, while the appended cell fits the subscribed
                                // section's open row, so the grid ends one row shorter.
                                if (((GridLayoutManager) layoutManager).findLastVisibleItemPosition() == getItemCount() - 1) {
                                    int positionInMyList = getItemCount() - 1 - myChannels.size() - getOtherOffset();
                                    if (positionInMyList % columns == 0) {
                                        // If position 0 is still partly on screen, desY grows by
                                        // how far the first child is scrolled above the top, less
                                        // the top padding; once position 0 is scrolled away, desY
                                        // grows by one cell height instead.
                                        if (((GridLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
                                            // 如果此时顶部最后一个完整item position不是最初化的(0)位置，就是向下滚动了。
                                            if (((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() != 0) {
                                                // 获取第一个item position坐标.PS: 第一个item有可能不完全可见
                                                desY = desY + (-rv.getChildAt(0).getTop()) - rv.getPaddingTop();// 加上父类rv顶部偏移量
                                            }
                                        } else {
                                            desY = desY + lastView.getHeight();// 不用修改x .只修改y。
                                        }
                                    }
                                } else {
                                    System.out.println("current--No");
                                }
                            }
                            // Since getOtherOffset() is always getHeaderCount() + 1, index always
                            // equals myChannels.size() + getHeaderCount() and that nested equality
                            // holds. So the deferred commit is taken only when the tapped cell is
                            // the last visible one, not in the first column of the other grid, and
                            // myChannels.size() is not a multiple of columns; every other case
                            // commits at once.
                            if (currentPos == ((GridLayoutManager) layoutManager).findLastVisibleItemPosition()) { // 该item获取的位置index为界面最后一个。
                                if ((currentPos - myChannels.size() - getOtherOffset()) % columns != 0) {
                                    if (index == (myChannels.size() + getHeaderCount())) {
                                        if ((index - getHeaderCount()) % columns != 0) {
                                            commitOtherToMyDelayed(otherHolder);
                                        } else {
                                            commitOtherToMy(otherHolder);
                                        }
                                    } else {
                                        commitOtherToMy(otherHolder);
                                    }
                                } else {
                                    commitOtherToMy(otherHolder);
                                }
                            } else {
                                commitOtherToMy(otherHolder);
                            }
                            // The lists are already changed here; the copy still flies from the
                            // cell captured before.
                            animateDropToPosition((RecyclerView) parent, currentView, desX, desY);
                        } else {
                            // Last subscribed cell off screen: commit with no animation.
                            commitOtherToMy(otherHolder);
                        }
                        updateEmptyView();

                    }
                });
                return otherHolder;
            case 4:
                View viewPin = inflater.inflate(R.layout.item_channel_manager, parent, false);
                final PinViewHolder pinHolder = new PinViewHolder(viewPin);
                // Only the pinned cell's name text takes clicks, and no long-press listener is
                // set, so it neither moves in edit mode nor starts a drag from here.
                pinHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            int currentPosition = pinHolder.getAdapterPosition();
                            // Position minus getHeaderCount() gives 0, the pinned item's index.
                            itemClickListener.onItemClick(view, currentPosition - getHeaderCount());
                        }
                    }
                });
                return pinHolder;
        }
        return null;
    }

    /**
     * The item is fetched before the transfer removes it. Both use the same bounds, so a -1 return
     * means the null item is never posted, and otherwise it is the same item. toPosition is the
     * last subscribed position after the append; e.g. no header view, 5 subscribed become 6,
     * giving 6.
     */
    private void commitOtherToMy(OtherViewHolder otherHolder) {
        final FeedManagerSubscribeItem item = getOtherItem(otherHolder);
        final int fromPosition = transferOtherToMy(otherHolder);
        if (fromPosition == -1) return;

        final int toPosition = myChannels.size() - 1 + getHeaderCount();
        notifyItemMoved(fromPosition, toPosition);

        // The event carries toPosition minus one together with the moved item.
        EventBus.getDefault().post(new EventBusChannelMove(toPosition - 1, item));

        if (moveListener != null) {
            moveListener.onMove(fromPosition, toPosition);
        }
    }

    /**
     * The lists change now, but notifyItemMoved and the event wait 360 ms, the drop animation's
     * duration, so the grid reorders after the copy lands. The listener is told at once. The
     * runnable reads myChannels.size() when it runs, so another move within those 360 ms changes
     * the position it notifies.
     */
    private void commitOtherToMyDelayed(OtherViewHolder otherHolder) {
        final FeedManagerSubscribeItem item = getOtherItem(otherHolder);
        final int fromPosition = transferOtherToMy(otherHolder);
        if (fromPosition == -1) return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int toPosition = myChannels.size() - 1 + getHeaderCount();
                notifyItemMoved(fromPosition, toPosition);
                EventBus.getDefault().post(new EventBusChannelMove(toPosition - 1, item));
            }
        }, 360);
        if (moveListener != null) {
            int toPosition = myChannels.size() - 1 + getHeaderCount();
            moveListener.onMove(fromPosition, toPosition);
        }
    }

    /**
     * Returns the adapter position the item was taken from, or -1 when that position does not map
     * into otherChannels, NO_POSITION included. It appends to the end of myChannels and leaves
     * notifying to the caller.
     */
    private int transferOtherToMy(OtherViewHolder otherHolder) {
        int fromPosition = otherHolder.getAdapterPosition();
        int otherIndex = fromPosition - myChannels.size() - getOtherOffset();
        if (otherIndex < 0 || otherIndex > otherChannels.size() - 1) return -1;

        FeedManagerSubscribeItem item = otherChannels.get(otherIndex);
        otherChannels.remove(otherIndex);
        myChannels.add(item);
        return fromPosition;
    }

    /**
     * Same mapping and bounds as transferOtherToMy, giving null when out of range.
     */
    private FeedManagerSubscribeItem getOtherItem(OtherViewHolder otherHolder) {
        int otherIndex = otherHolder.getAdapterPosition() - myChannels.size() - getOtherOffset();
        if (otherIndex < 0 || otherIndex > otherChannels.size() - 1) return null;

        return otherChannels.get(otherIndex);
    }

    /**
     * emptyView stays null until an other-channels header holder exists. The label is hidden only
     * when otherChannels holds at least one item.
     */
    private void updateEmptyView() {
        if (emptyView == null) return;
        if (otherChannels != null && otherChannels.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inserting at the front of otherChannels lands the item at the first other position,
     * myChannels.size() + getOtherOffset() after the removal. E.g. no header view, 5 subscribed,
     * tapping position 3 removes index 2, leaves 4 and moves row 3 to 6, just below the other
     * header now at 5. The event carries only fromPosition minus one.
     */
    private void moveMyToOther(MyViewHolder myHolder) {
        int fromPosition = myHolder.getAdapterPosition();
        int myIndex = fromPosition - getHeaderCount();
        if (myIndex < 0 || myIndex > myChannels.size() - 1) return;

        FeedManagerSubscribeItem item = myChannels.get(myIndex);
        myChannels.remove(myIndex);
        otherChannels.add(0, item);
        final int toPosition = myChannels.size() + getOtherOffset();
        notifyItemMoved(fromPosition, toPosition);

        EventBus.getDefault().post(new EventBusChannelMove(fromPosition - 1));
        if (moveListener != null) {
            moveListener.onMove(fromPosition, toPosition);
        }
    }

    /**
     * Destroying the cache first makes getDrawingCache capture the cell as it looks now, and the
     * bitmap is built before caching is switched off again. The copy is sized to the bitmap. Its
     * left margin is the cell's screen x as is, and its top margin is the cell's screen y minus
     * the RecyclerView's screen y.
     */
    private ImageView createDragImage(ViewGroup parent, RecyclerView rv, View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView imageView = new ImageView(rv.getContext());
        final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        imageView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(false);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);

        int[] rvLoc = new int[2];
        rv.getLocationOnScreen(rvLoc);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.setMargins(locations[0], locations[1] - rvLoc[1], 0, 0);
        parent.addView(imageView, params);
        return imageView;
    }

    /**
     * Moves from the view's own place to an absolute offset of desX, desY pixels over 360 ms;
     * fillAfter keeps the copy at the end spot until it is removed.
     */
    private TranslateAnimation createTranslateAnimation(float desX, float desY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, desX, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, desY);
        animation.setDuration(360L);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * The RecyclerView's parent hosts the copy, so it can pass over other cells. Offsets are the
     * target minus the origin's left and top, both in RecyclerView child coordinates; e.g. origin
     * (240, 600) and target (480, 300) give (240, -300).
     */
    private void animateDropToPosition(RecyclerView rv, View originView, float desX, float desY) {
        final ViewGroup parent = (ViewGroup) rv.getParent();


        final ImageView imageView = createDragImage(parent, rv, originView);

        Animation moveAnim = createTranslateAnimation(desX - originView.getLeft(), desY - originView.getTop());

        final View fOrigin = originView;
        // The real cell is hidden so only the flying copy is seen.
        fOrigin.setVisibility(View.INVISIBLE);
        imageView.startAnimation(moveAnim);

        moveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The origin is restored only if still INVISIBLE, so a visibility set elsewhere in
                // the meantime is kept.
                parent.removeView(imageView);
                if (fOrigin.getVisibility() == View.INVISIBLE) {
                    fOrigin.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reports false on each call.
     */
    private void notifyFinishClick(RecyclerView rv) {
        if (finishClickListener != null) {
            finishClickListener.onFinishClick(false);
        }
    }

    /**
     * Rows before the first subscribed item: the subscribed header, plus the header view when set.
     */
    public int getHeaderCount() {
        return headerView == null ? 1 : 2;
    }

    /**
     * Rows before the first other channel besides the subscribed ones: getHeaderCount() plus the
     * other-channels header.
     */
    public int getOtherOffset() {
        if (headerView == null) {
            return 2;
        }
        return 3;
    }

    public void onPositionChanged(int startPosition) {

    }


    /**
     * Also receives drag callbacks, which swap the background to the pressed look while dragging
     * and back on drop.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements ChannelItemDragHelperCallback.OnDragVHListener {
        private TextView nameText;
        private ImageView iconView, actionView, hotView;
        private View rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_img);
            actionView = (ImageView) itemView.findViewById(R.id.iv_action);
            rootView = itemView.findViewById(R.id.rl_root);
            // Square cells: the portrait width minus eight item margins, split in four; e.g. 1080
            // px with a 15 px margin gives (1080 - 120) / 4 = 240 px.
            int width = (DeviceTool.getPortraitWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_manager_item_margin) * 8) / 4;
            // The cast needs rl_root to sit in a FrameLayout in the item layout; any other parent
            // throws ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.width = width;
            params.height = width;
            rootView.setLayoutParams(params);
            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);
        }

        @Override
        public void onDragStarted() {
            rootView.setBackgroundResource(R.drawable.channel_manger_item_bg_press);
        }

        @Override
        public void onDragFinished() {
            rootView.setBackgroundResource(R.drawable.channel_manger_item_bg);
        }
    }

    /**
     * Same layout and sizing as subscribed cells; its drag callbacks only swap the background.
     */
    class OtherViewHolder extends RecyclerView.ViewHolder implements ChannelItemDragHelperCallback.OnDragVHListener {
        private TextView nameText;
        private ImageView iconView, actionView, hotView;
        private View rootView;

        public OtherViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_img);
            actionView = (ImageView) itemView.findViewById(R.id.iv_action);
            rootView = itemView.findViewById(R.id.rl_root);
            int width = (DeviceTool.getPortraitWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_manager_item_margin) * 8) / 4;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.width = width;
            params.height = width;
            rootView.setLayoutParams(params);
            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);
        }

        @Override
        public void onDragStarted() {
            rootView.setBackgroundResource(R.drawable.channel_manger_item_bg_press);
        }

        @Override
        public void onDragFinished() {
            rootView.setBackgroundResource(R.drawable.channel_manger_item_bg);
        }
    }

    /**
     * Same layout as other cells. The action icon is hidden once here, since binding never touches
     * it for this type.
     */
    class PinViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView iconView, actionView, hotView;
        private View rootView;

        public PinViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_img);
            actionView = (ImageView) itemView.findViewById(R.id.iv_action);
            rootView = itemView.findViewById(R.id.rl_root);
            actionView.setVisibility(View.INVISIBLE);
            nameText.setTextColor(ResourceUtils.getDimenPixels(context, R.color.c_80_1a1a1a));
            int width = (DeviceTool.getPortraitWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_manager_item_margin) * 8) / 4;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.width = width;
            params.height = width;
            rootView.setLayoutParams(params);
            hotView = (ImageView) itemView.findViewById(R.id.iv_hot);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {


        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The label is first set to the opposite of the current mode, then toggleEditMode's rebind
     * sets it again from string resources; each tap also logs an analytics event.
     */
    class MyChannelHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView actionText;

        public MyChannelHeaderViewHolder(View itemView) {
            super(itemView);
            actionText = (TextView) itemView.findViewById(R.id.tv_right);
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionText.setText(editing ? "编辑" : "完成");
                    toggleEditMode();
                    EventManager.getInstance().onEvent(EVENT_TAG.FEEDS_CATEGORYL_MANAGER_CLICK);
                }
            });
        }
    }

    class OtherChannelHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;

        public OtherChannelHeaderViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
            // Every new holder replaces the adapter's emptyView, so updateEmptyView acts on the
            // label of the last one created.
            ChannelAdapter.this.emptyView = emptyText;
        }
    }


    /**
     * Both values are adapter positions, not list indices.
     */
    public interface OnChannelMoveListener {
        void onMove(int startPos, int endPos);
    }

    /**
     * Called with false on each long press of a subscribed cell.
     */
    public interface OnFinishClickListener {
        void onFinishClick(boolean edit);
    }

    /**
     * myPosition is an index into myChannels, with 0 for the pinned item.
     */
    public interface OnMyChannelItemClickListener {
        void onItemClick(View view, int myPosition);
    }

    /**
     * Returns the live list: it reflects every move, and a caller's changes reach the adapter's
     * data without any notify.
     */
    public List<FeedManagerSubscribeItem> getMyChannels() {
        return myChannels;
    }
}
