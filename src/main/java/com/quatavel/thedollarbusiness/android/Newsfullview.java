/*
 * Loads one story's full content into a WebView with default settings, selected by the "id" intent
 * extra.
 */
package com.quatavel.thedollarbusiness.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Newsfullview extends Activity {
	
	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsview);
		
WebView web = (WebView)findViewById(R.id.webView1);
id = getIntent().getStringExtra("id");
// A missing extra appends the text "null".
String url ="http://www.news-host.example/dollar/fullcontent.php?id="+id;
web.loadUrl(url);
		
	}

}
