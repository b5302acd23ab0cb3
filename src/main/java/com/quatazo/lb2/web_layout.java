/*
 * Titles itself from extra "tit", loads extra "http" in a WebView with JavaScript on, and keeps
 * every link inside that WebView.
 */
package com.quatazo.lb2;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatazo.ui.Wc_Activity;

/** 显示 extra "http" 的页面，标题为 extra "tit" */
public class web_layout extends Wc_Activity {
	public WebView web;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init_gb() {
		Set_tit_txt(getIntent().getStringExtra("tit"));
		Set_Main_info(R.layout.web);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here and returning true keeps navigation in this view instead of handing
				// the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		web.loadUrl(getIntent().getStringExtra("http"));
	}

	@Override
	protected void dhk_l_onc() {

	}

	@Override
	protected void dhk_r_onc() {

	}
}
