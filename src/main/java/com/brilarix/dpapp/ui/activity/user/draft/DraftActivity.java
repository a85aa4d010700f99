/*
 * Shows the user's drafts in a list loaded from the server, with an empty-state image when none
 * come back. onCreate builds the views and then sends one GET whose success handler fills
 * UserDraftAdapter. A RESULT_OK returned for request code DRAFT repeats the same request, so the
 * list can be refreshed.
 */
package com.brilarix.dpapp.ui.activity.user.draft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserDraftBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.UserDraftAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult; a RESULT_OK delivered with it reloads the list.
	 */
	public final static int DRAFT = 1;
	private ListView listView;
	private UserDraftAdapter userDraftAdapter;
	/**
	 * Empty-state layout whose image is set to the draft icon; it is hidden before each request
	 * and faded in when the server returns no drafts.
	 */
	private View failure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_draft);
		initView();
		initDate();
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.draft_list);
		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.listview_bottom_view, null));
		failure = findViewById(R.id.img_layout);
		((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.icon_draft_zero);
		findViewById(R.id.draft_exit).setOnClickListener(this);
		userDraftAdapter = new UserDraftAdapter(this);
		listView.setAdapter(userDraftAdapter);
	}

	private void initDate() {
		draftHttp();
	}

	private void draftHttp() {
		// Hides an empty-state image shown earlier, so a reload that does return drafts does not
		// leave it on screen.
		if(failure.getVisibility()==View.VISIBLE)
		failure.setVisibility(View.GONE);
		HttpUtil.addLoad(this);
		HttpUtil.get(true, "/order/draft_list.jspa", new MyJsonHttpFailureResponseHandler() {

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					// Only code "1000" counts as success; any other code shows the server's
					// message and leaves the current list untouched.
					if ("1000".equals(code)) {
						List<UserDraftBean> list = (List<UserDraftBean>) JsonUtil.paraseObject(response.getJSONArray("detail").toString(),
								new TypeToken<List<UserDraftBean>>() {
								}.getType());
						userDraftAdapter.setList(list);
						// The count is read after setList, so it reflects the new data; zero
						// drafts starts the empty-state animation.
						if (userDraftAdapter.getCount()==0) {
							AnimUtil.showAlphaAnim(DraftActivity.this, failure);
						}
					} else {
						ToastUtil.showToast(DraftActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draft_exit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DRAFT:
				initDate();
				break;
			}
		}
	};

}
