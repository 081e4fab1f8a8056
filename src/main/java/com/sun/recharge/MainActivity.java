/*
 * Hosts the signed-in user's main screen. It loads the user's details and screen metrics into
 * Utils, shows the account status banner, name, join count and balance, and wires the navigation
 * drawer to displayView. Each drawer pick goes through displayView, which either swaps a fragment
 * into the container and updates the toolbar title and balance, or launches another activity or
 * intent. State is shared through static fields here and in Utils, ChatFragment and
 * FragmentDrawer, so onCreate must assign the views before the static setters are used.
 */
package com.sun.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sun.recharge.utils.TextDrawable;
import com.sun.recharge.video.VideoFragment;
import com.sun.recharge.wallet.WalletFragment;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * These are static so the static setters below can update the toolbar labels without an
     * instance. Both stay null until onCreate assigns them.
     */
    public static TextView txtTotalUser;
    public static TextView txtTitle = null;
    /**
     * Holds the last position passed to displayView, and is -1 before any selection is made.
     */
    public static int selectedItem = -1;
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private TextView txtName;
    private ImageView imageViewIcon;
    private ImageView imageViewTotal;
    /**
     * The first back press in appExit sets this, and a Handler clears it 2000 ms later, so only a
     * second press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Precondition: onCreate has already run, because txtTitle starts null and Utils.font is only
     * loaded by Init.
     */
    public static void setActionbarTitle(String actionbarTitle) {
        txtTitle.setTypeface(Utils.font, Typeface.NORMAL);
        txtTitle.setText(actionbarTitle);
    }

    public static void setActionbarBalance(Context context) {
        txtTotalUser.setTypeface(Utils.font, Typeface.NORMAL);
        // Shows the rupee symbol, a space, then Utils.balance; for example, a balance of 250
        // appears as the symbol followed by " 250".
        txtTotalUser.setText(context.getString(R.string.rupee_symbol) + " " + Utils.balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init runs first because the steps below read Utils.font and Utils.screenWidth, which
        // Init assigns.
        Init();

        TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setTypeface(Utils.font, Typeface.BOLD);
        // The status is lower-cased before the comparison, so "Block" or "BLOCK" also gives the
        // red banner. Any other status shows the green active banner.
        if (Utils.status.toLowerCase().equals("block")) {
            if (TextUtils.isEmpty(Utils.block_reason)) {
                txtStatus.setText("Your Account is Block");
            } else {
                txtStatus.setText("Your Account is Block : Reason - " + Utils.block_reason);
            }
            txtStatus.setBackgroundColor(getResources().getColor(R.color.colorRed));
        } else {
            txtStatus.setText("Your Account is Active");
            txtStatus.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }

        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        // Sizes the icon to a quarter of the screen width; for example, 1080 px wide gives 270 by
        // 270, and integer division drops any remainder.
        imageViewIcon.getLayoutParams().height = Utils.screenWidth / 4;
        imageViewIcon.getLayoutParams().width = Utils.screenWidth / 4;

        TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtTotal.setTypeface(Utils.font);
        txtTotal.setText("Total Joining");

        imageViewTotal = (ImageView) findViewById(R.id.imageViewTotal);
        // Sets the badge to one seventh of the width; for example, 1080 / 7 gives 154 px after
        // truncation.
        imageViewTotal.getLayoutParams().height = Utils.screenWidth / 7;
        imageViewTotal.getLayoutParams().width = Utils.screenWidth / 7;

        // Draws the total join count as text inside a round badge in the primary color.
        TextDrawable textDrawable = TextDrawable.builder()
                .buildRound(Utils.total_join, getResources().getColor(R.color.colorPrimary));

        imageViewTotal.setImageDrawable(textDrawable);

        txtTotalUser = (TextView) findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Utils.font, Typeface.BOLD);
        // The balance is cleared here, and displayView fills it again only when it shows a
        // fragment.
        txtTotalUser.setText("");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.BOLD);
        txtName.setSingleLine(true);
        // The view must be selected for the marquee ellipsize to scroll a name that is longer than
        // one line.
        txtName.setSelected(true);
        txtName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtName.setText(Utils.userName + " (" + Utils.mobileNo + ")");

        // If installing the toolbar throws, the error is printed and ignored, so the rest of the
        // screen still loads.
        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer needs the toolbar, so this runs after mToolbar is found. Registering this
        // activity as the listener routes item taps to onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        Bundle bundle = getIntent().getExtras();
        // An intent carrying the isFromNotification extra opens straight to position 8, the chat
        // screen; any other launch shows position 0.
        if (bundle != null && bundle.containsKey("isFromNotification")) {
            displayView(8);
        } else {
            displayView(0);
        }
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Positions 0 to 15 match the drawer rows. Positions 1, 2, 4, 12, 13 and 15 start an activity
     * or intent and leave fragment null, so the container and title stay as they were and the
     * balance text stays cleared. An unknown position changes nothing beyond clearing the balance
     * and recording selectedItem.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        String title = getString(R.string.app_name);

        txtTotalUser.setText("");

        // Any navigation marks chat as closed; case 8 then creates a fresh ChatFragment.
        ChatFragment.isChatOpen = false;
        selectedItem = position;

        switch (position) {
            case 0:
                fragment = new EarnMoreFragment();
                title = getString(R.string.nav_item_earn_more);
                break;
            case 1:
                Intent intentRecharge = new Intent(this, RechargeActivity.class);
                startActivity(intentRecharge);
                break;
            case 2:
                Intent intentBank = new Intent(this, BankActivity.class);
                startActivity(intentBank);
                break;
            case 3:
                fragment = new VideoFragment();
                title = getString(R.string.nav_item_video);
                break;
            case 4:
                Intent intentPaykwik = new Intent(this, PaykwikActivity.class);
                startActivity(intentPaykwik);
                break;
            case 5:
                fragment = new AdsFragment();
                title = getString(R.string.nav_item_ads);
                break;
            case 6:
                fragment = new WalletFragment();
                title = getString(R.string.nav_item_wallet);
                break;
            case 7:
                fragment = new NetworkFragment();
                title = getString(R.string.nav_item_my_network);
                break;
            case 8:
                fragment = new ChatFragment();
                title = getString(R.string.nav_item_chat);
                break;
            case 9:
                fragment = new TeamStatusFragment();
                title = getString(R.string.nav_item_status);
                break;
            case 10:
                fragment = new FAQFragment();
                title = getString(R.string.nav_item_faq);
                break;
            case 11:
                fragment = new NotificationFragment();
                title = getString(R.string.nav_item_notification);
                break;
            case 12:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                // The share text carries the user's mobile number as the refer code and a Play
                // Store link built from this package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Make Income with the Refer Code(" + Utils.mobileNo + ") Download " + getString(R.string.app_name) + " Application\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case 13:
                // Opening the store page can throw when no app handles the link. The error is
                // printed and the method carries on.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 14:
                fragment = new AboutFragment();
                title = getString(R.string.nav_item_about);
                break;
            case 15:
                // Logout clears the stored user details, opens the login screen and finishes this
                // activity, so pressing back does not return here.
                Utils.removeUserDetail(this);

                ChatFragment.isChatOpen = false;
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivity(intentLogin);

                finish();
                break;
            default:
                break;
        }

        selectedItem = position;

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment sits in container_body. The transaction is not
            // added to the back stack.
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();

            // set the toolbar title
            setActionbarTitle(title);
            setActionbarBalance(this);
        }
    }

    @Override
    public void onBackPressed() {
        ChatFragment.isChatOpen = false;

        // Back first closes an open drawer. With the drawer shut, appExit runs only when
        // selectedItem is -2; otherwise the press does nothing.
        if (FragmentDrawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            FragmentDrawer.mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (selectedItem == -2) {
            appExit();
        }
    }

    /**
     * For example, a first press at 0 ms shows the toast, and a second press before 2000 ms
     * finishes the activity. A press after 2000 ms starts the cycle again.
     */
    protected void appExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT);
            toast.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void Init() {
        Utils.getUserDetail(this);

        // Loads the typeface named by Utils.fontName from the assets folder; the static setters
        // and the views above all use it.
        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // Sets the text box height to one twelfth of the screen height; for example, 1920 px gives
        // 160 px.
        Utils.textBoxSize = metrics.heightPixels / 12;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stores the device ID from TelephonyManager in Utils.imeiNo; on Android this call needs
        // the phone state permission.
        Utils.imeiNo = telephonyManager.getDeviceId();
    }
}
