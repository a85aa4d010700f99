/*
 * Contract for a view that follows a ViewPager's current page; it is itself a page-change listener
 * and can forward events to another listener.
 */
package com.brilarix.dpapp.ui.view.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
 
    void setViewPager(ViewPager view, int initialPosition);
 
    void setCurrentItem(int item);
 
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
 
    void notifyDataSetChanged();
}
