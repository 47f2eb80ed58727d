/*
 * Tests the saved-work gallery under Robolectric. MyGallery lists the images in a FunnyPhotoEffect
 * folder as a grid of thumbnails, and tapping one opens ImageDetail with the file name in the
 * "ImgUrl" extra, where the image can be mailed, shared or deleted. AsyncTask work runs on the
 * test thread and the main looper is idled after each screen opens, so listing and thumbnails are
 * finished before any assert. The listing order is not fixed, so tests learn which image a
 * position holds from the detail screen's extra.
 */
package com.melvalia.photo.effect.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvalia.photo.effect.MainActivity;
import com.melvalia.photo.effect.R;
import com.melvalia.photo.effect.constatns.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyGalleryTest {
	/**
	 * Set by saveImages so tests can compare names and check whether the files still exist.
	 */
	File wide, tall;

	@Before
	public void runBackgroundTasksInline() {
		// Runs each AsyncTask's background part at once on the test thread; the delete test later
		// swaps in an executor that holds the work back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Saves a 600x300 and a 240x480 image where the app keeps its work. */
	void saveImages(File base) throws Exception {
		// The folder goes under whichever base the test passes, the internal files directory or
		// external storage.
		File folder = new File(base, "FunnyPhotoEffect");
		folder.mkdirs();
		wide = save(new File(folder, "wide.9.JPEG"), 600, 300);
		tall = save(new File(folder, "tall.9.JPEG"), 240, 480);
	}

	static File save(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The pixels don't matter here, since only sizes are checked.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static ActivityController<MyGallery> openMyWork() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.myWork).performClick();
		ActivityController<MyGallery> gallery = Robolectric.buildActivity(MyGallery.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Idling lets results posted back to the main thread after loading reach the grid.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	static GridView grid(Activity gallery) {
		return gallery.findViewById(R.id.gridView);
	}

	static ImageDetail openDetail(MyGallery gallery, int position) {
		// A null view still reaches the grid's item listener, with only the position.
		grid(gallery).performItemClick(null, position, 0);
		return Robolectric.buildActivity(ImageDetail.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
	}

	static Bitmap shownIn(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void gridShowsEachSavedImageAsAThumbnail() throws Exception {
		saveImages(RuntimeEnvironment.getApplication().getFilesDir());
		MyGallery gallery = openMyWork().get();
		assertEquals(2, grid(gallery).getAdapter().getCount());
		ViewGroup cell = (ViewGroup) grid(gallery).getAdapter().getView(1, null, grid(gallery));
		// Cells are 240 px tall whatever the image's shape.
		assertEquals(240, cell.getLayoutParams().height);
		Bitmap thumbnail = shownIn((ImageView) cell.getChildAt(0));
		boolean isWide = openDetail(gallery, 1).getIntent().getStringExtra("ImgUrl").equals(wide.getName());
		// Thumbnails are a sixth of each side: 600x300 gives 100x50 and 240x480 gives 40x80.
		assertEquals(isWide ? 100 : 40, thumbnail.getWidth());
		assertEquals(isWide ? 50 : 80, thumbnail.getHeight());
	}

	@Test
	public void gridReadsExternalStorageWhenMountedAndIsEmptyWithoutImages() throws Exception {
		// With no saved images and external storage not mounted, the grid gets no adapter at all
		// rather than an empty one.
		assertNull(grid(openMyWork().get()).getAdapter());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same two images now sit in external storage, and the count shows the gallery reads
		// there when storage is mounted.
		saveImages(Environment.getExternalStorageDirectory());
		assertEquals(2, grid(openMyWork().get()).getAdapter().getCount());
		// A file that is not an image and an image under 6 px still get a cell.
		File folder = wide.getParentFile();
		new FileOutputStream(new File(folder, "notes.txt")).close();
		save(new File(folder, "tiny.9.JPEG"), 4, 4);
		GridView grid = grid(openMyWork().get());
		// Every file in the folder counts, whatever its type or size.
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// getView has to succeed for each cell, the two odd files included.
			grid.getAdapter().getView(i, null, grid);
		}
	}

	@Test
	public void detailShowsTheTappedImageAndTheBanner() throws Exception {
		saveImages(RuntimeEnvironment.getApplication().getFilesDir());
		ImageDetail detail = openDetail(openMyWork().get(), 0);
		Bitmap shown = shownIn((ImageView) detail.findViewById(R.id.mainImageView));
		String name = detail.getIntent().getStringExtra("ImgUrl");
		// The detail screen shows the full image at its stored width, not the thumbnail.
		assertEquals(name.equals(wide.getName()) ? 600 : 240, shown.getWidth());
		// With the default network present, the banner area is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.AddRelativeLayout).getVisibility());
	}

	@Test
	public void noNetworkHidesTheBanner() throws Exception {
		// Removing the active network is what both screens check before showing the banner area.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		saveImages(RuntimeEnvironment.getApplication().getFilesDir());
		MyGallery gallery = openMyWork().get();
		assertEquals(View.GONE, gallery.findViewById(R.id.AddRelativeLayout).getVisibility());
		assertEquals(View.GONE, openDetail(gallery, 0).findViewById(R.id.AddRelativeLayout).getVisibility());
	}

	static Intent chosen(ImageDetail detail, int button) {
		detail.findViewById(button).performClick();
		// Mail and share both go through a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(Constants.AppUrl));
		return send;
	}

	@Test
	public void mailSendsTheImageWithTheAppLink() throws Exception {
		saveImages(RuntimeEnvironment.getApplication().getFilesDir());
		ImageDetail detail = openDetail(openMyWork().get(), 0);
		Intent mail = chosen(detail, R.id.mailButton);
		assertEquals("image/JPEG", mail.getType());
		assertEquals("Sample mail", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		File file = new File(detail.getFilesDir(), "FunnyPhotoEffect/" + detail.getIntent().getStringExtra("ImgUrl"));
		// The attachment is a file Uri to the image in the internal FunnyPhotoEffect folder, where
		// saveImages put it.
		assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareSendsTheAppLink() throws Exception {
		saveImages(RuntimeEnvironment.getApplication().getFilesDir());
		Intent share = chosen(openDetail(openMyWork().get(), 0), R.id.shareButton);
		assertEquals("text/plain", share.getType());
		assertEquals("Funny Photo Effect App", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void deleteRemovesTheImageOnYesOnlyAndTheGridReloads() throws Exception {
		saveImages(RuntimeEnvironment.getApplication().getFilesDir());
		ActivityController<MyGallery> gallery = openMyWork();
		ImageDetail detail = openDetail(gallery.get(), 0);
		// Works out which saved file sits at position 0.
		File file = detail.getIntent().getStringExtra("ImgUrl").equals(wide.getName()) ? wide : tall;

		detail.findViewById(R.id.delButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Remove Option!", shadowOf(dialog).getTitle());
		// Choosing No keeps the file and leaves the detail screen open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.exists());
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.delButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertTrue(detail.isFinishing());

		// While the list is read again, the grid has no adapter reading it.
		List<Runnable> reload = new ArrayList<>();
		// From here on, background work is queued instead of run, so the test can look at the grid
		// while the list is being read.
		ShadowPausedAsyncTask.overrideExecutor(reload::add);
		// Returning to the gallery through restart starts a new load.
		gallery.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The old adapter is gone before the new list is ready.
		assertNull(grid(gallery.get()).getAdapter());
		// Running the held task and then idling delivers a list holding only the remaining image.
		reload.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid(gallery.get()).getAdapter().getCount());
	}
}
