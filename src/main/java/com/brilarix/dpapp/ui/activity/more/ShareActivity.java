/*
 * Shows a grid of six share targets and sends a fixed title, text, link and image to the chosen
 * one through ShareSDK. setData loads the texts from resources, writes the share image to a cache
 * file once, and builds the grid. The grid's item order must match the positions in the click
 * switch. Two targets open an editing dialog with a character limit when their client check fails,
 * and the others share directly or show a toast. Every platform callback reports to this activity,
 * which posts a result code through a Handler that shows the toast.
 */
package com.brilarix.dpapp.ui.activity.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.ShareGridViewAdapter;
import com.brilarix.dpapp.ui.view.CustomDialog;
import com.brilarix.dpapp.ui.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享界面
 * @Class Name ShareActivity
 */
public class ShareActivity extends BaseActivity implements PlatformActionListener{
	private TitleBar titleBar;
	private GridView gridview;
	private String title;
	private String content;
	private String url;
	private String imgUrl;
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * Only arg1 is read: 1 is set by onCancel, 2 by onComplete and 3 by onError.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				showToast("分享取消！");
				break;
			case 2:
				showToast("分享成功！");
				break;
			case 3:
				showToast("分享失败！");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_share);
		initView();
		setData();
		ShareSDK.initSDK(this);
	}

	//找View,初始化控件等等
	public void initView(){
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("分享给好友", R.drawable.ic_arrow_left);
		gridview = (GridView) findViewById(R.id.gridview);
	}

	//设置数据
	public void setData(){
		title = getResources().getString(R.string.share_title);
		content = getResources().getString(R.string.share_content);
		url = getResources().getString(R.string.share_url);
		imgUrl = initImagePath();
		
		// Each map pairs an icon resource id, stored as a decimal string, with a label. The list
		// order defines grid positions 0 to 5, which the click switch below relies on.
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
		
		// image为图标的资源id
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("image", "2130837588");
		map.put("text", "微信");
		data.add(map);
		
		map = new HashMap<String, String>();
		map.put("image", "2130837584");
		map.put("text", "朋友圈");
		data.add(map);
		
		map = new HashMap<String, String>();
		map.put("image", "2130837583");
		map.put("text", "短信");
		data.add(map);
		
		map = new HashMap<String, String>();
		map.put("image", "2130837586");
		map.put("text", "人人");
		data.add(map);
		
		map = new HashMap<String, String>();
		map.put("image", "2130837585");
		map.put("text", "QQ");
		data.add(map);
		
		map = new HashMap<String, String>();
		map.put("image", "2130837587");
		map.put("text", "新浪微博");
		data.add(map);
		
		//获得一个ShareGridViewAdapter对象
		ShareGridViewAdapter adapter = new ShareGridViewAdapter(ShareActivity.this,data);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				switch (position) {
				case 0:
					// Both Wechat targets use the same parameters and show a toast instead of
					// sharing when no valid client is found.
					Platform wx = ShareSDK.getPlatform("Wechat");
					if(!wx.isClientValid()){
						showToast("请下载微信客户端!");
					}else {
						// 微信分享（ Wechat.NAME ）。
						wx.setPlatformActionListener(ShareActivity.this);
						wx.share(getWxShareParam());
					}
					break;
				case 1:
					Platform pyq = ShareSDK.getPlatform("WechatMoments");
					if(!pyq.isClientValid()){
						showToast("请下载微信客户端!");
					}else {
						// 微信朋友圈分享（ WechatMoments.NAME ）。
						pyq.setPlatformActionListener(ShareActivity.this);
						pyq.share(getWxShareParam());
					}
					break;
				case 2:
					// 短信分享（ ShortMessage. NAME ）。
					Platform msg = ShareSDK.getPlatform(ShortMessage.NAME);
					msg.setPlatformActionListener(ShareActivity.this);
					Platform.ShareParams msgSp = new Platform.ShareParams();
					// The link is appended to the text because this share sends only a text body.
					msgSp.setText(content + url);
					msg.share(msgSp);
					break;
				case 3:
					// 人人网分享（ Renren.NAME ）。
					if (ShareSDK.getPlatform(Renren.NAME). isClientValid()) {
						shareToRenRen(content);
					}else {
						showShareDialog(1,"分享到人人网",200-url.length());
					}
					break;
				case 4:
					// QQ好友分享（ QQ.NAME ）
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(ShareActivity.this);
					Platform.ShareParams qqSp = new Platform.ShareParams();
					qqSp.setTitle(title);
					qqSp.setText(content);
					qqSp.setTitleUrl(url);
					// Uses the cached image file; if initImagePath failed, imgUrl is null here.
					qqSp.setImagePath(imgUrl);
					qq.share(qqSp);
					break;
				case 5:
					//  新浪微博分享（ SinaWeibo.NAME ）。
					if (ShareSDK.getPlatform(SinaWeibo.NAME). isClientValid()) {
						shareToSinaWeiBo(content);
					}else {
						// The limit is 140 minus the URL length because shareToSinaWeiBo appends
						// the URL to the edited text; a 25-character URL leaves 115 characters.
						showShareDialog(2,"分享到新浪微博",140-url.length());
					}
					break;
				default:
					break;
				}
			}
        });
	}
	
	/**
	 * 获得微信分享参数
	 * @return
	 */
	public Platform.ShareParams getWxShareParam(){
		Platform.ShareParams wechat = new Platform.ShareParams();
		wechat.setTitle(title);
		wechat.setText(content);
		//要转换成bitmap对象
		Bitmap imageData = BitmapFactory.decodeResource(getResources(),R.drawable.ic_search_guiji_mainicon);
		wechat.setImageData(imageData);
		wechat.setUrl(url);
		// 网页类型分享
		wechat.setShareType(4);
		return wechat;
	}
	
	/**
	 * Receives either the fixed content or the dialog's edited text; the URL is appended after it
	 * and the cached image attached.
	 */
	private void shareToSinaWeiBo(String mycontent){
		// 新浪微博分享（ SinaWeibo.NAME ）。
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);
		Platform.ShareParams sinaSp = new Platform.ShareParams();
		sinaSp.setText(mycontent + url);
		sinaSp.setImagePath(imgUrl);
		weibo.share(sinaSp);
		
	}
	
	/**
	 * Unlike the Weibo path, the text goes in as a comment and the URL as a separate field, so the
	 * URL is not part of the text.
	 */
	private void shareToRenRen(String mycontent){
		// 人人网分享（ Renren.NAME ）。
		Platform renren = ShareSDK.getPlatform(Renren.NAME);
		renren.setPlatformActionListener(this);
		Platform.ShareParams renrenSp = new Platform.ShareParams();
		renrenSp.setComment(mycontent);
		renrenSp.setUrl(url);
		renrenSp.setImagePath(imgUrl);
		renren.share(renrenSp);
	}
	
	/**
	 * 初始化分享图片
	 * @return
	 */
	private String initImagePath() {
		// Returns the path of share.png in the cache directory. The icon is written there as a
		// full-quality PNG only when the file does not exist yet, so later launches reuse it.
		String path  = null;
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this,null);
			path = cachePath + "share.png";
			File file = new File(path);
			if (!file.exists()) {// 检查文件是否存在
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),R.drawable.ic_search_guiji_mainicon);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					// Closed in finally so the stream is released even if compressing or flushing
					// throws.
					fos.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (path != null) {
				new File(path).delete();
			}
			path = null;
		}
		return path;
	}
	
	/**
	 * 显示分享对话框
	 * @param type  1为人人网，2为新浪微博
	 * @param dialogTitle
	 * @param wordCount
	 */
	public void showShareDialog(final int type, String dialogTitle,final int wordCount) {
		final CustomDialog dialog = new CustomDialog(this,R.style.custom_dialog2);
		// The callback receives the user's text, and type picks the sharer; a type other than 1 or
		// 2 shares nothing.
		dialog.bindShareLayout(dialogTitle, content, wordCount, new CustomDialog.AfterShare() {
			@Override
			public void share(String content) {
				if (type==1) {
					shareToRenRen(content);
				} else if(type==2){
					shareToSinaWeiBo(content);
				}
			}

			@Override
			public void cancle() {
				showToast("分享取消！");
			}
		});
		
		dialog.show();
	}


	@Override
	public void onCancel(Platform plat, int action) {
		// Posting to the handler rather than calling showToast here keeps the toast on the
		// handler's main thread whatever thread calls this.
		Message msg = new Message();  
		msg.arg1 = 1;  
		msg.arg2 = action;  
		msg.obj = plat;  
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> result) {
		Message msg = new Message();  
		msg.arg1 = 2;  
		msg.arg2 = action;  
		msg.obj = plat;  
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		// The error is logged with the action code before the failure code is posted.
		showLog("onError" + action + "===" + throwable);
		Message msg = new Message();  
		msg.arg1 = 3;  
		msg.arg2 = action;  
		msg.obj = plat;  
		handler.sendMessage(msg);
	}
}
