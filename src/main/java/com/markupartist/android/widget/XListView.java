/*
 * A ListView with a pull-down header that triggers a refresh, and an optional footer that loads
 * more when pulled up past the end or tapped. onTouchEvent turns each finger move into onPull,
 * which stretches the header height or the footer's bottom margin. On lift, onRelease decides
 * whether to start a refresh or a load. The listener's onRefresh and onLoadMore begin the work,
 * and the caller must then call stopRefresh or stopLoadMore, because until then mRefreshing or
 * mPullLoading blocks a second start.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotix.emp.android.ui.R;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header or footer by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * A footer bottom margin above this many pixels counts as pulled far enough to load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private final View mHeaderView;
	private final View mHeaderArrow;
	private final View mHeaderProgressBar;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	/**
	 * The header content's layout height. A header stretched beyond it is ready to refresh, and
	 * while refreshing the header rests at it.
	 */
	private final int mHeaderContentHeight;

	private final View mFooterView;
	private final View mFooterContent;
	private final View mFooterProgressBar;
	private final TextView mFooterHint;

	private IXListViewListener mListener;
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mPullLoadEnable;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// The header starts at height 0, hidden until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// Skipping an unchanged value keeps the footer from being added twice or removed when
		// absent.
		if (enable == mPullLoadEnable) {
			return;
		}
		mPullLoadEnable = enable;
		if (enable) {
			addFooterView(mFooterView, null, false);
		} else {
			removeFooterView(mFooterView);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderState(false);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no ACTION_DOWN was seen, the current position is taken so the first move yields a
		// delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			onPull(deltaY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			onRelease();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onPull(float deltaY) {
		int headerHeight = getHeaderHeight();
		// The header stretches only at the top of the list and not during a refresh. A closed
		// header opens only on a downward move, while an upward move shrinks an open one.
		if (!mRefreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
			setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RATIO));
			setHeaderState(getHeaderHeight() > mHeaderContentHeight);
			// Keeps the list pinned to its first row while the header grows.
			setSelection(0);
		} else if (canLoadMore() && getLastVisiblePosition() == getCount() - 1
				&& (getFooterPull() > 0 || deltaY < 0)) {
			// An upward move has a negative delta, so subtracting grows the margin: a delta of -90
			// adds 50.
			setFooterPull(getFooterPull() - (int) (deltaY / OFFSET_RATIO));
			setFooterState(getFooterPull() > PULL_LOAD_MORE_DELTA);
		}
	}

	private void onRelease() {
		// Refresh starts before the height reset so that mRefreshing is already true and the
		// header snaps to the content height instead of closing.
		if (!mRefreshing && getHeaderHeight() > mHeaderContentHeight) {
			startRefresh();
		}
		if (getHeaderHeight() > 0) {
			setHeaderHeight(mRefreshing ? mHeaderContentHeight : 0);
		}
		if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
			startLoadMore();
		}
		// The footer margin is reset on every release, whether or not a load started.
		setFooterPull(0);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private boolean canLoadMore() {
		return mPullLoadEnable && !mPullLoading;
	}

	private void startLoadMore() {
		// Guards both the tap and the pull path against a second load while one runs or while
		// loading is disabled.
		if (!canLoadMore()) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(boolean ready) {
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Heights below 0 are clamped, so shrinking past closed just keeps the header hidden.
		mHeaderView.getLayoutParams().height = Math.max(height, 0);
		mHeaderView.requestLayout();
	}

	private int getFooterPull() {
		// The footer pull lives in the content's bottom margin, and the cast needs its layout
		// params to be LinearLayout ones.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin = Math.max(pull, 0);
		mFooterContent.requestLayout();
	}
}
