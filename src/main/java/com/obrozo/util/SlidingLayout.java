package com.obrozo.util;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrozo.entity.State;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;

/**
 * The dashboard's frame: the first child is the left menu, the second the content. Open, the
 * content is moved right by the menu width (70% of the width); closed, it covers the menu.
 * scrollMenu(-1) toggles the menu; any other code closes it and posts that code to the main
 * handler. Every close posts MSG_SCROLL_MENU when StateTracker asks for a redraw, and clears
 * that flag.
 * With the menu closed and the content scrolled to the top, pulling down shows the sync header;
 * a release past the threshold syncs as the menu's sync item does.
 */
public class SlidingLayout extends ViewGroup {
	private static final int MSG_BATTERY_CHANGED = 0xF00017;
	private static final int MSG_SCROLL_MENU = 0xF00016;
	private static final float MENU_WIDTH_RATIO = 0.7f;
	private static final int PULL_THRESHOLD_DP = 80;

	/** The pull-down sync header, the progress drawable and the percent label in it. */
	public View headView;
	public ClipDrawable drawable;
	public TextView tv_head;

	private Handler mainHandler;
	private ScrollView scrollView;
	private boolean leftLayoutVisible = false;
	private int menuWidth;
	private int touchSlop;
	private float pullThreshold;
	private float downX, downY;
	private boolean pulling = false;

	public SlidingLayout(Context context) {
		this(context, null);
	}

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	public void setScrollEvent(ScrollView scrollView, LinearLayout lin_head, ClipDrawable drawable, TextView tv_head) {
		this.scrollView = scrollView;
		this.headView = lin_head;
		this.drawable = drawable;
		this.tv_head = tv_head;
	}

	public boolean isLeftLayoutVisible() {
		return leftLayoutVisible;
	}

	public void scrollMenu(int what) {
		if (what == -1) {
			if (leftLayoutVisible) {
				closeMenu();
			} else {
				openMenu();
			}
		} else {
			closeMenu();
			mainHandler.sendEmptyMessage(what);
		}
	}

	private void openMenu() {
		leftLayoutVisible = true;
		updateMenuVisibility();
		requestLayout();
	}

	private void closeMenu() {
		leftLayoutVisible = false;
		updateMenuVisibility();
		requestLayout();
		if (StateTracker.isNeedRefreshDraws()) {
			StateTracker.setNeedRefreshDraws(false);
			mainHandler.sendEmptyMessage(MSG_SCROLL_MENU);
		}
	}

	// A closed menu is hidden so that it takes no touches through the content.
	private void updateMenuVisibility() {
		if (getChildCount() > 0) {
			getChildAt(0).setVisibility(leftLayoutVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		menuWidth = (int) (width * MENU_WIDTH_RATIO);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (getChildCount() > 0) {
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), childHeightSpec);
		}
		if (getChildCount() > 1) {
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		updateMenuVisibility();
		if (getChildCount() > 0) {
			View menu = getChildAt(0);
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		if (getChildCount() > 1) {
			View content = getChildAt(1);
			int offset = leftLayoutVisible ? menuWidth : 0;
			content.layout(offset, 0, offset + content.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackPull(ev);
		return true;
	}

	private boolean canPull() {
		return !leftLayoutVisible && scrollView != null && headView != null && scrollView.getScrollY() == 0
				&& !State.getInstance().isCommunicating();
	}

	// Once a downward drag passes the touch slop, the gesture is taken from the children, so the
	// tiles get no click and the scroll view does not scroll.
	private boolean trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && canPull()) {
				float dy = ev.getY() - downY;
				if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
					pulling = true;
					headView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				finishPull(ev.getY() - downY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				headView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	// A release past the threshold takes MainActivity's sync path as the menu's but_sync does:
	// sync() pairs first when no band is bonded; for a bonded band it starts the sync and, as it
	// asks the open menu to, MSG_BATTERY_CHANGED starts the progress header.
	private void finishPull(float distance) {
		State state = State.getInstance();
		if (distance >= pullThreshold) {
			boolean bonded = state.isBonedState() && !state.isAutoSync();
			getRootView().findViewById(R.id.but_sync).performClick();
			if (bonded) {
				mainHandler.sendEmptyMessage(MSG_BATTERY_CHANGED);
				return;
			}
		}
		headView.setVisibility(View.GONE);
	}
}
