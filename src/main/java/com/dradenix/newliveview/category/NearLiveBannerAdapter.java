/*
 * Pager adapter that shows one image per banner and recycles item views through a holder kept in
 * each view's tag. With infinite set, it reports Integer.MAX_VALUE pages and wraps each position
 * back into the list by modulo; otherwise it reports one page per banner. Each image carries its
 * URL and banner object as tags and shares the click listener given at construction.
 */
package com.dradenix.newliveview.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.http.snsforum.entity.IBanner;
import com.dradenix.newliveview.R;
import com.dradenix.recyclehelper.RecyclingPagerAdapter;
import com.dradenix.tool.ImageUtils;

import java.util.List;

public class NearLiveBannerAdapter extends RecyclingPagerAdapter
{
	private Context context;
	private List<IBanner> banners;
	private int bannerCount;
	private View.OnClickListener itemClickListener;
	private boolean infinite;

	/**
	 * The count is fixed here; an empty list makes getRealPosition throw ArithmeticException.
	 */
	public NearLiveBannerAdapter(Context context, List<IBanner> banners, boolean infinite, View.OnClickListener itemClickListener)
	{
		this.context = context;
		this.banners = banners;
		this.bannerCount = banners.size();
		this.infinite = infinite;
		this.itemClickListener = itemClickListener;
	}

	/**
	 * With 3 banners, page 7 shows banner 1.
	 */
	private int getRealPosition(int position)
	{
		return position % bannerCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_near_live_banner_item, parent, false);
			holder.rootView = convertView.findViewById(R.id.root);
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv_banner);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		IBanner banner = banners.get(getRealPosition(position));

		String path = banner.getImageUrl();
		ImageUtils.loadImage(context, path, holder.imageView);
		//构造显著标识的目的：区分View
		holder.imageView.setTag(R.id.id_tag, path);
		holder.imageView.setTag(R.id.id_tag_2, banner);
		holder.imageView.setOnClickListener(itemClickListener);

		return convertView;
	}

	@Override
	public int getCount()
	{
		return infinite ? Integer.MAX_VALUE : bannerCount;
	}

	private static class ViewHolder
	{
		View rootView;
		ImageView imageView;
	}
}
