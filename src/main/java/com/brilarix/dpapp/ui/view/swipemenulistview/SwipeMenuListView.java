package com.brilarix.dpapp.ui.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.brilarix.dpapp.ui.view.refresh.SwipeListView;

/**
 * ListView whose rows, swiped left, reveal the menu the creator builds for them. The adapter is
 * wrapped so that each row holds the adapter's view plus the menu; the creator is asked when a row
 * is first made, so it may be set after the adapter.
 */
public class SwipeMenuListView extends SwipeListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	protected int getRightWidth(View row) {
		return row instanceof MenuRow ? ((MenuRow) row).menuWidth : 0;
	}

	private class MenuRow extends LinearLayout {
		private final SwipeMenu menu = new SwipeMenu();
		private int menuWidth;
		private int position;
		private View content;

		MenuRow(Context context) {
			super(context);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			LinearLayout menuLayout = new LinearLayout(context);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(context);
				button.setBackgroundDrawable(item.getBackground());
				button.setImageDrawable(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							hiddenRight(MenuRow.this);
						}
					}
				});
				menuLayout.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(menuLayout, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
		}

		void setContent(View view) {
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
						lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
				content = view;
			}
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView == null ? new MenuRow(getContext()) : (MenuRow) convertView;
			row.position = position;
			row.setContent(adapter.getView(position, row.content, parent));
			hiddenRight(row);
			return row;
		}
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
