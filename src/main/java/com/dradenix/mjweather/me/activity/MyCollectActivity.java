/*
 * Hosts MyFavListFragment in ll_content beneath a custom title bar whose back image closes the
 * activity and whose share icon is hidden.
 */
package com.dradenix.mjweather.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.fragment.MyFavListFragment;

public class MyCollectActivity extends MJActivity {
    /**
     * Looks up views from activity_my_collect, so it must run after setContentView; the back
     * listener is attached only when the back image is found.
     */
    protected void setUpTitleBar() {
        ImageView mBackImg = findViewById(R.id.iv_title_back);
        TextView mTitleTv = findViewById(R.id.tv_title_name);
        mTitleTv.setText(R.string.my_collect);
        RelativeLayout title_bar = findViewById(R.id.rl_title_bar);
        title_bar.setBackgroundColor(this.getResources().getColor(R.color.black_80p));
        ImageView mShareImg = findViewById(R.id.iv_share);
        mShareImg.setVisibility(View.GONE);
        if (mBackImg != null) {
            mBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        initView();
    }
    private void initView(){
        setUpTitleBar();
        MyFavListFragment myFavListFragment = new MyFavListFragment();
        // A new fragment replaces whatever ll_content holds, and commit() applies the transaction
        // asynchronously on the main thread.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ll_content,myFavListFragment)
                .commit();
    }

}
