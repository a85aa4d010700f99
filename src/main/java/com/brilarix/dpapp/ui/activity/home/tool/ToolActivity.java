/*
 * Tool menu screen in which one click listener routes each entry. The price entry opens
 * PriceActivity, and three entries open WebviewActivity with a title and a URL built from
 * UrlConfig.ApiServer plus a page route. Exit closes the screen.
 */
package com.brilarix.dpapp.ui.activity.home.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.UrlConfig;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;

public class ToolActivity extends BaseKeyBoardActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tool);
		initView();
	}
	public void initView() {
		findViewById(R.id.tool_exit).setOnClickListener(this);
		findViewById(R.id.tool_price).setOnClickListener(this);
		findViewById(R.id.tool_transport).setOnClickListener(this);
		findViewById(R.id.tool_product).setOnClickListener(this);
		findViewById(R.id.tool_service).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each branch reuses this one variable. Web entries pass their page title and address
		// under the keys "title" and "url".
		Intent intent ;
		switch (v.getId()) {
		case R.id.tool_exit:
			finish();
			break;
		case R.id.tool_price:
			intent = new Intent(this, PriceActivity.class);
			startActivity(intent);
			break;
		case R.id.tool_transport:
			intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", "运输要求");
			intent.putExtra("url", UrlConfig.ApiServer+"/h5/index.html#/requirement");
			startActivity(intent);
			break;
		case R.id.tool_product:
			intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", "产品介绍");
			intent.putExtra("url", UrlConfig.ApiServer+"/h5/index.html#/product");
			startActivity(intent);
			break;
		case R.id.tool_service:
			intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", "增值服务");
			intent.putExtra("url", UrlConfig.ApiServer+"/h5/index.html#/addservices");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
