/*
 * Shows a two-column grid of apps the user can install for a reward. The list is fetched from the
 * server and cached in the static earnMoreItem, so a later view reuses it instead of refetching.
 * onCreateView either shows the cached list or starts getApplicationData, whose background POST
 * result parseJSONResponse turns into an EarnMoreItem with Gson and passes to EarnMoreAdapter
 * through setAdapter. Tapping Install on a row opens the item's link and records the chosen app's
 * amount, id and package name in public static fields. sendCredit and parseCreditResponse post a
 * credit request and update the balance, or show a blocking dialog that exits the app.
 */
package com.sun.recharge.earnmore;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.sun.recharge.MainActivity;
import com.sun.recharge.R;
import com.sun.recharge.ScreenReceiver;
import com.sun.recharge.Utils;
import com.sun.recharge.chat.ChatFragment;
import com.sun.recharge.https.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnMoreFragment extends Fragment {
	/**
	 * Static so the fetched list outlives this fragment instance; onCreateView checks it before
	 * going to the network, and a null Gson result replaces it with an empty item.
	 */
	public static EarnMoreItem earnMoreItem = new EarnMoreItem();
	/**
	 * Set by a row's Install click together with earnMoreAmount, earnMoreId and
	 * clickedPackageName, while downloadPackageName is cleared to "" at that moment.
	 */
	public static boolean NewAppInstall = false;
	public static String downloadPackageName = "", clickedPackageName = "", earnMoreAmount = "", earnMoreId = "";

	private BroadcastReceiver mReceiver = new ScreenReceiver();
	private GridView gridView;
	/**
	 * Sent as click_status by sendCredit; nothing in this class changes it.
	 */
	private String click_status = "1";
	private TextView txtRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_earn_more, container, false);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
		if (Utils.isAdsClickable)
			imageView.setVisibility(View.INVISIBLE);
		else
			imageView.setVisibility(View.VISIBLE);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChatFragment fragment = new ChatFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container_body, fragment);
				fragmentTransaction.commit();

				MainActivity.setActionbarTitle(getString(R.string.nav_item_chat));
			}
		});
		imageView.setVisibility(View.INVISIBLE);
		LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
		// The banner strip takes a twelfth of the screen height, e.g. 160 pixels on a
		// 1920-pixel-tall screen.
		linearLayout.getLayoutParams().height = Utils.screenHeight / 12;

		Animation blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

		final ImageView imageViewAds = new ImageView(getActivity());
		try {
			// The ad image is resized to fill that strip at nine tenths of the screen width, so a
			// 1080x1920 screen gives 972x160; any load exception is only printed.
			Picasso.with(getActivity()).load(Utils.AdsPath).resize(Utils.screenWidth * 9 / 10, Utils.screenHeight / 12)
					.into(imageViewAds);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		imageViewAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Any exception from opening the ad link, such as no activity handling the
					// URI, is printed and swallowed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.AdsLink)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		linearLayout.addView(imageViewAds);
		imageViewAds.startAnimation(blinkAnimation);

		TextView txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Utils.font);
		if (!TextUtils.isEmpty(Utils.mainMessage)) {
			// Square brackets are stripped before display, e.g. "[Offer]" becomes "Offer"; the
			// marquee set below scrolls only while the view is selected and single-line.
			txtMessage.setText(Utils.mainMessage.replace("[", "").replace("]", ""));
			txtMessage.setSelected(true);
			txtMessage.setSingleLine(true);
			txtMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}

		//Initialize SwipeRefreshLayout
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Stop the refreshing indicator
				swipeRefreshLayout.setRefreshing(false);
				// A pull always refetches, even when a cached list exists, and replaces the static
				// earnMoreItem; the task's own progress dialog takes over from the swipe
				// indicator.
				if (Utils.isNetworkAvailable(getActivity()))
					new getApplicationData().execute(Utils.API_PATH + "application");
				else
					Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
			}
		});

		gridView = (GridView) rootView.findViewById(R.id.gridView);
		gridView.setNumColumns(2);

		if (Utils.isNetworkAvailable(getActivity())) {
			// The cached list is reused when it has at least one entry, while a null or empty list
			// triggers a fetch; offline, neither happens and the grid stays empty.
			if (earnMoreItem.content != null && earnMoreItem.content.size() > 0)
				setAdapter();
			else
				new getApplicationData().execute(Utils.API_PATH + "application");
		} else
			Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);

		// The root view must be focusable and focused for the key listener below to receive the
		// back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onBackPressed();
					}
				}
				// Returning false leaves the back event unconsumed, so normal back handling still
				// runs after the title reset.
				return false;
			}
		});
		return rootView;
	}

	/**
	 * Resets the action bar title and the activity's selected navigation index; it does not pop or
	 * replace the fragment itself.
	 */
	private void onBackPressed() {
		MainActivity.setActionbarTitle(getString(R.string.nav_item_earn_more));
		MainActivity.selectedItem = -2;
	}

	private void parseJSONResponse(String responseString) {
		try {
			Gson gson = new Gson();
			// A null Gson result becomes an empty item whose content and status are null, so
			// control reaches the else branch, where status.equals throws and the catch shows the
			// toast.
			EarnMoreItem reply = gson.fromJson(responseString, EarnMoreItem.class);
			earnMoreItem = reply != null ? reply : new EarnMoreItem();
			// Success needs a non-null content list and a status of exactly "success"; a success
			// reply without content falls to the error dialog, and a reply without status throws
			// into the catch.
			if (earnMoreItem != null && earnMoreItem.content != null && earnMoreItem.status.equals("success")) {
				setAdapter();
				Toast.makeText(getActivity(), earnMoreItem.message, Toast.LENGTH_SHORT).show();
			} else {
				if (earnMoreItem.status.equals("fail"))
					Utils.showErrorDialog(getActivity(), "Response From Server", earnMoreItem.message);
				else
					Utils.showErrorDialog(getActivity(), "Response From Server", earnMoreItem.message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Internal Server Error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new adapter over whatever earnMoreItem holds at call time; gridView must already
	 * have been found in onCreateView.
	 */
	private void setAdapter() {
		EarnMoreAdapter earnMoreAdapter = new EarnMoreAdapter(earnMoreItem.content);
		gridView.setAdapter(earnMoreAdapter);
	}

	private class getApplicationData extends AsyncTask<String, Void, Boolean> {
		private Dialog progressDialog;
		private String responseString;
		/**
		 * Captured when the task object is created, so a later change to Utils.userId does not
		 * affect a run already constructed.
		 */
		private String user_id = Utils.userId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A full-screen translucent dialog serves as the spinner; whether back can cancel it
			// depends on Utils.isDialogCancelable.
			progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.setCancelable(Utils.isDialogCancelable);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.show();

			TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
			txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
				nameValuePair.add(new BasicNameValuePair("user_id", user_id));
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePair);

				formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(formEntity);
				DataLoader dataLoader = new DataLoader();
				// DataLoader.secureLoadData performs the POST with the URL and the user_id pair;
				// any exception, including a null response at the next line, yields false.
				HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);

				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					// The whole body is read into a string on the background thread, so parsing on
					// the UI thread does no network I/O.
					responseString = EntityUtils.toString(response.getEntity());
					success = true;
				} else
					success = false;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the isAdded check so it never lingers; once the
			// fragment is detached getActivity() may be null, so nothing else runs.
			progressDialog.dismiss();
			if (!isAdded()) return;
			if (result)
				parseJSONResponse(responseString);
			else
				Toast.makeText(getActivity(), "Internal Server Error...", Toast.LENGTH_SHORT).show();
		}
	}

	private class EarnMoreAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this list with the one passed in, which is the same object as
		 * earnMoreItem.content.
		 */
		private ArrayList<EarnMoreItem.Content> dataArrayList = new ArrayList<EarnMoreItem.Content>();

		public EarnMoreAdapter(ArrayList<EarnMoreItem.Content> content) {
			dataArrayList = content;
		}

		private class ViewHolder {
			private LinearLayout linearLayout;
			private TextView txtTitle, txtInstall, txtAmount;
			private ImageView imgView;
		}

		@Override
		public int getCount() {
			return dataArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no convertView is offered.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_more_earn, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
				viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				viewHolder.txtInstall = (TextView) convertView.findViewById(R.id.txtInstall);
				viewHolder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
				viewHolder.imgView = (ImageView) convertView.findViewById(R.id.imgView);

				viewHolder.txtTitle.setTypeface(Utils.font, Typeface.BOLD);
				viewHolder.txtInstall.setTypeface(Utils.font, Typeface.BOLD);
				viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);

				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// Every view property below is set on each call, because a recycled row still carries
			// the previous item's text, colours and click listener.
			viewHolder.txtTitle.setText(dataArrayList.get(position).name);
			viewHolder.txtTitle.setSelected(true);
			viewHolder.txtTitle.setSingleLine(true);
			viewHolder.txtTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			// The amount string is appended to the rupee symbol as received, e.g. "10" shows as
			// ₹10.
			viewHolder.txtAmount.setText(getResources().getString(R.string.rupee_symbol) + dataArrayList.get(position).amount);
			viewHolder.txtAmount.setSelected(true);
			viewHolder.txtAmount.setSingleLine(true);
			viewHolder.txtAmount.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			try {
				// The logo URL is IMAGE_PATH + "application/logo/" + id + "/" + logo; a
				// placeholder shows while loading and a fallback image on error.
				Picasso.with(getActivity()).load(Utils.IMAGE_PATH + "application/logo/" + dataArrayList.get(position).id + '/' + dataArrayList.get(position).logo).error(R.drawable.img_no_found).placeholder(R.drawable.img_loading).into(viewHolder.imgView);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The icon is a square one sixth of the screen width, 180 pixels on a 1080-wide
			// screen.
			viewHolder.imgView.getLayoutParams().height = Utils.screenWidth / 6;
			viewHolder.imgView.getLayoutParams().width = Utils.screenWidth / 6;

			// The not-installed look is applied first, and the installed branch overrides it.
			viewHolder.txtInstall.setText("Install");
			viewHolder.txtInstall.setBackgroundResource(R.drawable.square_btn_selector_main);

			// The package name is the part of the store link after '='
			String packageName = dataArrayList.get(position).link.substring(dataArrayList.get(position).link.indexOf("=") + 1, dataArrayList.get(position).link.length());
			// With no '=' in the link, indexOf returns -1 and the whole link becomes the package
			// name, e.g. "details?id=com.example.app" yields "com.example.app".
			if (isApplicationInstall(packageName, getActivity())) {
				viewHolder.txtInstall.setText("Installed");
				viewHolder.txtInstall.setBackgroundResource(R.drawable.square_btn_selector_text);
				viewHolder.linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary55));
				viewHolder.txtInstall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.showErrorDialog(getActivity(), "Already Installed", "This Application already installed. Please try some other Application");
					}
				});
			} else {
				viewHolder.linearLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
				viewHolder.txtInstall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Request code 100 goes through the activity, so any result is
							// delivered to the activity rather than to this fragment.
							getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(dataArrayList.get(position).link)), 100);
							// The static fields are set only after the activity starts; if
							// starting throws, the catch leaves them unchanged.
							NewAppInstall = true;
							earnMoreAmount = dataArrayList.get(position).amount;
							earnMoreId = dataArrayList.get(position).id;
							clickedPackageName = dataArrayList.get(position).link.substring(dataArrayList.get(position).link.indexOf("=") + 1, dataArrayList.get(position).link.length());
							downloadPackageName = "";
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Posts user_id, click_status and the Wi-Fi status to the URL given to execute, then hands the
	 * body to parseCreditResponse; a failure shows the internet error dialog instead of a toast.
	 */
	private class sendCredit extends AsyncTask<String, Void, Boolean> {
		private Dialog progressDialog;
		private String responseString;
		private String user_id = Utils.userId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.setCancelable(Utils.isDialogCancelable);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.show();

			TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
			txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
			txtPleaseWait.setText("Sending Credit");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("user_id", user_id));
				nameValuePair.add(new BasicNameValuePair("click_status", click_status));
				nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePair);

				formEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setEntity(formEntity);
				DataLoader dataLoader = new DataLoader();
				HttpResponse response = dataLoader.secureLoadData(params[0], nameValuePair);

				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					responseString = EntityUtils.toString(response.getEntity());
					success = true;
				} else
					success = false;
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (!isAdded()) return;
			if (result)
				parseCreditResponse(responseString);
			else
				Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
		}
	}

	private void parseCreditResponse(String responseString) {
		final JSONObject responseObj;
		try {
			responseObj = new JSONObject(responseString);

			// Balance is applied before status is checked, so any reply carrying a balance updates
			// the action bar even on failure.
			Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
			MainActivity.setActionbarBalance(getActivity());

			// A missing status throws JSONException and lands in the catch, which shows the
			// generic error dialog.
			if (responseObj.getString("status").equals("success")) {
				if (responseObj.has("message"))
					Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
			} else if (responseObj.getString("status").equals("fail")) {
				// Defaults used when a fail reply has no content object: out_click "0" and not
				// blocked.
				String out_click = "0";
				boolean isBlocked = false;
				if (responseObj.has("content")) {
					JSONObject jsonObject = responseObj.getJSONObject("content");
					out_click = (jsonObject.has("out_click")) ? jsonObject.getString("out_click") : "0";
					isBlocked = (jsonObject.has("is_block")) ? jsonObject.getBoolean("is_block") : false;
				}

				// A blocked reply always reads message, so a blocked reply without message throws
				// into the catch instead of showing the exit dialog.
				if (isBlocked)
					showBlockedDialog(responseObj.getString("message"));
				else {
					if (responseObj.has("message"))
						Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
				}
			} else {
				if (responseObj.has("message"))
					Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
		}
	}

	/**
	 * Builds a non-cancelable dialog whose only button dismisses it and finishes the host
	 * activity.
	 */
	private void showBlockedDialog(String message) {
		final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_block);
		dialog.setCancelable(false);

		TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
		txtMessage.setTypeface(Utils.font, Typeface.BOLD);
		txtMessage.setText(message);
		txtMessage.setGravity(Gravity.LEFT);
		txtMessage.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Utils.font, Typeface.BOLD);
		txtTitle.setText("Blocked");
		txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

		TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
		txtOkay.setTypeface(Utils.font, Typeface.BOLD);
		txtOkay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
		txtOkay.setText("Exit App");
		dialog.show();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not present, which is the
	 * not-installed signal; GET_ACTIVITIES only affects what the returned info holds.
	 */
	private boolean isApplicationInstall(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
