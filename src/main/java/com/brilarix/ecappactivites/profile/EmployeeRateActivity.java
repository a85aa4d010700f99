/*
 * Lets the user rate an employee on three star bars and toggle tags, then posts the rating.
 * onCreate reads the empid, messageId and waybillNo extras and requests the profile (100). That
 * reply fills employee and chains request 200 for the rating detail, whose reply fills the views
 * through loadData. Commit posts a JSON body as request 300, and a true reply finishes with
 * RESULT_OK. The loading view stays visible across the chained requests and is hidden at the last
 * step or on failure.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.EmployeeModel;
import com.brilarix.ecappdatamodel.TagModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.DownloadImageTask;
import com.brilarix.ecapphelper.MyGridView;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeRateActivity extends Activity {
	/**
	 * The three bars show server ratings on a 0–100 scale divided by 20, so 80 shows as 4 stars.
	 */
	private RatingBar rbService;
	private RatingBar rbAtitude;
	private RatingBar rbProfessional;
	private TextView etName;
	private TextView etTelephone;
	private TextView etNo;
	private TextView etRated;
	private ImageView ivPortrait;
	private String empid;
	private LinearLayout loadingView;
	/**
	 * messageId and waybillNo come from the intent and are only echoed back in the commit body;
	 * waybillNo is also the bill_no of the detail request.
	 */
	private String messageId;
	private String waybillNo;
	/**
	 * Created only in loadData, so it stays null until the rating detail reply arrives; the
	 * listeners that use it are also attached there.
	 */
	private TagGridAdapter adapter;

	private EmployeeModel employee;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson, EmployeeRateActivity.this)) {
					try {
						switch (msg.arg1) {
						case 100:
							JSONObject json = responseJson.getJSONObject("detail");
							employee.loadWithJson(json);
							// The second request needs emp_id and bill_no; the loading view stays
							// up until its reply.
							WebDataRequest.requestGet(200, handler,
									"/tools/employee_profile_rate_detail.jspa?bill_no="
											+ waybillNo + "&emp_id="
											+ empid);
							break;
						case 200:
							loadingView.setVisibility(View.GONE);
							json = responseJson.getJSONObject("detail");
							employee.loadRateWithJson(json);
							// Each 200 reply rebuilds the views, the tag adapter and the listeners
							// from employee.
							loadData();
							break;
						case 300:
							boolean result = responseJson.getBoolean("detail");
							if (result) {
								AppHelper.ShowToast("评论提交成功！");
								// RESULT_OK tells the caller the rating was stored.
								EmployeeRateActivity.this.setResult(Activity.RESULT_OK);
								EmployeeRateActivity.this.finish();
							} else {
								loadingView.setVisibility(View.GONE);
								AppHelper.ShowToast(getResources().getString(
										R.string.toast_text10));
							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The validator rejected the object, so only the overlay is cleared here.
					loadingView.setVisibility(View.GONE);
				}
			} else {
				loadingView.setVisibility(View.GONE);
				AppHelper.ShowToast(getResources().getString(
						R.string.toast_text10));
			}
			super.handleMessage(msg);
		}
	};

	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_rate);

		empid = getIntent().getStringExtra("empid");
		messageId = getIntent().getStringExtra("messageId");
		waybillNo = getIntent().getStringExtra("waybillNo");
		employee = new EmployeeModel();

		viewDidLoad();
		loadingView.setVisibility(View.VISIBLE);
		WebDataRequest.requestGet(100, handler, 
				"/tools/employee_profile_detail.jspa?emp_id=" + empid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EmployeeRateActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EmployeeRateActivity");
		MobclickAgent.onPause(this);
	}

	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				EmployeeRateActivity.this.finish();
			}
		});
		etName = (TextView) findViewById(R.id.employee_name);
		etTelephone = (TextView) findViewById(R.id.employee_telephone);
		etNo = (TextView) findViewById(R.id.employee_no);
		etRated = (TextView) findViewById(R.id.employee_rated);
		ivPortrait = (ImageView) findViewById(R.id.employee_portrait);
		rbService = (RatingBar) findViewById(R.id.service_ratingbar);
		rbAtitude = (RatingBar) findViewById(R.id.atitude_ratingbar);
		rbProfessional = (RatingBar) findViewById(R.id.professional_ratingbar);
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	private void loadData() {
		etName.setText(employee.Name);
		etTelephone.setText(employee.Telephone);
		etNo.setText(employee.EmpID);
		// AverageRating is shown as received, with a star suffix and no scaling.
		etRated.setText(employee.AverageRating + "星");
		// Division by 20.0 keeps halves, so 70 becomes 3.5 stars.
		rbService.setRating((float) (employee.ServiceRating / 20.0));
		rbAtitude.setRating((float) (employee.AtitudeRating / 20.0));
		rbProfessional.setRating((float) (employee.ProfessionalRating / 20.0));
		// Portrait is loaded asynchronously into the image view.
		new DownloadImageTask(ivPortrait).execute(employee.Portrait);

		MyGridView tags = (MyGridView) findViewById(R.id.gridv_tags);
		adapter = new TagGridAdapter(this, employee.tags);
		tags.setAdapter(adapter);

		tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TagModel tm = (TagModel) adapter.getItem(position);
				if (tm != null) {
					// Toggling adjusts TotalCount so the shown count follows the user's choice: 5
					// becomes 6 when activated and back to 5 when deactivated.
					tm.IsActive = !tm.IsActive;
					if (tm.IsActive) {
						tm.TotalCount++;
					} else {
						tm.TotalCount--;
					}

					adapter.notifyDataSetChanged();
				}
			}
		});

		TextView tvTagChange = (TextView) findViewById(R.id.employee_tagChange);
		tvTagChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.changePage();
			}
		});

		Button btnCommit = (Button) findViewById(R.id.employee_btnCommit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONArray ja = new JSONArray();
					// Every tag in employee.tags is sent with its active flag, whatever page is
					// shown.
					for (int i = 0; i < employee.tags.size(); i++) {
						TagModel tag = employee.tags.get(i);
						JSONObject json = new JSONObject();
						json.put("tag_id", tag.TagId);
						json.put("tag_name", tag.Name);
						json.put("is_active", tag.IsActive);

						ja.put(json);
					}

					if (employee != null) {
						// Star values are multiplied by 20 and truncated to int, so 3.5 stars
						// sends 70; rate is fixed at 0 and rate_text is empty.
						String body = String.format("{\"emp_id\": \"%s\",\"rate\":0,\"rate_service\": %d,\"rate_professional\": %d,\"rate_atitude\": %d,\"rate_text\": \"\",\"message_id\": \"%s\",\"bill_number\": \"%s\",\"tag_list\": %s}",
								employee.EmpID, (int)(rbService.getRating() * 20),
								(int)(rbProfessional.getRating() * 20), (int)(rbAtitude.getRating() * 20), messageId, waybillNo, ja.toString());

						// Overlay stays visible until the 300 reply arrives; only a failed result
						// hides it again, since success finishes the activity.
						loadingView.setVisibility(View.VISIBLE);

						WebDataRequest.requestPost(300, handler,
								"/tools/employee_profile_rate.jspa", body);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
