/*
 * ListView with a header and a footer that stay hidden behind negative padding equal to their
 * measured heights. onTouchEvent drives one state machine shared by both views. A downward drag at
 * the top grows the header padding by a third of the finger travel; once that covers the header
 * height, releasing calls onRefresh and keeps the header shown until onFinishRefresh. An upward
 * drag at the bottom does the same with the footer, onLoad and onFinishLoad. The inner scroll
 * listener sets currentStatus, which decides which pull may start, and forwards scroll events to
 * one extra listener.
 */
package com.dorlanor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlanor.main.R;
import com.dorlanor.util.LULog;

public class PullDownUpListView extends ListView {

	/**
	 * True once the current touch sequence has been taken as a pull; cleared on release and when a
	 * pull is dragged back past its start.
	 */
	private boolean isRecored;

	private int headContentHeight;
	private int footContentHeight;

	/**
	 * Y where the touch started, moved to the point where the pull is recognised so the drag is
	 * measured from zero.
	 */
	private int startY;
	/**
	 * One state shared by the header and footer flows, holding one of the constants 3 to 10; a new
	 * pull can start only from REFRESH_DONE or LOAD_DONE.
	 */
	private int state;

	public static final int STATUS_HEAD = 1;
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_FOOT = 2;

	/**
	 * Finger travel is divided by this before it moves padding, e.g. a 150 px drag moves the
	 * header 50 px.
	 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private LinearLayout footView;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private TextView footTipsTextview;
	private ProgressBar footProgressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Set when a pull reaches its release state, so that stepping back to the pull state plays the
	 * reverse arrow animation once.
	 */
	private boolean isBack;

	private static final int PULL_To_REFRESH = 3;
	private static final int RELEASE_To_REFRESH = 4;
	private static final int REFRESHING = 5;
	private static final int REFRESH_DONE = 6;
	private static final int PULL_TO_LOAD = 7;
	private static final int RELEASE_TO_LOAD = 8;
	private static final int LOADING = 9;
	private static final int LOAD_DONE = 10;

	/**当前视图所处的位置*/
	private int currentStatus = STATUS_HEAD;
	/**下拉刷新是否启用*/
	private boolean pullDownToRefresh;
	/**上拉加载是否启用*/
	private boolean pullUpToLoad;
	/**刷新或加载监听*/
	private OnRefreshOrLoadListener listener;
	/**使用者设置的滚动监听*/
	private OnScrollListener userScrollListener;
	/**滚动监听*/
	private PullDownUpListOnScrollListener onScrollListener;
	
	/**刷新或加载接口*/
	public interface OnRefreshOrLoadListener {
		/**刷新*/
		public void onRefresh();
		/**加载*/
		public void onLoad();
	}
	

