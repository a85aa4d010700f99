package com.brilarix.dpapp.ui.activity.common;

import android.support.v4.app.FragmentActivity;

/**
 * 所有含fragment的页面（BaseFragmentActivity）的根类
 */
public class MyInitFragmentActivity extends FragmentActivity {
}
