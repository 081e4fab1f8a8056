/*
 * Checks the video screen at drawer item 3. It covers the list from the test server, a tap that
 * starts VideoActivity whose WebView loads the video link, and release of receivers on leaving. It
 * also checks recovery after a refresh that got an empty reply from a one-off local HttpServer.
 */
package com.sun.recharge.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.sun.recharge.AppCase;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.Utils;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoFragmentTest extends AppCase {

    @Test
    public void aTappedVideoOpensInVideoActivity() {
        // Replaces the static VideoFragment.videoItem before the screen opens, since a static
        // value outlives a single test.
        VideoFragment.videoItem = new VideoItem();
        MainActivity main = startMain();
        openDrawerItem(main, 3);

        assertTrue(shown(main) instanceof VideoFragment);
        assertEquals("Video", MainActivity.txtTitle.getText().toString());
        ListView list = main.findViewById(R.id.videoListView);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("How to recharge your mobile", text(row, R.id.txtName));
        assertEquals(3000, VideoActivity.TIME);

        click(row);
        Intent started = nextStarted(main);
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // Row 1 is the second video, code SRvideo0002, and its link carries the same code.
        assertEquals("SRvideo0002", started.getStringExtra("videoCode"));
        assertEquals("https://www.youtube.com/watch?v=SRvideo0002", started.getStringExtra("videoLink"));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        WebView webView = video.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/watch?v=SRvideo0002", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void leavingVideoReleasesItsReceivers() {
        assertLeavingReleasesItsReceivers(3);
    }

    @Test
    public void anEmptyReplyLeavesTheScreenToOpenAgain() throws Exception {
        // Port 0 lets the system pick a free port. Every request gets status 200 with no body,
        // which is what the length of -1 means.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        MainActivity main = startMain();
        openDrawerItem(main, 3);
        // API_PATH is switched only after the screen has loaded from the normal server, so only
        // the pull goes to the empty server.
        Utils.API_PATH = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        pull(main.findViewById(R.id.swipe_refresh_layout));
        empty.stop(0);

        // API_PATH is restored before leaving and reopening the item. The reopened screen then
        // loads the three videos again, showing that the empty reply did not keep it from opening.
        Utils.API_PATH = server.url();
        openDrawerItem(main, 0);
        openDrawerItem(main, 3);
        assertEquals(3, ((ListView) main.findViewById(R.id.videoListView)).getAdapter().getCount());
    }
}
