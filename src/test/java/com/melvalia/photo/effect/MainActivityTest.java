/*
 * Checks under Robolectric that each main-screen button starts the right activity. Gallery and
 * camera both open WorkActivity and are told apart by the "check" extra; my-work opens MyGallery.
 */
package com.melvalia.photo.effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvalia.photo.effect.gallery.MyGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void buttonsOpenTheirScreens() {
		Activity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.gallery).performClick();
		// Each click queues one started intent, and getNextStartedActivity takes them in order, so
		// each read follows its own click.
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkActivity.class.getName(), gallery.getComponent().getClassName());
		// The default of -1 makes a missing extra fail instead of passing as 0.
		assertEquals(1, gallery.getIntExtra("check", -1));

		main.findViewById(R.id.camera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(0, camera.getIntExtra("check", -1));

		main.findViewById(R.id.myWork).performClick();
		assertEquals(MyGallery.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
