package com.brilarix.dpapp.ui.activity.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordActivity;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

/**
 * 下单成功页面
 */
public class MakeOrderSucActivity extends BaseActivity {
	/**
	 * 查看发货记录按钮
	 */
	public Button otherBtn;
	/**
	 * 用户是否登录标签[true已经登陆，false未登录]
	 */
	public boolean isLogin ;
	/**
	 * 返回菜单
	 */
	public TitleBar titleBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_makeorder_suc);
		//初始化视图
		initView();
		//设置监听器
		setListener();

	}
	/**
	 * 初始化视图
	 */
	public void initView(){
		//初始化菜单
		this.titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		//显示标题
		this.titleBar.showView("我要下单",R.drawable.ic_arrow_left);
		//查看发货记录按钮
		this.otherBtn = (Button) this.findViewById(R.id.otherBtn);
		//传递来已经登陆还是未登录的标签
		this.isLogin = getIntent().getBooleanExtra("isLogin", false);
	}

	/**
	 * 设置监听器，为查看发货记录按钮和继续下单按钮设置点击监听器
	 */
	private void setListener() {
		//Button按钮点击事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				// Both buttons share this listener, which branches on the clicked view's id.
				switch (arg0.getId()) {
				case R.id.otherBtn:
					if (isLogin) { // 如果已经登录
						//查看发货记录
						intent = new Intent(MakeOrderSucActivity.this,
								RecordActivity.class);
						// Type 0 opens the shipment record list in RecordActivity.
						intent.putExtra("type", 0);
					} else {
						//登录德邦APP
						intent = new Intent(MakeOrderSucActivity.this,
								LoginActivity.class);
					}
					startActivity(intent);
					break;
				case R.id.continueBtn:
					//继续下单
					intent = new Intent(MakeOrderSucActivity.this,
							MakeOrderActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		//查看发货记录按钮
		otherBtn.setOnClickListener(listener);
		//继续下单按钮
		this.findViewById(R.id.continueBtn).setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		// Login state is re-read on every resume, replacing the intent extra. After returning from
		// the login page, the button label and its click target then match.
		super.onResume();
		//判断用户是否登录
		isLogin = CommonTool.isLogin();
		//已经登陆则显示发货记录按钮，否则显示登录按钮
		if (isLogin) {
			otherBtn.setText("查看发货记录");
		} else {
			otherBtn.setText("登录德邦APP");
		}
	}
	/**
	 * 按下的如果是BACK，回到“下单”界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event (repeat count 0) is handled here. It opens the order page
		// and finishes this page, and returning true consumes the key so the default
		// handling does not run. Held-down repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//切换至下单页面
			Intent intent = new Intent(this, MakeOrderActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
