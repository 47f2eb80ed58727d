/*
 * Drives WorkActivity end to end under Robolectric on a 720 px wide xhdpi screen. A photo arrives
 * from a gallery pick or a camera capture and passes through the crop screen, and the test reads
 * pixels back from the layered image WorkActivity shows. The photo is synthetic, red on top and
 * blue below, so every layer shows up as a red band; probes at known spots show where layers sit
 * after cropping, pinching, dragging and the circle toggle. Other tests cover saving, recreation
 * while the camera is open, rotation, and the paths that close the screen.
 */
package com.melvalia.photo.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melvalia.photo.effect.preferences.PreferenceData;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkActivityTest {

	/** An 800x600 JPEG: its top quarter red, the rest blue. */
	static void writePhoto(OutputStream out) throws Exception {
		// The 800x600 photo is wider than tall, so a square crop, which the 720x720 results show,
		// cuts only the sides and keeps all 600 rows, red ones included.
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.BLUE);
		// The clip limits the next fill to rows 0 to 149, so the blue drawn first stays below
		// them.
		canvas.clipRect(0, 0, 800, 150);
		canvas.drawColor(Color.RED);
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// The stream is closed here, so every caller passes in a fresh one and does not use it
		// afterwards.
		out.close();
	}

	/**
	 * Going through a real MainActivity click gives WorkActivity the exact intent the button
	 * builds, extras included; setup runs it through to resumed.
	 */
	static WorkActivity open(int button) {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(button).performClick();
		return Robolectric.buildActivity(WorkActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Runs the crop screen WorkActivity started and hands its result back. */
	static void crop(WorkActivity work) {
		// Fails at once if the next thing WorkActivity started is not the crop screen.
		IntentForResult started = shadowOf(work).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), started.intent.getComponent().getClassName());
		// CropImage finishes inside onCreate, so create alone is enough and its result is ready to
		// hand back through receiveResult.
		Activity cropper = Robolectric.buildActivity(CropImage.class, started.intent).create().get();
		shadowOf(work).receiveResult(started.intent, shadowOf(cropper).getResultCode(),
				shadowOf(cropper).getResultIntent());
	}

	static WorkActivity fromGallery() throws Exception {
		WorkActivity work = open(R.id.gallery);
		// The gallery button makes WorkActivity start a pick request straight away; the test
		// answers it with a file Uri instead of a gallery app.
		IntentForResult pick = shadowOf(work).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The cache directory is private to the app, so the pick works whatever the storage state.
		File picked = new File(work.getCacheDir(), "picked.jpg");
		writePhoto(new FileOutputStream(picked));
		shadowOf(work).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		crop(work);
		return work;
	}

	static Bitmap shown(WorkActivity work) {
		return ((BitmapDrawable) ((ImageView) work.findViewById(R.id.mImage)).getDrawable()).getBitmap();
	}

	static boolean isRed(int pixel) {
		// The loose thresholds allow for JPEG and scaling blurring colours, most of all near band
		// edges.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	static boolean isBlue(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
	}

	@Test
	public void galleryPhotoIsCroppedAndLayered() throws Exception {
		Bitmap shown = shown(fromGallery());
		// The 600 px square crop comes back at 720x720, the screen's width in pixels.
		assertEquals(720, shown.getWidth());
		assertEquals(720, shown.getHeight());
		// The base's red top quarter ends at 180; the 520 px layer at 100 carries red on to 230,
		// the 320 px layer at 200 and the 120 px layer at 300 further still.
		assertTrue(isRed(shown.getPixel(360, 90)));
		// y=250 is below the base's red band, so red here can only come from the layers.
		assertTrue(isRed(shown.getPixel(360, 250)));
		// x=50 is left of the widest layer, which starts at 100, and y=250 is below the base's
		// red, so only the base's blue shows.
		assertTrue(isBlue(shown.getPixel(50, 250)));
		// y=400 is below the last red band, which the 120 px layer at 300 ends at 330.
		assertTrue(isBlue(shown.getPixel(360, 400)));
	}

	/** The phone's media provider, which scans a file Uri handed to the camera: here it keeps the file's Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path, and its file Uri comes back under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The other operations do nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPhotoIsCroppedAndLayeredInBothStorageStates() throws Exception {
		// Registering under the real media authority sends the app's MediaStore calls to this
		// class instead of the platform's provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The loop runs unmounted first, then mounted, and each round opens its own WorkActivity.
		for (boolean mounted : new boolean[] { false, true }) {
			ShadowEnvironment.setExternalStorageState(
					mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
			WorkActivity work = open(R.id.camera);
			IntentForResult capture = shadowOf(work).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			// The output Uri decides where the camera writes: a file in external storage when
			// mounted, otherwise the internal provider's Uri.
			Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertEquals(mounted ? Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"))
					: InternalStorageContentProvider.CONTENT_URI, output);
			// Plays the camera: the content resolver opens file and content Uris alike, the
			// content Uri through InternalStorageContentProvider.openFile.
			writePhoto(work.getContentResolver().openOutputStream(output));
			// With a null data intent, the photo has to be found where it was written, not in the
			// result.
			shadowOf(work).receiveResult(capture.intent, Activity.RESULT_OK, null);
			crop(work);
			// Red at y=250 needs the layers, so this checks the whole chain and not just that some
			// image appeared.
			assertTrue(isRed(shown(work).getPixel(360, 250)));
		}
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x,y pair per finger; a trailing odd value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids match the indexes 0, 1 and so on, as in a touch stream where no finger
			// has lifted.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The times, meta and button state, device, edge flags, source and flags are all 0, and
		// both precisions are 1.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchAndDragRebuildTheEffect() throws Exception {
		WorkActivity work = fromGallery();
		ImageView image = work.findViewById(R.id.mImage);
		// A 300 px pinch: layers of 420 px at 150 and 120 px at 300.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 210, 400));
		// The action carries pointer index 1 in its upper bits, marking the second finger as the
		// one going down; the two fingers are 300 px apart.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 210, 400, 510, 400));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 400, 510, 400));
		Bitmap pinched = shown(work);
		// x=130 is left of the 420 px layer, which spans 150 to 570, and y=200 is below the base's
		// red, so the pixel is blue.
		assertTrue(isBlue(pinched.getPixel(130, 200)));
		// x=160 is inside that layer, whose red quarter of 105 px runs from 150 to 255.
		assertTrue(isRed(pinched.getPixel(160, 200)));
		// y=280 is past that red band and above the 120 px layer that starts at 300, so the pixel
		// is blue.
		assertTrue(isBlue(pinched.getPixel(360, 280)));
		// A drag to (0, 300) with the pinch's 300 px step: a 420 px layer with its top left there.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 210, 400, 510, 400));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 210, 400));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 300));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
		Bitmap dragged = shown(work);
		// The dragged 420 px layer's red band runs from 300 to 405, and x=10 lies within its
		// width.
		assertTrue(isRed(dragged.getPixel(10, 350)));
		// x=500 is past the layer's right edge at 420, which leaves the base's blue at y=350.
		assertTrue(isBlue(dragged.getPixel(500, 350)));
	}

	@Test
	public void circleToggleFlipsFlagBaseAndImage() throws Exception {
		WorkActivity work = fromGallery();
		ImageView toggle = work.findViewById(R.id.circlular);
		// Square is the icon before any toggle; Robolectric records which resource each drawable
		// came from.
		assertEquals(R.drawable.square, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		// The toggle is kept as a preference and read back here through PreferenceData.
		assertTrue(PreferenceData.getCircularImageFlag(work));
		assertEquals(R.drawable.circle, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The corner pixel lies outside the circle and is fully transparent.
		assertEquals(0, Color.alpha(shown(work).getPixel(5, 5)));
		assertTrue(isRed(shown(work).getPixel(360, 250)));

		ImageView image = work.findViewById(R.id.mImage);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 300));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
		// A drag rebuilds the image, and the image stays circular.
		assertEquals(0, Color.alpha(shown(work).getPixel(5, 5)));

		// A fresh WorkActivity starts with the circle icon, so the flag outlives the activity that
		// set it.
		WorkActivity next = open(R.id.gallery);
		assertEquals(R.drawable.circle, shadowOf(
				((ImageView) next.findViewById(R.id.circlular)).getDrawable()).getCreatedFromResId());

		// A second click on the first screen's toggle turns the flag back off.
		toggle.performClick();
		assertTrue(!PreferenceData.getCircularImageFlag(work));
		assertEquals(R.drawable.square, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// (5, 5) lies in the base's red top band, so the square image is opaque red there.
		assertTrue(isRed(shown(work).getPixel(5, 5)));
	}

	@Test
	public void saveWritesTheShownImageInBothStorageStates() throws Exception {
		for (boolean mounted : new boolean[] { false, true }) {
			ShadowEnvironment.setExternalStorageState(
					mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
			WorkActivity work = fromGallery();
			work.findViewById(R.id.save).performClick();
			assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
			// WorkActivity keeps the external storage path it found when its class was loaded.
			Field external = WorkActivity.class.getDeclaredField("extStorageDirectory");
			external.setAccessible(true);
			// Unmounted, the image goes to FunnyPhotoEffect under the internal files directory;
			// mounted, it goes under the path read by reflection.
			File folder = new File(mounted ? (String) external.get(null) : work.getFilesDir().getPath(),
					"FunnyPhotoEffect");
			File[] saved = folder.listFiles();
			// One image shown and one save give exactly one file.
			assertEquals(1, saved.length);
			Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
			// The saved file is the shown 720 px image, layers included.
			assertEquals(720, image.getWidth());
			assertTrue(isRed(image.getPixel(360, 250)));
			// Before any image is shown, save writes nothing.
			open(R.id.gallery).findViewById(R.id.save).performClick();
			assertEquals(1, folder.listFiles().length);
		}
	}

	@Test
	public void recreatedScreenTakesTheCameraResultAndRotationKeepsTheImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.camera).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		ActivityController<WorkActivity> first = Robolectric.buildActivity(WorkActivity.class, start).setup();
		IntentForResult capture = shadowOf(first.get()).getNextStartedActivityForResult();
		// Clearing the capture request means the null check below can only see requests made by
		// the rebuilt screen.
		shadowOf(first.get()).clearNextStartedActivities();
		// The screen is rebuilt from its saved state while the camera is open.
		Bundle state = new Bundle();
		// Saves the first screen's state while its capture is still pending.
		first.saveInstanceState(state);
		// The new screen is built from the same intent plus that bundle.
		ActivityController<WorkActivity> controller = Robolectric.buildActivity(WorkActivity.class, start).setup(state);
		WorkActivity work = controller.get();
		// The restored screen must not start a second camera request.
		assertNull(shadowOf(work).getNextStartedActivityForResult());
		// The photo goes through the internal provider because storage was set to removed above.
		writePhoto(work.getContentResolver().openOutputStream(InternalStorageContentProvider.CONTENT_URI));
		// The result meant for the first screen's request is delivered to the rebuilt one.
		shadowOf(work).receiveResult(capture.intent, Activity.RESULT_OK, null);
		crop(work);
		Bitmap shown = shown(work);

		Configuration landscape = new Configuration(work.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rebuilds the activity for landscape; controller.get() then returns the new instance.
		controller.configurationChange(landscape);
		// The very same Bitmap object, not merely an equal one, is shown after rotation.
		assertSame(shown, shown(controller.get()));
	}

	@Test
	public void clearOrACancelledStepClosesTheScreen() {
		WorkActivity work = open(R.id.camera);
		IntentForResult capture = shadowOf(work).getNextStartedActivityForResult();
		// Cancelling the camera closes the screen instead of leaving it empty.
		shadowOf(work).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertTrue(work.isFinishing());

		work = open(R.id.gallery);
		// Clear closes the screen even before any photo is picked.
		work.findViewById(R.id.clear).performClick();
		assertTrue(work.isFinishing());
	}
}
