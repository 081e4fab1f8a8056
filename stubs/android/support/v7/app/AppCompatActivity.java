// Stand-in for appcompat-v7's AppCompatActivity: a support-v4 r7 FragmentActivity whose action bar is a Toolbar.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        // Ignores the toolbar, unlike appcompat, which makes it the action bar.
        supportActionBar = new ActionBar();
    }

    public ActionBar getSupportActionBar() {
        return supportActionBar;
    }
}
