/*
 * Takes a photo from the camera or the gallery, has it cropped square, and then draws a nested
 * effect: the picture is shrunk again and again and each copy is drawn over the result at a moving
 * offset, using ResizeImage and Mesh.overlay. onCreate reads "check" and starts the camera or the
 * picker. onActivityResult copies a picked image into mFileTemp, sends both sources to the crop
 * screen, and turns the crop into GlobalBmp and its circle-clipped copy RoundedGlobal. Touches and
 * the shape button then redraw the effect from one of these two bases, chosen by the circle flag
 * in PreferenceData. toSavebmp keeps the image last drawn by onActivityResult, onTouch or
 * MainAlgo, and saveImage writes it out.
 */
package com.melvalia.photo.effect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvalia.photo.effect.preferences.PreferenceData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WorkActivity extends Activity implements View.OnTouchListener,View.OnClickListener {
	/**
	 * The request codes 1 (camera), 2 (PIC_CROP) and 3 (library) must stay distinct, because
	 * onActivityResult tells the steps apart only by them.
	 */
	static final int CAMERA_CAPTURE = 1;
	static final int LIBRARY_PIC_REQUEST = 3;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	private static String newFolder = "/FunnyPhotoEffect";
	/**
	 * Computed once when the class loads, so a later change in storage state does not update it.
	 */
	private static String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();

	private int check = 0;
	/**
	 * Read once when the activity is built; onCreate and startCamera use this value, while
	 * saveImage checks the storage again through isSdPresent.
	 */
	private String state = Environment.getExternalStorageState();
	private File mFileTemp = null;
	Bitmap toSavebmp;
	ImageView circular, clear, save;
	RelativeLayout rl;
	final int PIC_CROP = 2;
	private int width;
	/**
	 * The square crop at screen width without the circle clip; it is the base for redraws when the
	 * circle flag is off.
	 */
	Bitmap GlobalBmp = null;
	/**
	 * The finger distance of the last pinch in pixels, 200 until the first pinch; drags and MyTask
	 * use it as the shrink step.
	 */
	float pinchDist = 200f;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Only ZOOM changes how a move is handled; both DRAG and NONE take the drag branch.
	 */
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private float d = 0f;
	private float newRot = 0f;
	private float[] lastEvent = null;
	private boolean changingFounded = false;

	private LinearLayout adLayout;
	private AdView adview;

	/**
	 * The circle-clipped base that the redraws use when the circle flag is on.
	 */
	Bitmap RoundedGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_work);

		rl = (RelativeLayout) findViewById(R.id.AddRelativeLayout);

		this.adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(adview);
		adview.loadAd(new AdRequest.Builder().build());

		rl.setVisibility(View.VISIBLE);
		rl.bringToFront();

		circular = (ImageView) findViewById(R.id.circlular);
		clear = (ImageView) findViewById(R.id.clear);
		save = (ImageView) findViewById(R.id.save);

		circular.setOnClickListener(this);
		clear.setOnClickListener(this);
		save.setOnClickListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Used as both sides of the resized crop, so the square fits the screen width.
		width = displaymetrics.widthPixels;

		mImageView = (ImageView) findViewById(R.id.mImage);
		mImageView.setOnTouchListener(this);

		// The camera output, the gallery copy and the crop all use this one file, so every step
		// must agree on it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		check = getIntent().getIntExtra("check", 0);

		// A recreated screen waits for the result that its first start asked for.
		if (savedInstanceState == null) {
			if (check == 0) {
				startCamera();
			} else if (check == 1) {
				startGalleryActivity();
			}
		}
		
		// The shape button shows the stored preference even before any image exists.
		if(PreferenceData.getCircularImageFlag(getApplicationContext()))
		{
			circular.setImageResource(R.drawable.circle);
		}
		else
		{
			circular.setImageResource(R.drawable.square);
		}

	}

	private void startCamera() 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try 
		{
			Uri mImageCaptureUri = null;
			if (Environment.MEDIA_MOUNTED.equals(state)) 
			{
				// The camera app writes the full-size photo to this file, which the crop step then
				// reads.
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else 
			{
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CAMERA_CAPTURE);
		} 
		catch (ActivityNotFoundException e) 
		{
			e.printStackTrace();
			// With no camera app to handle the intent, the screen closes instead of staying empty.
			finish();
		}
	}
	private void startGalleryActivity() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, LIBRARY_PIC_REQUEST);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
	{
		Log.i("MakeMachine", "resultCode: " + resultCode);

		// Any other result than RESULT_OK, including a cancelled camera, gallery or crop step, ends
		// this screen.
		if (resultCode == RESULT_OK) 
		{
			if (requestCode == CAMERA_CAPTURE) 
			{
				// The photo is already in mFileTemp, so it goes straight to cropping.
				startCropImage();
			} 
			else if (requestCode == PIC_CROP) 
			{
				// The extra is only tested for null; the pixels are read from mFileTemp, the path
				// that was passed to CropImage as IMAGE_PATH.
				String path = imageReturnedIntent.getStringExtra("image-path");
				if (path != null) 
				{
					Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
					// Makes a width by width square, e.g. 720 x 720 on a screen 720 px wide.
					bitmap = ResizeImage.getResizedBitmap(bitmap, width, width);
					// Stores the unclipped square before the optional clip, so switching back to
					// square can redraw from it.
					GlobalBmp = bitmap;
					if(PreferenceData.getCircularImageFlag(getApplicationContext()))
					bitmap = GetBitmapClippedCircle(bitmap);
					// The input is the bitmap after the optional clip, so when the flag is on an
					// already clipped image is clipped again.
					RoundedGlobal = GetBitmapClippedCircle(bitmap);
					
					// Each pass whose layer is wider than 100 px shrinks the growing result by 200
					// px on both sides and draws it at offsets 100, 200, 300 and so on. For 720 px
					// this gives layers of 520, 320 and 120 px; the 120 px layer still passes the
					// test, the next resize asks for -80, and any exception ends the loop. It
					// never runs more than 20 passes.
					int offset = 100, pass = 0;
					Bitmap layer = bitmap;
					boolean running = true;
					do {
						try {
							if (layer.getWidth() > 100) {
								layer = ResizeImage.getResizedBitmap(bitmap,
										layer.getHeight() - 200,
										layer.getWidth() - 200);
								bitmap = Mesh.overlay(bitmap, layer, offset,
										offset);
								offset = offset + 100;
							}
							pass++;
							if (pass >= 20) {
								running = false;
							}
						} catch (Exception e) {
							running = false;
						}
					} while (running);
					toSavebmp = bitmap;
					mImageView.setBackgroundDrawable(null);
					mImageView.setImageBitmap(bitmap);
				}
			} 
			else if (requestCode == LIBRARY_PIC_REQUEST) 
			{
				try 
				{
					// The picked content is copied into mFileTemp so the crop screen can work from
					// a file path; any failure closes the screen.
					InputStream inputStream = getContentResolver()
							.openInputStream(imageReturnedIntent.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							mFileTemp);
					try {
						copyStream(inputStream, fileOutputStream);
					} finally {
						fileOutputStream.close();
						inputStream.close();
					}
					startCropImage();
				} catch (Exception e) 
				{
					e.printStackTrace();
					finish();
				}
			}
		}
		else
		{
			finish();
		}
	}

	private void startCropImage() 
	{
		Intent intent = new Intent(this, CropImage.class);
		// The crop works on the shared temp file, keeps the image scaled and forces a 1:1 shape,
		// which is why the effect code can treat the result as square.
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);
		startActivityForResult(intent, PIC_CROP);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; it never closes either stream, so the caller
	 * must.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) 
		{
			output.write(buffer, 0, bytesRead);
		}
	}

	public boolean onTouch(View v, MotionEvent event) 
	{
		Bitmap newLocalBmp = null, layer = null;
		// Masking drops the pointer index bits, so second-finger events match ACTION_POINTER_DOWN
		// and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d("dsfdsf", "" + oldDist);
			// Zoom starts only when the two fingers are more than 10 px apart; closer touches keep
			// the drag handling.
			if (oldDist > 10f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) 
			{
				
				// The finger distance sets both the shrink step and the overlay offset, e.g. a 300
				// px pinch gives layers shrunk by 300 px at offsets 150, 300, 450. It is stored in
				// pinchDist for later drags.
				float newDist = spacing(event);
				pinchDist = newDist;
				int step = (int) newDist, pass = 0;
				int x = (int) (newDist / 2);
				// Every gesture starts again from the stored base, so a new pinch replaces the
				// effect rather than adding to it.
				layer = GlobalBmp;
				newLocalBmp = GlobalBmp;
				boolean running = true;
				
				if(PreferenceData.getCircularImageFlag(getApplicationContext()))
				{
				   layer = RoundedGlobal;
				   newLocalBmp  = RoundedGlobal;
				}
				do {
					try {
						// When the step is wider than the current layer, the pass draws nothing
						// but still counts toward the limit of 10.
						if (step <= layer.getWidth()) {
							layer = ResizeImage.getResizedBitmap(
									newLocalBmp, layer.getHeight()
											- step, layer
											.getWidth() - step);
							newLocalBmp = Mesh.overlay(newLocalBmp,
									layer, x, x);
							x = x + (step / 2);
						}
						pass++;
						if (pass >= 10) {
							running = false;
						}
					} catch (Exception e) {
						running = false;
						Log.d("dsfdsf", String.valueOf(newDist));
					}
				} while (running);
				toSavebmp = newLocalBmp;
				mImageView.setBackgroundDrawable(null);
				mImageView.setImageBitmap(newLocalBmp);
			} 
			else 
			{
				// The copies start under the finger and move down and right by half the step; e.g.
				// a touch at (100, 300) with the 200 px default draws layers at (100, 300), (200,
				// 400) and (300, 500).
				int x = (int) event.getX();
				int y = (int) event.getY();
				int step = (int) pinchDist, pass = 0;
				layer = GlobalBmp;
				newLocalBmp = GlobalBmp;
				boolean running = true;
				if(PreferenceData.getCircularImageFlag(getApplicationContext()))
				{
				   layer = RoundedGlobal;
				   newLocalBmp  = RoundedGlobal;
				}
				do {
					try {
						if (step <= layer.getWidth()) {
							layer = ResizeImage.getResizedBitmap(
									newLocalBmp, layer.getHeight()
											- step, layer
											.getWidth() - step);
							newLocalBmp = Mesh.overlay(newLocalBmp, // image
									// view
									// bitmap
									layer, x, y);
							x = x + (step / 2);
							y = y + (step / 2);
						}
						pass++;
						if (pass >= 10) {
							running = false;
						}
					} catch (Exception e) {
						Log.d("dsfdsf", String.valueOf(pinchDist));
						running = false;
					}
				} while (running);
				toSavebmp = newLocalBmp;
				mImageView.setBackgroundDrawable(null);
				mImageView.setImageBitmap(newLocalBmp);

			}
		}
		// Returning true keeps this view receiving the rest of the gesture's events.
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so it is only called on a second finger down or during a ZOOM move,
	 * when two pointers exist.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * The circle is centred with radius min(width, height / 2); for a 720 px square that is
	 * min(720, 360) = 360, touching all four edges. The ARGB_8888 output leaves everything outside
	 * the clip transparent.
	 */
	public static Bitmap GetBitmapClippedCircle(Bitmap bitmap) {

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Bitmap outputBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		final Path path = new Path();
		path.addCircle(width / 2, height / 2,
				(Math.min(width, (height / 2))),Path.Direction.CCW);

		final Canvas canvas = new Canvas(outputBitmap);
		canvas.clipPath(path);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return outputBitmap;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circlular: 
		{
			// Flips the stored flag and redraws from the other base straight away, then updates
			// the icon to match.
			if(PreferenceData.getCircularImageFlag(getApplicationContext()))
			{
				PreferenceData.setCircularImageFlag(getApplicationContext(), false);
				MainAlgo(GlobalBmp);
				circular.setImageResource(R.drawable.square);
			}
			else
			{
				PreferenceData.setCircularImageFlag(getApplicationContext(), true);
				MainAlgo(RoundedGlobal);
				circular.setImageResource(R.drawable.circle);
			}
			break;
		}
		case R.id.clear: {
			finish();
			break;
		}
		case R.id.save: {
			try {
				saveImage();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	/**
	 * Runs the same 20-pass, 100 px offset loop as the crop result on the given base, and sets the
	 * result as both the shown and the saved image.
	 */
	private void MainAlgo(Bitmap Bmp) {
		int offset = 100, pass = 0;
		Bitmap layer = Bmp;
		Bitmap bitmap = Bmp;
		boolean running = true;
		do 
		{
			try 
			{
				if (layer.getWidth() > 100) 
				{
					layer = ResizeImage.getResizedBitmap(
							bitmap, layer.getHeight() - 200, layer
									.getWidth() - 200);
					bitmap = Mesh.overlay(bitmap, layer, offset,
							offset);
					offset = offset + 100;
				}
				pass++;
				if (pass >= 20) 
				{
					running = false;
				}
			} 
			catch (Exception e) 
			{
				running = false;
			}

		} while (running);
		toSavebmp = bitmap;
		mImageView.setBackgroundDrawable(null);
		mImageView.setImageBitmap(bitmap);
	}
	
	private void saveImage() throws IOException {
		// Before any image is shown there is nothing to save.
		if (toSavebmp == null) {
			return;
		}
		// The folder goes under the external storage root when storage is mounted, and under the
		// app's files directory otherwise.
		String _location;
		if (isSdPresent()) {
			File folder = new File(extStorageDirectory + newFolder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			_location = extStorageDirectory + newFolder;

		} else {
			try {
				File myNewFolder = new File(getFilesDir() + newFolder);

				if (!myNewFolder.exists()) {
					myNewFolder.mkdir();
				}
			} catch (Exception e) {
				Toast.makeText(this, "Desire folder in sd card not found", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
			_location = getFilesDir() + newFolder;
		}
		Calendar c1 = Calendar.getInstance();

		// The name is made of year, short month name, day, unpadded hour, minutes and seconds, so
		// two saves in the same second get the same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMMddHmmss");
		String strDate = df.format(c1.getTime());

		File file = new File(_location + "/" + strDate + ".9.JPEG");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Written as JPEG at quality 100. A FileNotFoundException shows a toast, while
				// other IOExceptions go up to onClick.
				toSavebmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
			Toast.makeText(this, "Successfully saved", Toast.LENGTH_LONG).show();

		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.toString() + "Error", Toast.LENGTH_LONG).show();
		}
	}

	private boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onDestroy() {
		adview.destroy();
		super.onDestroy();
	}

	/**
	 * Replaces the effect from GlobalBmp using the last pinch step, at most 5 passes, without
	 * touching toSavebmp. Touch handling is switched off in onPreExecute and switched back on in
	 * onPostExecute, so gestures cannot start while it runs.
	 */
	public class MyTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			mImageView.setOnTouchListener(null);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Bitmap newLocalBmp = GlobalBmp, layer = GlobalBmp;
			int step = (int) pinchDist, pass = 0;
			int x = (int) (pinchDist / 2);
			boolean running = true;
			// Exceptions are swallowed without clearing running, so the loop runs until pass
			// reaches 5 only when no exception is thrown first.
			do {
				try {
					// Here the test is only a width above 6 px, unlike the step-based test used in
					// onTouch.
					if (layer.getWidth() > 6) {
						layer = ResizeImage.getResizedBitmap(newLocalBmp,
								layer.getHeight() - step, layer
										.getWidth()
										- step);
						newLocalBmp = Mesh.overlay(newLocalBmp, layer, x, x);
						x = x + (step / 2);
					}
					pass++;
					if (pass >= 5) {
						running = false;
					}
				} catch (Exception e) {
				}
			} while (running);
			mImageView.setBackgroundDrawable(null);
			mImageView.setImageBitmap(newLocalBmp);
			return null;
		}

		protected void onPostExecute(Void result) {
			mImageView.setOnTouchListener(WorkActivity.this);
		}
	}

	/**
	 * Set in onCreate; every drawing path and MyTask write their result to this view.
	 */
	ImageView mImageView;
}
