/*
 * Shows a portrait-only about screen with HTML text and tappable images that share the app, close
 * the screen with result 101, open a rating screen, or open a website. Website taps first call
 * showRedirectDialog, which rebuilds the shared dialogBuilder field, and then show that builder.
 * The Yes button checks connectivity through the AppHelper made in onCreate before starting a
 * browser intent. onStart and onStop bracket EasyTracker activity tracking, and onResume and
 * onPause set and clear the static HomeActivity.isActive flag.
 */
package com.renneza.gujaratirhymesstories.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.winjit.rateus.RateDialog;

import unnamed.AppHelper;

/**
 * Shows the about-us screen with share, feedback and website links.
 */
public class AboutUsActivity extends AppCompatActivity {

	private ImageView aboutUsImage;
	TextView aboutUsText;
	ImageView shareImage;
	ImageView winjitLogo;
	ImageView fountainLogo;
	TextView feedbackView;

	/**
	 * Replaced on each showRedirectDialog call, so show() must follow that call for the dialog to
	 * carry the intended URL.
	 */
	AlertDialog.Builder dialogBuilder;
	/**
	 * Event to track analytics 
	 * 
	 * @param eventcategory
	 * @param actionlabel
	 * @param optional_label
	 * @param optional_value
	 */
	private void trackEvent(String eventcategory,String actionlabel,
			String optional_label,Long optional_value){

		//create a tracker
		EasyTracker easyTracker=EasyTracker.getInstance(this);
		// Every caller in this class passes null for optional_value.
		easyTracker.send(MapBuilder.createEvent(eventcategory, actionlabel, optional_label,optional_value).build());
	}
	// Opens the share chooser for the app link.
	public void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		// The two string resources are joined with no separator, so any space between them must be
		// inside the resources.
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharing_common_string) + getResources().getString(R.string.sharing_google_play_link));
		intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "Share via ..."));
	}

	// Builds the dialog asking before redirecting to the given URL.
	protected void showRedirectDialog(final String url){
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.app_name));
		dialogBuilder.setMessage("Redirecting to " + url + "\nDo you want to continue?");

		dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					// The connection is checked when Yes is pressed, not when the dialog is built.
					if( networkHelper.isNetworkAvailable() ){
						// This label is sent for both logos, including the publisher one.
						trackEvent("About Us","On Click", "Developer Logo clicked", null);
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					}else{
						networkHelper.showAppNameDialog("Internet connection is not available.", AboutUsActivity.this);
					}
				}catch( Exception e ){
					// Any failure here, such as no app able to open the URI, is only printed; the
					// user gets no message.
					e.printStackTrace();
				}
			}
		});

		dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}


	// Sets up the toolbar as the action bar.
	public void setupToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.xtoolbar);
		setSupportActionBar(toolbar);
	}
	// Sends a screen view to google analytics.
	public void trackScreen(String screenname){
		EasyTracker easyTracker =EasyTracker.getInstance(this);
		// The value stays set on the tracker, so later hits also carry it; trackScreen("About Us
		// Screen") sets "Screen_About Us Screen".
		easyTracker.set("&cd", "Screen_"+screenname);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	// Context and network helper
	Context context;
	/**
	 * Null until onCreate runs; the Yes handler depends on it.
	 */
	AppHelper networkHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);


		setupToolbar();

		// Created before any listener is attached, so no click can reach a null helper.
		networkHelper = new AppHelper(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		// Setting and showing the html content
		aboutUsText = (TextView) findViewById(R.id.txtvabout_us);
		aboutUsText.setText(Html.fromHtml(getString(R.string.about_us_content)));

		shareImage = (ImageView)findViewById(R.id.shareimg);
		shareImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareApp();

			}
		});

		aboutUsImage = (ImageView) findViewById(R.id.about_us);
		aboutUsImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 101 reaches the starting activity only if it used startActivityForResult.
				setResult(101);
				finish();
			}
		});

		// Logo clicks ask before opening the website in a browser

		winjitLogo = (ImageView)findViewById(R.id.winjitlogo);
		winjitLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showRedirectDialog("http://www.developer.example");
				// Shown right after rebuilding, so this tap's URL is the one in the message.
				dialogBuilder.show();

				// Sent on every tap, whether or not the user then chooses Yes.
				trackEvent("About Us", "On Click", "Developer Web", null);


			}
		});

		fountainLogo = (ImageView)findViewById(R.id.Fountainlogo);
		fountainLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRedirectDialog("http://www.publisher.example/");
				dialogBuilder.show();
				trackEvent("About Us", "On Click", "Publisher Web", null);
			}
		});

		feedbackView = (TextView) findViewById(R.id.xtxtvwFeedback);
		feedbackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AboutUsActivity.this,RateDialog.class);
				// The extra keys are case-sensitive strings and must match exactly what the rating
				// screen reads.
				intent.putExtra("packagename", AboutUsActivity.this.getPackageName());
				intent.putExtra("Appname", AboutUsActivity.this.getString(R.string.app_name));
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Static flag shared with HomeActivity; cleared whenever this screen leaves the
		// foreground.
		HomeActivity.isActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		HomeActivity.isActive = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);

		// To initialize GA tracker
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		// The returned tracker is discarded; the call only makes a tracker for this id.
		ga.getTracker(getResources().getString(R.string.GoogleAnalyticsId));

		// Event tracking the About Us screen
		trackEvent("About Us Screen","Screen Viewed", "Screen Opened", null);
		// Screen view for the About Us screen
		trackScreen("About Us Screen");
	}

	@Override
	public void onStop() {
		// Stops tracking before the superclass stop, mirroring the start order in onStart.
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
