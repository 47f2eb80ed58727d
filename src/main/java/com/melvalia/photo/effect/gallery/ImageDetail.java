/*
 * Shows one saved image full screen and lets the user mail it, share the store link or delete it.
 * The file name arrives as the "ImgUrl" extra. It is joined to the app folder on external storage
 * when that is mounted, or to the internal files folder otherwise. Both sendemail and the delete
 * dialog use that full path in imgPath. A confirmed, successful delete sets the static deleted
 * flag and closes the activity, and MyGallery checks that flag in its onStart to reload. An ad
 * banner is loaded in onCreate and destroyed in onDestroy.
 */
package com.melvalia.photo.effect.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvalia.photo.effect.R;
import com.melvalia.photo.effect.constatns.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ImageDetail extends Activity implements View.OnClickListener {
	private ImageView mainImageView, delButton, mailButton, shareButton;
	/**
	 * newFolder has a slash at both ends, so plain concatenation of root, folder and file name
	 * gives a full path.
	 */
	private String imgPath = null, newFolder = "/FunnyPhotoEffect/",
			extStorageDirectory = Environment.getExternalStorageDirectory()
					.toString();
	/**
	 * Static so it outlives this activity after finish(); MyGallery.onStart reads it and sets it
	 * back to false.
	 */
	public static boolean deleted = false;

	private AdView adview;
	private LinearLayout adLayout;
	RelativeLayout rlMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail);
		rlMenu = (RelativeLayout) findViewById(R.id.menuBottom);
		rlMenu.bringToFront();
		RelativeLayout aadLayout = (RelativeLayout) findViewById(R.id.AddRelativeLayout);

		// Any exception during setup is shown as a toast instead of closing the activity; views
		// after the failing step stay unassigned.
		try {

			// the ad banner is always requested, but only shown when online
			adview = new AdView(this);
			adview.setAdSize(AdSize.BANNER);
			adview.setAdUnitId(getString(R.string.adMobId));

			adLayout = (LinearLayout) findViewById(R.id.adLayout);

			adLayout.addView(adview);
			adview.loadAd(new AdRequest.Builder().build());
			if (isOnline()) {

				aadLayout.setVisibility(View.VISIBLE);

			} else {
				aadLayout.setVisibility(View.GONE);
			}

			mainImageView = (ImageView) findViewById(R.id.mainImageView);
			delButton = (ImageView) findViewById(R.id.delButton);
			mailButton = (ImageView) findViewById(R.id.mailButton);
			shareButton = (ImageView) findViewById(R.id.shareButton);

			Bundle exBundle = getIntent().getExtras();
			if (exBundle != null) {
				this.imgPath = exBundle.getString("ImgUrl");// image file name
			}

			// Uses the same storage choice as MyGallery.readImage, so the name resolves to the
			// file that the grid listed.
			if (isSdPresent()) {
				this.imgPath = extStorageDirectory + newFolder + this.imgPath;
			} else {
				this.imgPath = getFilesDir() + newFolder + this.imgPath;
			}

			if (imgPath != null) {
				// decodeFile returns null for a file it cannot decode, and the view is then left
				// empty.
				Bitmap bi = BitmapFactory.decodeFile(imgPath);

				mainImageView.setImageBitmap(bi);
			}

			delButton.setOnClickListener(this);
			mailButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	// check sdcard is exist or Not
	public static boolean isSdPresent() {

		// Only a writable mount counts; a read-only mount falls back to the internal files folder.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onDestroy() {
		adview.destroy();
		super.onDestroy();
	}

	public void onClick(View v) {
		// All three buttons share this listener, set at the end of onCreate, and are told apart by
		// view id.
		switch (v.getId()) {

		case R.id.mailButton:
			sendemail();
			break;
		case R.id.shareButton:
			btnShareOnClick();
			break;
		case R.id.delButton:
			deleted();

			break;
		}

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as online, so the banner is shown while
		// the link comes up.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {

			return true;
		}
		return false;
	}

	private void sendemail() {

		{
			try {

				File photo = new File(imgPath);
				Uri imageuri = Uri.fromFile(photo);

				String url = Constants.AppUrl;

				SpannableStringBuilder builder = new SpannableStringBuilder();

				builder.append("Funny Photo Effect App Available here..Play Link");
				// start and end bracket only the appended link, so the URLSpan covers the link and
				// not the text before it.
				int start = builder.length();
				builder.append(url);
				int end = builder.length();

				builder.setSpan(new URLSpan(url), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				String[] recipients = new String[] { "mymail@email.com", "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						recipients);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Sample mail");
				emailIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
				emailIntent.putExtra(Intent.EXTRA_TEXT, builder);
				emailIntent.setType("text/html");
				// This second setType replaces "text/html", so the chooser offers apps that accept
				// image/JPEG.
				emailIntent.setType("image/JPEG");

				startActivity(Intent.createChooser(emailIntent,
						"Send mail client :"));

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.toString(),
						Toast.LENGTH_LONG).show();

			}
		}

	}

	private void deleted() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove Option!");
		builder.setMessage("Are You sure to want to deleted ?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The dialog is closed before the delete is tried, so an error toast shows
						// over the image.
						dialog.cancel();

						File fileDel = new File(imgPath);

						// delete returns false when the file is missing or cannot be removed; then
						// only a toast appears and the activity stays open.
						if (fileDel.delete()) {
							deleted = true;
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "error",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void btnShareOnClick() {
		String url = Constants.AppUrl;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		// Marks the launched share activity to be cleared from this task when the task is reset
		// from the launcher.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		i.putExtra(Intent.EXTRA_SUBJECT, "Funny Photo Effect App");
		i.putExtra(Intent.EXTRA_TEXT, "Funny Photo Effect Available here..Play Link " + url);
		startActivity(Intent.createChooser(i, "Share this app via"));
	}

	/**
	 * Unlike isOnline, this returns true for any active network, even one that is not yet
	 * connecting.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return true;
	}

}
