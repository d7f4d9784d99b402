/*
 * Builds the app's only screen, a JavaScript-enabled WebView that loads the bundled start page
 * with a MicroBlueInterface bound to its scripts as the global MicroBlue. Before the page loads,
 * each file in the external files folder is registered with that bridge as a Template under its
 * file URI.
 */
package de.briroto.android.microblue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shows the start page in a WebView that carries the MicroBlue bridge.
 */
public class MicroBlueActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MicroBlueInterface bridge = new MicroBlueInterface(BluetoothAdapter.getDefaultAdapter());
		
		// the user's templates are the files of the app's external files folder
		for(File file : getExternalFilesDir(null).listFiles()) {
			try {
				bridge.addTemplate(new Template("file://" + file.getAbsolutePath()));
			} catch(FileNotFoundException e) {
				// skip a file that can't be read
			}
		}
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// open links in this WebView, where the bridge is
		webView.setWebViewClient(new WebViewClient());
		// The bridge is added before loadUrl so the name MicroBlue is already bound when the start
		// page's scripts first run.
		webView.addJavascriptInterface(bridge, "MicroBlue");
		webView.loadUrl("file:///android_asset/index.html");
		
		setContentView(webView);
	}
}
