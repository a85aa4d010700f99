/*
 * Serializable province with its cities, plus a static loader that hands the full province list to
 * an OnDateListening. getCityData reads cached JSON from DbDao on a background thread; if found it
 * parses and posts it, otherwise it asks the handler to fetch from the server. The Handler turns
 * message codes into callbacks: 0 delivers the list then onFinish, 1 shows the server message then
 * onFinish, 2 only finishes, 3 starts the HTTP request. A successful response is parsed on another
 * thread, posted, then saved under the province key for later calls.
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
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceBean implements Serializable {
	public String 		province_code;
	public String 		province_name;
	public ArrayList<CityBean> citys;
	
	public interface OnDateListening {
		/*** 启动线程前调用*/
		public void onStart();
		/*** 数据获取完成*/
		public void onDateListening(List<ProvinceBean> provinceList);
		/*** 无论成功失败最后都会走这个*/
		public void onFinish();
	}
	
	/**
	 * =============================================<br>
	 * 获取城市数据
	 * <p>------------------------------------------<br>
	 */
	public static void getCityData(final Context context,final OnDateListening onDateListening) {
		// onStart runs synchronously on the caller's thread before any work begins.
		onDateListening.onStart();
		final DbDao dbDao= new DbDao(context);
		// Built without a Looper argument, the Handler binds to the calling thread's Looper, so
		// getCityData must be called from a thread that has one; callbacks then run there.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					List<ProvinceBean> provinceList=(List<ProvinceBean> ) msg.obj;
					onDateListening.onDateListening(provinceList);
					onDateListening.onFinish();
					break;
				case 1:
					String message=(String) msg.obj;
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					onDateListening.onFinish();
					break;
				case 2:
					onDateListening.onFinish();
					break;
				// The request starts from the handler, not the background thread, and the handler
				// passes itself so replies return here; it then falls into default, which only
				// breaks.
				case 3:
					cityHttp(context, this, dbDao);
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database read happens off the calling thread because DbDao opens and queries
				// the file synchronously.
				String province=dbDao.find(COLUMN_NAME_IN_DB);
				if(StringTool.isNotNull(province)){
					Type type = new TypeToken<ArrayList<ProvinceBean>>() {}.getType();
					ArrayList<ProvinceBean> provinceList=(ArrayList<ProvinceBean>) JsonUtil.paraseObject(province, type);
					Message msg=new Message();
					msg.what=0;
					msg.obj=provinceList;
					handler.sendMessage(msg);
				}else {
					// An empty cache sends code 3, which the handler turns into a server request.
					handler.sendEmptyMessage(3);
				}
			}

			
		}).start();
	}

	private static void cityHttp(final Context context,final Handler handler,final DbDao dbDao) {
		HttpUtil.get("/system/district_lists.jspa", new MyJsonHttpUtilResponseHandler() {
			
			@Override
			public void failure() {
				// Failure sends code 2 so the listener still gets onFinish, and shows a toast as
				// well.
				handler.sendEmptyMessage(2);
				Toast.makeText(context, R.string.http_failure, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void success(final JSONObject response) {
				// Parsing runs on a new thread, and results reach the listener only through
				// handler messages.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							String code=response.getString("code");
							// The code field is compared as the string "1000"; any other value
							// sends the server's message with code 1.
							if("1000".equals(code)){
								String province=response.getJSONArray("detail").toString();
								Type type = new TypeToken<ArrayList<ProvinceBean>>() {}.getType();
								ArrayList<ProvinceBean> provinceList=(ArrayList<ProvinceBean>) JsonUtil.paraseObject(province, type);
								Message msg=new Message();
								msg.what=0;
								msg.obj=provinceList;
								handler.sendMessage(msg);
								// The raw JSON array is stored after the list is posted, so the
								// listener may get data before the write ends; later calls read
								// this cache instead of the network.
								dbDao.add(COLUMN_NAME_IN_DB, province);
							}else {
								Message msg=new Message();
								msg.what=1;
								msg.obj=response.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					}
				}).start();
				
			}
		});
	}
	
	
	/**
	 * Used as the name key in the DbDao table under which the province JSON is stored and looked
	 * up.
	 */
	public static final String COLUMN_NAME_IN_DB = "province";
}
