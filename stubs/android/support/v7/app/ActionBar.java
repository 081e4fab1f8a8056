// Stand-in for appcompat-v7's ActionBar: the Toolbar set by AppCompatActivity.setSupportActionBar.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class ActionBar {

    private final Toolbar toolbar;
    private boolean showHome;

    ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        this.showHome = showHome;
    }
}
