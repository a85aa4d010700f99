/*
 * Bottom popup offering payment choices as a full-width grid of icon-and-label cells.
 * setDatasources supplies the cells and rebinds them with a new SimpleAdapter. A cell tap
 * dismisses the popup and passes the cell position to a listener of MtitlePopupWindow's listener
 * type. The cancel button dismisses the popup and also finishes the hosting Activity. A masking
 * view, if set, is shown by showAtLocation and hidden by dismiss.
 */
package com.brilarix.ecapphelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.brilarix.dpapp.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pay弹窗列表
 */
public class PayPopupWindow extends PopupWindow {

	private Context mContext;
	private GridView gridView;
	private MtitlePopupWindow.OnPopupWindowClickListener listener;
	/**
	 * Starts as an empty list, so setAdapter can run before setDatasources.
	 */
	private ArrayList<Map<String, Object>> data;
	private View root_masking;

	public PayPopupWindow(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.public_pop_pay,
				null);
		this.setContentView(popupView);

		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.home_popupmenu_animation);

		PaintDrawable paintDrawable = new PaintDrawable();
		this.setBackgroundDrawable(paintDrawable);
		gridView = (GridView) popupView.findViewById(R.id.gv_home_share);
		// No adapter is bound here; the grid stays empty until setDatasources or setAdapter runs.
		data = new ArrayList<Map<String, Object>>();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dismissing first hides the mask before the listener sees the position.
				PayPopupWindow.this.dismiss();
				if (listener != null) {
					listener.onPopupWindowItemClick(position);
				}

			}
		});
		Button cancel = (Button) popupView.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next line casts mContext to Activity, so the popup must be built with an
				// Activity context; cancel ends that Activity, not just the popup.
				PayPopupWindow.this.dismiss();
				((Activity) mContext).finish();
			}
		});
	}

	public void setDatasources(ArrayList<Map<String, Object>> data) {
		this.data = data;
		setAdapter();
	}

	public void setAdapter() {

		// Keys pair with views by index: "img" fills the item image and "label" fills the item
		// label.
		SimpleAdapter adapter = new SimpleAdapter(mContext, data,
				R.layout.public_pop_share_item, new String[] { "img", "label" },
				new int[] { R.id.home_pop_menu_item_img, R.id.home_pop_menu_item_label });

		gridView.setAdapter(adapter);
	}

	public void setRoot_masking(View root_masking) {
		this.root_masking = root_masking;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		if (root_masking != null) {
			root_masking.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		// Reached from both cell taps and the cancel button, so the mask is hidden on each of
		// these paths.
		super.dismiss();
		if (root_masking != null) {
			root_masking.setVisibility(View.GONE);
		}
	}

	public void setOnPopupWindowClickListener(MtitlePopupWindow.OnPopupWindowClickListener listener) {
		this.listener = listener;
	}

}
