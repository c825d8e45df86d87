/*
 * Runs the quick-phrase RecyclerView. setupRecyclerView must run first, because it creates the
 * adapter. setFastItems stores the caller's phrases. showFastItems puts them into the adapter, or
 * a default string-array resource when none are stored. Taps go from the adapter through
 * adapterClickListener to the callback given at construction.
 */
package com.dradenix.newliveview.comment;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJPresenter;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;

public class FastSelectItemPresenter extends MJPresenter {

    private FastSelectAdapter adapter;
    private Activity activity;
    private RecyclerView recyclerView;
    private String[] fastItems;

    private FastSelectAdapter.OnTextItemClickListener adapterClickListener = new FastSelectAdapter.OnTextItemClickListener() {
        @Override
        public void onTextItemClick(String text) {
            if (callback != null) {
                callback.onFastItemSelected(text);
            }
        }
    };
    private FastSelectItemPresenterCallback callback;

    public FastSelectItemPresenter(FastSelectItemPresenterCallback callback, Activity activity, RecyclerView recyclerView) {
        super(callback);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    public interface FastSelectItemPresenterCallback extends ICallback {
        void onFastItemSelected(String text);
    }

    public void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        adapter = new FastSelectAdapter(activity);
        adapter.setOnTextItemClickListener(adapterClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Null or empty arrays are ignored, so the earlier phrases, or the later default, stay in
     * place. The list does not refresh until showFastItems runs.
     */
    public void setFastItems(String[] fastItems){
        if (fastItems!=null && fastItems.length>0){
            this.fastItems = fastItems;
        }
    }

    /**
     * Once the default array is loaded, it is kept in fastItems, so later calls reuse it instead
     * of reading the resource again.
     */
    public void showFastItems(){
        if (fastItems==null || fastItems.length==0){
            String[] defaultFastItem = DeviceTool.getStringArray(R.array.fast_comment);
            fastItems = defaultFastItem;
        }
        adapter.setItems(fastItems);
    }

}
