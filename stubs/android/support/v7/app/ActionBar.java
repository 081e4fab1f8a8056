// Stand-in for appcompat-v7's ActionBar: the Toolbar set by AppCompatActivity.setSupportActionBar already shows
// the app's title, so there is nothing for it to change.
package android.support.v7.app;

public class ActionBar {

    public void setDisplayShowHomeEnabled(boolean showHome) {
    }
}
