/*
 * Runs the home screen, which shows three tabbed grids (audio rhymes, video rhymes and video
 * stories) built from a JSON content file. Each item can be played, or downloaded first when it is
 * not bundled, and interstitial ads are shown along the way. onCreate builds the views and
 * download manager, then starts the load, after the storage permission answer on Marshmallow and
 * up. startDataLoad runs VersionCheckTask, which either checks a remote version file or loads the
 * local JSON, and then runs JsonLoadTask to fill rhymeData, split it into three lists and build
 * the adapters. Static RhymeData flags (isAudioTabActive, adTimerSeconds, isLoggedIn) drive a
 * one-second ad timer chain on timerHandler. The download callbacks refresh grid rows using the
 * downloadProgress map.
 */
package com.renneza.gujaratirhymesstories.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renneza.gujaratirhymesstories.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.winjit.dm.DownloadActivity;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.Downloader;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppHelper;
import unnamed.AudioGridAdapter;
import unnamed.AudioTrack;
import unnamed.ContentData;
import unnamed.DownloadHelper;
import unnamed.RhymeData;
import unnamed.RhymeDataLoader;
import unnamed.VideoGridAdapter;
import unnamed.VideoStoriesGridAdapter;
import unnamed.VideoItem;

/**
 * DownloadActivity supplies getDownloadManager and the download callbacks overridden near the end
 * of this class, which rebind grid rows as downloads progress or finish.
 */
