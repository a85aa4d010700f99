/*
 * Empty activity subclass that adds nothing to Activity.
 */
package com.brilarix.ecappactivites.pay;

import android.app.Activity;

public class PayActivity extends Activity {

}
