/*
 * Feedback form: the user picks a category from a popup, types content and an optional phone
 * number, and submits them in one POST. The popup's item click stores the chosen index in type and
 * sets the label. This activity is passed as the popup's dismiss listener and flips the arrow icon
 * back when it closes. A progress overlay covers the form from submission until the success or
 * failure callback hides it, and a "1000" reply closes the screen.
 */
package com.brilarix.dpapp.ui.activity.more;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.CommonPopControl;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements
		CommonPopControl.OnDismiss {

	public TitleBar titleBar;
	public LinearLayout typeChoiceLayout;
	public TextView typeChoiceTv;
	public ImageView typeChoiceIv;
	public EditText feedbackContentEt;
	public TextView feedBackTipTv;
	public EditText feedbackPhoneEt;
	public Button submitFeedbackBtn;
	private RelativeLayout progressLayout;

	public CommonPopControl control;

	/**
	 * Category index sent to the server. It starts at 4, the index of the last of the five popup
	 * labels, and becomes the tapped index, 0 to 4, when an item is chosen.
	 */
	public int type = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_feedback);
		initView();
		setListener();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("意见反馈", R.drawable.ic_arrow_left);

		typeChoiceLayout = (LinearLayout) findViewById(R.id.typeChoiceLayout);
		typeChoiceTv = (TextView) findViewById(R.id.typeChoiceTv);
		typeChoiceIv = (ImageView) findViewById(R.id.typeChoiceIv);
		feedbackContentEt = (EditText) findViewById(R.id.feedbackContentEt);
		feedBackTipTv = (TextView) findViewById(R.id.feedBackTipTv);
		feedbackPhoneEt = (EditText) findViewById(R.id.feedbackPhoneEt);
		submitFeedbackBtn = (Button) findViewById(R.id.submitFeedbackBtn);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

		initPopwindow();
	}

	private void setListener() {
		feedbackContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current content length over 500, for example "12/500" after twelve
				// characters; it only displays the count.
				feedBackTipTv.setText(feedbackContentEt.getText().length()
						+ "/500");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.typeChoiceLayout:
					control.showAsDropDown(v);
					// The arrow points up while the popup is open; onDismiss sets it back down.
					typeChoiceIv.setImageResource(R.drawable.ic_arrow_white_up);
					break;
				case R.id.submitFeedbackBtn:
					submit();
					break;

				default:
					break;
				}
			}
		};

		typeChoiceLayout.setOnClickListener(l);
		submitFeedbackBtn.setOnClickListener(l);
	}

	private void submit() {
		final String content = feedbackContentEt.getText().toString();
		String phone = feedbackPhoneEt.getText().toString();

		// Empty content stops here with a toast and no request; the phone field is not checked and
		// may be sent empty.
		if (!StringTool.isNotNull(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("type", type + "");
			hashMap.put("content", content);
			// Sends type, content and concate as form fields; type goes as a decimal string.
			hashMap.put("concate", phone);
			HttpUtil.post(this, "/system/user_feedback.jspa", hashMap,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							progressLayout.setVisibility(View.GONE);
							// Only a "1000" code gives the user feedback. Any other code, or a
							// body that is not JSON, leaves the form open with the overlay hidden
							// and no message.
							try {
								JSONObject obj = new JSONObject(responseString);
								String code = obj.getString("code");
								if ("1000".equals(code)) {
									Toast.makeText(FeedBackActivity.this, "意见反馈提交成功！", Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							progressLayout.setVisibility(View.GONE);
						}
					});
		}
	}

	private void initPopwindow() {
		final String[] texts = new String[] { "收派服务", "自寄自取服务", "价格时效", "APP功能",
				"其他建议" };

		control = new CommonPopControl(this, this);
		control.bindLayout(texts, new CommonPopControl.OnItemClickLis() {

			@Override
			public void onItemClick(int index) {
				// The label is taken from the same array passed to bindLayout, so the shown text
				// and the stored type match.
				typeChoiceTv.setText(texts[index]);
				type = index;
				control.dismiss();
			}
		});
	}

	@Override
	public void onDismiss() {
		// Restores the downward arrow that was swapped for the upward one while the popup was
		// open.
		if (typeChoiceIv != null) {
			typeChoiceIv.setImageResource(R.drawable.ic_arrow_white_down);
		}
	}

}
