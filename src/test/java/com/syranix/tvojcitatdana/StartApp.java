/*
 * Walks the app's own chain of screens. It resolves the launcher activity through the package
 * manager, builds each activity from the intent that led to it, lets it settle and renders its
 * decor view to a numbered PNG. The loop then follows whatever activity the current one started,
 * and ends when an activity starts none.
 */
package com.syranix.tvojcitatdana;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the launcher activity of the manifest, then each activity the
 * app starts by itself, on a phone's screen, writing a picture of every screen to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) throws if the manifest declares no launcher activity for the package.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Intent intent = launcher.setClassName(app, info.activityInfo.name);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; intent != null; screen++) {
			// The class is loaded from the intent's explicit component, so every intent followed
			// must name a class.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			idle();
			View root = activity.getWindow().getDecorView();
			// The size comes from the laid-out decor view at the configured screen qualifiers, and
			// native graphics mode makes draw produce real pixels.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// A null result ends the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}
