/*
 * Process-wide setup run when the app starts: it stores itself and the application context in
 * static fields, configures the shared image loader, initialises the Baidu map SDK and builds one
 * location client for the whole app. Screens ask for a fix through
 * onReceiveLocation(AfterLocation), which stores the callback and starts the client. The inner
 * listener stops the client on the first result, copies latitude, longitude, address and radius
 * into Config, then calls the stored callback. Only one callback is held, so a second request
 * before a fix arrives replaces the first.
 */
package com.brilarix.dpapp.control;

import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.brilarix.dpapp.framework.base.BaseApplication;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class MyApplication extends BaseApplication  {
	
	private static MyApplication instance;		
	public static Context appContext;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	public AfterLocation afterLocation;
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initImageLoader, which calls getInstance() for its context; moved
		// later, the builder would receive null.
		instance = this;
		appContext = getApplicationContext();
		instance.initImageLoader();
		
        SDKInitializer.initialize(this);			
        
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        // These options are replaced as a whole by initLocation at the end of onCreate.
        LocationClientOption option = new LocationClientOption();  
        option.setIsNeedAddress(true);  
        mLocationClient.setLocOption(option);  
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE); 
        
        initLocation();
	}

    /**
	 * 初始化ImageLoader
	 **/
	public void initImageLoader() {
		// Disc cache is capped at 50 MB and 100 files, memory cache at 2 MB with frequency-based
		// eviction; LIFO order loads the most recently requested image first, and downloads use 5
		// s connect and 30 s read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getInstance())
				.threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheExtraOptions(480, 800).threadPoolSize(3)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.discCacheFileCount(100).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getInstance(), 5 * 1000, 30 * 1000)).writeDebugLogs() // 开启了会显示生成过程
				.build();
		ImageLoader.getInstance().init(config);
	}
    
	public void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(Config.TEMP_MODE);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType(Config.TEMP_COOR);//可选，默认gcj02，设置返回的定位结果坐标系
        int span=1000;		
        option.setOpenGps(true);
        // The 1000 ms span asks for repeated fixes, but the listener stops the client on the first
        // one, so each start() yields a single update.
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);		
	}
	
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	// Stopping first means a null location still ends the request, without touching Config
        	// or calling back.
        	mLocationClient.stop();
			if (location != null) {
				Config.Latitude = location.getLatitude();
				Config.Longitude = location.getLongitude();
				Config.Address = location.getAddrStr();
				Config.Radius = location.getRadius();
				
				afterLocation.afterLocation(location);
			}
        }
    }  
    
	public void onReceiveLocation(AfterLocation afterLocation) {
		this.afterLocation = afterLocation;
		
		mLocationClient.start();
	}
	
	public interface AfterLocation {
		void afterLocation(BDLocation location);
	}
	
}
