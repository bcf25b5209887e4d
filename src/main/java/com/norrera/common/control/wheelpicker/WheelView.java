/*
 * Draws the current item in the middle row with its neighbours above and below, all shifted by
 * scrollingOffset. Drags feed scroll directly, while flings and animated setCurrentItem run the
 * Scroller, and scrollAnimation replays its movement into scroll frame by frame. scroll turns
 * every whole row of offset into a change of currentItem and tells the listeners; justify then
 * snaps the leftover offset to the nearest row. Item height comes from the laid-out height, so
 * nothing scrolls or draws before layout.
 */
package com.norrera.common.control.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of VISIBLE_ITEMS rows with the current item in the middle. Dragging or flinging turns
 * it; each time another item reaches the middle the changing listeners are told, and when the
 * wheel stops it settles on the nearest item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Only sets the wanted height: 5 rows of 40 dp, e.g. 600 px at density 3.
	 */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	// How far the items are drawn below their resting place, in px
	private int scrollingOffset = 0;
	/**
	 * The Scroller's previous Y, so each frame scrolls by the difference; it is reset to 0 before
	 * every fling or startScroll because both start at 0.
	 */
	private int lastScrollY;
	/**
	 * One view reused for every row drawn; it is cleared with a new adapter so a view from the old
	 * one is never passed back.
	 */
	private View itemView;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	private final Runnable scrollAnimation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				scroll(y - lastScrollY);
				lastScrollY = y;
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				postOnAnimation(this);
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so a finger moving down gives a
				// negative value, and the negation moves the items down.
				scroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// No Y bounds here; scroll itself stops the wheel at either end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				postOnAnimation(scrollAnimation);
				return true;
			}
		});
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Keeps the current index where the new adapter has it, else moves to its last item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemView = null;
		scrollingOffset = 0;
		// E.g. currentItem 7 with a new five-item adapter becomes 4; an empty adapter gives 0.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter's items is ignored. Animated, the wheel turns there once it is
	 * laid out, telling the listeners of each item it passes.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		if (animated && getItemHeight() > 0) {
			scroller.forceFinished(true);
			lastScrollY = 0;
			// Distance to the target row minus the present offset. From item 2 to item 5 with 80
			// px rows and offset 10 it is (2-5)*80-10 = -250 px, which scroll turns into item 5
			// with offset 0.
			scroller.startScroll(0, 0, 0, (currentItem - index) * getItemHeight() - scrollingOffset, 400);
			postOnAnimation(scrollAnimation);
		} else if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		return getHeight() / VISIBLE_ITEMS;
	}

	// Moves the items by delta px; each whole item height passed makes the next item current.
	private void scroll(int delta) {
		int itemHeight = getItemHeight();
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows count. With 80 px rows and
		// offset 0, a delta of 170 gives count 2, moves two items back and leaves 10 px. pos is
		// clamped to the adapter, and the offset keeps only what was not turned into rows.
		int count = scrollingOffset / itemHeight;
		int pos = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - count));
		scrollingOffset -= (currentItem - pos) * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		// No turning past either end
		int maxOffset = itemHeight / 2;
		// With 80 px rows the first item can be pulled at most 40 px down and the last 40 px up; a
		// one-item adapter gets both limits.
		if (currentItem == 0) {
			scrollingOffset = Math.min(scrollingOffset, maxOffset);
		}
		if (currentItem == viewAdapter.getItemsCount() - 1) {
			scrollingOffset = Math.max(scrollingOffset, -maxOffset);
		}
		invalidate();
	}

	// Settles on the item nearest the middle.
	private void justify() {
		int itemHeight = getItemHeight();
		// Past half a row, the rest is scrolled through so the neighbour becomes current: offset
		// 50 of 80 scrolls 30 more and reaches the item before. At half a row or less, the offset
		// is simply dropped.
		if (itemHeight > 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
			scroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// While a fling is running the scroller is not finished, and scrollAnimation justifies
		// when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (DEFAULT_ITEM_HEIGHT_DP * VISIBLE_ITEMS * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		int middleTop = (getHeight() - itemHeight) / 2;
		// Three rows each side, one more than fits, so a row sliding in at an edge is drawn while
		// the offset is not zero.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= viewAdapter.getItemsCount()) {
				continue;
			}
			itemView = viewAdapter.getItem(i, itemView, null);
			itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, middleTop + (i - currentItem) * itemHeight + scrollingOffset);
			itemView.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
		canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
	}
}
