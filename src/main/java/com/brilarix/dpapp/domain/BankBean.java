/*
 * Loads the bank list for a caller through OnDateListening. A worker thread first reads cached
 * JSON from the database under the "bank" key and parses it into BankBean objects. If nothing is
 * cached, the Handler starts a network GET whose "detail" array is parsed, handed to the listener
 * and then stored in the database. Every result reaches the listener through the Handler's codes:
 * 0 delivers data, 1 shows a server message, 2 only finishes, and 3 asks for the network request.
 */
package com.brilarix.dpapp.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.db.DbDao;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行信息，银行列表来自服务器（detail 字段），并缓存到数据库中
 */
public class BankBean {
	/**
	 * The same key is used to read the cache in getBankData and to write it in bankHttp, so both
	 * must stay in step.
	 */
	public static final String COLUMN_NAME_IN_DB = "bank";
	// 银行名称
	public String bank_name;


	/**
	 * 取银行数据，先查数据库，没有再请求网络
	 */
	public static void getBankData(final Context context, final OnDateListening onDateListening){
		onDateListening.onStart();
		final DbDao dbDao = new DbDao(context);
		// The Handler is created on the calling thread and binds to that thread's Looper, so
		// getBankData must be called from a Looper thread such as the UI thread. Toasts and
		// listener calls run there.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
					onDateListening.onFinish();
					break;
				case 2:
					onDateListening.onFinish();
					break;
				// Passing this Handler on lets the network thread report back through the same
				// switch, using codes 0, 1 and 2.
				case 3:
					// 去网络请求银行数据
					bankHttp(context,this,dbDao);
					break;
				case 0:
					List<BankBean> lists = (List<BankBean>) msg.obj;
					onDateListening.onDateListening(lists);
					onDateListening.onFinish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The database read and JSON parse run off the calling thread. Any non-null cached string
		// is used as the list, so the network is only asked when the cache is empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 从数据库取数据
				String msgStr = dbDao.find(COLUMN_NAME_IN_DB);
				// 判断数据是否为null
				if (StringTool.isNotNull(msgStr)) {
					// 从数据库中取数据
					List<BankBean> BankBeanS = (List<BankBean>) JsonUtil.paraseObject(msgStr,new TypeToken<ArrayList<BankBean>>() {}.getType());
					Message msg = new Message();
					msg.what = 0;
					msg.obj = BankBeanS;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}
	/**
	 * 从网络得到银行数据
	 */
	private static void bankHttp(final Context context, final Handler handler, final DbDao dbDao) {
		// 开始网络请求银行
		Toast.makeText(context, "开始请求银行网络", Toast.LENGTH_SHORT).show();
		HttpUtil.get("/system/bank_list.jspa", new MyJsonHttpUtilResponseHandler() {
			@Override
			public void success(final JSONObject response) {
				Toast.makeText(context, "请求银行网络成功", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String code = response.getString("code");
							// Only code "1000" is treated as success. Any other code sends the
							// response's "message" field with code 1, which is toasted before
							// onFinish.
							if("1000".equals(code)){
								String detail = response.getJSONArray("detail").toString();
								List<BankBean> BankBeans = (List<BankBean>) JsonUtil.paraseObject(detail,new TypeToken<ArrayList<BankBean>>() {}.getType());
								Message msg = new Message();
								msg.what = 0;
								msg.obj = BankBeans;
								// The list is posted before the raw array is written to the
								// database, so delivery does not wait on the write.
								handler.sendMessage(msg);
								// 把获得到的json数据放到数据库中
								dbDao.add(COLUMN_NAME_IN_DB, detail);
							}else{
								// 提醒用户code码为其他的情况
								Message msg = new Message();
								msg.what = 1;
								msg.obj=response.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// A missing field or wrong JSON type ends the load with onFinish and
							// no data.
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void failure() {
				// 请求失败
				Toast.makeText(context, "请求服务器失败", Toast.LENGTH_SHORT).show();
				// A failed request ends the load through code 2, so onFinish still runs, with no
				// data.
				handler.sendEmptyMessage(2);
				// 提示网络不给力
				ToastUtil.showToast(context, R.string.http_failure);
			}
		});
	}
	/**
	 * onStart runs synchronously when the load begins. onDateListening runs only when a list was
	 * parsed, and onFinish runs after data, a server message, a JSON error or a request failure.
	 */
	public interface OnDateListening{
		public void onStart();
		public void onDateListening(List<BankBean> data);
		public void onFinish();
	}
}
