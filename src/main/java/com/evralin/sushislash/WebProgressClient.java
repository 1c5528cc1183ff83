package com.evralin.sushislash;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The Class WebProgressClient.
 */
final class WebProgressClient extends WebChromeClient {
  
  /** The activity. */
  private More activity;

  /**
   * Instantiates a new web progress client.
   * 
   * @param activity the activity
   */
  WebProgressClient(More activity) {
    this.activity = activity;
  }
  
  /*
   * (non-Javadoc)
   * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
   */
  @Override
  public final void onProgressChanged(WebView view, int progress) {
    // Progress runs from 0 to 100. The bar is hidden only at 100 and is never made visible again
    // here.
    if (progress == 100) {
      activity.progressBar.setVisibility(View.GONE);
    }
        
  }

}
