/*
 * Shows a dropdown list in a popup window whose look depends on the type given at construction.
 * Type 0 gives a list AppHelper.getDensity(140) wide, with icon-and-label rows and a divider
 * drawable. Any other value gives a full-width white list of label-only rows with no dividers. The
 * constructor inflates the layout and binds the current rows, setDatasources replaces the rows and
 * rebinds, and a row tap dismisses the popup before passing the row position to the registered
 * listener. An optional masking view is made visible by showAtLocation and hidden again by
 * dismiss.
 */
package com.brilarix.ecapphelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.brilarix.dpapp.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Mtitle弹窗列表
 */
public class MtitlePopupWindow extends PopupWindow {

	private Context mContext;
	private ListView listView;
	private OnPopupWindowClickListener listener;
	/**
	 * Rows keyed by "img" and "label" for type 0, or only "label" otherwise; it starts empty, so
	 * the adapter bound during construction shows no rows.
	 */
	ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private View root_masking;
	/**
	 * Read by both initView and setAdapter; only 0 is special, and every other value takes the
	 * full-width branch.
	 */
	int type = 0;

	public MtitlePopupWindow(Context context, int type) {
		super(context);
		mContext = context;
		// Must be set before initView, which reads type for the width, animation, list styling and
		// row layout.
		this.type = type;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.public_pop_list, null);
		this.setContentView(popupView);
		setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A non-null background is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		listView = (ListView) popupView.findViewById(R.id.popupwindow);

		if (type == 0) {
			this.setWidth(AppHelper.getDensity(140));
			this.setAnimationStyle(R.style.popupwindow_animation);
			listView.setBackgroundResource(R.drawable.root_popup_bg);
			listView.setDivider(mContext.getResources().getDrawable(
					R.drawable.root_popup_line));

		} else {
			this.setAnimationStyle(R.style.home_popupmenu_animation);
			this.setWidth(LayoutParams.FILL_PARENT);
			listView.setBackgroundColor(Color.WHITE);
			listView.setDividerHeight(0);
		}

		// Binds the still-empty list; rows appear once setDatasources supplies data.
		setAdapter();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismissing first hides the masking view before the listener reacts; position is
				// the row's index in list.
				MtitlePopupWindow.this.dismiss();
				if (listener != null) {
					listener.onPopupWindowItemClick(position);
				}
			}
		});
	}

	public void setDatasources(ArrayList<Map<String, Object>> data) {
		// The caller's list is kept by reference and then bound through a fresh adapter.
		list = data;
		setAdapter();
	}

	/**
	 * Builds a new SimpleAdapter on every call; the from and to arrays pair up by index, so "img"
	 * fills popup_icon and "label" fills popup_text.
	 */
	public void setAdapter() {
		SimpleAdapter adapter;
		if (type == 0) {
			adapter = new SimpleAdapter(mContext, list,
					R.layout.public_pop_list_down_item, new String[] { "img",
							"label" },
					new int[] { R.id.popup_icon, R.id.popup_text });
		} else {
			adapter = new SimpleAdapter(mContext, list,
					R.layout.public_pop_list_up_item, new String[] { "label" },
					new int[] { R.id.popup_text });
		}

		listView.setAdapter(adapter);
	}

	public void setRoot_masking(View root_masking) {
		this.root_masking = root_masking;
	}

	/**
	 * Only this show overload raises the mask; the other show methods of PopupWindow are not
	 * overridden in this class.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		if (root_masking != null) {
			root_masking.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		// Also reached from the row tap handler, so each of these dismiss paths hides the mask.
		super.dismiss();
		if (root_masking != null) {
			root_masking.setVisibility(View.GONE);
		}
	}

	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
		this.listener = listener;
	}

	// 弹出窗点击后执行的动作接口
	public interface OnPopupWindowClickListener {
		/**
		 * Receives the zero-based index of the tapped row.
		 */
		public void onPopupWindowItemClick(int position);
	}
}
