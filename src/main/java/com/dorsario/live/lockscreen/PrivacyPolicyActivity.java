/*
 * Displays the bundled privacy.html asset in a WebView with JavaScript enabled, under a "Privacy
 * Policy" title. onArrowBack closes the screen.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyPolicyActivity extends AdChamberActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_privacy_policy);
		inIt();
		if (findViewById(R.id.tv_actionbar) != null) {
			((TextView) findViewById(R.id.tv_actionbar))
					.setText("Privacy Policy");
		}
		WebView myWebView = findViewById(R.id.web);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.loadUrl("file:///android_asset/privacy.html");

	}
	public void onArrowBack(View v) {
		finish();
	}
	
	@Override
	Activity getmyactivity() {
		return this;
	}

}
