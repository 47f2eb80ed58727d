/*
 * Shows every file in the app's photo folder as a grid of thumbnails and opens ImageDetail for the
 * tapped one. MyGalleryAsy decodes the files into the photo list on a worker thread behind a
 * progress dialog. It then sets an ImageAdapter whose cells are a third of the screen width.
 * imageFileList and photo are filled in the same loop, so a grid position also indexes the file
 * name passed as "ImgUrl". cacheImage shrinks each bitmap once per position into cache, and
 * onStart drops photo and cache and reloads after ImageDetail has deleted a file.
 */
package com.melvalia.photo.effect.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvalia.photo.effect.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyGallery extends Activity {
	/**
	 * Names in the order folder.list() returns them; entry i matches photo.get(i) because the same
	 * loop fills both.
	 */
	private String[] imageFileList;
	private String newFolder = "/FunnyPhotoEffect/";
	private String extStorageDirectory = Environment.getExternalStorageDirectory()
			.toString();
	private AdView adview;
	private LinearLayout adLayout;
	private GridView gridView;

	/**
	 * Set in readImage to a folder path that ends in a slash, so file names are appended directly.
	 */
	private String _location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bg_category);
		RelativeLayout aadLayout = (RelativeLayout) findViewById(R.id.AddRelativeLayout);

		// the ad banner is always requested, but only shown when online
		adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);

		adLayout.addView(adview);
		adview.loadAd(new AdRequest.Builder().build());

		if (isOnline()) {

			aadLayout.setVisibility(View.VISIBLE);

		} else {
			aadLayout.setVisibility(View.GONE);
		}
		gridView = (GridView) findViewById(R.id.gridView);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent galleryIntent = new Intent(MyGallery.this,
						ImageDetail.class);
				// Only the file name is passed; ImageDetail rebuilds the folder path the same way
				// readImage does.
				galleryIntent.putExtra("ImgUrl", imageFileList[position]);
				startActivity(galleryIntent);

			}
		});
		// The grid has no adapter until onPostExecute runs.
		new MyGalleryAsy().execute();

	}

	public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		Bitmap mBitmap;

		@Override
		protected void onPreExecute() {

			// Shown on the main thread before doInBackground starts, and dismissed in
			// onPostExecute.
			dialog = ProgressDialog.show(MyGallery.this, "", "Loading ...",
					true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on a worker thread; the UI reads photo only after onPostExecute has set the
			// adapter.
			readImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			dialog.dismiss();

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// For example, a 1080 px wide screen gives 360 px cells, which ImageAdapter uses as
			// both row height and image height.
			int cellWidth = displayMetrics.widthPixels / 3;
			// With an empty or missing folder no adapter is set, so the grid stays blank,
			// including after onStart has cleared it.
			if (photo.size() > 0) {

				imageAdapter = new ImageAdapter(MyGallery.this, cellWidth);

				gridView.setAdapter(imageAdapter);
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// ImageDetail sets this flag only after a successful delete, and it is reset here so that
		// each delete causes one reload.
		if (ImageDetail.deleted) {
			// The old list is replaced, not cleared, and the grid lets go of it until the
			// background task has refilled it.
			gridView.setAdapter(null);
			photo = new ArrayList<Bitmap>();
			// Thumbnails are keyed by position, and positions shift after a delete, so every
			// cached entry must go.
			cache.clear();
			new MyGalleryAsy().execute();
			ImageDetail.deleted = false;

		}

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {

			return true;
		}
		return false;
	}

	private ImageAdapter imageAdapter;

	private void readImage() {

		try {

			if (isSdPresent()) {
				_location = extStorageDirectory + newFolder;
			} else {
				_location = getFilesDir() + newFolder;
			}

			File folder = new File(_location);

			// If the folder is missing or is not a directory, photo stays empty and no grid is
			// shown.
			if (folder.isDirectory()) {
				imageFileList = folder.list();
				if (imageFileList != null) {
					for (int i = 0; i < imageFileList.length; i++) {
						try {
							// A file that is not an image decodes to null, and that null is still
							// added, so positions stay aligned with imageFileList.
							photo.add(BitmapFactory.decodeFile(_location
									+ imageFileList[i].trim()));
						} catch (Exception ex) {

						}
					}
				}
			}

		} catch (Exception ex) {

		}

	}

	public static boolean isSdPresent() {

		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onDestroy() {
		adview.destroy();
		super.onDestroy();
	}

	/**
	 * Full-size bitmaps from readImage; onStart replaces this list and updateItemList swaps it.
	 */
	private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
	/**
	 * Thumbnails keyed by grid position, filled lazily as cells are drawn.
	 */
	private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	private Bitmap cacheImage(Integer position) {
		Bitmap captureBitmap = null;
		try {
			// Because containsKey is checked and not a null value, a null stored for a non-image
			// is reused without decoding again.
			if (cache.containsKey(position)) {

				captureBitmap = cache.get(position);

			} else {
				// thumbnail at one sixth of the original size
				captureBitmap = photo.get(position);
				// Integer division, so e.g. a 1200x900 image gives a 200x150 thumbnail; a side under
				// 6 px keeps 1 px, and a file that is not an image leaves its cell empty.
				if (captureBitmap != null) {
					captureBitmap = Bitmap.createScaledBitmap(photo.get(position),
							Math.max(1, captureBitmap.getWidth() / 6),
							Math.max(1, captureBitmap.getHeight() / 6), true);
				}
				cache.put(position, captureBitmap);

			}
		} catch (OutOfMemoryError ex) {
			// On OutOfMemoryError all thumbnails are dropped, and this cell gets whatever
			// captureBitmap held, possibly the full-size bitmap.
			cache.clear();

		}
		return captureBitmap;
	}

	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;
		private int width;

		// Constructor
		public ImageAdapter(Context c) {
			context = c;
		}

		/**
		 * width is the cell size in pixels from onPostExecute; the one-argument constructor leaves
		 * it 0.
		 */
		public ImageAdapter(Context c, int width) {
			context = c;
			this.width = width;

		}

		// ---returns the number of images---
		public int getCount() {
			// Reads the outer photo field, so a replaced list changes the count.
			return photo.size();
		}

		public Object getItem(int position) {
			// The grid's click listener indexes imageFileList by position, so items and ids are
			// not read there.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// ---returns an ImageView view---
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused; every call inflates a new cell.
			View v = layoutInflater.inflate(R.layout.galleryadapter, null);
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.galleryLayout);

			ImageView imageView = new ImageView(context);
			// The image fills the width and is width pixels tall, and FIT_XY stretches the
			// thumbnail to that square.
			layout.addView(imageView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, width));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// Gives the grid row the same height as the image inside it.
			layout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, width));

			imageView.setImageBitmap(cacheImage(position));

			return v;

		}

		public void updateItemList(ArrayList<Bitmap> newItemList) {
			// cache is left as it is, so thumbnails already made stay keyed by their positions.
			photo = newItemList;

			notifyDataSetChanged();
		}
	}
}
