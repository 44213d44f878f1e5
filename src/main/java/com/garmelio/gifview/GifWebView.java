/*
 * A web view that loads the given path or URL as soon as it is created.
 */
package com.garmelio.gifview;

import android.content.Context;
import android.webkit.WebView;

public class GifWebView extends WebView {

	public GifWebView(Context context, String path) {
		super(context);
		
		loadUrl(path);
	}

}
