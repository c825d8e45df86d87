/*
 * A list cell that holds a horizontal nested RecyclerView of InterestPeopleCell children, one per
 * InterestPeople. The cell keeps one CustomRecyclerAdapter for its whole life: setPeople rebuilds
 * that adapter's cells, and each bind attaches the adapter to the view being bound. Follow-state
 * changes come back two ways, both of which change the shared InterestPeople objects and refresh
 * the adapter. Child buttons report by position through onAttentionStateChanged, and outside code
 * reports by sns_id through updateAttention. The close icon reports this cell to a
 * CloseBtnClickCallBack. Analytics events are logged when a view is created, when the list is
 * dragged and when the cell is closed.
 */
package com.dradenix.newliveview.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.InterestPeople;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.Utils;

import java.util.ArrayList;

public class InterestAreaCell extends BaseCell<ArrayList<InterestPeople>> implements View.OnClickListener, AttentionButton.AttentionButtonOnClickCallBack {

    /**
     * Created in the constructor before setPeople, which fills it.
     */
    private final CustomRecyclerAdapter adapter;
    /**
     * The list from the last setPeople call; child positions index into it.
     */
    ArrayList<InterestPeople> people;

    /**
     * Overwritten whenever a list view without a layout manager is bound.
     */
    LinearLayoutManager layoutManager;

    private CloseBtnClickCallBack closeCallback;

    /**
     * The list must be non-null because setPeople iterates it.
     */
    public InterestAreaCell(ArrayList<InterestPeople> mPeople, CloseBtnClickCallBack mCallBack){
       super(mPeople);

        closeCallback = mCallBack;
        adapter = new CustomRecyclerAdapter();

        setPeople(mPeople);

    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Fires once per created view holder, not once per bind.
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_INTEREST);
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_area, parent, false));
    }

    @Override
    public void onAttentionStateChanged(boolean isAttention, int position) {
        // position is the tag InterestPeopleCell set from its bind position, and it matches the
        // index here because setPeople adds the cells in list order: the third person has position
        // 2 and maps to people.get(2).
        InterestPeople bean = people.get(position);
        if (bean != null){
            bean.is_concern = isAttention;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindViewHolder(CustomViewHolder customViewHolder, int i) {
        RecyclerView listView = customViewHolder.getView(R.id.recycler_view);
        // Only the first bind of each list view installs the layout manager and the drag-tracking
        // listener.
        if (listView.getLayoutManager() == null){
            layoutManager = new LinearLayoutManager(customViewHolder.getContext(), LinearLayoutManager.HORIZONTAL, false);
            listView.setLayoutManager(layoutManager);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_INTEREST_SLIDE);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
        // Reattaching the shared adapter on every bind makes a recycled list view show this cell's
        // people.
        listView.setAdapter(adapter);

        ImageView close = customViewHolder.getView(R.id.close);
        close.setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * Rebuilds every child cell from the new list and makes it the list used by onAttentionStateChanged
     * and updateAttention.
     */
    public void setPeople(ArrayList<InterestPeople> entityList) {
        people = entityList;
        adapter.clearCells();
        for (InterestPeople temp: entityList){
            InterestPeopleCell interestItem = new InterestPeopleCell(temp, this);
            adapter.addCell(interestItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by sns_id in which only the first match is changed; with no match nothing is
     * refreshed.
     */
    public void updateAttention(long snsId, boolean isAttention){
        for (InterestPeople temp: people){
            if (temp.sns_id == snsId){
                temp.is_concern = isAttention;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()){
            return;
        }

        if (v.getId() == R.id.close){
            // With no callback set, a close click does nothing and logs no event.
            if (closeCallback != null){
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_INTEREST_CLOSE);
                closeCallback.onClose(InterestAreaCell.this);
            }
        }
    }

    /**
     * Receives the cell whose close icon was clicked.
     */
    public interface CloseBtnClickCallBack{
        public void onClose(InterestAreaCell cell);
    }
}
