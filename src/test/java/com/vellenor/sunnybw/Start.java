/*
 * Launches the app once against a folder of images so it can be looked at by hand. serve points
 * the JVM proxy at an ImageServer over start.dir, and launch builds the activity and runs every
 * queued task. The test then prints the list, the shown index and bitmap size, whether the splash,
 * button bar and action bar are shown, and the toast count and latest toast.
 */
package com.vellenor.sunnybw;

import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: serves -Dstart.dir (stubs/images by default) as images.example, launches
 * ImageViewActivity in Robolectric and prints what the screen shows. Not run by mvn test:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server is never stopped, so it lasts as long as the JVM.
		ImageViewActivityTest.serve(new File(System.getProperty("start.dir", "stubs/images")));
		ImageViewActivity activity = ImageViewActivityTest.launch();
		System.out.println("list: " + ImageViewActivity.imagefiles);
		System.out.println("image on screen: index " + activity.index + ", " + ImageViewActivityTest.shownWidth(activity) + "x"
				+ ((ImageView) activity.findViewById(R.id.image_disp)).getDrawable().getIntrinsicHeight());
		System.out.println("splash shown: " + activity.findViewById(R.id.iv_splash).isShown()
				+ ", button bar shown: " + activity.findViewById(R.id.button_bar).isShown()
				+ ", action bar shown: " + activity.getActionBar().isShowing());
		System.out.println("toasts: " + ShadowToast.shownToastCount() + ", the latest: " + ShadowToast.getTextOfLatestToast());
	}
}
