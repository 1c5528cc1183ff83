/*
 * Dialog button handler that closes the dialog it was clicked in, whatever button index it is
 * passed; the click does nothing else.
 */
package com.evralin.sushislash;

import android.content.DialogInterface;

/**
 * DismissClickListener dismisses the dialog that was clicked.
 */

final class DismissClickListener implements DialogInterface.OnClickListener {
	private Sushi_Slash_Activity activity;

	DismissClickListener(Sushi_Slash_Activity sushi_slash_activity) {
		activity = sushi_slash_activity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
