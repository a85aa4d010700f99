/*
 * Adds a status footer to a ListView and turns scrolling to the end of the list into a load
 * request. The caller sets the footer state through setPull and arms the next request with
 * setIsPull(true). The scroll listener fires OnPullListening only while the state is LOAD and the
 * flag is armed, then disarms it.
 */
package com.brilarix.dpapp.ui.view.load;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.view.jumpingbeans.JumpingBeans;

public class LoadBottom {
	private ListView listView;
	private Pull pull;
	private TextView foottext;
	private TextView progressbar;
	private boolean isPull;

	public enum Pull {
		LOAD, END, START, FAILURE
	};

	public LoadBottom(Context context, ListView listView,
			final OnPullListening onPullListening) {
		super();
		this.listView = listView;
		View footview = LayoutInflater.from(context).inflate(
				R.layout.listview_bottom_jumpingbeans, null);
		// The footer is added as not selectable, so it cannot be clicked as a row, but getCount
		// still includes it.
		listView.addFooterView(footview, null, false);
		foottext = (TextView) footview.findViewById(R.id.bottom_text);
		progressbar = (TextView) footview.findViewById(R.id.bottom_progress);
		progressbar.setVisibility(View.GONE);
		foottext.setText("");
		JumpingBeans.with(progressbar).appendJumpingDots().build();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when the scroll state changes, not on every scroll. The last position
				// counts the footer, so the check passes once the footer is visible. Clearing
				// isPull before the callback allows one request per arming.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& Pull.LOAD.equals(pull) && isPull) {
					isPull = false;
					onPullListening.onPullClick();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	public void setIsPull(boolean isPull) {
		this.isPull = isPull;
	}

	/**
	 * Reapplies the stored state, so setPull(Pull) must have been called first; a null state fails
	 * on equals.
	 */
	public void setPull() {
		setPull(pull);
	}

	/**
	 * START matches no branch, so it is stored but leaves the footer unchanged.
	 */
	public void setPull(Pull pull) {
		this.pull = pull;
		if (pull.equals(Pull.LOAD)) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("");
		} else if (pull.equals(Pull.END)) {
			// Counts data rows only: a getCount of 12 with one header and one footer gives 10.
			int size = listView.getCount() - listView.getFooterViewsCount()
					- listView.getHeaderViewsCount();
			if (size == 0) {
				foottext.setText("");
			} else {
				foottext.setText("共" + size + "项");
			}
			progressbar.setVisibility(View.GONE);

		} else if (pull.equals(Pull.FAILURE)) {
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络不够通畅,请稍后重试!");
		}
	}

	public interface OnPullListening {
		public void onPullClick();
	}
}
