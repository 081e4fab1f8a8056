/*
 * Shows a video in a WebView with JavaScript enabled. It loads the "videoLink" extra, or, when
 * that is missing or empty, a YouTube embed address built from the "videoCode" extra.
 */
package com.sun.recharge.video;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sun.recharge.R;

public class VideoActivity extends Activity {

    public static int TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String videoLink = getIntent().getStringExtra("videoLink");
        if (TextUtils.isEmpty(videoLink)) {
            videoLink = "https://www.youtube.com/embed/" + getIntent().getStringExtra("videoCode");
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(videoLink);
    }
}
