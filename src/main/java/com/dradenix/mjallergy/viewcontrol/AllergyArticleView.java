/*
 * Shows a list of allergy articles. The list is created and handed to the adapter once, in
 * onCreatedView; each bind then refills that same list and notifies the adapter. A null bean or a
 * null article list leaves the previous articles on screen.
 */
package com.dradenix.mjallergy.viewcontrol;

import android.content.Context;
import android.view.View;

import com.dradenix.http.allergy.bean.AllergyArticleBean;
import com.dradenix.listview.WrapContentListView;
import com.dradenix.mjallergy.adapter.ArticleAdapter;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.ArrayList;

import pad.aqi.cnemc.com.mjallergymodule.R;

public class AllergyArticleView extends MJViewControl<AllergyArticleBean> {
  private WrapContentListView listView;
  private ArticleAdapter articleAdapter;
  private ArrayList<AllergyArticleBean.Article> articles;

  public AllergyArticleView(Context context) {
    super(context);
  }

  @Override
  protected void onBindViewData(AllergyArticleBean articleBean) {
    if (articleBean == null || articleBean.article_list == null) {
      return;
    }
    // The adapter holds this same list object, so it has to be cleared and refilled in place
    // rather than replaced, and then notified.
    articles.clear();
    articles.addAll(articleBean.article_list);
    articleAdapter.notifyDataSetChanged();
  }

  @Override
  protected int getResLayoutId() {
    return R.layout.view_allergy_article;
  }

  @Override
  protected void onCreatedView(View rootView) {
    listView = (WrapContentListView) rootView.findViewById(R.id.listView);
    articles = new ArrayList<>();
    articleAdapter = new ArticleAdapter(mContext, articles);
    listView.setAdapter(articleAdapter);
  }
}
