/*
 * Shows four full-screen guide pages in a ViewPager, with a row of dots below that marks the
 * current page. onCreate inflates the pages and builds one dot per page, then attaches an adapter
 * that adds and removes the prebuilt page views. It also attaches a listener that moves the
 * selected dot and hides the dots on the last page. The last page's button stores the showGuide
 * preference as "1", which StartActivity checks to skip this screen next time. Both that button
 * and finish() send the user to the home screen through UiTool.goHome.
 */
package com.brilarix.dpapp.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;

import java.util.ArrayList;

/**
 * 欢迎页（引导页）
 */
public class GuideActivity extends BaseActivity {
	private ViewPager viewPager;
	/** 装载的下部点图片控件集合 */
	private ImageView[] dotGroup;
	private ArrayList<View> pageViews;
	private ViewGroup pageLayout,dotLayout;
	private ImageView imageView;
	
	/**
	 * The flag is written before leaving so that later launches go straight to the home screen.
	 */
	private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
		// 按钮的响应事件监听器
		@Override
		public void onClick(View v) {
			// 在sharePreference里设置引导页过了
			CommonTool.setSharePreference(GuideActivity.this, "showGuide", "1");

			// 回到首页
			UiTool.goHome(GuideActivity.this, 0);
		}
	};

	/**
	 * 不直接销毁当前页面，而是回到首页
	 * 
	 * @return void [返回类型]
	 */
	@Override
	public void finish() {

		// 回到首页
		UiTool.goHome(this, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
	    pageViews.add(inflater.inflate(R.layout.view_guide_1, null));
	    pageViews.add(inflater.inflate(R.layout.view_guide_2, null));
	    pageViews.add(inflater.inflate(R.layout.view_guide_3, null));
	    pageViews.add(inflater.inflate(R.layout.view_guide_4, null));
        
	    //设置下部点图片
	    dotGroup = new ImageView[pageViews.size()];
	    // The root layout is inflated by hand so the dot row and pager can be looked up before
	    // setContentView.
	    pageLayout = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
	    dotLayout = (ViewGroup) pageLayout.findViewById(R.id.viewGroup);
	    viewPager = (ViewPager)pageLayout.findViewById(R.id.guidePages);	    
        for (int i = 0; i < pageViews.size(); i++) {
           //设置下部点图片
            imageView = new ImageView(this);
            // Each dot is 8dp square with 5dp margins on every side, converted to pixels for the
            // current screen density.
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(UiTool.dpToPx(this, 8), UiTool.dpToPx(this, 8));
            params.setMargins(UiTool.dpToPx(this, 5), UiTool.dpToPx(this, 5), UiTool.dpToPx(this, 5), UiTool.dpToPx(this, 5));
            imageView.setLayoutParams(params);			
            dotGroup[i] = imageView;
            // Page 0 starts selected, matching the pager's initial position.
            if (i == 0) {
            	dotGroup[i].setImageResource(R.drawable.ic_dot_selected);
            } else {
            	dotGroup[i].setImageResource(R.drawable.ic_search_guiji_dot);
            }
            dotLayout.addView(dotGroup[i]);     
        }      
        setContentView(pageLayout);
        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());		
	}
	
    //指引页面适配器
    class GuidePageAdapter extends PagerAdapter {
        
        //销毁当前页面
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return  pageViews.size() ;
        }

        //实例化当前页面
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            //在引导界面的最后添加按钮，并添加监听
            if (position == 3) {
            	
                // At position 3 the page has just been added to the pager inside the content view,
                // so the activity-wide findViewById can find the enter button. Using index 3
                // assumes exactly four pages.
                Button btnEnter = (Button) findViewById(R.id.guide_btnEnd);
                btnEnter.setOnClickListener(Button_OnClickListener);
            }          
            // The page view itself serves as the key object, which isViewFromObject compares by
            // identity.
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public void startUpdate(View container) {
           
        }
        
        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores whatever it is given.
			return null;
		}

    }

    //指引页面更改事件监听器
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	//如果翻到最后1页则隐藏下方圆点
        	if(position==3){
        		dotLayout.setVisibility(View.GONE);
        	}else{
        		dotLayout.setVisibility(View.VISIBLE);
        	}
            // Each pass marks the selected dot and resets every other dot, so after the loop only
            // dotGroup[position] shows the selected image.
            for (int i = 0; i < dotGroup.length; i++) {
            	//设置选中图片
                dotGroup[position].setImageResource(R.drawable.ic_dot_selected);
                if (position != i) {
                	//设置非选中图片
                	dotGroup[i].setImageResource(R.drawable.ic_search_guiji_dot);
                }
            }
        }
    }
}
