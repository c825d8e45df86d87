/*
 * Lists country-wide subjects page by page. loadSubjects(true) starts over with an empty cursor
 * and a loading view, while loadSubjects(false) fetches the next page with the saved cursor and
 * sets the adapter's footer while it runs. A single loading flag keeps requests from overlapping,
 * and hasMore, taken from each answer, stops paging at the end. The fragment is on the bus from
 * onCreateView to onDestroyView: a comment event reloads the list from the start, and a praise
 * event raises the count of matching subjects in place.
 */
package com.dradenix.newliveview.subject.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.SubjectListRequest;
import com.dradenix.http.snsforum.entity.SubjectListResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.subject.EventSubjectComment;
import com.dradenix.newliveview.subject.EventSubjectPraise;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The subjects of the whole country, 20 a page, more as the list reaches its end. A subject
 * liked or commented on its own page shows the new counts here.
 */
public class SubjectCountryListFragment extends MJFragment {

    private static final int PAGE_LENGTH = 20;
    /**
     * List type sent to both the adapter and the request.
     */
    private static final int TYPE_COUNTRY = 0;

    private MJMultipleStatusLayout statusLayout;
    private SubjectListAdapter adapter;
    private String pageCursor = "";
    /**
     * Starts true so the first scroll to the end may load; it is then set from each answer's
     * has_more, and to false on an empty answer.
     */
    private boolean hasMore = true;
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the search result layout, which holds the status layout and recycler view used
        // below.
        View view = inflater.inflate(R.layout.fragment_newliveview_search, container, false);
        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.status_layout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SubjectListAdapter(getActivity(), TYPE_COUNTRY);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The next page is asked for only when scrolling has stopped at the bottom and
                // more pages are known to exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1) && hasMore) {
                    loadSubjects(false);
                }
            }
        });
        Bus.getInstance().register(this);
        loadSubjects(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.getInstance().unregister(this);
    }

    private void loadSubjects(final boolean fromStart) {
        if (loading) {
            return;
        }
        loading = true;
        // The cursor is reset before the request is built, so a from-start request sends an empty
        // cursor.
        if (fromStart) {
            pageCursor = "";
            statusLayout.showLoadingView();
        } else {
            // The footer states are values the adapter defines; this class sets 1 while a later
            // page loads, 4 when one comes back empty and 3 when one fails.
            adapter.setFooterState(1);
        }
        new SubjectListRequest(TYPE_COUNTRY, fromStart ? 0 : 1, PAGE_LENGTH, pageCursor).enqueue(new MJHttpCallback<SubjectListResult>() {
            @Override
            protected void onSuccess(SubjectListResult result) {
                loading = false;
                if (fromStart) {
                    // Old subjects are dropped only on success; after a failed reload they stay in
                    // the adapter under the error view.
                    adapter.clearSubjects();
                }
                // An empty or missing page ends paging: with nothing listed the empty view is
                // shown, otherwise the footer closes the list.
                if (result == null || result.subject_list == null || result.subject_list.isEmpty()) {
                    hasMore = false;
                    if (adapter.getSubjects().isEmpty()) {
                        statusLayout.showStatusView(R.drawable.view_icon_empty_no_picture, DeviceTool.getString(R.string.subject_list_empty), "");
                    } else {
                        adapter.setFooterState(4);
                    }
                    return;
                }
                statusLayout.showContentView();
                pageCursor = result.page_cursor;
                hasMore = result.has_more;
                // The adapter receives hasMore along with the new page.
                adapter.appendSubjects(result.subject_list, hasMore);
            }

            @Override
            protected void onFailed(MJException e) {
                loading = false;
                // A first-page failure, or any failure with nothing listed, covers the list with
                // an error view whose retry starts over. A later-page failure only changes the
                // footer and leaves hasMore as it was, so scrolling to the end again retries that
                // page.
                if (fromStart || adapter.getSubjects().isEmpty()) {
                    statusLayout.showErrorListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSubjects(true);
                        }
                    });
                } else {
                    adapter.setFooterState(3);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentChanged(EventSubjectComment event) {
        // Any comment change reloads the whole list from the first page, whatever subject it
        // concerns.
        loadSubjects(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPraiseChanged(EventSubjectPraise event) {
        // Every listed subject whose id equals the event's pictureId gets one more praise, counted
        // locally without a request.
        for (SubjectListResult.Subject subject : adapter.getSubjects()) {
            if (subject.id == event.pictureId) {
                subject.praise_num++;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
