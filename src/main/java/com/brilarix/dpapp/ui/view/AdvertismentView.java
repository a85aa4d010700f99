/*
 * Shows a banner carousel of advertisements with a row of indicator dots. setAdvs builds one dot
 * and one page per ad and starts an image download for each page. The imgFininsh callback counts
 * finished downloads, and only when all have arrived does it attach an endless pager adapter and
 * show the dots. Pager positions grow without bound and map onto ads by position modulo pageSize.
 * pageIndex is shared by the auto-advance, the page listener and the click handler.
 */
package com.brilarix.dpapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.DownloadImageTask;
import com.brilarix.dpapp.domain.AdvertismentBean;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("NewApi")
public class AdvertismentView extends RelativeLayout implements DownloadImageTask.HomeImageDownloadFinish, View.OnClickListener {
    private ArrayList<View> imagePageViews         = new ArrayList<View>();
    private ViewPager       viewPager              = null;
    private ViewGroup       imageCircleView        = null;
    private ImageView[]     imageCircleViews       = null;
    private ArrayList<AdvertismentBean> advs  = new ArrayList<AdvertismentBean>();
    /**
     * Cleared while the pager is dragged or settling, so showNext does not advance during a swipe.
     */
    private boolean         autoScroll             = true;
    /**
     * Count of page images in the current batch whose download has finished. It is compared with
     * pageSize to decide when to attach the adapter.
     */
    private int             count;
    private int             pageSize;
    private Context         context;
    /**
     * An unbounded pager position, not an ad index. Reduce it modulo pageSize before indexing advs
     * or the dots.
     */
    public int pageIndex;
    public AdvertismentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public AdvertismentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_adv_pageview, this,true);
        this.setBackgroundResource(R.drawable.ic_default_banner);
        viewPager = (ViewPager) this.findViewById(R.id.image_slide_page);
        // Swaps the pager's scroller before any adapter is set, so page changes animate over
        // ViewPagerScroller's fixed duration.
        this.initViewPagerScroll(viewPager);
        imageCircleView = (ViewGroup) this.findViewById(R.id.layout_circle_images);
    }
    
    public void setAdvs(ArrayList<AdvertismentBean> advs) {
        this.advs = advs;
        pageSize = advs.size();
        // An empty list only sets pageSize to 0 and keeps the previous dots and pages.
        if (pageSize > 0) {
            imageCircleViews = new ImageView[pageSize];
            imageCircleView.removeAllViews();
            // The dots stay hidden and count restarts at 0 until every new page image has
            // downloaded.
            imageCircleView.setVisibility(View.GONE);
            imagePageViews.clear();
            count = 0;
            for (int i = 0; i < pageSize; i++) {
                imageCircleViews[i] = getCircleImageLayout(i);
                imageCircleView.addView(imageCircleViews[i]);
                imagePageViews.add(getSlideImageLayout(i));
            }
        }
    }
    
    public View getSlideImageLayout(int index) {
        LinearLayout imageLinerLayout = new LinearLayout(context);
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DownloadImageTask task = new DownloadImageTask(imageLinerLayout, iv, context, this);
        // The download runs asynchronously and reports back through imgFininsh with this layout
        // and image view, which is added to the layout only then.
        task.execute(new String[] { advs.get(index % pageSize).image_url });
        return imageLinerLayout;
    }
    
    public ImageView getCircleImageLayout(int index) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiTool.dpToPx(context, 5),
                UiTool.dpToPx(context, 5));
        layoutParams.setMargins(UiTool.dpToPx(context, 5), UiTool.dpToPx(context, 5), UiTool.dpToPx(context, 5),
                UiTool.dpToPx(context, 5));
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (index == 0) {
            imageView.setImageResource(R.drawable.ic_dot_selected);
        } else {
            imageView.setImageResource(R.drawable.ic_dot_none);
        }
        return imageView;
    }
    
    public void showNext() {
        // Needs more than one ad and no drag in progress. With three ads, moving to position 4
        // shows ad 4 % 3 = 1.
        if (pageSize > 1 && autoScroll) {
            pageIndex++;
            viewPager.setCurrentItem(pageIndex, true);
        }
    }
    
    private void initViewPagerScroll(ViewPager mViewPager) {
        try {
            // Replaces ViewPager's private mScroller field by reflection. If the field is missing
            // or not accessible, the exception is ignored and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
    
    /**
     * 轮播控件的监听事件
     */
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager's idle state. Dragging or settling pauses auto-advance until
            // the pager is idle again.
            if(state > 0){
                autoScroll = false;
            }else{
                autoScroll = true;
            }
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageSelected(int index) {
            pageIndex = index;
            for (int i = 0; i < pageSize; i++) {
                imageCircleViews[i].setImageResource(R.drawable.ic_dot_none);
            }
            // Every dot is cleared first, then the dot for index modulo pageSize is lit; for
            // example, index 5 with three ads lights dot 2.
            imageCircleViews[index % pageSize].setImageResource(R.drawable.ic_dot_selected);
        }
    }
    
    /**
     * 填充ViewPager的页面适配器
     *
     */
    private class SlideImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A practically endless count lets the pager keep moving forward, with positions
            // folded onto the pages by modulo.
            return Integer.MAX_VALUE;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
        }
        
        @Override
        public Object instantiateItem(View container, int position) {
            // destroyItem removes nothing, so page views stay attached. One view serves positions
            // p, p + pageSize and so on, so a repeated addView fails, the exception is ignored and
            // the already attached view is returned.
            try {
                ((ViewPager) container).addView(imagePageViews.get(position % pageSize));
            } catch (Exception e) {
            }
            return imagePageViews.get(position % pageSize);
        }
    }
    
    private class ViewPagerScroller extends Scroller {
        /**
         * Duration in milliseconds applied to every scroll this scroller starts, replacing the
         * duration ViewPager asks for.
         */
        private int mScrollDuration = 1000;
        
        public ViewPagerScroller(Context context) {
            super(context);
        }
        
        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        
        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
    }
    
    @Override
    public void imgFininsh(LinearLayout imageLinerLayout, ImageView iv, Bitmap result) {
        LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1f);
        iv.setImageBitmap(result);
        iv.setOnClickListener(this);
        imageLinerLayout.addView(iv, imageLinerLayoutParames);
        // Downloads may finish in any order. Only the last one of the batch, when count reaches
        // pageSize, sets the adapter and listener and reveals the dots.
        count++;
        if (count == pageSize) {
            viewPager.setAdapter(new SlideImageAdapter());
            viewPager.setOnPageChangeListener(new ImagePageChangeListener());
            imageCircleView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View view) {
        Intent newpage = null;
        // Uses the current page's ad, so a tap resolves through pageIndex rather than through the
        // tapped view.
        AdvertismentBean adv = advs.get(pageIndex % pageSize);
        // A target not starting with http leaves newpage null, and the tap does nothing.
        if (adv.target.startsWith("http")) {
            newpage = new Intent(context, WebviewActivity.class);
            String uuid = getUUID();
            String targe = adv.target + "?deviceId=" + uuid;
            newpage.putExtra("title", adv.title);
            newpage.putExtra("url", targe);
        }
        if(newpage != null)
        context.startActivity(newpage);
    }
    
    public String getUUID() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with an empty string turns a null value into the text null, so the
        // hashCode calls below never receive null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The most significant bits come from the Android id hash. The least significant bits hold
        // the device id hash in their upper 32 bits, ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        LogUtil.logMsg("debug", "uuid=" + uniqueId);
        return uniqueId;
    }
}
