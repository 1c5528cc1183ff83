/*
 * Dialog button handler that reads a URL from the string resources and starts an ACTION_VIEW
 * intent for it from the activity given at construction, whichever button index is passed.
 */
package com.evralin.sushislash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * RateClickListener opens the app URL from the string resources when clicked.
 */

final class RateClickListener implements DialogInterface.OnClickListener {
	private Sushi_Slash_Activity activity;

	RateClickListener(Sushi_Slash_Activity sushi_slash_activity) {
		activity = sushi_slash_activity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	     // The resource string is parsed as it stands, with no check.
	     Uri uri = Uri.parse(activity.getResources().getString(R.string.dearuser_appurl));
	     activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