@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
public class HomeActivity extends DownloadActivity {
	// Set once in onCreate through setupDownloadManager, before any adapter is built, and handed
	// to all three adapters. It stays null if getDownloadManager returns null.
	public static DownloadManager downloadManager;
	// Maps a download URL to its last reported percent. A progress callback adds or updates the
	// entry, and a status change removes it. It is recreated empty on each onCreate.
	public static HashMap<String,Integer> downloadProgress;
	// These three are empty until startDataLoad copies them from string resources, so the load
	// tasks must not run before it.
	String jsonUrl = "";
	String versionUrl = "";
	String jsonFileName = "";
	public static boolean isActive;
	// Created only in VersionCheckTask.onPreExecute. loadJsonData and JsonLoadTask both use it, so
	// they rely on VersionCheckTask having started first.
	private RhymeDataLoader versionLoader;
	// Supplies the storage directory that loadJsonData checks for an already cached JSON file.
	private DownloadHelper storageManager;
	String selectedItemId = "";
	// Parsed content. It stays null when every load path fails, and showData then shows "Data Not
	// Available".
	ContentData rhymeData;
	// Replaced in showData by rhymeData.getAudio(), which may leave it null. Bundled tracks sit at
	// the start of this list, because indexes below audioResIds.length are read from it directly.
	ArrayList<AudioTrack> audioList = new ArrayList<AudioTrack>();
	private final String logTag = "HomeActivity";
	// Last index passed to playAudio, or -1 until a track is played. It is written just before the
	// audio adapter is refreshed.
	public static int selectedIndex = -1;
	private VideoStoriesGridAdapter videoStoriesAdapter;
	ArrayList<VideoItem> videoStoriesList = new ArrayList<VideoItem>();
	private VideoGridAdapter videoRhymesAdapter;
	ArrayList<VideoItem> videoRhymesList = new ArrayList<VideoItem>();
	private AudioGridAdapter audioAdapter;
	private LinearLayout adContainer;
	private TextView videoStoriesTab, videoRhymesTab, audioTab;
	// Created on the UI thread with the activity. It carries only adTimerTask posts, so removing
	// adTimerTask from it halts the ad timer chain.
	Handler timerHandler = new Handler();
	// Used inside the ad listeners, where this refers to the listener, to build an AppHelper for
	// Firebase logging.
	Context context = this;
	RecyclerView audioRecycler, videoRhymesRecycler, videoStoriesRecycler;
	// Kept as fields because the progress callback reads their visible range and the span lookups
	// read their span count.
	GridLayoutManager videoStoriesLayoutManager, videoRhymesLayoutManager, audioLayoutManager;
	private ImageView aboutUsButton,shareButton;
	AppHelper helper;
	@Override
	public void onBackPressed() {
		// Back is routed to the confirmation dialog instead of finishing at once.
		showExitDialog();
	}
	// Sends a Google Analytics event through EasyTracker. Every call in this class passes a null
	// value.
	private void trackEvent(final String category, final String action,
			final String label, final Long value) {
		EasyTracker easyTracker = EasyTracker.getInstance(HomeActivity.this);
		easyTracker.send(MapBuilder.createEvent(category, action, label, value)
				.build());
	}
	// Binds the views, makes the audio tab the highlighted one, installs the three tab listeners
	// and gives each grid a layout manager. onCreate calls it before any data load, because the
	// setup*List methods need the recyclers.
	private void initViews() {
		setupToolbar();
		adContainer = (LinearLayout) findViewById(R.id.adView);
		audioRecycler = (RecyclerView)findViewById(R.id.rv_audio_rhymes);
		videoRhymesRecycler = (RecyclerView)findViewById(R.id.rv_video_rhymes);
		videoStoriesRecycler = (RecyclerView)findViewById(R.id.rv_video_stories);
		videoStoriesTab = (TextView)findViewById(R.id.tv_video_stories);
		videoRhymesTab = (TextView)findViewById(R.id.tv_video_rhymes);
		audioTab = (TextView)findViewById(R.id.tv_audio_rhymes);
		// Starting state: the audio tab uses white text on the selected background, and both video
		// tabs use grey on the plain one.
		videoStoriesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
		videoStoriesTab.setBackgroundResource(R.drawable.tab_bg);

		videoRhymesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
		videoRhymesTab.setBackgroundResource(R.drawable.tab_bg);
		
		audioTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.white));
		audioTab.setBackgroundResource(R.drawable.tab_bg_sel);
		// Each tab listener shows its own recycler, hides the other two and swaps the highlight,
		// so exactly one tab looks selected after any tap.
		videoStoriesTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				videoStoriesRecycler.setVisibility(View.VISIBLE);
				videoRhymesRecycler.setVisibility(View.GONE);
				audioRecycler.setVisibility(View.GONE);

				videoStoriesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.white));
				videoStoriesTab.setBackgroundResource(R.drawable.tab_bg_sel);

				videoRhymesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
				videoRhymesTab.setBackgroundResource(R.drawable.tab_bg);

				audioTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
				audioTab.setBackgroundResource(R.drawable.tab_bg);
				// Leaving the audio tab clears isAudioTabActive, which stops the interstitial timer at
				// its next tick.
				RhymeData.isAudioTabActive = false;
			}
		});
		videoRhymesTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				videoStoriesRecycler.setVisibility(View.GONE);
				videoRhymesRecycler.setVisibility(View.VISIBLE);
				audioRecycler.setVisibility(View.GONE);

				videoStoriesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
				videoStoriesTab.setBackgroundResource(R.drawable.tab_bg);

				videoRhymesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.white));
				videoRhymesTab.setBackgroundResource(R.drawable.tab_bg_sel);

				audioTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
				audioTab.setBackgroundResource(R.drawable.tab_bg);
				RhymeData.isAudioTabActive = false;
			}
		});
		audioTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				videoStoriesRecycler.setVisibility(View.GONE);
				videoRhymesRecycler.setVisibility(View.GONE);
				audioRecycler.setVisibility(View.VISIBLE);
				
				videoStoriesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
				videoStoriesTab.setBackgroundResource(R.drawable.tab_bg);

				videoRhymesTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.gray));
				videoRhymesTab.setBackgroundResource(R.drawable.tab_bg);

				audioTab.setTextColor(AppHelper.getColorCompat(HomeActivity.this, R.color.white));
				audioTab.setBackgroundResource(R.drawable.tab_bg_sel);
				// The flag is set before checkAdTimer because scheduleAdTimer posts only while it
				// is true. Removing the pending tick first keeps a single chain running; otherwise
				// every tap would add another chain and the count would rise faster. If the count
				// is already past 60, the ad shows right away.
				RhymeData.isAudioTabActive = true;
				timerHandler.removeCallbacks(adTimerTask);
				checkAdTimer();
			}
		});
		
		// Two columns by default and three once the screen is at least 600dp wide. For example, a
		// 360dp phone gets 2 and an 800dp tablet gets 3.
		int noOfColumns = 2;
		float screenWidthDp = AppHelper.pxToDp(getResources().getDisplayMetrics().widthPixels, this);
		if(screenWidthDp >= 600.0F){
			noOfColumns = 3;
		}
		
		audioLayoutManager = new GridLayoutManager(this, noOfColumns);
		// Positions the static isAdPosition reports as ads span the whole row, and every other
		// position takes one cell.
		audioLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				boolean isAd = AudioGridAdapter.isAdPosition(position);
				return isAd ? audioLayoutManager.getSpanCount() : 1;
			}
		});
		audioRecycler.setLayoutManager(audioLayoutManager);

		videoStoriesLayoutManager = new GridLayoutManager(this, noOfColumns);
		// The story grid uses the same rule through VideoGridAdapter.isAdPosition.
		videoStoriesLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				boolean isAd = VideoGridAdapter.isAdPosition(position);
				return isAd ? videoStoriesLayoutManager.getSpanCount() : 1;
			}
		});
		videoStoriesRecycler.setLayoutManager(videoStoriesLayoutManager);

		videoRhymesLayoutManager = new GridLayoutManager(this, noOfColumns);
		videoRhymesLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				boolean isAd = VideoGridAdapter.isAdPosition(position);
				return isAd ? videoRhymesLayoutManager.getSpanCount() : 1;
			}
		});
		videoRhymesRecycler.setLayoutManager(videoRhymesLayoutManager);
		
		aboutUsButton = (ImageView) findViewById(R.id.about_us);
		aboutUsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// CLEAR_TOP brings an existing AboutUsActivity instance to the front instead of
				// stacking a new one.
				Intent newActivity = new Intent(HomeActivity.this,
						AboutUsActivity.class);
				newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(newActivity, 1);
				trackEvent("Grid View ", "On Click", "About Us Clicked", null);
			}
		});
		shareButton = (ImageView) findViewById(R.id.shareimg);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareApp();
			}
		});
	}
	// Fills rhymeData from local JSON. A cached file in the storage path is read directly.
	// Otherwise the bundled asset is copied to external storage when it is mounted, or to internal
	// storage when it is not, and read from there. A failed copy returns with rhymeData unchanged,
	// which is null on a first run. Any exception is printed and swallowed. It runs on the load
	// tasks' background threads.
	private void loadJsonData() {
		try {
			if (new File(storageManager.getStoragePath() + jsonFileName)
					.exists()) {
				rhymeData = versionLoader.loadCachedData(jsonUrl,
						jsonFileName);
			} else {
				boolean isSDPresent = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (isSDPresent) {
					// SD Card is present
					boolean fileCopied = versionLoader
							.copyAssetToStorage(getApplicationContext()
									.getString(R.string.Json_name_in_assets));
					if (fileCopied) {
						rhymeData = versionLoader.loadCachedData(jsonUrl,
								jsonFileName);
					} else {
						return;
					}
				} else {
					boolean fileCopied = versionLoader
							.copyAssetToInternal(getApplicationContext()
									.getString(R.string.Json_name_in_assets));
					if (fileCopied) {
						rhymeData = versionLoader.loadFromInternal(jsonUrl,
								jsonFileName);
					} else {
						return;
					}
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// "Yes" clears isLoggedIn, logs the event, finishes the activity and kills the process. "No"
	// only dismisses and logs.
	private void showExitDialog() {
		String title = getResources().getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setTitle(title);
		builder.setMessage("Are you sure you want to exit?");
		builder.setPositiveButton("Yes. Exit",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RhymeData.isLoggedIn = false;
						trackEvent("Grid View ", "On Click", "Exit", null);
						HomeActivity.this.finish();
						// Killing the process also drops every static field here and in RhymeData,
						// so the next launch starts fresh.
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});
		builder.setNegativeButton("No. Continue",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						trackEvent("Grid View ", "On Click", "dialog dismiss",
								null);
					}
				});
		builder.show();
	}
	// Called when the audio tab timer passes 60 seconds. Each call builds a new child-directed
	// interstitial. isLoggedIn is false while the ad is loaded or showing and true once it closes
	// or fails. Closing or failing restarts the timer through checkAdTimer, whose count was
	// already reset to 0.
	private void showInterstitialAd() {
		final InterstitialAd interstitialAd = new InterstitialAd(
				getApplicationContext());
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").tagForChildDirectedTreatment(true).build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.e("Interstitial Ads", "onAdClosed");
				RhymeData.isLoggedIn = true;
				checkAdTimer();
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Closed");
				new AppHelper(context).getAnalytics().logEvent("HomeScreen_Interstitial_adclosed", params);
			}
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.e("Interstitial Ads", "onAdFailedToLoad " + errorCode);
				RhymeData.isLoggedIn = true;
				checkAdTimer();
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Failed");
				new AppHelper(context).getAnalytics().logEvent("HomeScreen_Interstitial_adfailed"+errorCode, params);
			}
			public void onAdLoaded() {
				Log.e("Interstitial Ads", "onAdLoaded");
				RhymeData.isLoggedIn = false;
				Toast.makeText(getApplicationContext(),"Loading Ad.",Toast.LENGTH_SHORT).show();
				// The Toast appears first, and the ad is shown half a second later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						interstitialAd.show();
						Bundle params = new Bundle();
						params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Loaded");
						new AppHelper(context).getAnalytics().logEvent("HomeScreen_Interstitial_adloaded", params);
					}
				}, 500);
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.e("Interstitial Ads", "onAdOpened");
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Opened");
				new AppHelper(context).getAnalytics().logEvent("HomeScreen_Interstitial_adopened", params);
			}
		});
	}
	// Returns a new list of the items whose category equals "Video Stories", ignoring case, in
	// input order. Items with a null category are skipped, and the input list is left unchanged.
	ArrayList<VideoItem> filterVideoStories(ArrayList<VideoItem> list) {
		ArrayList<VideoItem> rlist = new ArrayList<VideoItem>();
		for (int x = 0; x < list.size(); x++) {
			if (list.get(x).getCategory() != null
					&& !list.get(x).getCategory().equalsIgnoreCase("")
					&& list.get(x).getCategory()
							.equalsIgnoreCase("Video Stories")) {
				rlist.add(list.get(x));
			}
		}
		return rlist;
	}

	public void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.xtoolbar);
		setSupportActionBar(toolbar);
	}

	// Opens the audio player at index and passes the whole audioList with it. index must be below
	// audioList.size(), because the title lookup for tracking reads that entry. selectedIndex is
	// then updated and the grid redrawn.
	void playAudio(int index) {
		selectedItemId = Integer.toString(index);
		Intent newActivity = new Intent(HomeActivity.this,
				AudioPlayerActivity.class);
		newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		newActivity.putExtra("index", index);
		newActivity.putExtra("AL_AUDIO", audioList);
		startActivity(newActivity);
		trackEvent("Audio Rhymes Grid View", "Audio Rhymes Item Clicked",
				"Audio Rhymes Item Clicked - " + audioList.get(index).getTitle(),
				null);
		selectedIndex = index;
		if (audioAdapter != null) {
			audioAdapter.notifyDataSetChanged();
		}
	}

	// When online, a progress indicator shows while an interstitial loads, and the video starts
	// only after the ad closes or fails to load. When offline, the video starts at once. The
	// progress indicator is hidden on open or on failure, so it is already gone by the time
	// onAdClosed fires.
	void playVideoWithAd(final int position, final String localPath, final String videoTitle, final boolean isRhymes, final boolean isStories){
		if(helper.isNetworkAvailable()){
			helper.showProgress();
			final InterstitialAd interstitialAd = new InterstitialAd(
					getApplicationContext());
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").tagForChildDirectedTreatment(true).build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.e("Interstitial Ads", "onAdClosed");
					RhymeData.isLoggedIn = true;
					startVideoPlayer(position, localPath, videoTitle, isRhymes, isStories);
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Video Screen Interstitial Ad Closed");
					new AppHelper(context).getAnalytics().logEvent("VideoPlay_Interstitial_adclosed", params);
				}
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.e("Interstitial Ads", "onAdFailedToLoad " + errorCode);
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Video Screen Interstitial Ad Failed");
					new AppHelper(context).getAnalytics().logEvent("VideoPlay_Interstitial_adfailed"+errorCode, params);
					RhymeData.isLoggedIn = true;
					helper.hideProgress();
					startVideoPlayer(position, localPath, videoTitle, isRhymes, isStories);
				}
				public void onAdLoaded() {
					Log.e("Interstitial Ads", "onAdLoaded");
					RhymeData.isLoggedIn = false;
					Toast.makeText(getApplicationContext(),"Loading Ad.", Toast.LENGTH_SHORT).show();
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Video Screen Interstitial Ad Loaded");
					new AppHelper(context).getAnalytics().logEvent("VideoPlay_Interstitial_adloaded", params);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							interstitialAd.show();
						}
					}, 500);
				}
				@Override
				public void onAdOpened() {
					Log.e("Interstitial Ads", "onAdOpened");
					super.onAdOpened();
					helper.hideProgress();
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Video Screen Interstitial Ad Opened");
					new AppHelper(context).getAnalytics().logEvent("VideoPlay_Interstitial_adopened", params);
				}
			});
		} else {
			startVideoPlayer(position, localPath, videoTitle, isRhymes, isStories);
		}
	}
	
	// "&cd" is the Google Analytics screen-name field, so this sets the screen name and then sends
	// an app view hit under it.
	public void trackScreen(String name) {
		EasyTracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", "Screen_" + name);
		tracker.send(MapBuilder.createAppView().build());
	}

	// Confirms, then queues the video's link with the download manager if the network is up.
	// Progress then arrives through onItemDownloadProgressChanged. A malformed link shows "Unable
	// to download" instead.
	public void confirmVideoDownload(final VideoItem video) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Are you sure you want to download this video ?\n\nVideo Name : "
				+ video.getTitle() + "\n\nVideo Size is " + video.getSize());
		builder.setPositiveButton("Yes. Download",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							if(helper.isNetworkAvailable()){
								downloadManager.addToDownloadList(video.getVLink());
							} else {
								helper.showToast("Internet connection not available");
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
							helper.showToast("Unable to download");
						}
					}
				});
		builder.setNegativeButton("No. Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	// Same filter as filterVideoStories, but keeps the category "Video Rhymes".
	ArrayList<VideoItem> filterVideoRhymes(ArrayList<VideoItem> list) {
		ArrayList<VideoItem> rlist = new ArrayList<VideoItem>();
		for (int x = 0; x < list.size(); x++) {
			if (list.get(x).getCategory() != null
					&& !list.get(x).getCategory().equalsIgnoreCase("")
					&& list.get(x).getCategory()
							.equalsIgnoreCase("Video Rhymes")) {
				rlist.add(list.get(x));
			}
		}
		return rlist;
	}
	
	// Sets isLoggedIn to true, starts Analytics activity tracking and logs the screen view.
	@Override
	public void onStart() {
		super.onStart();
		RhymeData.isLoggedIn = true;
		EasyTracker.getInstance(this).activityStart(this);
		GoogleAnalytics.getInstance(this).getTracker(
				getResources().getString(R.string.GoogleAnalyticsId));
		trackEvent("Home Screen", "Screen Viewed", "Screen Opened", null);
		trackScreen("Home Screen Grid view");
		// Goes on with the audio tab's interstitial timer, which onStop holds while other screens show.
		timerHandler.removeCallbacks(adTimerTask);
		scheduleAdTimer();
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		// adTimerSeconds lives in RhymeData and is not reset here, so the count goes on from the
		// same value after onStart.
		timerHandler.removeCallbacks(adTimerTask);
		super.onStop();
	}
	// First step of the load. onPreExecute shows a cancelable progress dialog and creates
	// versionLoader on the UI thread. The background step either asks for a newer version or loads
	// local data. The post step then starts a JsonLoadTask, after a prompt if there are new songs.
	public class VersionCheckTask extends
			AsyncTask<String, Integer, Void> {
		ProgressDialog progressDialog;
		boolean hasNewSongs = false;
		ContentData versionInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(HomeActivity.this, "",
					"Please wait...", true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			versionLoader = new RhymeDataLoader(HomeActivity.this,
					"Version");
		}

		@Override
		protected Void doInBackground(String... params) {
			return checkVersion(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showUpdatePrompt(result);
		}

		private Void checkVersion(String... params) {
			try {
				// Offline, hasNewSongs stays false, so after loading here the post step still runs
				// JsonLoadTask(false).
				if (helper.isNetworkAvailable()) {
					// Any failure here, including a null result, is caught and leaves hasNewSongs
					// false.
					versionInfo = versionLoader.fetchIfNewer(versionUrl,
							"Version");
					hasNewSongs = versionInfo.isUpdated();
				} else {
					loadJsonData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread from onPostExecute. It dismisses the progress dialog and then
		 * chooses which JsonLoadTask to start: a remote fetch if the user accepts new songs, and
		 * the local load in every other case.
		 */
		protected void showUpdatePrompt(Void result) {
			super.onPostExecute(result);
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (hasNewSongs) {
					ContextThemeWrapper themedContext = new ContextThemeWrapper(
							HomeActivity.this,
							android.R.style.Theme_DeviceDefault_Dialog_Alert);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							themedContext);
					// A non-cancelable dialog means the user must tap a button, and both buttons
					// start a JsonLoadTask.
					builder.setCancelable(false);
					builder.setTitle("New Song List");
					builder.setMessage("New Songs Available!! Would you like to view the New Songs?");
					builder.setPositiveButton("Yes. View",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dialog.cancel();
									try {
										new JsonLoadTask(true).execute();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					builder.setNegativeButton("No. Continue",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									new JsonLoadTask(false).execute();
								}
							});
					builder.show();
				} else {
					new JsonLoadTask(false).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Loads rhymeData on a background thread, either from the remote URL or through loadJsonData.
	// It then splits the data into the three lists and builds their adapters on the UI thread.
	public class JsonLoadTask extends AsyncTask<String, Integer, Void> {
		ProgressDialog progressDialog;
		boolean useRemoteData = false;

		public JsonLoadTask(boolean useRemoteData) {
			this.useRemoteData = useRemoteData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(HomeActivity.this, "",
					"Please wait...", true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			return loadData(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showData(result);
		}

		protected void showData(Void result) {
			super.onPostExecute(result);
			if (rhymeData != null) {
				// audioList may become null here. That path shows "Data Not Available" while
				// keeping any video grids just built.
				audioList = rhymeData.getAudio();
				ArrayList<VideoItem> vidList = rhymeData.getVideos();
				if (vidList != null) {
					// Each video grid is rebuilt only when getVideos returns a list. A null list
					// leaves the previous grids in place.
					videoStoriesList = filterVideoStories(vidList);
					setupVideoStoriesList();
					videoRhymesList = filterVideoRhymes(vidList);
					setupVideoRhymesList();
				}
				if (audioList != null) {
					for (int x = 0; x < audioList.size(); x++) {
						// Every audio item needs a non-null Slink, since trim is called on it. The
						// trimmed value is what getStatus, addToDownloadList and the progress
						// comparison see afterwards.
						audioList.get(x).setSlink(audioList.get(x).getSlink().trim());
						audioList.get(x).setTlink(audioList.get(x).getTlink());
					}
					Log.e(logTag, "After Parsing : " + audioList.size());
					setupAudioList();
				} else {
					helper.showAppNameDialog("Data Not Available", HomeActivity.this);
				}
			} else {
				helper.showAppNameDialog("Data Not Available", HomeActivity.this);
			}
			// Reached on every path that does not throw, so the dialog closes whether or not data
			// was found.
			progressDialog.dismiss();
		}

		/**
		 * When useRemoteData is true, a fetch failure is printed and rhymeData keeps its earlier
		 * value.
		 */
		private Void loadData(String... params) {
			if (useRemoteData) {
				try {
					rhymeData = versionLoader.fetchData(jsonUrl, jsonFileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loadJsonData();
			}
			return null;
		}
	}
	// Turns on background and cellular downloads and auto-start, and allows at most 5 downloads at
	// once. This is skipped when no manager is available.
	public void setupDownloadManager() {
		downloadManager = getDownloadManager();
		if (downloadManager != null) {
			downloadManager.setDownloadBackgroud(true);
			downloadManager.setDownloadCellular(true);
			downloadManager.setDownloadAutoStart(true);
			downloadManager.setMaxNumDownload(5);
		}
	}
	// Reads the URLs and file name before starting the task, because both tasks use them from
	// background threads.
	public void startDataLoad() {
		jsonUrl = getString(R.string.str_json_url);
		versionUrl = getString(R.string.str_version_json_url);
		jsonFileName = getString(R.string.Json_name_in_assets);
		new VersionCheckTask().execute();
	}

	// Positions below videoIds.length are bundled videos, played with a null path and a bundled
	// title. Higher positions index videoRhymesList after that offset. A completed download plays
	// from its local file path, and anything else opens the download prompt.
	public void setupVideoRhymesList() {
		videoRhymesAdapter = new VideoGridAdapter(
				HomeActivity.this, videoRhymesList, downloadManager);
		videoRhymesAdapter
				.setOnItemClickListener(new VideoGridAdapter.VideoItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						if (videoRhymesList != null) {
							if (position < RhymeData.videoIds.length) {
								trackEvent("Video Rhymes Grid View ",
										"Video Rhymes Item Clicked",
										"Video Rhymes Item Clicked - "+ RhymeData.videoTitles[position],
										null);
								playVideoWithAd(position, null,
										RhymeData.videoTitles[position], true, false);
							} else {
								// For example, with 5 bundled ids, position 7 maps to
								// videoRhymesList index 2.
								final int index = (position - RhymeData.videoIds.length); 
								if (downloadManager.getStatus(videoRhymesList.get(index).getVLink()) == DownloadManager.Status.COMPLETE) {
									selectedItemId = Integer
											.toString(index);
									String path = downloadManager
											.getFilePath(videoRhymesList
													.get(index).getVLink());
									playVideoWithAd(position, path,
											videoRhymesList.get(index).getTitle(), true, false);
									trackEvent(
											"Video Rhymes Grid View ",
											"Video Rhymes Item Clicked",
											"Video Rhymes Item Clicked - "
													+ videoRhymesList.get(
															index).getTitle(),
											null);
									if (videoRhymesAdapter != null) {
										videoRhymesAdapter
												.notifyDataSetChanged();
									}
								} else {
									confirmVideoDownload(videoRhymesList.get(index));
								}
							}
						}
					}
				});
		videoRhymesRecycler.setAdapter(videoRhymesAdapter);
	}
	public void setupVideoStoriesList() {
		videoStoriesAdapter = new VideoStoriesGridAdapter(
				HomeActivity.this, videoStoriesList, downloadManager);
		videoStoriesAdapter
				.setListener(new VideoStoriesGridAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						if (videoStoriesList != null) {
							// Positions below storyVideoIds.length use the bundled titles and a
							// null path. Other positions index videoStoriesList after that offset
							// and go through the download status check.
							if (position < RhymeData.storyVideoIds.length) {
								trackEvent("Video Stories Grid View ",
										"Video Stories Item Clicked",
										"Video Stories Item Clicked - "
												+ RhymeData.storyTitles[position],
										null);
								playVideoWithAd(position,  null,
										RhymeData.storyTitles[position], false, true);
							} else {
								// For example, with 4 bundled ids, position 6 maps to
								// videoStoriesList index 2.
								final int index = position - RhymeData.storyVideoIds.length;
								if (downloadManager
										.getStatus(videoStoriesList.get(index).getVLink()) == DownloadManager.Status.COMPLETE) {
									selectedItemId = Integer
											.toString(position);
									String path = downloadManager
											.getFilePath(videoStoriesList
													.get(index).getVLink());
									playVideoWithAd(position, path,
											videoStoriesList.get(index).getTitle(), false, true);
									trackEvent("Video Stories Grid View ",
											"Video Stories Item Clicked",
											"Video Stories Item Clicked - "
													+ videoStoriesList.get(index).getTitle(),
											null);
									if (videoStoriesAdapter != null) {
										videoStoriesAdapter
												.notifyDataSetChanged();
									}
								} else {
									confirmVideoDownload(videoStoriesList.get(index));
								}
							}
						}
					}
				});
		
		videoStoriesRecycler.setAdapter(videoStoriesAdapter);
	}
	// Bundled tracks, those below audioResIds.length, play directly. A later track plays once its
	// download is complete; otherwise tapping it queues the download when online. Unlike the video
	// grids, index is not offset before it is used in audioList.
	public void setupAudioList() {
		audioAdapter = new AudioGridAdapter(this, audioList, downloadManager);
		audioRecycler.setHasFixedSize(true);
		audioAdapter.setOnItemClickListener(new AudioGridAdapter.AudioItemClickListener() {
			@Override
			public void onItemClick(View view, int index) {
				if (index < RhymeData.audioResIds.length) {
					playAudio(index);
				} else {
					if (audioList == null) {
						return;
					}
					if (downloadManager.getStatus(audioList.get(index).getSlink()) != DownloadManager.Status.COMPLETE) {
						try {
							if(helper.isNetworkAvailable()){
								downloadManager.addToDownloadList(audioList.get(index).getSlink());
							} else {
								helper.showToast("Internet connection not available");
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
							helper.showToast("Unable to download");
						}
					} else {
						playAudio(index);
					}
				}
			}
		});
		audioRecycler.setAdapter(audioAdapter);
	}
	// Counts seconds while the audio tab is shown and shows an interstitial after 60 of them
	void checkAdTimer(){
		Log.e(logTag, "continueAdsTimer timeElapsed = "+RhymeData.adTimerSeconds);
		// adTimerSeconds rises by one per tick, so the interstitial comes on the 61st tick, about a
		// minute in. The count restarts from 0 afterwards.
		if(RhymeData.adTimerSeconds > 60){
			RhymeData.adTimerSeconds = 0;
			showInterstitialAd();
		} else {
			scheduleAdTimer();
		}
	}
	void scheduleAdTimer(){
		// The chain of one-second posts ends as soon as another tab clears isAudioTabActive. Nothing
		// further is posted while that flag is false.
		if(RhymeData.isAudioTabActive){
			timerHandler.postDelayed(adTimerTask, 1000);
		}
	}
	// Each run adds one second to adTimerSeconds and lets checkAdTimer either show the ad or post
	// the next tick.
	Runnable adTimerTask = new Runnable() {
	    @Override
	    public void run() {
			RhymeData.adTimerSeconds++;
	    	checkAdTimer();
	    }
	};
	// The order matters. downloadProgress and helper exist before any callback, the download
	// manager exists before the adapters are built, and initViews runs before any load, since the
	// load fills the recyclers.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		downloadProgress = new HashMap<String, Integer>();
		helper = new AppHelper(HomeActivity.this);
		storageManager = new DownloadHelper(HomeActivity.this);
		setupDownloadManager();
		initViews();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Marshmallow+

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Only the storage permission is checked, but the phone state permission is
				// requested alongside it. The load then waits for onRequestPermissionsResult.
				requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
						RhymeData.REQUEST_CODE);
			} else {
				startDataLoad();
			}

		}
		else {
			startDataLoad();
		}
	}
	// The content load waits for the user's answer to the request made in onCreate.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case RhymeData.REQUEST_CODE:
				// The load starts whether the permissions were granted or denied.
				startDataLoad();
				break;
		}
	}
	// Stores the percent and then, for each grid, scans the visible positions for the item with
	// this URL. A matching row on screen is rebound in place; otherwise notifyItemChanged is
	// posted. Each grid stops at its first match, and any exception is printed and ignored.
	@Override
	public void onItemDownloadProgressChanged(String urlLink,
			int downloadPercent) {
		// This locks on the urlLink object passed in, so only calls that share that same String
		// instance wait on each other.
		synchronized (urlLink) {
			try {
				downloadProgress.put(urlLink, downloadPercent);
				// Audio Playlist
				for (int index = audioLayoutManager.findFirstVisibleItemPosition(); index < audioLayoutManager.findLastVisibleItemPosition() + 1; index++) {
					if(audioList != null && index != RecyclerView.NO_POSITION){
						// getContentPosition turns an adapter position into an audioList index. No
						// bundled offset is subtracted, because audioList holds the bundled tracks
						// as well.
						int dataIndex = audioAdapter.getContentPosition(index);
						AudioTrack item = audioList.get(dataIndex);
						if (urlLink.equalsIgnoreCase(item.getSlink())) {
							// Children are indexed from the first visible position. For example,
							// with first visible 4 and a match at 6, the child is number 2.
							View view = audioRecycler.getChildAt(index - audioLayoutManager.findFirstVisibleItemPosition());
							if (view != null) {
								RecyclerView.ViewHolder holder = audioRecycler.getChildViewHolder(view);
								if (holder instanceof AudioGridAdapter.AudioItemViewHolder) {
									audioAdapter.bindViewHolder((AudioGridAdapter.AudioItemViewHolder) holder, index);
								}
							} else {
								final int itemPos = index;
								audioRecycler.post(new Runnable() {
									@Override
									public void run() {
										audioAdapter.notifyItemChanged(itemPos);
									}
								});
							}
							break;
						}
					}
				}
				// Video Stories
				if(videoStoriesAdapter != null) {
					for (int index = videoStoriesLayoutManager.findFirstVisibleItemPosition(); index < videoStoriesLayoutManager.findLastVisibleItemPosition() + 1; index++) {
						if(videoStoriesList != null){
							// Subtracting storyVideoIds.length skips the built-in entries at the
							// top. With 4 of them, data index 6 maps to videoStoriesList item 2.
							// Negative results, such as ad rows, fail the range check below.
							int dataIndex = videoStoriesAdapter.getDataIndex(index) - RhymeData.storyVideoIds.length;
							if (dataIndex > -1 && dataIndex < videoStoriesList.size()) {
								VideoItem item = videoStoriesList.get(dataIndex);
								if (urlLink.equalsIgnoreCase(item.getVLink())) {
									View view = videoStoriesRecycler.getChildAt(index - videoStoriesLayoutManager.findFirstVisibleItemPosition());
									if (view != null) {
										VideoStoriesGridAdapter.GridItemHolder holder = (VideoStoriesGridAdapter.GridItemHolder) videoStoriesRecycler.getChildViewHolder(view);
										videoStoriesAdapter.bindViewHolder(holder, index);
									} else {
										final int itemPos = index;
										videoStoriesRecycler.post(new Runnable() {
											@Override
											public void run() {
												videoStoriesAdapter.notifyItemChanged(itemPos);
											}
										});
									}
									break;
								}
							}
						}
					}
				}
				// Video Rhymes
				if(videoRhymesAdapter != null) {
					for (int index = videoRhymesLayoutManager.findFirstVisibleItemPosition(); index < videoRhymesLayoutManager.findLastVisibleItemPosition() + 1; index++) {
						if(videoRhymesList != null){
							// getContentPosition is offset by videoIds.length, the count of
							// bundled rhyme videos, and the range check below rejects the bundled
							// and out-of-list results.
							int dataIndex = videoRhymesAdapter.getContentPosition(index) - RhymeData.videoIds.length;
							if (dataIndex > -1 && dataIndex < videoRhymesList.size()) {
								VideoItem item = videoRhymesList.get(dataIndex);
								if (urlLink.equalsIgnoreCase(item.getVLink())) {
									View view = videoRhymesRecycler.getChildAt(index - videoRhymesLayoutManager.findFirstVisibleItemPosition());
									if (view != null) {
										VideoGridAdapter.VideoItemViewHolder holder = (VideoGridAdapter.VideoItemViewHolder) videoRhymesRecycler.getChildViewHolder(view);
										videoRhymesAdapter.bindViewHolder(holder, index);
									} else {
										final int itemPos = index;
										videoRhymesRecycler.post(new Runnable() {
											@Override
											public void run() {
												videoRhymesAdapter.notifyItemChanged(itemPos);
											}
										});
									}
									break;
								}
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Any status change drops the URL's progress entry. All three grids are then redrawn after one
	// second, each only if its adapter has been built by the load.
	@Override
	public void onDownloadStatusChanged(DownloadManager.Status downloadStatus,
			String urlLink, String detail) {
		try {
			downloadProgress.remove(urlLink);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (audioAdapter != null) {
						audioAdapter.notifyDataSetChanged();
					}
				}
			}, 1000);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (videoStoriesAdapter != null) {
						videoStoriesAdapter.notifyDataSetChanged();
					}
				}
			}, 1000);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (videoRhymesAdapter != null) {
						videoRhymesAdapter.notifyDataSetChanged();
					}
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Redraws every grid that exists on each return to the foreground, so download changes made
	// meanwhile appear.
	@Override
	protected void onResume() {
		super.onResume();
		if (videoRhymesAdapter != null) {
			videoRhymesAdapter.notifyDataSetChanged();
		}
		if (videoStoriesAdapter != null) {
			videoStoriesAdapter.notifyDataSetChanged();
		}
		if (audioAdapter != null) {
			audioAdapter.notifyDataSetChanged();
		}
	}
	// localPath is null for bundled videos and a downloaded file path otherwise. isRhymes and
	// isStories tell the player which set position refers to.
	void startVideoPlayer(int position, String localPath, String videoTitle, boolean isRhymes, boolean isStories) {
		Intent newActivity = new Intent(HomeActivity.this, VideoPlayerActivity.class);
		newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		newActivity.putExtra("position", position);
		newActivity.putExtra("localPath", localPath);
		newActivity.putExtra("videoTitle", videoTitle);
		newActivity.putExtra("isRhymes", isRhymes);
		newActivity.putExtra("isStories", isStories);
		startActivityForResult(newActivity, 1);
	}
	// This Downloader.DownloadStatus overload does nothing. Only the DownloadManager.Status
	// overload above reacts to status changes.
	@Override
	public void onDownloadStatusChanged(
			Downloader.DownloadStatus status, String urlLink,
			String detail) {
	}
	// Opens a chooser for plain-text sharing, with the app name as subject and title, and the
	// share message followed by the store link as text.
	public void shareApp() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharing_common_string)
				+ " " + getResources().getString(R.string.sharing_google_play_link));
		share.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, "Share via ..."));
	}
}
