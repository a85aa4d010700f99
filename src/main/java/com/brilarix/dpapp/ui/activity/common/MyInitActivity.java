package com.brilarix.dpapp.ui.activity.common;

import android.support.v4.app.FragmentActivity;

/**
 * 所有普通页面（BaseActivity）的根类
 */
public class MyInitActivity extends FragmentActivity {
}