	public PullDownUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullDownUpListView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * 设置刷新加载监听
	 * 
	 * @param listener
	 */
	public void setOnRefreshOrLoadListener(OnRefreshOrLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取滚动监听
	 * 
	 * @return
	 */
	public PullDownUpListOnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	/**
	 * 增加滚动监听
	 * 
	 * @param onScrollListener
	 */
	public void addOnScrollListener(OnScrollListener onScrollListener) {
		// Holds one extra listener, replacing any earlier one; calling setOnScrollListener instead
		// would displace the internal listener and stop currentStatus from updating.
		this.userScrollListener = onScrollListener;
	}

	/**
	 * 设置刷新是否使能
	 * @param enable
	 */
	public void setPullDownToRefreshEnable(boolean enable) {
		// Checked on each move, so turning it off stops new pulls but leaves a refresh already
		// running in place.
		this.pullDownToRefresh = enable;
	}
	
	/**
	 * 设置加载是否使能
	 * @param enable
	 */
	public void setPullUpToLoadEnable(boolean enable) {
		this.pullUpToLoad = enable;
	}
	
	/**
	 * 完成刷新操作
	 */
	public void onFinishRefresh() {
		// Must follow each onRefresh: while state is REFRESHING no new pull can start, and this
		// hides the header again.
		state = REFRESH_DONE;
		changeHeaderViewByState();
	}

	/**
	 * 完成加载操作
	 */
	public void onFinishLoad() {
		// Must follow each onLoad for the same reason; it hides the footer and lets pulls start
		// again.
		state = LOAD_DONE;
		changeFootViewByState();
	}
	

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		//头部视图
		headView = (LinearLayout) inflater.inflate(
				R.layout.pull_down_up_listview_head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before it is attached so its height is known; a negative top padding of that
		// height hides it above the first row.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		// Added as a non-selectable header.
		addHeaderView(headView, null, false);
		
		//底部视图
		footView = (LinearLayout) inflater.inflate(
				R.layout.pull_down_up_listview_foot, null);
		footProgressBar = (ProgressBar) footView
				.findViewById(R.id.foot_progressBar);
		footTipsTextview = (TextView) footView
				.findViewById(R.id.foot_tipsTextView);
		measureView(footView);
		footContentHeight = footView.getMeasuredHeight();
		footView.setPadding(0, -1 * footContentHeight, 0, 0);
		footView.invalidate();

		addFooterView(footView);
		
		//箭头翻转动画
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The arrow turns to -180 degrees about its centre over 250 ms and stays there because of
		// setFillAfter; the reverse animation turns it back in 200 ms.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		//箭头复原动画
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// The internal listener keeps currentStatus in step with the scroll position, which
		// onTouchEvent reads to decide whether a pull may begin.
		onScrollListener = new PullDownUpListOnScrollListener();
		setOnScrollListener(onScrollListener);

		// Starting in REFRESH_DONE is what lets the first pull begin.
		state = REFRESH_DONE;
		pullDownToRefresh = true;
		pullUpToLoad = true;
	}
	
	/**
	 * Gives the header or footer a size before layout. The width comes from its layout params with
	 * no parent space. The height is exact when a positive height is set, e.g. 120 gives exactly
	 * 120; otherwise it is unspecified, so wrap_content reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startY is taken on down only at the top, or at the bottom when no pull is active.
			if (currentStatus == STATUS_HEAD
					|| (currentStatus == STATUS_FOOT && !isRecored)) {
				startY = (int) ev.getY();
			}
			break;
		// Cancel ends the gesture the same way as lifting the finger.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setAcitionUp();
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			int dy = tempY - startY;// 不支持多点触摸，使用getHistorical
			// A pull begins only from a finished state: the first downward move at the top starts
			// a refresh pull, and the first upward move at the bottom starts a load pull.
			if (!isRecored && (state == REFRESH_DONE || state == LOAD_DONE)) {
				if (pullDownToRefresh && dy > 0 && currentStatus == STATUS_HEAD) {
					isRecored = true;
					// Re-basing startY makes the padding offset start from zero at this move.
					startY = tempY;
					state = PULL_To_REFRESH;
					changeHeaderViewByState();
				} else if (pullUpToLoad && dy < 0
						&& currentStatus == STATUS_FOOT) {
					isRecored = true;
					startY = tempY;
					state = PULL_TO_LOAD;
					changeFootViewByState();
				}
			}
			if (dy != 0 && isRecored) {
				// Recomputed against the possibly re-based startY, so on the move that starts a
				// pull dy becomes 0.
				dy = tempY - startY;// 不支持多点触摸，使用getHistorical
				if (pullDownToRefresh && currentStatus == STATUS_HEAD) {
					pullDownToRefresh(dy);
				} else if (pullUpToLoad && currentStatus == STATUS_FOOT) {
					pullUpToLoading(dy);
				}
			}
			break;
		}
		// The list still gets every event, so it keeps scrolling normally.
		return super.onTouchEvent(ev);
	}


	private void setAcitionUp() {
		// While refreshing or loading, lifting only clears the flags. A pull released before its
		// threshold returns to done and hides the view; a pull released past it commits to
		// REFRESHING or LOADING and calls the listener.
		if (state != REFRESHING && state != LOADING) {
			switch (state) {
			case PULL_To_REFRESH:
				state = REFRESH_DONE;
				changeHeaderViewByState();
				LULog.i("由下拉刷新状态，到refresh_done状态");
				break;
			case RELEASE_To_REFRESH:
				state = REFRESHING;
				changeHeaderViewByState();
				if(listener!=null){
					listener.onRefresh();
				}
				LULog.i("由松开刷新状态，到refresh_done状态");
				break;
			case PULL_TO_LOAD:
				state = LOAD_DONE;
				changeFootViewByState();
				LULog.i("由上拉加载状态，到load_done状态");
				break;
			case RELEASE_TO_LOAD:
				state = LOADING;
				changeFootViewByState();
				if(listener!=null){
					listener.onLoad();
				}
				LULog.i("由松开加载状态，到load_done状态");
				break;
			}
		}
		isRecored = false;
		isBack = false;
	}
	
	private void pullUpToLoading(int dy) {
		// 上拉超过该距离即可松开加载
		int offset = 1;
		// With offset 1 and integer division, an upward drag of 3 px or more reaches
		// RELEASE_TO_LOAD, e.g. dy -3 gives 1 and dy -2 gives 0.
		if (isRecored && state != LOADING) {
			if (state == RELEASE_TO_LOAD) {
				// Keeps the list pinned to its last row while the footer is being pulled.
				this.setSelection(this.getCount() - 1);
				if (-dy / RATIO < offset && dy < 0) {
					state = PULL_TO_LOAD;
					changeFootViewByState();
					LULog.i("由松开加载状态转变到下拉刷新状态");
				} else if (dy > 0) {
					// Dragging down past the start cancels the pull without calling onLoad.
					state = LOAD_DONE;
					isRecored = false;
					changeFootViewByState();
					LULog.i("由松开加载状态转变到done状态");
				}
			}
			if (state == PULL_TO_LOAD) {
				this.setSelection(this.getCount() - 1);
				if (-dy / RATIO >= offset) {
					state = RELEASE_TO_LOAD;
					isBack = true;
					changeFootViewByState();
					LULog.i("由上拉加载状态转变到松开加载");
				} else if (dy > 0) {
					state = LOAD_DONE;
					isRecored = false;
					changeFootViewByState();
					LULog.i("由上拉刷新状态转变到load_done状态");
				}
			}
			// 上拉或松开加载状态下
			if (state == PULL_TO_LOAD || state == RELEASE_TO_LOAD) {
				// Bottom padding grows with the drag, e.g. a footer height of 60 and dy of -300
				// give -60 + 100 = 40.
				footView.setPadding(0, 0, 0, -1 * footContentHeight - dy
						/ RATIO);
			}
			LULog.i("状态" + state + ":" + (-1 * footContentHeight - dy
							/ RATIO));
		}
	}

	private void pullDownToRefresh(int dy) {
		// The header reaches release only after a drag of RATIO times its height, e.g. a height of
		// 80 needs dy of 240.
		if (state != REFRESHING && isRecored) {
			if (state == RELEASE_To_REFRESH) {
				// Keeps the first row, the header, in view during the pull.
				setSelection(0);
				if (dy / RATIO < headContentHeight && dy > 0) {
					state = PULL_To_REFRESH;
					changeHeaderViewByState();
					LULog.i("由松开刷新状态转变到下拉刷新状态");
				} else if (dy < 0) {
					// Dragging back above the start cancels the pull without calling onRefresh.
					state = REFRESH_DONE;
					isRecored = false;
					changeHeaderViewByState();
					LULog.i("由松开刷新状态转变到done状态");
				}
			}
			if (state == PULL_To_REFRESH) {
				setSelection(0);
				if (dy / RATIO >= headContentHeight) {
					state = RELEASE_To_REFRESH;
					isBack = true;
					changeHeaderViewByState();
					LULog.i("由下拉刷新状态转变到松开刷新");
				} else if (dy < 0) {
					state = REFRESH_DONE;
					isRecored = false;
					changeHeaderViewByState();
					LULog.i("由下拉刷新状态转变到done状态");
				}
			}

			if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
				// Top padding is -height + dy / RATIO, e.g. height 80 and dy 120 give -40, with
				// half the header shown; at dy 240 it is 0 and the header is fully visible.
				headView.setPadding(0, -1 * headContentHeight + dy / RATIO, 0,
						0);
			}

		}
	}

	/**
	 * Updates the header views for the current state; apart from clearing isBack, the state itself
	 * is set by the callers.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			tipsTextview.setText("松开刷新");

			LULog.i("当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				// Clears isBack so the reverse animation plays once for each return from release.
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);

				tipsTextview.setText("下拉刷新");
			} else {
				tipsTextview.setText("下拉刷新");
			}
			LULog.i("当前状态，下拉刷新");
			break;

		case REFRESHING:

			// Zero padding keeps the header fully shown while the refresh runs, until
			// onFinishRefresh hides it.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case REFRESH_DONE:
			// Restores the hiding padding and the arrow image after a refresh or a cancelled pull.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.refresh_icon);
			tipsTextview.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			LULog.i("当前状态，refresh_done");
			break;
		}
	}

	private void changeFootViewByState() {
		switch (state) {
		case LOAD_DONE:
			// Hides the footer again after a load or a cancelled pull.
			footView.setPadding(0, -1 * footContentHeight, 0, 0);
			footProgressBar.setVisibility(View.GONE);
			footTipsTextview.setText("上拉加载");
			LULog.i("当前状态，load_done");
			break;
		case PULL_TO_LOAD:
			footProgressBar.setVisibility(View.GONE);
			footTipsTextview.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_LOAD状态转变来的
			if (isBack) {
				isBack = false;
				footTipsTextview.setText("上拉加载");
			} else {
				footTipsTextview.setText("上拉加载");
			}
			LULog.i("当前状态，上拉加载");
			break;

		case LOADING:
			// Zero padding keeps the footer shown while loading, until onFinishLoad.
			footView.setPadding(0, 0, 0, 0);
			footProgressBar.setVisibility(View.VISIBLE);
			footTipsTextview.setText("正在加载...");
			LULog.i("当前状态,正在加载...");
			break;
		case RELEASE_TO_LOAD:
			footProgressBar.setVisibility(View.GONE);
			footTipsTextview.setVisibility(View.VISIBLE);
			footTipsTextview.setText("松开加载");
			LULog.i("当前状态，松开加载");
			break;
		}
	}

	/**
	 * 扩展的滚动监听，含有视图当前位置信息
	 */
	public class PullDownUpListOnScrollListener implements OnScrollListener {

		
		/**
		 * Positions count the header and footer as items. A first visible item of 0 wins, so when
		 * the whole list fits on screen the status is STATUS_HEAD and a load pull cannot start.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem == 0) {
				currentStatus = STATUS_HEAD;
			} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
				currentStatus = STATUS_FOOT;
			}else{
				currentStatus = STATUS_NORMAL;
			}
			// Forwarded after currentStatus is updated, so the extra listener sees the same
			// positions.
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

	}

}
