/*
 * Lays out an inflated header, tagged "mRefreshView", above a content child, and lets the user
 * drag the content down to trigger a refresh. Touch handling turns finger movement into a damped
 * pullOffset and moves a state machine from idle through pull-to-refresh and release-to-refresh
 * into refreshing. updateLayout then applies pullOffset and the state to the header text, the
 * header alpha and the content position. A Flinger animates pullOffset back to zero or to the
 * header height, calling updateLayout on every frame. The refresh listener hears onRefresh when
 * refreshing starts, and the header collapses only when finishRefresh is called.
 */
package com.dradenix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.widget.R;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Random;

public class FullBannerPullToFreshContainer extends RelativeLayout implements PullRefresher {

	/**
	 * Static, so every instance shares the last-update text; getProgressView and setUpdateDate
	 * write it, and the pull-to-refresh label shows it.
	 */
	public static String lastUpdateText;
	public int headerTopMargin;
	private Date lastUpdateDate;
	private SunLoadImageView sunView;
	private CloudLoadImageView cloudView;
	private Flinger flinger;
	private int headViewHeight = 0;
	private int maxPullOffset = 0;
	/**
	 * Current downward offset of the content in pixels. Touch handling and the Flinger both write
	 * it; onLayout and updateLayout read it.
	 */
	private int pullOffset;
	/**
	 * Fixed top edge of the header in onLayout; the header does not move with the content.
	 */
	private int refreshViewTop = 0;

	private int state = 0;
	private boolean needsInit = true;
	private float lastTouchY;
	/**
	 * Once true, onInterceptTouchEvent stops inspecting events and returns true, so the rest of
	 * the gesture reaches onTouchEvent. ACTION_UP and ACTION_CANCEL reset it.
	 */
	boolean pulling = false;

	private TextView refreshText;

	private int refreshTextId = R.string.loading;
	private OnContainerRefreshListener refreshListener;
	private OnContainerFlingListener flingListener;
	private OnScrollListener scrollListener;
	private int touchSlop = 0;
	private float headerAlpha = 0f;

	private View headerView;
	private View progressView;

	private boolean showHeaderText = true;

	public FullBannerPullToFreshContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public FullBannerPullToFreshContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	/**
	 * Notifies the listener, records the text, starts the collapse fling, then marks the state
	 * idle. The fling's first step runs later from the message queue, so it already sees the idle
	 * state and lets onLayout place the content.
	 */
	private void finishRefresh(String lastUpdateDate) {
		if (this.refreshListener != null) {
			this.refreshListener.onRefreshComplete();
		}
		this.setUpdateDate(lastUpdateDate);
		this.scrollBackToTop();
		this.state = 0;
	}

