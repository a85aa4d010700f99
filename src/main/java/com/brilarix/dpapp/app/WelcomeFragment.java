/*
 * Shows three full-screen welcome images in a swipeable pager and leads from the last one into the
 * main screen. The user can get there with the enter button, which is visible only on the last
 * page, or by swiping left at least 100 pixels there. gotoHomeMain either reveals the main layout
 * of a hosting HomeMainActivity or starts that activity and finishes the current host.
 */
package com.brilarix.dpapp.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;

import java.util.ArrayList;

public class WelcomeFragment extends Fragment implements View.OnTouchListener {

	private Context context;
	private View rootView;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ArrayList<ImageView> pageViews;
	/**
	 * Updated by the page-change listener and read in onTouch to know whether the last page is
	 * showing.
	 */
	private int currentPage;
	private ImageView gotoButton;
	private float downX;
	private float upX;
	/**
	 * The pages appear in this order, and the page count comes from this array.
	 */
	private final int[] welcomeImages = { R.drawable.welcome1,
			R.drawable.welcome2, R.drawable.welcome3 };

	private void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.welcome_viewPager);
		gotoButton = (ImageView) rootView.findViewById(R.id.welcome_goto);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		pageViews = new ArrayList<ImageView>();
		for (int i = 0; i < welcomeImages.length; ++i) {
			// Every page gets the same MATCH_PARENT params object, so it fills the pager.
			ImageView currentView = new ImageView(context);
			currentView.setLayoutParams(params);
			currentView.setBackgroundResource(welcomeImages[i]);
			pageViews.add(currentView);
		}
		pagerAdapter = new WelcomePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// This only runs when the page changes, so the first page keeps whatever button
				// visibility the layout gives it.
				currentPage = position;
				// 最后一页显示进入按钮
				if (position == pageViews.size() - 1) {
					gotoButton.setVisibility(View.VISIBLE);
				} else {
					gotoButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		gotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoHomeMain();
			}
		});
		viewPager.setOnTouchListener(this);
	}

	private void gotoHomeMain() {
		// LauncherActivity hosts these pages too: from there the main screen is a new activity.
		if (!(getActivity() instanceof HomeMainActivity)) {
			startActivity(new Intent(getActivity(), HomeMainActivity.class));
			getActivity().finish();
			return;
		}
		HomeMainActivity activity = (HomeMainActivity) getActivity();
		activity.showMainContent();
	}

	/**
	 * Serves the prebuilt views in pageViews, and each view is its own key; destroyItem takes a
	 * view off the pager but the list keeps it for the next instantiateItem.
	 */
	class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Either onAttach overload stores the host as context, which initViews needs to build the
		// page images.
		context = activity;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_welcome, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded on every touch, so each swipe is measured from its own start.
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			// 在最后一页向左滑动时进入主界面
			if (currentPage == pageViews.size() - 1) {
				// Positive when the finger moved left: down at 500 and up at 380 gives 120, which
				// is enough; 500 to 420 gives only 80.
				if (downX - upX >= 100) {
					gotoHomeMain();
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the ViewPager, so normal paging still works.
		return false;
	}

}
