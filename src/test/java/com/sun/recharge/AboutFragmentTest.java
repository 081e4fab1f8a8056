package com.sun.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

public class AboutFragmentTest extends AppCase {

    @Test
    public void showsTheAppItsVersionAndRights() {
        MainActivity main = startMain();
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        click(((ViewGroup) main.findViewById(R.id.drawerList)).getChildAt(14));
        View about = main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();

        assertEquals("About Us", MainActivity.txtTitle.getText().toString());
        assertEquals("Sun Recharge", text(about, R.id.txtName));
        assertEquals("Version 1.0", text(about, R.id.txtVersion));
        assertEquals("©2015-2016 Sun Recharge", text(about, R.id.txtCompanyName));
        assertEquals("All rights reserved.", text(about, R.id.txtRights));
        assertEquals(View.GONE, about.findViewById(R.id.txtWebsite).getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
