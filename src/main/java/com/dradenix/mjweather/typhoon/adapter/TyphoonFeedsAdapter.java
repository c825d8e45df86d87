/*
 * Shows feed articles in a RecyclerView, one card per article with its title, its source and the
 * first attached image. onCreateViewHolder inflates a card and attaches its click handler once.
 * onBindViewHolder then stores the bound article as the card's tag, so a later click reads that
 * tag and passes the article to the listener set through setClickListener. A null article list
 * shows as an empty list.
 */
package com.dradenix.mjweather.typhoon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.fdsapi.entity.FeedSubjectDetail;
import com.dradenix.mjweather.typhoon.R;
import com.dradenix.tool.AppDelegate;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TyphoonFeedsAdapter extends RecyclerView.Adapter<TyphoonFeedsAdapter.MyViewHolder> {

	private List<FeedSubjectDetail.Article> articles;
	private LayoutInflater inflater;
	private FeedItemClickListener clickListener;

	public TyphoonFeedsAdapter(List<FeedSubjectDetail.Article> articles, Context context) {
		this.articles = articles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so onBindViewHolder is never asked to read from it.
		return articles == null ? 0 : articles.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int postion) {
		FeedSubjectDetail.Article article = this.articles.get(postion);
		// A null entry leaves the holder as it was last bound, tag included.
		if (null == article) {
			return;
		}
		String title = article.feed_title;
		String source = article.source;
		ArrayList<FeedSubjectDetail.Image> imageInfo = article.image_info;
		// The card's tag is how the single listener made in the holder's constructor finds the
		// row's current article after the holder is recycled.
		holder.cardView.setTag(article);
		// An empty title or source skips setText, so the view keeps whatever text it already had.
		if (!TextUtils.isEmpty(title)) {
			holder.titleView.setText(title);
		}
		if (!TextUtils.isEmpty(source)) {
			holder.sourceView.setText(source);
		}

		// Only the first image is used. A missing or empty list, a null first entry or an empty
		// URL each fall back to the default drawable, so every bind sets some picture.
		if (null != imageInfo && imageInfo.size() > 0) {
			FeedSubjectDetail.Image image = imageInfo.get(0);
			if (null != image && !TextUtils.isEmpty(image.full_image_url)) {
				Picasso.with(AppDelegate.getAppContext()).load(image.full_image_url).into(holder.imageView);
			} else {
				holder.imageView.setImageResource(R.drawable.typhoon_default_image);
			}
		} else {
			holder.imageView.setImageResource(R.drawable.typhoon_default_image);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_typhoon_feed, parent, false);
		return new MyViewHolder(view);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView sourceView;
		private ImageView imageView;
		private RelativeLayout cardView;

		public MyViewHolder(View view) {
			super(view);
			this.titleView = (TextView) view.findViewById(R.id.feed_stream_title);
			this.sourceView = (TextView) view.findViewById(R.id.feed_stream_source);
			this.imageView = (ImageView) view.findViewById(R.id.feed_stream_pic1);
			this.cardView = (RelativeLayout) view.findViewById(R.id.feed_stream_card);
			// Attached once per holder rather than on each bind; the handler reads the tag at
			// click time instead of capturing an article.
			initCardClick();
		}

		private void initCardClick() {
			this.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object article = MyViewHolder.this.cardView.getTag();
					// Clicks before the first bind find no tag and do nothing.
					if (article == null || !(article instanceof FeedSubjectDetail.Article)) {
						return;
					}
					FeedSubjectDetail.Article at = (FeedSubjectDetail.Article) article;
					// With no listener set, the click is dropped.
					if (null != TyphoonFeedsAdapter.this.clickListener) {
						TyphoonFeedsAdapter.this.clickListener.onArticleClick(at);
					}
				}
			});
		}
	}

	public void setClickListener(FeedItemClickListener listener) {
		this.clickListener = listener;
	}

	public interface FeedItemClickListener {
		void onArticleClick(FeedSubjectDetail.Article atc);
	}
}
