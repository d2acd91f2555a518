/*
 * A single static call picks the screen from the stored id and starts it with task flags that work
 * from any context.
 */
package com.jalvitro.util;

import android.content.Context;
import android.content.Intent;

import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import com.jalvitro.utils.PreferenceHelper;

/**
 * Opens the app from a tapped push notification: the login screen when no teacher is logged in,
 * the main screen otherwise.
 */
public class LoginNavigator {

	public static void openLoginOrMain(Context ctx) {
		Intent intent;
		// Only an id equal to the empty string opens the login screen; that is also the default
		// passed here.
		if (PreferenceHelper.getString(ctx, "userId", "").equals("")) {
			intent = new Intent(ctx, LoginActivity.class);
		} else {
			intent = new Intent(ctx, MainActivity.class);
		}

		// NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP reuses an
		// open instance instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(intent);
	}
}
