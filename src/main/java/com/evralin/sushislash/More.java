/*
 * Shows a web page full-screen with a spinner centred over it. onCreate stacks a WebView and a
 * ProgressBar in a FrameLayout, gives a WebProgressClient this activity so it can follow the load,
 * and loads the address from resources.
 */
package com.evralin.sushislash;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The page the title's MORE button opens; its address is the more_url string. The progress bar
 * shows until WebProgressClient sees the page at 100.
 */
public class More extends Activity {
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		WebView webView = new WebView(this);
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(this);
		// It is added after the WebView, so FrameLayout draws it on top.
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		// The client is set before loadUrl, so progress from the first load is reported.
		webView.setWebChromeClient(new WebProgressClient(this));
		webView.loadUrl(getString(R.string.more_url));
	}
}
