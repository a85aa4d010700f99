// Stand-in for Baidu Frontia: the base of a push receiver, which gets the Baidu push stand-in's
// broadcasts (see com.baidu.android.pushservice.PushMessageReceiver).
package com.baidu.frontia.api;

import com.baidu.android.pushservice.PushMessageReceiver;

public abstract class FrontiaPushMessageReceiver extends PushMessageReceiver {
}
