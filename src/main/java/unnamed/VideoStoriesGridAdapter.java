/*
 * Feeds a RecyclerView grid of downloadable video stories and places native ad rows at fixed
 * positions between them. isAdPosition decides which adapter positions are ads. getItemCount adds
 * exactly enough ad rows for the item count, and getDataIndex maps an item position back to its
 * data index by subtracting the ads at or before it. The bundled RhymeData story entries take the
 * first data indexes, followed by the items list. Item rows show DownloadManager status and the
 * progress values kept in HomeActivity.downloadProgress, and ad rows request a fresh native ad
 * each time they are bound.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renneza.gujaratirhymesstories.R;
import com.renneza.gujaratirhymesstories.activity.HomeActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

public class VideoStoriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type values are returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    int TYPE_ITEM = 0, TYPE_AD = 1;
    OnItemClickListener listener;
    DownloadManager downloadManager;
    private Context context;
    ArrayList<VideoItem> items;

    /**
     * Marks position 2, and then every AD_INTERVAL (7) positions after it, as an ad: 2, 9, 16, 23
     * and so on. getItemCount and getDataIndex both rely on this exact pattern, so changing it
     * means changing them too.
     */
    public static boolean isAdPosition(int index) {
        boolean result = false;
        if (index == 2)
            result = true;
        else {
            // index - 2 is zero at 2, and the index > 2 test keeps negative values (index 0 and 1)
            // from matching.
            if ((index - 2) % RhymeData.AD_INTERVAL == 0 && index > 2)
                result = true;
        }
        return result;
    }

    public VideoStoriesGridAdapter(Context context, ArrayList<VideoItem> items, DownloadManager downloadManager) {
        this.context = context;
        this.items = items;
        this.downloadManager = downloadManager;
    }

    /**
     * With no network, both the ad and its spinner are hidden and no request is sent. Otherwise
     * the listener swaps the spinner for the ad on load, hides both on failure, and logs analytics
     * events. The failure event name has the error code appended, e.g.
     * "VideoStory_Grid_NativeAd_Failed3". A new listener and a new request are attached on every
     * bind of an ad row.
     */
    public void loadNativeAd(AdViewHolder adHolder) {
        AppHelper appHelper = new AppHelper(context);
        final NativeExpressAdView adView = adHolder.adView;
        final ProgressBar adLoader = adHolder.adLoader;
        if (appHelper.isNetworkAvailable()) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("Native Ads", "Native Ads onAdClosed");
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoStory Grid NativeAd Closed");
                    new AppHelper(context).getAnalytics().logEvent("VideoStory_Grid_NativeAd_Closed", bundle);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                    Log.e("Native Ads", "Native Ads onAdFailedToLoad " + errorCode);
                    adLoader.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoStory Grid NativeAd Failed");
                    new AppHelper(context).getAnalytics().logEvent("VideoStory_Grid_NativeAd_Failed" + errorCode, bundle);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.e("Native Ads", "Native Ads onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("Native Ads", "Native Ads onAdLoaded");
                    adLoader.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoStory Grid NativeAd Loaded");
                    new AppHelper(context).getAnalytics().logEvent("VideoStory_Grid_NativeAd_Loaded", bundle);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.e("Native Ads", "Native Ads onAdOpened");
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoStory Grid NativeAd Opened");
                    new AppHelper(context).getAnalytics().logEvent("VideoStory_Grid_NativeAd_Opened", bundle);
                }
            });
            adView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
            Log.e("Native Ads", "Native Ads onAdRequested");
        } else {
            adView.setVisibility(View.GONE);
            adLoader.setVisibility(View.GONE);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Counts the ad positions from 0 through rawIndex and subtracts them. Position 3 maps to 2
     * (one ad, at 2), and position 10 maps to 8 (ads at 2 and 9). Each call walks all earlier
     * positions, so the cost grows with the position.
     */
    public int getDataIndex(int rawIndex) {
        int adCount = 0;
        for (int i = 0; i <= rawIndex; i++) {
            if (isAdPosition(i)) adCount++;
        }
        return rawIndex - adCount;
    }

    @Override
    public int getItemCount() {
        // The count stays 0 when items is null, so the grid then shows nothing, not even the
        // bundled entries.
        int count = 0;
        if (items != null) {
            // storyVideoIds entries come first in the grid, before the downloaded items.
            count = items.size() + RhymeData.storyVideoIds.length;
            // Adds ads = (n + 3) / 6 with integer division, which matches isAdPosition. 2 items
            // give 0 ads, and 3 give 1 (items at 0, 1 and 3, ad at 2). 8 items give 1 ad in 9
            // rows, and 9 items give 2 ads in 11 rows (ads at 2 and 9). The grid therefore never
            // ends with an ad.
            count += (count + 3) / (RhymeData.AD_INTERVAL - 1);
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not identify which item or ad sits in the row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) return TYPE_AD;
        else return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            // Computed once per bind and captured by the click listener below, so a click reports
            // this row's data index rather than its adapter position.
            final int dataIndex = getDataIndex(position);
            final ImageView thumbnail, playIcon;
            final TextView titleView;
            final LinearLayout progressLayout;
            final ProgressBar progressBar;
            final DonutProgress donutProgress;
            final GridItemHolder gridHolder = (GridItemHolder) holder;
            thumbnail = gridHolder.thumbnail;
            playIcon = gridHolder.playIcon;
            titleView = gridHolder.titleView;
            progressLayout = gridHolder.progressLayout;
            donutProgress = gridHolder.donutProgress;
            progressBar = gridHolder.progressBar;
            gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, dataIndex);
                }
            });
            // A thumbnail still loading for the row this holder showed before must not land here.
            Picasso.with(context).cancelRequest(thumbnail);
            // Indexes below storyVideoIds.length are the bundled entries read from storyThumbIds and
            // storyTitles, which must be at least as long. With the arrays empty, this branch is
            // never taken.
            if (dataIndex < RhymeData.storyVideoIds.length) {
                thumbnail.setImageResource(RhymeData.storyThumbIds[dataIndex]);
                titleView.setText(RhymeData.storyTitles[dataIndex]);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setImageResource(R.drawable.downloaded);
                titleView.setBackgroundColor(AppHelper.getColorCompat(context, R.color.grid_item_background2));
                donutProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                // The items index is the data index minus the bundled entries; with none bundled,
                // data index 4 reads items[4]. The video link is the key for both the
                // DownloadManager status and HomeActivity.downloadProgress.
                String videoUrl = items.get(dataIndex - RhymeData.storyVideoIds.length).getVLink();
                DownloadManager.Status status = downloadManager.getStatus(videoUrl);
                // A null or empty thumbnail link shows the launcher icon directly. Otherwise
                // Picasso loads the trimmed link and shows that icon while loading and on error.
                if (items.get(dataIndex - RhymeData.storyVideoIds.length).getTLink() != null && !items.get(dataIndex - RhymeData.storyVideoIds.length).getTLink().equalsIgnoreCase("")) {
                    String imageUrl = items.get(dataIndex - RhymeData.storyVideoIds.length).getTLink().trim();
                    Picasso.with(context)
                            .load(imageUrl)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .into(thumbnail);
                } else thumbnail.setImageResource(R.mipmap.ic_launcher);
                // IN_PROGRESS shows the linear bar and hides the donut and the play icon. COMPLETE
                // shows the downloaded icon and hides the progress layout. INCOMPLETE shows the
                // downloading icon.
                if (status == DownloadManager.Status.IN_PROGRESS) {
                    donutProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    // The bars show the value HomeActivity recorded for this URL, or 0 before the
                    // first one.
                    int progress = HomeActivity.downloadProgress.containsKey(videoUrl) ? HomeActivity.downloadProgress.get(videoUrl) : 0;
                    donutProgress.setProgress(progress);
                    progressBar.setProgress(progress);
                    titleView.setBackgroundColor(AppHelper.getColorCompat(context, com.winjit.dm.R.color.transparent));
                } else if (status == DownloadManager.Status.COMPLETE) {
                    donutProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(R.drawable.downloaded);
                    progressLayout.setVisibility(View.GONE);
                    titleView.setBackgroundColor(AppHelper.getColorCompat(context, R.color.grid_item_background2));
                } else if (status == DownloadManager.Status.INCOMPLETE) {
                    donutProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(R.drawable.downloading);
                    titleView.setBackgroundColor(AppHelper.getColorCompat(context, R.color.grid_item_background2));
                }
                titleView.setText(items.get(dataIndex - RhymeData.storyVideoIds.length).getTitle());
            }
        } else if (viewType == TYPE_AD) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            loadNativeAd(adHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false);
            return new GridItemHolder(v);
        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.native_ad_view, parent, false);
            return new AdViewHolder(v);
        }
        // Reached only for a view type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    /**
     * Finds the row's views once per inflated layout so that binding does not search the view tree
     * again. The thumbnail id comes from the com.winjit.dm library's resources and the others from
     * the app's. Padding values are in pixels, and CENTER_CROP fills the view and crops the
     * overflow.
     */
    public class GridItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, playIcon;
        TextView titleView;
        LinearLayout progressLayout;
        ProgressBar progressBar;
        DonutProgress donutProgress;

        public GridItemHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(com.winjit.dm.R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.ximgvwPlay);
            titleView = (TextView) itemView.findViewById(R.id.buton);
            progressLayout = (LinearLayout) itemView.findViewById(R.id.xlinlayProgress);
            donutProgress = (DonutProgress) itemView.findViewById(R.id.progress_wheel);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download_progress);
            thumbnail.setPadding(8, 8, 8, 8);
            titleView.setPadding(4, 4, 4, 4);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Holds the native ad view and the spinner, which stays visible until loadNativeAd's listener
     * reports a load or a failure.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdView adView;
        ProgressBar adLoader;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (NativeExpressAdView) itemView.findViewById(R.id.ad_view_native);
            adLoader = (ProgressBar) itemView.findViewById(R.id.pb_loader);
        }
    }
}
