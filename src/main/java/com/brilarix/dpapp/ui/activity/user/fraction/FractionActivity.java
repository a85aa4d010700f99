/*
 * Shows the user's points total and a paged history of point records, and opens the exchange
 * screen and a help page. initView fills a header with the total taken from the launching intent.
 * fractionHttp fetches pages of 20, working out the page number from how many rows the adapter
 * already holds, and LoadBottom calls it again for each further page. When the exchange screen
 * returns RESULT_OK the adapter is cleared and paging restarts from page 1. isChange then makes
 * this screen return RESULT_OK to its own caller when it closes.
 */
package com.brilarix.dpapp.ui.activity.user.fraction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.UrlConfig;
import com.brilarix.dpapp.domain.UserFractionBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;
import com.brilarix.dpapp.ui.adapter.UserFractionAdapter;
import com.brilarix.dpapp.ui.view.load.LoadBottom;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分列表
 * 
 */
public class FractionActivity extends BaseActivity implements View.OnClickListener {
	private TextView text;
	/**
	 * Request code for FractionChangeActivity; onActivityResult reloads only for this code.
	 */
	private final int USER_FRACTION = 1;
	private UserFractionAdapter userFractionAdapter;
	/**
	 * Text in the header view whose visibility follows whether any record is loaded.
	 */
	private TextView bottom;
	private ListView listView;
	/**
	 * Points total shown in the header; it starts from the USER_FRACTION intent extra and is
	 * replaced by totalCredits on each successful page.
	 */
	public String fractionNum;
	public LoadBottom loadBottom;
	/**
	 * Set once the exchange screen reports RESULT_OK; after that the exit button and back key pass
	 * RESULT_OK back to the caller.
	 */
	public boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fraction);
		initView();
		initDate();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		listView = (ListView) findViewById(R.id.fraction_list);
		findViewById(R.id.fraction_exit).setOnClickListener(this);
		findViewById(R.id.fraction_change).setOnClickListener(this);
		userFractionAdapter = new UserFractionAdapter(this);
		fractionNum = getIntent().getStringExtra("USER_FRACTION");
		// LoadBottom's pull callback requests the next page; fractionHttp then tells it whether
		// more pages exist, the end was reached or the load failed.
		loadBottom = new LoadBottom(this, listView, new LoadBottom.OnPullListening() {

			@Override
			public void onPullClick() {
				fractionHttp();
			}
		});
		View view = LayoutInflater.from(this).inflate(R.layout.user_fraction_foot, null);
		listView.addHeaderView(view);
		text = (TextView) view.findViewById(R.id.fraction_text);
		bottom = (TextView) view.findViewById(R.id.fraction_bottom);
		view.findViewById(R.id.fraction_question).setOnClickListener(this);
		// A null or empty extra shows 0. Example: with "120" the string is "共 120 积分", 8 chars
		// long, so both spans cover indices 1 to 6, the number plus the spaces around it, and
		// exclude only the last two characters.
		String str = "共 " + ((fractionNum != null && fractionNum.length() > 0) ? fractionNum : 0) + " 积分";
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		builder.setSpan(new StyleSpan(Typeface.BOLD), 1, str.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Size 36 is in dp because the second argument is true.
		builder.setSpan(new AbsoluteSizeSpan(36, true), 1, str.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(builder);
		listView.setAdapter(userFractionAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// Clearing the adapter first makes fractionHttp request page 1 and redraw the header
		// total, which it does only when the adapter is empty.
		userFractionAdapter.clientList();
		fractionHttp();
	}

	/**
	 * 积分数据请求
	 */
	private void fractionHttp() {
		RequestParams params = new RequestParams();
		params.put("page_size", "20");
		// Page number from rows already held: 0 rows gives page 1, and 40 rows gives page 3. This
		// assumes every earlier page held exactly 20 rows.
		params.put("page_index", userFractionAdapter.getCount() / 20 + 1);
		// HttpUtil.addLoad is called only for the first page, when the adapter is still empty.
		if (userFractionAdapter.getCount() == 0)
			HttpUtil.addLoad(this);
		HttpUtil.get(true, "/coupon/summary_lists.jspa", params,
				new MyJsonHttpUtilResponseHandler() {

					@Override
					public void failure() {
						// On a request failure the list is left as is; the header's bottom text is
						// shown only if some records already exist.
						if (userFractionAdapter.getCount() > 0) {
							bottom.setVisibility(View.VISIBLE);
						} else {
							bottom.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								List<UserFractionBean> list = (List<UserFractionBean>) JsonUtil.paraseObject(
										response.getJSONArray("detail").toString(),
										new TypeToken<List<UserFractionBean>>() {
										}.getType());
								// The total is read before the rows are added. If totalCredits is
								// missing, the JSONException skips addList and the page is
								// reported as FAILURE.
								fractionNum = response.getString("totalCredits");
								// The header is redrawn only while the adapter is still empty,
								// that is, for the first page of a load.
								if (userFractionAdapter.getCount() == 0) {
									String str = "共 " + fractionNum + " 积分";
									SpannableStringBuilder builder = new SpannableStringBuilder(str);
									builder.setSpan(new StyleSpan(Typeface.BOLD), 1, str.length() - 2,
											Spannable.SPAN_INCLUSIVE_INCLUSIVE);
									builder.setSpan(new AbsoluteSizeSpan(36, true), 1, str.length() - 2,
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									text.setText(builder);
								}
								userFractionAdapter.addList(list);
								// A full page of 20 means more may follow, so LOAD keeps paging
								// on; fewer than 20 rows, or a null list, sets END.
								if (list != null && list.size() >= 20) {
									loadBottom.setPull(LoadBottom.Pull.LOAD);
								} else {
									loadBottom.setPull(LoadBottom.Pull.END);
								}
							} else {
								ToastUtil.showToast(FractionActivity.this, response.getString("message"));
								loadBottom.setPull(LoadBottom.Pull.FAILURE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadBottom.setPull(LoadBottom.Pull.FAILURE);
						}
						// Runs after success, non-1000 codes and parse errors alike.
						if (userFractionAdapter.getCount() > 0) {
							bottom.setVisibility(View.VISIBLE);
						} else {
							bottom.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure; it re-enables the pull trigger and
						// calls cancelLoad from the handler base class.
						loadBottom.setIsPull(true);
						super.cancelLoad();
					};
				});
	}

	private void findHttp() {
		HttpUtil.get(true, "/member/credit_Coupon.jspa", new MyJsonHttpFailureResponseHandler() {

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						fractionNum = response.getJSONObject("detail").getString("credit");
						if (fractionNum == null || fractionNum.length() <= 0) {
							fractionNum = "0";
						}
						String str = "共 "
								+ ((fractionNum != null && fractionNum.length() > 0) ? fractionNum : 0) + " 积分";
						SpannableStringBuilder builder = new SpannableStringBuilder(str);
						builder.setSpan(new StyleSpan(Typeface.BOLD), 1, str.length() - 2,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						builder.setSpan(new AbsoluteSizeSpan(36, true), 1, str.length() - 2,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						text.setText(builder);
					} else {
						ToastUtil.showToast(FractionActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fraction_exit:
			// RESULT_OK is set before finish so the caller receives it; without a change, no
			// result is set.
			if (isChange) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.fraction_change:
			Intent intent = new Intent(FractionActivity.this, FractionChangeActivity.class);
			startActivityForResult(intent, USER_FRACTION);
			break;
		case R.id.fraction_question:
			Intent intent2 = new Intent(this, WebviewActivity.class);
			intent2.putExtra("title", "如何获取积分");
			// The help page URL is the API server base with the credits route of the H5 page
			// appended.
			intent2.putExtra("url", new StringBuilder(String.valueOf(UrlConfig.ApiServer)).append("/h5/index.html#/credits").toString());
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event sets the result; the super call then performs the normal
		// back handling, which closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回
			if (isChange) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case USER_FRACTION:
				// Marks the points as changed and restarts loading from page 1 with a cleared
				// list.
				isChange = true;
				initDate();
				break;
			}
		}
	};
}
