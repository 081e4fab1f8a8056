package com.sun.recharge.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.recharge.AppCase;
import com.sun.recharge.FragmentDrawer;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoFragmentTest extends AppCase {

    @Test
    public void aTappedVideoOpensInVideoActivity() {
        VideoFragment.videoItem = new VideoItem();
        MainActivity main = startMain();
        openDrawerItem(main, 3);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof VideoFragment);
        assertEquals("Video", MainActivity.txtTitle.getText().toString());
        ListView list = main.findViewById(R.id.videoListView);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("How to recharge your mobile", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(3000, VideoActivity.TIME);

        click(row);
        Intent started = nextStarted(main);
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SRvideo0002", started.getStringExtra("videoCode"));
        assertEquals("https://www.youtube.com/watch?v=SRvideo0002", started.getStringExtra("videoLink"));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        WebView webView = video.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/watch?v=SRvideo0002", shadowOf(webView).getLastLoadedUrl());
    }

    private static void openDrawerItem(MainActivity main, int position) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        assertTrue(FragmentDrawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        click(((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(position));
    }
}
