/*
 * Collects a feedback text and a chosen feedback type, posts them to the server, then shows a
 * confirmation dialog whose button closes the screen. The type button opens a list dialog built
 * from the same string array loaded into array, and the chosen entry is kept in type for the
 * request. Submitting goes through onClick, which sends request code 100; the handler reads the
 * boolean detail field of the reply and either opens the dialog from showDialog or shows a toast.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener{

	Button bnt;
	EditText ditText;
	TextView input;
	Spinner spinner;
	String[] array;
	Button mButton1;
	/**
	 * Set only from the type dialog; the request sends whatever value it holds at submit time.
	 */
	String type = "";
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {

			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				FeedBackActivity.this.finish();
			}

		});
		
		bnt = (Button) findViewById(R.id.ok_feedback);
		bnt.setOnClickListener(this);
		ditText= (EditText) findViewById(R.id.edit_feedback);
		input= (TextView) findViewById(R.id.input_feedback);
		input.setText("");
		
		ditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows how many of 300 characters remain, for example 280 after 20 characters
				// have been typed.
				input.setText(""+String.valueOf(300-ditText.getText().length())+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Loaded from R.array.planets, the same array the item dialog lists, so a tapped position
		// maps back to its text.
		array = getResources().getStringArray(R.array.planets);
		
		mButton1 = (Button) findViewById(R.id.bnt_feedback);
		
		mButton1.setOnClickListener(new View.OnClickListener(){    
		        @Override    
		        public void onClick(final View v) { 
		        	
		        	    new AlertDialog.Builder(FeedBackActivity.this)  
		        	    .setTitle("")  
		        	    .setItems(R.array.planets, new DialogInterface.OnClickListener() {  
		        	        public void onClick(DialogInterface dialog, int which) {  
		        	            // which is the tapped row's position in R.array.planets, so the
		        	            // button shows that entry and type keeps it for the request.
		        	            mButton1.setText(array[which]);
		        	            type = array[which];
		        	        }  
		        	    })  
		        	    .setNegativeButton("", new DialogInterface.OnClickListener() {  
		        	        public void onClick(DialogInterface dialog, int which) {  
		        	            dialog.dismiss();  
		        	        }  
		        	    })  
		        	    .show(); 
		        	
		      }}); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_feedback:
			// Only exactly empty text is rejected with a toast; whitespace-only input is still
			// sent.
			if(ditText.getText().toString().equals("")){
				Toast.makeText(FeedBackActivity.this,"", Toast.LENGTH_SHORT).show();
			}else{
				
				// Spaces become commas first, then StringFilter and AppHelper.filterStr run before
				// the text joins the query, so "slow app" enters the filters as "slow,app";
				// account and type are appended unfiltered.
				WebDataRequest.requestPost(100, handler, "/system/user_feedback.jspa?account="+
				AppConfig.sharedInstance().LoginName+"&type="+type+"&content="+AppHelper.filterStr(StringFilter(ditText.getText().toString().replace(' ', ','))),"");
			}
			
			break;
		default:
			break;
		}		

	}
	void showDialog() {  
	      // show() comes first because AlertDialog installs its own layout when first shown, which
	      // would otherwise replace the dialog_input content set next.
	      final Dialog myDialog = new AlertDialog.Builder(this).create();  
	      myDialog.show();  
	      Window window = myDialog.getWindow();  
	      window.setContentView(R.layout.dialog_input);  
	      Button btnConfirm = (Button) window.findViewById(R.id.input_confirm);  
	      btnConfirm.setOnClickListener(new View.OnClickListener(){  
	        public void onClick(View v) {  
	          // Confirming both dismisses the dialog and closes the activity, ending the feedback
	          // flow.
	          myDialog.dismiss();
	          FeedBackActivity.this.finish();
	        }  
	      });  
	 }

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString(
					"ResponseText");

			// Only replies to request code 100 are read; detail true opens the confirmation
			// dialog, false shows a toast, and a missing detail throws JSONException, which is
			// only logged.
			if (msg.arg1 == 100) {
				try {
					JSONObject jsonObject = new JSONObject(responseText);
					boolean bool = jsonObject.getBoolean("detail");
					
					if(bool ==true){
						showDialog(); 
					}else{
						Toast.makeText(FeedBackActivity.this, "", Toast.LENGTH_SHORT).show();
					}
				

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	};
	
	 /**   
	   * 按正则过滤字符并去除首尾空白
	   * （此方法抛出异常:PatternSyntaxException）  
	   *   
	   */  
	  public static String StringFilter(String str)     throws PatternSyntaxException {     
	     String   regEx="";          
	     Pattern   p   =   Pattern.compile(regEx);          
	     Matcher   m   =   p.matcher(str);          
	    // Trimming runs after the replacement, so leading and trailing whitespace is dropped from
	    // the result in either case.
	    return     m.replaceAll("").trim();                  
	    }   
}
