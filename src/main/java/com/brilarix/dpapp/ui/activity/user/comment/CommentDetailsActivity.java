/*
 * Shows one employee's profile for a bill and either lets the user rate that employee or shows the
 * rating already given. The intent supplies a UserCommentSendBean and a page status. onCreate
 * binds the views, then initDate starts the profile request and either fetches the saved rating or
 * loads the tags that can be chosen. The bean's recordStatus, where "1" means rated, decides
 * whether the three rating bars and the tags are editable or read-only, and a successful submit
 * sets it to "1". Several requests share one loading dialog, and the isShow flag decides which of
 * them closes it.
 */
package com.brilarix.dpapp.ui.activity.user.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.domain.UserCommentDetailsBean;
import com.brilarix.dpapp.domain.UserCommentDetailsLabelBean;
import com.brilarix.dpapp.domain.UserCommentSendBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.ImageOptionsUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.UserCommentDetailsLabelAdapter;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener {
	// 显示详细信息数据
	private TextView name, number, phone, tag;
	/*
	 * 显示标签与数据
	 */
	private ImageView photo, tagImg;
	// 标签列表
	private List<UserCommentDetailsLabelBean> tagList;
	// 标签集合
	private UserCommentDetailsLabelAdapter userCommentDetailsLabelAdapter;
	// 评论布局
	private RelativeLayout commentLayout;
	// 标签GridView
	private GridView gridView;
	// 标签显示
	private int tagPage;
	// 评分
	private RatingBar[] ratingBar = new RatingBar[3];
	// 发送评论
	private Button ok;
	/**
	 * Bill and employee passed in under the "details" extra; the profile, rating and submit
	 * requests read empId and billNumber from it, and its recordStatus is rewritten here whenever
	 * the rating state changes.
	 */
	private UserCommentSendBean userCommentSendBean;
	// 该页面状态
	private int status;
	/**
	 * Shared by the request callbacks: initDate clears it, the first request to finish only sets
	 * it, and any request that finishes after that closes the loading dialog, so the dialog opened
	 * by detailsHttp stays up until a second request ends.
	 */
	public boolean isShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment_details);
		initView();
		initDate();
	}

	/**
	 * Binds the views and listeners, attaches the tag adapter, and reads the page status
	 * ("detailsStatus", 0 when absent) and the bean from the intent; the "details" extra is
	 * required because the requests read its fields.
	 */
	public void initView() {
		name = (TextView) findViewById(R.id.details_name);
		number = (TextView) findViewById(R.id.details_number);
		phone = (TextView) findViewById(R.id.details_phone);
		tag = (TextView) findViewById(R.id.details_tag_text);
		tagImg = (ImageView) findViewById(R.id.details_tag_img);
		ratingBar[0] = (RatingBar) findViewById(R.id.details_rating_one);
		ratingBar[1] = (RatingBar) findViewById(R.id.details_rating_two);
		ratingBar[2] = (RatingBar) findViewById(R.id.details_rating_three);
		gridView = (GridView) findViewById(R.id.details_gridview);
		ok = (Button) findViewById(R.id.details_ok);
		photo = (ImageView) findViewById(R.id.details_photo);
		commentLayout = (RelativeLayout) findViewById(R.id.details_list_layout);
		findViewById(R.id.details_exit).setOnClickListener(this);
		ok.setOnClickListener(this);
		tag.setOnClickListener(this);
		tagImg.setOnClickListener(this);
		userCommentDetailsLabelAdapter = new UserCommentDetailsLabelAdapter(this);
		gridView.setAdapter(userCommentDetailsLabelAdapter);
		userCommentDetailsLabelAdapter.setCountSize(15);
		status = getIntent().getIntExtra("detailsStatus", 0);
		userCommentSendBean = (UserCommentSendBean) getIntent().getSerializableExtra("details");
		LogUtil.logMsg("bean", "bean-" + JsonUtil.toJSON(userCommentSendBean));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_exit:// 返回
			finish();
			break;
		case R.id.details_tag_img:
		case R.id.details_tag_text:
			// Paging only works once tagHttp has filled tagList; the adapter is then given the
			// next page number and redrawn.
			if (tagList != null && tagList.size() > 0) {
				tagPage++;
				userCommentDetailsLabelAdapter.setPage(tagPage);
				userCommentDetailsLabelAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.details_ok:
			okHttp();
			break;
		}
	}

	private void initDate() {
		// Cleared before the first request so that whichever request finishes first leaves the
		// dialog open.
		isShow=false;
		detailsHttp();
		// Status 2 means the bean does not tell whether the bill is rated, so trueCommentHttp asks
		// the server and sets up the views itself; otherwise recordStatus decides at once between
		// an editable form with the tag list and a read-only view of the saved rating.
		if (status == 2) {
			trueCommentHttp();
		} else {
			userCommentDetailsLabelAdapter.setIsBoolean("1".equals(userCommentSendBean.recordStatus));
			// Not rated: show the tag pager and the send button and let the bars take input;
			// rated: hide them and lock the bars as indicators.
			if (!"1".equals(userCommentSendBean.recordStatus)) {
				tag.setVisibility(View.VISIBLE);
				tagImg.setVisibility(View.VISIBLE);
				ok.setVisibility(View.VISIBLE);
				ratingBar[0].setIsIndicator(false);
				ratingBar[1].setIsIndicator(false);
				ratingBar[2].setIsIndicator(false);
			} else {
				tag.setVisibility(View.GONE);
				tagImg.setVisibility(View.GONE);
				ok.setVisibility(View.INVISIBLE);
				ratingBar[0].setIsIndicator(true);
				ratingBar[1].setIsIndicator(true);
				ratingBar[2].setIsIndicator(true);
			}
			if (!"1".equals(userCommentSendBean.recordStatus)) {
				tagHttp();
			} else {
				trueCommentHttp();
			}
		}
	}

	/**
	 * Opens the shared loading dialog and loads the profile; a missing name, phone or portrait
	 * falls back to empty text, the bare label or the default picture.
	 */
	private void detailsHttp() {
		HttpUtil.addLoad(CommentDetailsActivity.this);// 正在请求弹出框
		RequestParams params = new RequestParams();
		params.put("emp_id", userCommentSendBean.empId);
		HttpUtil.get(true, "/tools/employee_profile_detail.jspa", params, new MyJsonHttpFailureResponseHandler() {
			public void success(JSONObject json) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(json));
				try {
					String code = json.getString("code");
					// "1000" is the success code that every request in this class checks; any
					// other code shows the server's message instead.
					if ("1000".equals(code)) {
						UserCommentDetailsBean userCommentDetailsBean = (UserCommentDetailsBean) JsonUtil.paraseObject(json.getJSONObject("detail").toString(),
								new TypeToken<UserCommentDetailsBean>() {
								}.getType());
						if (userCommentDetailsBean.name != null) {
							name.setText(userCommentDetailsBean.name);
						} else {
							name.setText("");
						}
						// The number shown comes from the intent bean, not from the response.
						number.setText("工号：" + userCommentSendBean.empId);
						if (userCommentDetailsBean.mobile_phone != null) {
							phone.setText("电话：" + userCommentDetailsBean.mobile_phone);
						} else {
							phone.setText("电话：");
						}
						if (userCommentDetailsBean.portrait != null && userCommentDetailsBean.portrait.length() > 0) {
							ImageLoader.getInstance().displayImage(userCommentDetailsBean.portrait, photo, ImageOptionsUtil.getOptionsComment());
						} else {
							photo.setImageResource(R.drawable.ic_default_employee);
						}
					} else {
						ToastUtil.showToast(CommentDetailsActivity.this, json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFinish() {
				if (isShow) {
					LoadUtil.getInstance().cancelDialog();//取消正在加载
				}
				isShow = true;
			}
		});
	}

	/**
	 * Loads the tags that can be chosen, reveals the tag area and restarts paging at page 0; it
	 * sends no parameters and opens no dialog of its own.
	 */
	private void tagHttp() {
		HttpUtil.get("/tools/rate_tag_list.jspa", new MyJsonHttpFailureResponseHandler() {
			public void success(JSONObject json) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(json));
				try {
					String code = json.getString("code");
					if ("1000".equals(code)) {
						LogUtil.logMsg("aaaa", "  aaaa details label=" + json.getJSONArray("detail").toString());
						tagList = (List) JsonUtil.paraseObject(json.getJSONArray("detail").toString(),
								new TypeToken<List<UserCommentDetailsLabelBean>>() {
								}.getType());
						commentLayout.setVisibility(View.VISIBLE);
						tagPage = 0;
						userCommentDetailsLabelAdapter.setPage(tagPage);
						userCommentDetailsLabelAdapter.setList(tagList);
					} else {
						ToastUtil.showToast(CommentDetailsActivity.this, json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFinish() {
				if (isShow) {
					LoadUtil.getInstance().cancelDialog();//取消正在加载
				}
				isShow = true;
			}
		});
	}

	private void okHttp() {
		Map<String, Object> params = new HashMap<String, Object>();
		LogUtil.logMsg("aaa", "   ratingBar[0]=" + ratingBar[0].getRating() + "   ratingBar[1]=" + ratingBar[1].getRating() + "   ratingBar[2]=" + ratingBar[2].getRating());
		params.put("emp_id", userCommentSendBean.empId);
		// The cast applies before the multiplication, so a bar showing 3.5 stars sends 3 * 20 = 60
		// and half stars are dropped.
		params.put("rate_service", "" + (int) ratingBar[0].getRating() * 20);
		params.put("rate_atitude", "" + (int) ratingBar[1].getRating() * 20);
		params.put("rate_professional", "" + (int) ratingBar[2].getRating() * 20);
		params.put("bill_number", userCommentSendBean.billNumber);
		params.put("tag_list", userCommentDetailsLabelAdapter.getCommentList());
		if (status == 2) {
			// Only sent for status 2: a type of 0 is sent as fetcher and any other type as sender.
			params.put("shipper", userCommentSendBean.type == 0 ? "fetcher" : "sender");
		}
		// The dialog opened here is closed by the failure paths below; on success isShow is set
		// first, so the onFinish of the follow-up trueCommentHttp closes it.
		HttpUtil.addLoad(CommentDetailsActivity.this);// 正在请求弹出框
		HttpUtil.post(this, true, "/tools/employee_profile_rates.jspa", params, new MyJsonHttpUtilResponseHandler() {

			@Override
			public void success(JSONObject json) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(json));
				try {
					String code = json.getString("code");
					if ("1000".equals(code)) {
						isShow=true;
						// Marks the bill as rated locally, locks the form the same way initDate
						// does for a rated bill, and then reloads the saved rating from the
						// server.
						userCommentSendBean.recordStatus = "1";
						userCommentDetailsLabelAdapter.setIsBoolean("1".equals(userCommentSendBean.recordStatus));
						tag.setVisibility(View.GONE);
						tagImg.setVisibility(View.GONE);
						ok.setVisibility(View.INVISIBLE);
						ratingBar[0].setIsIndicator(true);
						ratingBar[1].setIsIndicator(true);
						ratingBar[2].setIsIndicator(true);
						trueCommentHttp();
					} else {
						LoadUtil.getInstance().cancelDialog();//取消正在加载
						ToastUtil.showToast(CommentDetailsActivity.this, json.getString("message"));
					}
				} catch (JSONException e) {
					LoadUtil.getInstance().cancelDialog();//取消正在加载
					e.printStackTrace();
				}
			}

			@Override
			public void failure() {
				ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
				LoadUtil.getInstance().cancelDialog();
			}
		});
	}

	/**
	 * Fetches the saved rating for this bill and employee and shows its tags and scores; for
	 * status 2 it also works out whether a rating exists and sets up the views from that.
	 */
	private void trueCommentHttp() {
		RequestParams params = new RequestParams();
		params.put("bill_no", userCommentSendBean.billNumber);
		params.put("emp_id", userCommentSendBean.empId);
		HttpUtil.get(true, "/tools/employee_profile_rate_details.jspa", params, new MyJsonHttpFailureResponseHandler() {
			public void success(JSONObject json) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(json));
				try {
					String code = json.getString("code");
					if ("1000".equals(code)) {
						boolean isTrue = true;
						// For status 2 a rating counts as present only if detail holds an integer
						// rate_service; getInt throws when that field is missing or not numeric,
						// which marks the bill as unrated.
						if (status == 2) {
							try {
								json.getJSONObject("detail").getInt("rate_service");
								isTrue = true;
							} catch (Exception e) {
								isTrue = false;
							}
						}
						if (isTrue) {
							if (status == 2) {
								userCommentSendBean.recordStatus = "1";
							}
							LogUtil.logMsg("aaa", " tag_list=" + json.getJSONObject("detail").getJSONArray("tag_list").toString());
							List<UserCommentDetailsLabelBean> list = (List) JsonUtil.paraseObject(json.getJSONObject("detail").getJSONArray("tag_list").toString(),
									new TypeToken<List<UserCommentDetailsLabelBean>>() {
									}.getType());
							userCommentDetailsLabelAdapter.setList(list);
							// The tag area is hidden when the saved rating has no tags.
							if (userCommentDetailsLabelAdapter.getCount() == 0) {
								commentLayout.setVisibility(View.GONE);
							} else {
								commentLayout.setVisibility(View.VISIBLE);
							}
							// 缺少的评分按0处理
							int service = 0, atitude = 0, professional = 0;
							// Each score is read separately, so a missing field leaves only its
							// own bar at 0.
							try {
								service = json.getJSONObject("detail").getInt("rate_service");
							} catch (Exception e) {

							}
							try {
								atitude = json.getJSONObject("detail").getInt("rate_atitude");
							} catch (Exception e) {

							}
							try {
								professional = json.getJSONObject("detail").getInt("rate_professional");
							} catch (Exception e) {

							}
							// Integer division turns server points back into stars: 80 gives 4 and
							// 70 gives 3.
							ratingBar[0].setRating(service / 20);
							ratingBar[1].setRating(atitude / 20);
							ratingBar[2].setRating(professional / 20);
						} else {
							if (status == 2) {
								userCommentSendBean.recordStatus = "0";
							}
						}
						// The same editable or read-only setup as in initDate, decided from the
						// recordStatus just set; an unrated bill then loads the tag list.
						if (status == 2) {
							userCommentDetailsLabelAdapter.setIsBoolean("1".equals(userCommentSendBean.recordStatus));
							if (!"1".equals(userCommentSendBean.recordStatus)) {
								tag.setVisibility(View.VISIBLE);
								tagImg.setVisibility(View.VISIBLE);
								ok.setVisibility(View.VISIBLE);
								ratingBar[0].setIsIndicator(false);
								ratingBar[1].setIsIndicator(false);
								ratingBar[2].setIsIndicator(false);
							} else {
								tag.setVisibility(View.GONE);
								tagImg.setVisibility(View.GONE);
								ok.setVisibility(View.INVISIBLE);
								ratingBar[0].setIsIndicator(true);
								ratingBar[1].setIsIndicator(true);
								ratingBar[2].setIsIndicator(true);
							}
							if (!"1".equals(userCommentSendBean.recordStatus)) {
								tagHttp();
							}
						}
					} else {
						ToastUtil.showToast(CommentDetailsActivity.this, json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFinish() {
				if (isShow) {
					LoadUtil.getInstance().cancelDialog();//取消正在加载
				}
				isShow = true;
			}
		});
	}
}
