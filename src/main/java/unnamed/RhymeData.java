package unnamed;

import com.renneza.gujaratirhymesstories.R;

public class RhymeData {
	/**
	 * These are process-wide mutable flags shared by every screen. They are reset only when the
	 * process restarts.
	 */
	public static int adTimerSeconds;
	public static boolean isPlaying, isPaused, isDownloadEnabled, isAdEnabled, isLoggedIn, isNetworkAvailable, isAudioTabActive, isFirstRun;
	public static int lastPosition;
	public static final String TOKEN_REGISTRATION_TIME_KEY = "TOKEN_REGISTRATION_TIME";

	// Video Stories: none are bundled, so these stay empty
	public static final Integer[] storyThumbIds = {};
	/**
	 * storyThumbIds, storyVideoIds and storyTitles are parallel by index. The grid adds
	 * storyVideoIds.length bundled rows ahead of the downloaded items.
	 */
	public static final Integer[] storyVideoIds = {};
	public static final String[] storyTitles = {};

	// Intent Request Code
	public static final int REQUEST_CODE = 101;

	// Pagination
	public static final int PAGE_SIZE = 7;
	/**
	 * Ad spacing follows the page size. Changing PAGE_SIZE also moves the ad slots and changes the
	 * grid row count.
	 */
	public static final int AD_INTERVAL = PAGE_SIZE;

	// Video Thumb Ids
	public static final Integer[] videoThumbIds = {R.drawable.thumb_1, R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4,};

	// Video Ids
	public static final Integer[] videoIds = {R.raw.video_rhymes_chando_che_bahu_natkhat, R.raw.video_rhymes_nani_mari_dhingalee, R.raw.video_rhymes_rail_gadi_chuk_chuk, R.raw.video_rhymes_saver_thayee_gayi,};

	// Video Titles
	public static final String[] videoTitles = {"Chando Che Bahu Natkhat", "Nani Mari Dhingalee", "Rail Gadi Chuk Chuk", "Saver Thayee Gayi",};

	// Thumb Ids
	public static final Integer[] thumbIds = {R.drawable.thumb_1, R.drawable.thumb_2, R.drawable.thumb_3, R.drawable.thumb_4, R.drawable.thumb_5, R.drawable.thumb_6, R.drawable.thumb_7, R.drawable.thumb_8, R.drawable.thumb_9, R.drawable.thumb_10,};

	// Audio File Ids
	public static final Integer[] audioResIds = {R.raw.aavyo_ramakdawao, R.raw.chando_che_bahu_natkhat, R.raw.chiv_chiv_chakali, R.raw.mayau_bidadi_pyari_che, R.raw.nani_mari_dhingalee, R.raw.non_stop_gujarati_rhymes, R.raw.rail_gadi_chuk_chuk, R.raw.saver_thayee_gayi, R.raw.tinku_pinku, R.raw.top_10_gujarati_rhymes,};

	// Audio Names
	public static final String[] audioNames = {"Aavyo Ramakdawao", "Chando Che Bahu Natkhat", "Chiv Chiv Chakali", "Mayau Bidadi Pyari Che", "Nani Mari Dhingalee", "Non Stop Gujarati Rhymes", "Rail Gadi Chuk Chuk", "Saver Thayee Gayi", "Tinku Pinku", "Top 10 Gujarati Rhymes",};

	// Audio Names
	public static final String[] audioNamesCopy = {"Aavyo Ramakdawao", "Chando Che Bahu Natkhat", "Chiv Chiv Chakali", "Mayau Bidadi Pyari Che", "Nani Mari Dhingalee", "Non Stop Gujarati Rhymes", "Rail Gadi Chuk Chuk", "Saver Thayee Gayi", "Tinku Pinku", "Top 10 Gujarati Rhymes",};
}
