/*
 * A vertical picker that draws five rows of adapter text around the current item, shades the
 * centre row, and can draw a label to the right of it. Touch goes through a GestureDetector: drags
 * build up in mDragged, and each full item height moves currentItem by one through setCurrentItem,
 * which clamps or wraps the index and notifies listeners. A fling runs a Scroller whose progress
 * is fed into the same drag path every 16 ms. When the fling ends, or on release without one,
 * finishScrolling rounds the leftover drag to the nearest item. getItemHeight also sets both
 * paints' text size, so it is called before any measuring or drawing.
 */
package com.dorlanor.main.view.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器：显示5项，当前项居中；拖动每经过一项高度切换一项，向上拖为下一项
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(px)，0时用18sp */
	public int TEXT_SIZE = 0;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterPaint = new Paint();
	private GestureDetector mGesture;
	private Scroller mScroller;
	/** 未满一项高度的拖动距离 */
	private float mDragged;
	private int mLastFlingY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemPaint.setColor(0xFF999999);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setColor(0xFF333333);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mCenterPaint.setColor(0x22000000);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling and drops the leftover drag, so the next snap starts
				// from a clean state.
				stopFling();
				mDragged = 0;
				if (getParent() != null) {
					// This keeps a scrolling parent from taking over the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// GestureDetector's dy is the previous position minus the current one, so moving a
				// finger up gives a positive dy and moves to the next item.
				drag(dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// 惯性滚动，在后续帧里逐项切换
				mLastFlingY = 0;
				// The velocity is negated so an upward fling, which has a negative vy, gives
				// increasing Y and matches drag's sign. The fling starts at 0 with mLastFlingY
				// reset, and the bounds of ±MAX_VALUE/2 leave it effectively unbounded.
				mScroller.fling(0, 0, 0, (int) -vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(mFlingRunnable);
				return true;
			}
		});
		mGesture.setIsLongpressEnabled(false);
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the scroller. Only the change since the last frame is
			// dragged, including on the final frame, and finishScrolling then snaps whatever is
			// left.
			boolean more = mScroller.computeScrollOffset();
			drag(mScroller.getCurrY() - mLastFlingY);
			mLastFlingY = mScroller.getCurrY();
			if (more) {
				postDelayed(this, 16);
			} else {
				finishScrolling();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据更少时不越界
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			// For example, current item 10 with a new 5-item adapter becomes 4, and an empty
			// adapter gives 0.
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		// A new layout is requested because the measured width depends on the item texts.
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 越界时循环则取模，否则取边界；变化时通知监听 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// The double modulo also wraps negative indexes: with 12 items, -1 becomes 11 and 12
		// becomes 0. Non-cyclic mode clamps, so dragging past either end stays on the end item.
		index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners run only on a real change, after the field is updated, and receive the old and
		// new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	// **************************滚动********************************//
	/** dy>0为向上拖：每满一项高度切到下一项 */
	private void drag(float dy) {
		int h = getItemHeight();
		mDragged += dy;
		// The loops handle a drag longer than several items in one event; with h=48 and
		// mDragged=100 the wheel moves on two items and keeps 4.
		while (mDragged >= h) {
			mDragged -= h;
			setCurrentItem(currentItem + 1);
		}
		while (mDragged <= -h) {
			mDragged += h;
			setCurrentItem(currentItem - 1);
		}
	}

	private void stopFling() {
		removeCallbacks(mFlingRunnable);
		mScroller.forceFinished(true);
	}

	/** 停在最近的一项 */
	private void finishScrolling() {
		// More than half an item of leftover drag rounds on in that direction; with h=48 and
		// mDragged=-30 the wheel moves back one item.
		if (Math.abs(mDragged) > getItemHeight() / 2) {
			setCurrentItem(currentItem + (mDragged > 0 ? 1 : -1));
		}
		mDragged = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		mGesture.onTouchEvent(event);
		int action = event.getActionMasked();
		// The snap on release happens only when no fling is running, because a fling started by
		// this same release snaps in its own last frame.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			finishScrolling();
		}
		return true;
	}

	// **************************绘制********************************//
	private int getItemHeight() {
		// The default is 18 sp in pixels, and a row is twice the text size, so 36 px text gives 72
		// px rows.
		float size = TEXT_SIZE > 0 ? TEXT_SIZE : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
				, 18, getResources().getDisplayMetrics());
		mItemPaint.setTextSize(size);
		mCurrentPaint.setTextSize(size);
		return (int) (size * 2);
	}

	/** 循环时取模，否则越界返回null */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic && count > 0) {
			// The double modulo maps any index into the adapter's range while cyclic.
			index = (index % count + count) % count;
		}
		// In non-cyclic mode, rows above the first item or below the last give null and are left
		// blank.
		return index >= 0 && index < count ? adapter.getItem(index) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = getItemHeight();
		float width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				width = Math.max(width, text == null ? 0 : mCurrentPaint.measureText(text));
			}
		}
		if (label != null) {
			// The label width is doubled because the item text is centred, so the extra width is
			// split evenly on both sides; half a row height is also added.
			width += mCurrentPaint.measureText(label) * 2 + h / 2;
		}
		// Width adds one row height of margin to the widest text, and height fits exactly five
		// rows; resolveSize then applies the parent's specs.
		setMeasuredDimension(
				resolveSize((int) width + h + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A translucent band marks the centre row.
		canvas.drawRect(0, cy - h / 2f, getWidth(), cy + h / 2f, mCenterPaint);
		Paint.FontMetrics fm = mItemPaint.getFontMetrics();
		// Subtracting the mean of ascent and descent from the row centre puts each row's glyphs in
		// the middle of the row.
		float shift = -(fm.ascent + fm.descent) / 2;
		// With five visible rows, i runs from -2 to 2: two rows above and two below the current
		// item.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				canvas.drawText(text, cx, cy + i * h + shift, i == 0 ? mCurrentPaint : mItemPaint);
			}
		}
		// 标签画在当前项右边
		if (label != null) {
			String text = getItemText(currentItem);
			float textW = text == null ? 0 : mCurrentPaint.measureText(text);
			float labelW = mCurrentPaint.measureText(label);
			// The label starts a quarter row to the right of the current text's right edge. Half
			// the label width is added because the paint centres text on x.
			canvas.drawText(label, cx + textW / 2 + h / 4f + labelW / 2, cy + shift, mCurrentPaint);
		}
	}
}