	private void initView(Context context) {
		if(DeviceTool.isKitKatOrLater()) {
			headerTopMargin = (int) this.getResources().getDimension(R.dimen.full_banner_margintop) + DeviceTool.getStatusBarHeightLegacy();
		} else {
			headerTopMargin = (int) this.getResources().getDimension(R.dimen.full_banner_margintop);
		}
		this.getResources().getDimension(R.dimen.city_liveview_pic_height);
		this.getResources().getDimension(R.dimen.title_bar_height);
		Math.abs(headerTopMargin);
		this.getResources().getDimension(R.dimen.city_liveview_pic_height);
		this.getResources().getDimension(R.dimen.title_bar_height);
		Math.abs(headerTopMargin);
		// Inflated without a parent, so it has no layout params yet and measureView supplies
		// MATCH_PARENT by WRAP_CONTENT.
		headerView = LayoutInflater.from(this.getContext()).inflate(R.layout.top_refresh_header,null);
		int normalPadding = (int)(DeviceTool.getScreenDensity() * 5);
		headerView.setPadding(0, normalPadding, 0, normalPadding);
		refreshText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		refreshText.setTextColor(this.getResources().getColor(android.R.color.white));
		sunView = (SunLoadImageView) headerView.findViewById(R.id.pull_to_refresh_sun1);
		sunView.switchToWhiteSun();
		cloudView = (CloudLoadImageView) headerView.findViewById(R.id.pull_to_refresh_cloud1);
		cloudView.reloadImages();
		// The measured header height is both the threshold between the pull and release states and
		// the offset a refresh settles at.
		if (needsInit) {
			measureView(headerView);
			headViewHeight = headerView.getMeasuredHeight();
			if(DeviceTool.isKitKatOrLater()) {
				int statusBarHeight = DeviceTool.getStatusBarHeightLegacy();
				// When the helper reports zero, the height is read by reflection from the
				// framework's internal status_bar_height dimension. On failure the error is logged
				// and zero is kept.
				if(statusBarHeight == 0) {
					try  
			        {  
			            Class<?> c = Class.forName("com.android.internal.R$dimen");  
			            Object dimens = c.newInstance();  
			            Field field = c.getField("status_bar_height");  
			            int resId = Integer.parseInt(field.get(dimens).toString());  
			            statusBarHeight = getResources().getDimensionPixelSize(resId);  
			        }  
			        catch (Exception e)  
			        {  
			        	MJLogger.e("PullToFreshContainer", e);
			        }
				}
				// Taken as an absolute value: a margin dimension of -120px with a 24px status bar
				// would give 96.
				maxPullOffset = Math.abs((int)getResources().getDimension(R.dimen.full_banner_margintop) + DeviceTool.getStatusBarHeightLegacy());
				// Continuing that example with a 48px title bar and a 24px status bar, the header
				// sits at 168px.
				refreshViewTop = (int)(maxPullOffset + getResources().getDimension(R.dimen.title_bar_height)) + statusBarHeight;
			} else {
				maxPullOffset = Math.abs((int)getResources().getDimension(R.dimen.full_banner_margintop));
				refreshViewTop = (int)(maxPullOffset + getResources().getDimension(R.dimen.title_bar_height));
			}
			needsInit = false;
		}
		// Inserted at index 0 and tagged, so later loops can tell the header from the content.
		this.addView(headerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerView.setTag("mRefreshView");
		flinger = new Flinger();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	/**
	 * Walks the tree recursively and returns false as soon as any descendant is scrolled, or any
	 * AdapterView does not show its first item flush with its top. An empty group counts as at
	 * top.
	 */
	private boolean isAtTop(View view) {
		if(view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup)view;
			final int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {  
				View child = viewGroup.getChildAt(i);
				if (child.getScrollY() != 0)
					return false;
				if(child instanceof AdapterView) {
					AdapterView<?> adapterView = (AdapterView<?>)child;
					if(adapterView.getFirstVisiblePosition() != 0)
						return false;
					if(adapterView.getChildCount() > 0 && adapterView.getChildAt(0).getTop() != 0)
						return false;
				}
				if(!this.isAtTop(child))
					return false;
			}
			return true;
		} else {
			if(view.getScrollY() != 0) 
				return false;
		}
		return true;
	}

	/**
	 * A positive fixed height is measured exactly; anything else is measured unconstrained, so the
	 * view reports its natural content height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null)
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height = layoutParams.height;
		int childHeightSpec;
		if (height > 0)
			childHeightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		else
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		view.measure(width, childHeightSpec);
	}

	/**
	 * Refreshes the last-update text (time only for today, month and day otherwise), hides both
	 * indicators and picks one of them with equal chance. Callers make the returned view visible.
	 */
	private View getProgressView() {
		if (lastUpdateDate != null) {
			if(DateFormatTool.isToday(lastUpdateDate)) {
				lastUpdateText = DateFormatTool.formatDate(lastUpdateDate, "HH:mm");
			} else {
				lastUpdateText = DateFormatTool.formatDate(lastUpdateDate, "MM-dd HH:mm");
			}
		}
		sunView.setVisibility(View.GONE);
		cloudView.setVisibility(View.GONE);
		Random random = new Random();
		int page = random.nextInt(2);
		switch(page) {
		case 0:
			return sunView;
		case 1:
			return cloudView;
		}
		return sunView;
	}

	private void scrollBackToTop() {
		// Flinging by the whole offset brings pullOffset to 0 over 600ms.
		flinger.fling(pullOffset, 600);
		if (progressView != null) {
			progressView.clearAnimation();
		}
	}

	private void scrollToRefreshing() {
		// Settles at headViewHeight. With pullOffset 150 and an 80px header the distance is 70;
		// from 0, as in beginRefresh, it is -80 and the content moves down.
		flinger.fling(pullOffset - headViewHeight, 600);
	}

	private void setUpdateDate(String lastUpdateDate) {
		if(lastUpdateDate == null) {
			return;
		}
		lastUpdateText = lastUpdateDate;
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/**
	 * Starts a refresh from code. The indicator must be chosen before notifyRefresh, which starts
	 * its animation.
	 */
	public void beginRefresh() {
		progressView = getProgressView();
		this.state = 3;
		this.scrollToRefreshing();
		this.notifyRefresh();
	}

	@Override
	public void startRefresh() {
		beginRefresh();
	}

	@Override
	public void finishRefresh() {
		finishRefreshNow();
	}

	public int getHeadViewHeight() {
		return headViewHeight;
	}

	public void finishRefreshNow() {
		// Stamps the current time so the next getProgressView formats it for the label.
		lastUpdateDate = new Date();
		final String now = DateFormatTool.formatDate(lastUpdateDate, "MM-dd HH:mm");
		this.finishRefresh(now);
	}

	/**
	 * 根据当前状态，改变界面显示
	 * */
	public void updateLayout() {
		// The header is the child tagged mRefreshView; the last other child becomes the content.
		if (scrollListener != null)
			scrollListener.onScroll(pullOffset);
		View refreshView = null;
		View contentView = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) != null
					&& "mRefreshView".equals(this.getChildAt(i).getTag())) {
				refreshView = this.getChildAt(i);
			} else {
				contentView = this.getChildAt(i);
			}
		}
		if (refreshView == null)
			return;
		// 改变头部样式
		switch (this.state) {
		case PHASE.STATE_PULL_TO_REFRESH:
		case PHASE.STATE_RELEASE_TO_REFRESH:
			refreshView.setVisibility(View.VISIBLE);
			if(showHeaderText) {
				if (this.state == PHASE.STATE_PULL_TO_REFRESH) {
					if (lastUpdateText != null) {
						refreshText.setText(this.getResources().getString(R.string.updated) + lastUpdateText);
					} else {
						refreshText.setText(R.string.refresh_pull_down);
					}
				} else {
					refreshText.setText(R.string.life_release_refresh);
				}
			}
			if(!showHeaderText) {
				sunView.setVisibility(View.GONE);
				cloudView.setVisibility(View.GONE);
			}
			// Fades the header in with the drag: 40px of an 80px header gives 0.5. Values above 1
			// are capped in setHeaderAlpha.
			this.setHeaderAlpha((float)pullOffset / (float)headViewHeight, true);
			break;
		case PHASE.STATE_REFRESHING:
			refreshView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.VISIBLE);
			refreshText.setText(this.refreshTextId);
			this.setHeaderAlpha(1f, false);
			break;
		case PHASE.STATE_IDLE:
			// The header is hidden only once the collapse fling has brought the offset to 0.
			if (pullOffset == 0 && refreshView.getVisibility() == View.VISIBLE) {
				refreshView.setVisibility(View.GONE);
				this.setHeaderAlpha(0f, true);
			}
		}
		// 改变内容视图位置
		if(this.state != PHASE.STATE_IDLE) {
			if (contentView != null) {
				// Outside idle, the content is shifted so its top equals pullOffset without a
				// layout pass. In idle, a layout is requested and onLayout places the content at
				// pullOffset instead.
				contentView.offsetTopAndBottom(pullOffset - contentView.getTop());
			}
		} else {
			if (contentView != null) {
				contentView.requestLayout();
			}
		}
		this.invalidate();
	}

	/**
	 * 通知子控件正在刷新
	 * */
	public void notifyRefresh() {
		// progressView must already be set; CloudLoadImageView ignores the null Animation and
		// treats the call as a start signal.
		this.progressView.startAnimation(null);
		if (this.refreshListener != null) {
			this.refreshListener.onRefresh();
		}
	}

	public void setHeaderAlpha(float target, boolean animated) {
		if (headerAlpha == target)
			return;
		headerAlpha = Math.min(target, 1f);
		if(refreshText.getBackground() != null)
			refreshText.getBackground().setAlpha((int)(headerAlpha * 255));
		refreshText.setTextColor(refreshText.getTextColors().withAlpha((int)(headerAlpha * 255)));
		if(this.sunView != null) {
			this.sunView.setAlphaValue(headerAlpha, animated);
		}
		if(this.cloudView != null) {
			this.cloudView.setAlphaProgress(headerAlpha, animated);
		}
		// Zero alpha hides the header; a nonzero alpha shows it again only outside the idle state.
		if(headerAlpha == 0f) {
			headerView.setVisibility(View.GONE);
		} else if(this.state != PHASE.STATE_IDLE) {
			headerView.setVisibility(View.VISIBLE); 
		}
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While no drag is claimed, the content is the last child without the header tag. On
		// ACTION_DOWN a fresh indicator is chosen unless a refresh is running.
		if (pulling == false) {
			View inchildView = null;
			for (int i = 0; i < this.getChildCount(); i++) {
				if (this.getChildAt(i) == null || !"mRefreshView".equals(this.getChildAt(i).getTag())){
					inchildView = this.getChildAt(i);
				}
			}
			if (inchildView == null) {
				return false;
			}
			
			float y = ev.getY();
			int touchAction = ev.getAction();
			if (touchAction == MotionEvent.ACTION_DOWN && this.state != PHASE.STATE_REFRESHING) { // 按下
				progressView = getProgressView();
			} else if (touchAction == MotionEvent.ACTION_MOVE) { // 移动
				// Returning before lastTouchY is updated keeps the earlier reference point, so
				// small moves add up until they pass the touch slop.
				if ((int) Math.abs((y - lastTouchY)) < touchSlop) {
					return false;
				}
				float visibleTop = inchildView.getTop();
				float offset = y - lastTouchY;
				if (this.state == PHASE.STATE_REFRESHING) {
					return false;
				}
				if (this.state == PHASE.STATE_IDLE) { // 内容未滚动到顶部时不拦截
					if (inchildView.getScrollY() != 0)
						return false;
					if(inchildView instanceof AdapterView) {
						AdapterView<?> adapterView = (AdapterView<?>)inchildView;
						if(adapterView.getFirstVisiblePosition() != 0)
							return false;
						if(adapterView.getChildCount() > 0 && adapterView.getChildAt(0).getTop() != 0)
							return false;
					}
					// Besides the content's own scroll state, every descendant must also be at its
					// top.
					if(!this.isAtTop(inchildView)) {
						return false;
					}
				}
				// 根据下拉距离进入对应状态
				if (visibleTop + offset / 1.7f > 0
						&& visibleTop + offset / 1.7f < headViewHeight) {
					// The drag is damped by 1.7: with the content at 0, an 85px move gives an
					// offset of 50. Below the header height this is pull-to-refresh and above it
					// release-to-refresh. An offset of exactly the height, or of 0 or less, leaves
					// the gesture unclaimed.
					progressView.setVisibility(View.VISIBLE);
					this.state = PHASE.STATE_PULL_TO_REFRESH;
					// Setting pulling makes this method return true, taking the rest of the
					// gesture from the content.
					pulling = true;
					pullOffset = (int) (visibleTop + offset / 1.7f);
					this.updateLayout();
				} else if (visibleTop + offset / 1.7f > headViewHeight) {
					progressView.setVisibility(View.VISIBLE);
					this.state = PHASE.STATE_RELEASE_TO_REFRESH;
					pulling = true;
					pullOffset = (int) (visibleTop + offset / 1.7f);
					this.updateLayout();
				}
			}
			lastTouchY = y;
		}
		return pulling;
	}

	protected void onLayout(boolean changed, int l,
			int t, int r, int b) {
		// Places the header at refreshViewTop and every other child at pullOffset with the
		// container's full height, so the content slides down and keeps its size.
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		int count = this.getChildCount();
		if (count == 0) {
			return;
		}
		int headViewIndex = 0;
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child != null) {
				if ("mRefreshView".equals(child.getTag())) {
					headViewIndex = i;
					child.layout(0, refreshViewTop, width,
							refreshViewTop + child.getMeasuredHeight());
				} else {
					child.layout(0, pullOffset, width, pullOffset + height);
				}
			}
		}

		// A header at index 0 would be drawn under the content. Moving it to the end draws it on
		// top, and afterwards its index is no longer 0.
		if (headViewIndex == 0) {
			this.bringChildToFront(this.getChildAt(headViewIndex));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// head here is the last child without the header tag, the content view; its top is the
		// current offset.
		int touchAction = event.getAction();
		View head = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) == null || !"mRefreshView".equals(this.getChildAt(i).getTag())){
				head = this.getChildAt(i);
			}
		}
		float y = event.getY();
		if (head == null) {
			return false;
		}

		switch (touchAction) {
		case MotionEvent.ACTION_DOWN:// 按下
			// Claims the gesture and shows a fresh indicator.
			progressView = getProgressView();
			progressView.setVisibility(View.VISIBLE);
			pulling = true;
			return true;
		case MotionEvent.ACTION_UP: // 松开时
			// A refresh starts only if the content is displaced and the last move reached
			// release-to-refresh. Otherwise the content collapses, or, while refreshing, settles
			// back at the header height.
			if (head.getTop() > 0 && state == PHASE.STATE_RELEASE_TO_REFRESH) {
				this.state = PHASE.STATE_REFRESHING;
				scrollToRefreshing();
				this.notifyRefresh();
			} else if (this.state != PHASE.STATE_REFRESHING) {
				this.scrollBackToTop();
				this.state = PHASE.STATE_IDLE;
			} else {
				this.scrollToRefreshing();
			}
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE: // 移动时
			float offset = y - lastTouchY;
			// Damped by 2.5 from the last event: with the content at 60 and a 25px move the offset
			// is 70, then capped at maxPullOffset.
			pullOffset = (int) (head.getTop() + offset / 2.5f);
			pullOffset = Math.min(pullOffset, maxPullOffset);
			if (this.state != PHASE.STATE_REFRESHING) {
				// Below the header height the state is pull-to-refresh, at or above it
				// release-to-refresh, and zero or less snaps back to idle.
				if (pullOffset > 0 && pullOffset < headViewHeight) {
					this.state = PHASE.STATE_PULL_TO_REFRESH;
				} else if (pullOffset >= headViewHeight) {
					this.state = PHASE.STATE_RELEASE_TO_REFRESH;
				} else {
					pullOffset = 0;
					this.state = PHASE.STATE_IDLE;
				}
			} else if (this.state == PHASE.STATE_REFRESHING) {
				// During a refresh the content may be dragged, but not above its resting top.
				if (pullOffset < 0) {
					pullOffset = 0;
				}
			}
			this.updateLayout();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (this.state == PHASE.STATE_REFRESHING) {
				this.scrollToRefreshing();
			} else {
				this.scrollBackToTop();
				this.state = PHASE.STATE_IDLE;
			}
			pulling = false;
			break;
		}
		// Updated on every event, so the next move is measured from here.
		lastTouchY = y;
		return true;
	}

	/**
	 * Overrides the measured height used as the refresh threshold and settle point.
	 */
	public void setHeadViewHeight(int headViewHeight) {
		this.headViewHeight = headViewHeight;
	}

	public void setOnFlingListener(OnContainerFlingListener listener) {
		flingListener = listener;
	}

	public void setOnRefreshListener(OnContainerRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	/**
	 * Animates pullOffset on the Scroller's x axis, since only the change per frame is used. A new
	 * fling removes pending runs of the old one.
	 */
	private class Flinger implements Runnable {
		private final Scroller scroller;
		private int lastScrollX;

		public Flinger() {
			scroller = new Scroller(FullBannerPullToFreshContainer.this.getContext());
		}

		private void cancelFling() {
			FullBannerPullToFreshContainer.this.removeCallbacks(this);
		}

		public void fling(int distance, int duration) {
			this.cancelFling();
			lastScrollX = 0;
			// currX runs from 0 to -distance, and each frame subtracts the change from pullOffset.
			// pullOffset therefore drops by distance in total, for example from 150 to 0.
			scroller.startScroll(0, 0, -distance, 0, duration);
			FullBannerPullToFreshContainer.this.post(this);
		}

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				pullOffset -= (lastScrollX - scroller.getCurrX());
				lastScrollX = scroller.getCurrX();
				// Reposts for the next animation frame while the scroller runs; the last run still
				// calls the listener and updateLayout once more.
				FullBannerPullToFreshContainer.this.postOnAnimation(this);
			}
			if (flingListener != null) {
				flingListener.onFling();
			}
			FullBannerPullToFreshContainer.this.updateLayout();
		}
	}

	public void setRefreshViewTop(int refreshViewTop) {
		this.refreshViewTop = refreshViewTop;
	}

	public void setShowHeaderText(boolean show) {
		showHeaderText = show;
	}

	public void setRefreshTextID(int id) {
		refreshTextId = id;
	}

	public interface OnContainerFlingListener {
		public void onFling();
	}

	public interface OnScrollListener {
		public void onScroll(int scrollX);
	}

	/**
	 * Values of the state field; finishRefresh and beginRefresh write 0 and 3 as plain numbers.
	 */
	private final class PHASE {
		public final static int STATE_IDLE = 0; // 空闲
		public final static int STATE_PULL_TO_REFRESH = 1; // 下拉中，未达到刷新距离
		public final static int STATE_RELEASE_TO_REFRESH = 2; // 松开即可刷新
		public final static int STATE_REFRESHING = 3; // 正在刷新
	}
}
