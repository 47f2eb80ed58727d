/*
 * Shows the start screen: places a banner ad, sets up a StartApp interstitial helper, and sends
 * each of three buttons to another screen. The camera and gallery buttons both open WorkActivity
 * with an int extra "check" (0 for camera, 1 for gallery) that picks its image source, and the
 * third opens MyGallery. The StartAppAd built by initAds in onCreate receives the pause, resume
 * and back-press calls, so it must exist before any of them run.
 */
package com.melvalia.photo.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvalia.photo.effect.gallery.MyGallery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends Activity implements View.OnClickListener 
{
	Button camera, gallery,myWork;
	/**
	 * These are the values sent as "check"; WorkActivity starts the camera for 0 and the picker
	 * for 1, so both sides must change together.
	 */
	private final int i_gallery = 1,i_camera = 0;
	private RelativeLayout rl;
	private AdView adview;
	private StartAppAd startAppAd;
	private LinearLayout adLayout;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK is initialised before the splash is shown and before initAds builds a
		// StartAppAd.
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		StartAppAd.showSplash(this, savedInstanceState);

		setContentView(R.layout.activity_main);
		rl = (RelativeLayout) findViewById(R.id.AddRelativeLayout);

		this.adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(adview);
		adview.loadAd(new AdRequest.Builder().build());
		rl.setVisibility(View.VISIBLE);
		// Raises the ad container above its sibling views so the banner is not drawn over.
		rl.bringToFront();


		// onPause, onResume and onBackPressed all dereference startAppAd, so this call has to
		// happen in onCreate.
		this.initAds();

		camera = (Button) findViewById(R.id.camera);
		gallery = (Button) findViewById(R.id.gallery);
		myWork = (Button) findViewById(R.id.myWork);
		myWork.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.gallery: {
			Intent gallery_intent = new Intent(MainActivity.this,WorkActivity.class);
			gallery_intent.putExtra("check", i_gallery);
			startActivity(gallery_intent);
			break;
		}
		case R.id.camera: {
			Intent camera_intent = new Intent(MainActivity.this,WorkActivity.class);
			camera_intent.putExtra("check", i_camera);
			startActivity(camera_intent);
			break;
		}
		case R.id.myWork: {
			Intent gallery_intent = new Intent(MainActivity.this,MyGallery.class);
			startActivity(gallery_intent);
			break;
		}
		}
	}
	private void initAds() {
		startAppAd = new StartAppAd(this);
		startAppAd.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		this.startAppAd.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		this.startAppAd.onResume();
	}
	@Override
	protected void onDestroy() 
	{
		// The banner is released before the activity's own teardown.
		adview.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		// The ad helper sees the back press before super finishes the activity.
		this.startAppAd.onBackPressed();
		super.onBackPressed();
	}

}
