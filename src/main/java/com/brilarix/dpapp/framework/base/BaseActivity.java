/*
 * Activity base that answers permission results for request code 666. It calls the overridable
 * onPermissionGranted when the first permission is granted and shows a short toast otherwise;
 * other codes go to the superclass.
 */
package com.brilarix.dpapp.framework.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class BaseActivity extends Activity{

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case 666:
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				//获取到权限去做点什么
				this.onPermissionGranted();
			}else{
				Toast.makeText(this, "请同意该权限后再操作", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	public void onPermissionGranted(){}

}
