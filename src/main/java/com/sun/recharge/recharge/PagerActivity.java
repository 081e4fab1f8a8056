/*
 * The base of the pager screens. Subclasses pass page titles to the constructor and build each
 * page in getPage. onCreate fills activity_pager's ViewPager through a FragmentPagerAdapter, which
 * takes the page count from the number of titles.
 */
package com.sun.recharge.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.sun.recharge.R;

public abstract class PagerActivity extends FragmentActivity {

    private final String[] titles;

    protected PagerActivity(String... titles) {
        this.titles = titles;
    }

    protected abstract Fragment getPage(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for the position, so getPage may return a new instance every time.
                return getPage(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
