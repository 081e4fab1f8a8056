/*
 * Checks MainActivity as the kept first user sees it: the header values and badge after a
 * referral, where each drawer row leads, and how Back closes the drawer before asking for a second
 * press to exit.
 */
package com.sun.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.ImageView;

import com.sun.recharge.ads.AdsFragment;
import com.sun.recharge.bank.BankActivity;
import com.sun.recharge.chat.ChatFragment;
import com.sun.recharge.earnmore.EarnMoreFragment;
import com.sun.recharge.faq.FAQFragment;
import com.sun.recharge.login.LoginActivity;
import com.sun.recharge.network.NetworkFragment;
import com.sun.recharge.notification.NotificationFragment;
import com.sun.recharge.paykwik.PaykwikActivity;
import com.sun.recharge.recharge.RechargeActivity;
import com.sun.recharge.status.TeamStatusFragment;
import com.sun.recharge.video.VideoFragment;
import com.sun.recharge.wallet.WalletFragment;

import org.junit.Test;

public class MainActivityTest extends AppCase {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.sun.recharge";

    @Test
    public void headerShowsWhatTheServerSent() throws Exception {
        // A verified member referred by the user's number: afterwards the header shows 55.00 where
        // the other tests see 50.00, and the joining badge reads 1.
        signUpVerified(USER_MOBILE, "Friend", "9000000002");
        MainActivity main = mainAfterSplash().get();

        assertEquals("Your Account is Active", text(main, R.id.txtStatus));
        assertEquals("Sun Admin (9000000001)", text(main, R.id.txtName));
        assertEquals("₹ 55.00", text(main, R.id.txtTotalUser));
        assertEquals("Total Joining", text(main, R.id.txtTotal));
        assertEquals("1", badgeText((ImageView) main.findViewById(R.id.imageViewTotal)));
    }

    @Test
    public void drawerRowsLeadWhereTheyShould() {
        MainActivity main = startMain();
        // These rows swap the fragment in container_body and set the title listed with each; rows
        // 1, 2 and 4 start activities, 12 shares, 13 rates and 15 logs out.
        Object[][] fragments = {{0, EarnMoreFragment.class, "Earn More"}, {3, VideoFragment.class, "Video"},
                {5, AdsFragment.class, "Ads"}, {6, WalletFragment.class, "Wallet"},
                {7, NetworkFragment.class, "My Network"}, {8, ChatFragment.class, "Chat"},
                {9, TeamStatusFragment.class, "Team Status"}, {10, FAQFragment.class, "FAQ"},
                {11, NotificationFragment.class, "Notification"}, {14, AboutFragment.class, "About Us"}};
        for (Object[] row : fragments) {
            pick(main, (Integer) row[0]);
            assertEquals(row[1], shown(main).getClass());
            assertEquals(row[2], text(main, R.id.txtTitle));
        }

        Object[][] activities = {{1, RechargeActivity.class}, {2, BankActivity.class}, {4, PaykwikActivity.class}};
        for (Object[] row : activities) {
            pick(main, (Integer) row[0]);
            // Only the class of the next started intent is compared; its extras are not checked.
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(main).getComponent().getClassName());
        }

        pick(main, 12);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT; its text begins with the referral
        // line holding the user's mobile number and ends with the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Make Income with the Refer Code(9000000001)"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE_LINK));

        pick(main, 13);
        Intent rate = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_LINK, rate.getDataString());

        // Logging out starts LoginActivity, finishes this activity, clears the login flag and
        // leaves the stored user id empty once it is read back.
        pick(main, 15);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(Utils.getLoginDetail(main));
        Utils.getUserDetail(main);
        assertEquals("", Utils.userId);
    }

    @Test
    public void backClosesTheDrawerThenTwiceExitsFromEarnMore() {
        MainActivity main = startMain();
        click(navigationButton(main));
        // The first Back only closes the open drawer; the activity keeps running.
        back(main);
        assertFalse(FragmentDrawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());

        // From Earn More, the second press only warns and the third finishes the activity.
        back(main);
        assertEquals("Press once again to exit!", toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void pick(MainActivity main, int position) {
        openDrawerItem(main, position);
        // Every row tap must also close the drawer.
        assertFalse(FragmentDrawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    /**
     * The badge number is painted by the drawable rather than held in a view, so it is drawn onto
     * a 100 by 100 bitmap and read back as the first text that Robolectric's shadow canvas
     * recorded.
     */
    private static String badgeText(ImageView badge) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        badge.getDrawable().setBounds(0, 0, 100, 100);
        badge.getDrawable().draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
