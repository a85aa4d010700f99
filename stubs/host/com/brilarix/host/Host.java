// Stand-in for the Android host, run by the start command: starts the manifest's launcher activity (or
// the activity named by -Dstart, by explicit intent) under Robolectric against stubs/server, follows the
// screens, prints the chain with their text, saves a PNG of each under target/screens/, then does the
// steps of -Dsteps: click:<id>; type:<id>=<text>; item:<id>=<row>; tap:<text>; swipe:<pager id>; back; wait:<ms>; restart (closes every screen and starts
// the first one again, as a later run of the app would).
package com.brilarix.host;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	@Test
	public void run() throws Exception {
		Device device = new Device().screenshots(System.getProperty("screens", "target/screens"));
		System.out.println("stub server: " + device.server.base());
		String start = System.getProperty("start", "");
		Intent intent;
		if (start.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(device.app().getPackageName());
			List<ResolveInfo> found = device.app().getPackageManager().queryIntentActivities(main, 0);
			intent = new Intent(main).setClassName(device.app(), found.get(0).activityInfo.name);
		} else {
			intent = new Intent().setClassName(device.app(), start.startsWith(".") ? "com.brilarix.dpapp" + start : start);
		}
		for (String extra : System.getProperty("extras", "").split(";"))
			if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
		device.launch(intent);
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
			String left = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
			String right = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
			if (step.startsWith("click:")) device.click(arg);
			else if (step.startsWith("type:")) device.type(left, right);
			else if (step.startsWith("item:")) device.item(left, Integer.parseInt(right));
			else if (step.startsWith("tap:")) device.tap(arg);
			else if (step.startsWith("swipe:")) device.swipe(arg);
			else if (step.equals("back")) device.back();
			else if (step.equals("restart")) device.restart(intent);
			else if (step.startsWith("wait:")) device.waitFor(Long.parseLong(arg));
			else if (!step.isEmpty()) throw new IllegalArgumentException("unknown step " + step);
		}
		System.out.println("screens: " + String.join(" -> ", device.chain));
	}
}
