// Stand-in for the StartApp ad SDK's set-up: an ad service, not rebuilt; it contacts nothing.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
	public static void init(Activity activity, String developerId, String appId) {
	}
}
