/*
 * Shows a looping carousel of advertisement images with a row of dot indicators, and opens a
 * detail screen when an image is tapped. The inflated layout supplies the ViewPager and the dot
 * container, and setAdvs builds one cached page and one dot per ad. The adapter reports a huge
 * page count and maps each position to a cached page by position modulo pageSize, so paging never
 * reaches an end. The public showNext moves one page forward unless the user is touching the
 * pager. The page-change listener keeps pageIndex and the highlighted dot in step, and the click
 * listener reads pageIndex to choose the ad.
 */
package com.brilarix.ecapphelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.brilarix.ecappactivites.common.AdvertismentDetailActivity;
import com.brilarix.ecappactivites.profile.MessageDetailActivity;
import com.brilarix.ecappdatamodel.AdvertismentModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AdvertismentView extends RelativeLayout {

    /**
     * Number of ads and the divisor for every modulo below; it stays 0 until setAdvs receives a
     * non-empty list, and no adapter is attached before then.
     */
    private int pageSize;
    /**
     * Raw pager position, not an ad index; it grows past pageSize, and the current ad is pageIndex
     * % pageSize.
     */
    public int pageIndex;
    private ArrayList<View> imagePageViews = new ArrayList<View>();
    private ViewPager viewPager = null;
    private ViewGroup imageCircleView = null;
    private ImageView[] imageCircleViews = null;
    private ArrayList<AdvertismentModel> advs = new ArrayList<AdvertismentModel>();
    private Context context = null;
    /**
     * False while the pager is dragging or settling, so showNext does not start a jump during a
     * gesture.
     */
    private boolean autoScroll = true;

    public AdvertismentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AdvertismentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void initView(){
        // Attaching to this view makes the inflated children reachable by the findViewById calls
        // that follow.
        LayoutInflater.from(context).inflate(R.layout.public_adv_pageview, this, true);
        this.viewPager = (ViewPager) findViewById(R.id.image_slide_page);
        initViewPagerScroll(viewPager);
        this.imageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
    }

    public void setAdvs(ArrayList<AdvertismentModel> advs){
        this.advs = advs;

        this.pageSize = advs.size();
        if (pageSize > 0) {
            this.imageCircleViews = new ImageView[pageSize];
            // Clearing the old dots and pages first keeps repeated setAdvs calls from piling up
            // views; an empty list skips the rebuild entirely.
            this.imageCircleView.removeAllViews();
            this.imagePageViews.clear();
            for (int i = 0; i < this.pageSize; i++) {
                this.imageCircleViews[i] = getCircleImageLayout(i);
                this.imageCircleView.addView(this.imageCircleViews[i]);
                this.imagePageViews.add(getSlideImageLayout(i));
            }

            // The adapter is attached only after imagePageViews is filled, because instantiateItem
            // reads that list.
            this.viewPager.setAdapter(new SlideImageAdapter());
            this.viewPager.setOnPageChangeListener(new ImagePageChangeListener());
        }
    }

    public View getSlideImageLayout(int index){
        LinearLayout imageLinerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0F);
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Here index is always below pageSize, so the modulo leaves it unchanged.
        new DownloadImageTask(iv).execute(this.advs.get(index % this.pageSize).ImageUrl);
        iv.setOnClickListener(new ImageOnClickListener());
        imageLinerLayout.addView(iv,imageLinerLayoutParames);
        return imageLinerLayout;
    }

    public ImageView getCircleImageLayout(int index){
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(15,15));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The first dot starts highlighted to match the pager's initial item 0.
        if (index == 0) {
            imageView.setBackgroundResource(R.drawable.dot_selected);
        } else {
            imageView.setBackgroundResource(R.drawable.dot_none);
        }
        return imageView;
    }

    public void showNext(){
        // With one ad there is nothing to advance to, so only lists of two or more auto-advance.
        if(pageSize > 1 && autoScroll == true){
            // For example, with 3 ads a pageIndex of 5 becomes 6, which shows ad 0 again.
            this.pageIndex++;
            this.viewPager.setCurrentItem(pageIndex, true);
        }
    }

    // Reports an effectively endless page count so the slides loop by index modulo pageSize.
    private class SlideImageAdapter extends PagerAdapter {

        SlideImageAdapter() {}

        @Override
        public int getCount() {
            // For example, with 3 ads position 7 maps to cached page 7 % 3 = 1.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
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
            try {
                View page = imagePageViews.get(position % pageSize);
                // Neighbouring positions can map to one view (with 2 ads, positions 0 and 2 both
                // give page 0), so the view is detached from its old parent before it is added
                // again.
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                ((ViewPager) container).addView(page);
            } catch (Exception e) {
            }
            return imagePageViews.get(position % pageSize);
        }

    }

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // ViewPager reports idle as 0, and dragging and settling as positive values.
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
                imageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
            }
            // For example, with 3 ads a selected position of 7 lights dot 1.
            imageCircleViews[index % pageSize].setBackgroundResource(R.drawable.dot_selected);
        }

    }

    // Replaces the ViewPager's private scroller to slow down page transitions.
    private void initViewPagerScroll(ViewPager mViewPager) {
        try {
            // This reads the pager's private mScroller field; if that field is absent, the
            // exception is swallowed and the default scroller stays in place.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    private class ViewPagerScroller extends Scroller {
        private int mScrollDuration = 1000;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator,boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,int duration) {
            // The requested duration is ignored, so every page change takes mScrollDuration
            // milliseconds.
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

    }

    private class ImageOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent newpage = null;
            // The ad comes from the current page index, not from the tapped view.
            AdvertismentModel adv = advs.get(pageIndex % pageSize);
            // The two prefixes cannot both match, so at most one Intent is built.
            if(adv.Target.startsWith("http")){
                newpage = new Intent(context,AdvertismentDetailActivity.class);
                newpage.putExtra("Title", adv.Title);
                newpage.putExtra("Target", adv.Target);
            }
            if(adv.Target.startsWith("marketing")){
                newpage = new Intent(context,MessageDetailActivity.class);
                newpage.putExtra("Title", adv.Title);
                // The id is the text after the last '='; for example, "marketing?id=42" gives
                // "42", and with no '=' the whole Target is used.
                newpage.putExtra("MessageId",adv.Target.substring(adv.Target.lastIndexOf("=") + 1));
            }
            // Targets with any other prefix leave newpage null, and nothing opens.
            if(newpage != null){
                context.startActivity(newpage);
            }
        }
    }
}
