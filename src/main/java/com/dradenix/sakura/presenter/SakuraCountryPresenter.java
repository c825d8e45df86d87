/*
 * Runs a paged, filterable spot search for one spot type. handleIntent reads the type, refills the
 * shared city-name list and runs the first search. searchWithCity, refresh and loadNextPage each
 * store the query in the keyword, cityId and page fields and then call searchSpots. The
 * loadingMore flag, set before each request, routes both results and errors to either the
 * first-page or the load-more callbacks.
 */
package com.dradenix.sakura.presenter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.sakura.SakuraCityRequest;
import com.dradenix.http.sakura.SakuraSearchRequest;
import com.dradenix.http.sakura.entity.SakuraCity;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.http.sakura.entity.SakuraSpotListInfo;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.sakura.R;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

public class SakuraCountryPresenter extends MJPresenter<SakuraCountryPresenter.SakuraCountryCallback>
{
	/**
	 * Copied from every successful response; while it is zero, loadNextPage keeps requesting
	 * pages.
	 */
	public int pageEnd;
	private int page = 0;
	private String keyword = "";
	private int cityId = 0;
	/**
	 * Static, so every instance shares it; the first entry is always the all-spots label, and
	 * server city names are appended when the city request returns.
	 */
	public static List<String> cityNames = new ArrayList<>();
	public interface SakuraCountryCallback extends MJPresenter.ICallback
	{
		void loadSuccess(List<SakuraListContentInfo> spotList);

		void loadMore(List<SakuraListContentInfo> spotList);

		void loadFailed(MJException e);

		void loadMoreFailed(MJException e);

	}

	public SakuraCountryPresenter(SakuraCountryCallback callback)
	{
		super(callback);
	}

	private boolean loadingMore;

	public void searchSpots(int cityId, String spotKeyword, int cityType , int page)
	{
		new SakuraSearchRequest(cityId, spotKeyword, cityType, page).execute(new MJBaseHttpCallback<SakuraSpotListInfo>()
		{
			@Override
			protected void onSuccess(SakuraSpotListInfo sakuraSpotListInfo)
			{
				// A null or not-OK body goes to loadFailed with code 600 whatever loadingMore is.
				if (sakuraSpotListInfo != null && sakuraSpotListInfo.OK())
				{
					pageEnd = sakuraSpotListInfo.page_end;
					if (sakuraSpotListInfo.spot_list != null)
					{
						if (loadingMore)
						{
							callback.loadMore(sakuraSpotListInfo.spot_list);
						}
						else
						{
							callback.loadSuccess(sakuraSpotListInfo.spot_list);
						}
					}
					else
					{
						callback.loadSuccess(null);
					}
				}
				else
				{
					callback.loadFailed(new MJException(600));
				}
			}

			@Override
			protected void onFailed(MJException e)
			{
				if (loadingMore)
				{
					callback.loadMoreFailed(e);
				}
				else
				{
					callback.loadFailed(e);
				}
			}
		});
	}

	private
	@NonNull
	String normalizeKeyword(@NonNull String keyword)
	{
		// Choosing the all-spots label sends an empty keyword instead of the label text.
		if (context.getString(R.string.all_spot).equals(keyword))
		{
			return "";
		}
		return keyword;
	}

	private
	@NonNull
	Context context;
	{
		// Instance initializer; it runs as part of every construction, before any method can read
		// context.
		context = AppDelegate.getAppContext();
	}

	private int spotType;

	public void handleIntent(@Nullable Intent intent)
	{
		if (intent != null)
		{
			spotType = intent.getIntExtra("spot_type", 0);
			intent.getBooleanExtra("from", false);
		}
		// The city request is asynchronous, so cityNames may hold only the all-spots label when
		// the first results arrive.
		loadCityNames(spotType);
		searchWithCity("", 0);
	}

	private void loadCityNames(int cityType)
	{
		cityNames.clear();
		cityNames.add(context.getString(R.string.all_spot));
		new SakuraCityRequest(cityType).execute(new MJBaseHttpCallback<SakuraCity>()
		{
			@Override
			protected void onSuccess(SakuraCity sakuraCity)
			{
				if (sakuraCity != null && sakuraCity.OK() && sakuraCity.citys != null)
				{
					cityNames.addAll(sakuraCity.citys);
				}
			}

			@Override
			protected void onFailed(MJException e)
			{

			}
		});
	}

	/**
	 * 花期 1 花蕾期 2 初开期 3 盛开期 4 樱花雪 5 结束期，其余为 0
	 */
	public int seasonToCode(String seasonName)
	{
		// A null seasonName throws NullPointerException, because a switch on a String calls its
		// hashCode.
		switch (seasonName)
		{
			case "花蕾期":
				return 1;
			case "初开期":
				return 2;
			case "盛开期":
				return 3;
			case "樱花雪":
				return 4;
			case "结束期":
				return 5;
			default:
				return 0;
		}
	}

	public void loadNextPage()
	{
		// Example: page 0 returns page_end 0, so this sends page 1; once a response sets a
		// non-zero page_end, the view gets loadMore(null) and no request is sent.
		if (pageEnd == 0)
		{
			loadingMore = true;
			searchSpots(cityId, keyword,spotType, ++page);
		}
		else
		{
			callback.loadMore(null);
		}
	}

	public void refresh()
	{
		// Keeps the stored keyword and city and restarts at page 0, so the same query is fetched
		// again.
		loadingMore = false;
		page = 0;
		searchSpots(cityId, keyword,spotType, 0);
	}

	public void searchWithCity(String keyword, int cityCode)
	{
		loadingMore = false;
		// Normalizing the value before storing it means refresh and paging reuse the cleaned
		// keyword.
		keyword = normalizeKeyword(keyword);
		this.keyword = keyword;
		this.cityId = cityCode;
		page = 0;
		searchSpots(cityCode, keyword,spotType, 0);
	}

}
