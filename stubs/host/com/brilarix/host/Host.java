// Stand-in for the Android host, run by the start command: starts the manifest's launcher activity (or
// the activity named by -Dstart, by explicit intent) under Robolectric against stubs/server, follows the
// screens, prints the chain with their text, saves a PNG of each under target/screens/, then does the
// steps of -Dsteps: click:<id>; type:<id>=<text>; item:<id>=<row>; tap:<text>; swipe:<pager id>; back; wait:<ms>; restart (closes every screen and starts
// the first one again, as a later run of the app would); scan:<text> (holds a code before the camera, see Camera);
// sms (the newest SMS code the server sent arrives in the phone's inbox) or sms:<id> (and is typed into <id>);
// answer:<uri or image file> (the app that the screen last asked for a result answers OK with it: data uri and,
// for an image file, its picture as extra "data", as gallery and crop apps do); login:<phone> (a stored login of
// that member; ecapplogin:<phone> the same in the ecapp version); enter:<id> (the keyboard's action key in a
// text field); pull:<id> (a pull-to-refresh list is
// scrolled to its end and pulled on up: the next page); stars:<id>=<n> (a rating bar set to n stars);
// marker:<map id>=<n> (taps the map's n-th marker); hold:<list id>=<row> (a long press on a row); shake (the phone);
// notification:<custom content> (a push notification with this custom content is tapped); wheel:<id>=<n> (a finger
// turns a wheel picker by n rows, n < 0 back); touch:<id> (a finger touches the middle of a view); open:<activity>
// (another app or a shortcut opens that screen, by explicit intent, in the running app). click and tap do nothing
// on a disabled view.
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
			intent = new Intent().setClassName(device.app(), className(start));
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
			else if (step.equals("shake")) device.shake();
			else if (step.startsWith("hold:")) device.hold(left, Integer.parseInt(right));
			else if (step.startsWith("tap:")) device.tap(arg);
			else if (step.startsWith("swipe:")) device.swipe(arg);
			else if (step.equals("back")) device.back();
			else if (step.equals("restart")) device.restart(intent);
			else if (step.startsWith("wait:")) device.waitFor(Long.parseLong(arg));
			else if (step.startsWith("scan:")) Camera.scan(device, arg);
			else if (step.startsWith("login:")) device.loggedIn(arg);
			else if (step.startsWith("ecapplogin:")) device.ecappLoggedIn(arg);
			else if (step.startsWith("enter:")) device.enter(arg);
			else if (step.startsWith("pull:")) device.pull(arg);
			else if (step.startsWith("marker:")) device.marker(left, Integer.parseInt(right));
			else if (step.startsWith("stars:")) device.stars(left, Float.parseFloat(right));
			else if (step.startsWith("wheel:")) device.wheel(left, Integer.parseInt(right));
			else if (step.startsWith("touch:")) device.touch(arg);
			else if (step.startsWith("open:")) device.open(className(arg));
			else if (step.startsWith("notification:")) {
				com.baidu.android.pushservice.PushManager.clickNotification(device.app(), "", "", arg);
				device.settle();
			}
			else if (step.equals("sms")) device.receiveSms();
			else if (step.startsWith("sms:")) device.type(arg, device.receiveSms());
			else if (step.startsWith("answer:")) {
				boolean file = !arg.contains(":");
				device.answer(android.app.Activity.RESULT_OK, new Intent()
						.setData(file ? android.net.Uri.fromFile(new java.io.File(arg).getAbsoluteFile()) : android.net.Uri.parse(arg))
						.putExtra("data", file ? android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(arg)) : null));
			}
			else if (!step.isEmpty()) throw new IllegalArgumentException("unknown step " + step);
		}
		System.out.println("screens: " + String.join(" -> ", device.chain));
	}

	/** An activity's class name; a leading "." stands for the app's package. */
	private static String className(String name) {
		return name.startsWith(".") ? "com.brilarix.dpapp" + name : name;
	}
}
