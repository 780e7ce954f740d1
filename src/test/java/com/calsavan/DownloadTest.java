/*
 * Exercises the app's self-update download and its two image downloaders against the local test
 * server, and checks where each result lands. Every download ends by sending a message to
 * m_handler, which only counts messages in m_told. Each step therefore waits until that count
 * reaches the next number. Test pictures are copied into the directory the server serves from.
 */
package com.calsavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsavan.downloader.ImageDownLoader;
import com.calsavan.downloader.LayoutBgDownLoader;
import com.calsavan.longthanh.ActivitySetting;
import com.calsavan.longthanh.R;
import com.calsavan.manager.DataManager;
import com.calsavan.manager.UpdateManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 18 and 19: the self-update download and the image downloads. */
public class DownloadTest extends AppTestBase {
	/**
	 * This count is a running total across the whole test, not a count per call, and the
	 * assertions compare against that total.
	 */
	private final AtomicInteger m_told = new AtomicInteger();
	private final Handler m_handler = new Handler(Looper.getMainLooper(), msg -> {
		m_told.incrementAndGet();
		return true;
	});

	/** Puts a 48 px picture on the stand-in under name and gives its address. */
	private static String servedPicture(String name) throws Exception {
		Files.copy(new File("src/main/res/drawable/ic_taxi.png").toPath(), new File(FILES, name).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return "http://127.0.0.1:" + PORT + "/" + name;
	}

	@Test
	public void updateDownloadsWithProgressAndRefusesAnApkNotSignedLikeTheApp() throws Exception {
		// Casting 0 to 4999 to byte repeats a 256-value pattern, so any dropped, repeated or
		// reordered block fails the byte comparison.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		Files.write(new File(FILES, "exampletaxi.apk").toPath(), apk);
		Activity a = launch(ActivitySetting.class);
		new UpdateManager(a, m_handler);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(runUntil(() -> m_told.get() == 1));
		assertEquals(100, progress.getProgress());
		// In the app's own storage, where no other app can swap it before the installer reads it.
		File got = new File(app().getCacheDir(), "exampletaxi.apk");
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
		assertEquals(app().getString(R.string.loading_update_body), ShadowToast.getTextOfLatestToast());
		// This routes whatever the app started. An empty outside list means no intent left the app
		// for these bytes, which are not a package signed like the app.
		hostStep();
		assertTrue(m_outside.isEmpty());

		// A server that sends no length: the whole file comes all the same.
		got.delete();
		// The replacement changes the server data line for this file; per the comment above, this
		// drops the length. The handler count then moves from 1 to 2.
		withServerData(new String[] {"files|1", "files|0"}, server -> {
			new UpdateManager(a, m_handler);
			assertTrue(runUntil(() -> m_told.get() == 2));
		});
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
	}

	@Test
	public void imagesLandInViewsOrDataManagerAndComeFromCache() throws Exception {
		String url = servedPicture("logo.png");
		ImageView view = new ImageView(app());
		// The 40 by 30 bounds make the scaling visible: the 48 px picture comes back 40 wide, and
		// the hidden parent is shown once the picture is set.
		view.layout(0, 0, 40, 30);
		FrameLayout parent = new FrameLayout(app());
		parent.setVisibility(View.GONE);
		ImageDownLoader images = ImageDownLoader.getInstance();
		images.download(url, view, null, parent, m_handler, 1);
		assertTrue(runUntil(() -> m_told.get() == 1));
		assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, parent.getVisibility());
		// The second time the picture comes from the cache, at once.
		ImageView again = new ImageView(app());
		images.download(url, again, null, null, m_handler, 1);
		// This is checked with no wait, so the cached picture must be set inside the call. The
		// cache holds the bitmap already scaled for the first view, which is why this unmeasured
		// view still gets a height of 30.
		assertEquals(30, ((BitmapDrawable) again.getDrawable()).getBitmap().getHeight());
		// An empty address still produces a message. The settle gives any late message time to
		// arrive before the count of 3 is checked.
		images.download("", null, null, null, m_handler, 1);
		settle(100);
		assertEquals(3, m_told.get());

		images.download(url + "?big", null, null, null, m_handler, 2);
		assertTrue(runUntil(() -> m_told.get() == 4));
		assertEquals(300, DataManager.getInstance().m_logo_b.getWidth());

		LinearLayout background = new LinearLayout(app());
		LayoutBgDownLoader.getInstance().download(url, null, null, null, m_handler);
		assertTrue(runUntil(() -> m_told.get() == 5));
		assertEquals(50, DataManager.getInstance().m_loading_bg.getWidth());
		LayoutBgDownLoader.getInstance().download(url, background, null, null, m_handler);
		hostStep();
		// A single host step is enough for the sixth message, so the second background call needs
		// no network round trip.
		assertEquals(6, m_told.get());
		// The 50 px copy is only the loading background; the layout gets the whole picture.
		assertEquals(48, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void failedOrUnmeasuredDownloadsStillTellTheHandler() throws Exception {
		String missing = "http://127.0.0.1:" + PORT + "/none.png";
		ImageDownLoader.getInstance().download(missing, null, null, null, m_handler, 1);
		LayoutBgDownLoader.getInstance().download(missing, null, null, null, m_handler);
		LayoutBgDownLoader.getInstance().download("", null, null, null, m_handler);
		// A missing file on either downloader and an empty background address each still send one
		// message, three in all.
		assertTrue(runUntil(() -> m_told.get() == 3));

		// A view or a layout not laid out yet takes the picture as it is.
		String url = servedPicture("unmeasured.png");
		ImageView view = new ImageView(app());
		LinearLayout background = new LinearLayout(app());
		ImageDownLoader.getInstance().download(url, view, null, null, m_handler, 0);
		LayoutBgDownLoader.getInstance().download(url + "?bg", background, null, null, m_handler);
		assertTrue(runUntil(() -> m_told.get() == 5));
		assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(48, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
	}
}
