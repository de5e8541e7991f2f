/*
 * Drives ImageViewActivity end to end under Robolectric against a local ImageServer. setUp writes
 * three small JPEGs per folder whose widths identify them, and serve routes the app's plain-http
 * requests to that server through the JVM proxy properties. build makes every AsyncTask wait on a
 * PausedExecutorService, so a test can check the screen before and after settle runs them. Tests
 * click views or menu items, settle, and then read the shown bitmap width, the latest toast, the
 * saved file, the wallpaper shadow or the next started intent.
 */
package com.vellenor.sunnybw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import example.images.ImageServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the app does, through ImageViewActivity, against the stand-in image server. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

	/**
	 * Each test gets a fresh root that is deleted afterwards, so files one test deletes or renames
	 * are back for the next.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Static so the static helpers share it; build replaces it for every new activity.
	 */
	static PausedExecutorService executor;
	private HttpServer server;
	private File hd, full;

	@Before
	public void setUp() throws Exception {
		hd = folder.newFolder("wallpaperHD");
		full = folder.newFolder("wallpaperHD_full");
		// named out of order, so the list must be sorted; each width tells the image apart
		for (int i : new int[] {3, 1, 2}) {
			// List images are 10*i wide and full-size ones 100*i, so sunnybw0002 shows as 20 on
			// screen and would be 200 as a wallpaper.
			image(new File(hd, "sunnybw000" + i + ".jpg"), 10 * i);
			image(new File(full, "sunnybw000" + i + ".jpg"), 100 * i);
		}
		// The root holds both folders, so a request for /wallpapers/wallpaperHD/x.jpg reads
		// hd/x.jpg.
		server = serve(folder.getRoot());
		// Mounted, so the save tests get past the storage check to the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Frees the port; the proxy properties stay set until the next serve overwrites them.
		server.stop(0);
	}

	static void image(File file, int width) throws Exception {
		// Only the width tells images apart, and the save test compares bytes of one served file
		// with its copy, so pixel content never matters.
		ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** Serves root as images.example through the proxy settings. */
	static HttpServer serve(File root) throws Exception {
		// Port 0 takes a free port, which the proxy property then names, so the host in the app's
		// URLs never has to resolve.
		HttpServer server = ImageServer.start(root, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	/** Builds the activity as the host does, with its background tasks held until settle. */
	static ActivityController<ImageViewActivity> build() {
		// imagefiles is static and outlives a test in the same JVM, so it is cleared to keep an
		// earlier list out of this test's assertions.
		ImageViewActivity.imagefiles = null;
		executor = new PausedExecutorService();
		// Every AsyncTask executed from here on queues on this executor instead of running, so
		// setup() returns with the splash still up.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return Robolectric.buildActivity(ImageViewActivity.class);
	}

	/** Runs the background tasks and what they post until nothing is left. */
	static void settle() {
		do {
			// Idling runs posted work such as onPostExecute, which may start further tasks, so the
			// loop repeats until a pass runs no background task.
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	static ImageViewActivity launch() {
		ImageViewActivity activity = build().setup().get();
		settle();
		return activity;
	}

	static int shownWidth(ImageViewActivity activity) {
		ImageView imgv = activity.findViewById(R.id.image_disp);
		// The width identifies the image: 10, 20 or 30 for the three list images.
		return ((BitmapDrawable) imgv.getDrawable()).getBitmap().getWidth();
	}

	private static void click(ImageViewActivity activity, int id) {
		// performClick runs the listener at once, and settle then finishes any task it started.
		activity.findViewById(id).performClick();
		settle();
	}

	private static Intent answerDialog(ImageViewActivity activity, int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		settle();
		// Null when the button started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launchShowsSplashThenFirstImageAndBars() {
		ImageViewActivity activity = build().setup().get();
		// Nothing has run yet, so only the splash is up and the bars are hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_splash).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.button_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
		assertFalse(activity.getActionBar().isShowing());
		settle();
		// The server lists in File.list order and includes listimagefiles.php itself, so this
		// requires a sorted list holding only the three images.
		assertEquals(Arrays.asList("sunnybw0001.jpg", "sunnybw0002.jpg", "sunnybw0003.jpg"), ImageViewActivity.imagefiles);
		// 10 is sunnybw0001, the first entry.
		assertEquals(10, shownWidth(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.iv_splash).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_bar).getVisibility());
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void noNetworkShowsToast() {
		ActivityController<ImageViewActivity> controller = build().create();
		// The network is turned off between create and start, and the toast is checked right after
		// start with no settle, so the check runs synchronously in onStart.
		shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		controller.start();
		// Compared with a literal, not with a string resource.
		assertEquals(" :( Network Error ! Find a working data connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedListingShowsToastAndArrowsDoNothing() {
		// Without hd the listing path has no folder, so the server answers 404 and the list stays
		// null.
		hd.renameTo(new File(folder.getRoot(), "elsewhere"));
		ImageViewActivity activity = launch();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.err_file_list)));
		assertNull(ImageViewActivity.imagefiles);
		activity.findViewById(R.id.right_button).performClick();
		activity.findViewById(R.id.left_button).performClick();
		// With no list the arrows start no load, so the progress bar never appears.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void arrowsStepThroughSortedListAndWrap() {
		ImageViewActivity activity = launch();
		// Starting at index 0, right shows 0002 (20), then 0003 (30), then wraps to 0001 (10); two
		// lefts then wrap back to 30 and then 20.
		int[] widths = {20, 30, 10};
		for (int width : widths) {
			click(activity, R.id.right_button);
			assertEquals(width, shownWidth(activity));
		}
		click(activity, R.id.left_button);
		assertEquals(30, shownWidth(activity));
		click(activity, R.id.left_button);
		assertEquals(20, shownWidth(activity));
	}

	@Test
	public void seenImageComesFromCacheAndFailedOneKeepsLastOnScreen() {
		ImageViewActivity activity = launch();
		// 0001 is already cached while 0002 was never loaded, so only the step right needs the
		// server and gets a 404.
		new File(hd, "sunnybw0001.jpg").delete();
		new File(hd, "sunnybw0002.jpg").delete();
		click(activity, R.id.right_button);
		assertEquals(activity.getString(R.string.err_image), ShadowToast.getTextOfLatestToast());
		// Still 10: the failed load left the last bitmap on screen.
		assertEquals(10, shownWidth(activity));
		int toasts = ShadowToast.shownToastCount();
		// Going back to 0001 is served from the cache, so no new toast is added.
		click(activity, R.id.left_button);
		assertEquals(10, shownWidth(activity));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void saveWritesFullImage() throws Exception {
		ImageViewActivity activity = launch();
		click(activity, R.id.save_button);
		// The saved copy must equal the full-size file byte for byte, not the 10-wide list image.
		File saved = new File(Environment.getExternalStorageDirectory(), "sunnybw/sunnybw0001.jpg");
		assertTrue(Arrays.equals(Files.readAllBytes(new File(full, "sunnybw0001.jpg").toPath()), Files.readAllBytes(saved.toPath())));
		assertEquals(activity.getString(R.string.saved) + " /sunnybw", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveErrors() throws Exception {
		ImageViewActivity activity = launch();
		File dir = new File(Environment.getExternalStorageDirectory(), "sunnybw");

		// cancelled: the partial file goes and no toast follows the saving one
		activity.findViewById(R.id.save_button).performClick();
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(new File(dir, "sunnybw0001.jpg").exists());
		// The latest toast is still the saving one, so cancelling shows no result toast.
		assertEquals(activity.getString(R.string.saving), ShadowToast.getTextOfLatestToast());

		// missing on the server
		new File(full, "sunnybw0001.jpg").delete();
		// The full-size file is gone, so its download gets a 404.
		click(activity, R.id.save_button);
		assertEquals(activity.getString(R.string.err_saved), ShadowToast.getTextOfLatestToast());

		// a name that leads out of the folder, though the server has it
		image(new File(folder.getRoot(), "outside.jpg"), 5);
		// Replacing the list directly makes the right arrow land on "../outside.jpg", whose saved
		// copy would sit beside the sunnybw folder; the asserts require an error toast and no such
		// file.
		ImageViewActivity.imagefiles = Arrays.asList("sunnybw0001.jpg", "../outside.jpg");
		click(activity, R.id.right_button);
		click(activity, R.id.save_button);
		assertEquals(activity.getString(R.string.err_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.jpg").exists());

		// no storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the storage toast must come instead of any download.
		click(activity, R.id.save_button);
		assertEquals(activity.getString(R.string.ext_storage_miss), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setWallpaperUsesFullImage() {
		ImageViewActivity activity = launch();
		click(activity, R.id.set_wall);
		assertEquals(activity.getString(R.string.wall_set), ShadowToast.getTextOfLatestToast());
		// 100 is the full-size sunnybw0001, not the 10-wide image shown.
		assertEquals(100, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	@Test
	public void setWallpaperFailureShowsToast() {
		ImageViewActivity activity = launch();
		new File(full, "sunnybw0001.jpg").delete();
		click(activity, R.id.set_wall);
		assertEquals(activity.getString(R.string.err_wall), ShadowToast.getTextOfLatestToast());
		// Null because setStream was never reached after the download failed.
		assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void biographyOpens() {
		ImageViewActivity activity = launch();
		// Calls the activity's menu handler with this item id.
		shadowOf(activity).clickMenuItem(R.id.biography);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BiographyActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not start the next activity itself, so it is built from the recorded
		// intent.
		BiographyActivity biography = Robolectric.buildActivity(BiographyActivity.class, intent).setup().get();
		// The first child of the content view is the root of the biography layout, which must be
		// the TextView.
		TextView text = (TextView) ((ViewGroup) biography.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(biography.getString(R.string.biography_text), text.getText().toString());
	}

	@Test
	public void moreAppsDialogOpensDeveloperPage() {
		ImageViewActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.more_apps);
		// Negative starts nothing and must close the dialog.
		assertNull(answerDialog(activity, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(activity).clickMenuItem(R.id.more_apps);
		Intent more = answerDialog(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example.Developer", more.getDataString());
	}

	@Test
	public void rateDialogOpensAppPage() {
		ImageViewActivity activity = launch();
		// Opens the rate dialog directly, with no menu item involved.
		activity.callDialog();
		Intent rate = answerDialog(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.vellenor.sunnybw", rate.getDataString());
	}

	@Test
	public void contactOpensMailChooser() {
		ImageViewActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.contact);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getString(R.string.user_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void pauseResumeAndBackFinish() {
		ActivityController<ImageViewActivity> controller = build().setup();
		settle();
		// Pause and resume must not throw before back is handled.
		controller.pause().resume();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}
}
