/*
 * Fills a RecyclerView grid of videos, with a native ad row at the same fixed slots the audio grid
 * uses. Bundled videos, described by the RhymeData arrays, take the first content indexes, and
 * entries of items follow them. isAdPosition, getItemCount and getContentPosition must agree on
 * the ad spacing so that every content index maps to exactly one video. Rows for entries of items
 * show a Picasso thumbnail and a download state from the given DownloadManager, with progress read
 * from HomeActivity.downloadProgress. Ad rows request an ad on each bind while the network is up,
 * and log ad events to Firebase Analytics through AppHelper.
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

public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these values, and onCreateViewHolder and onBindViewHolder branch on
     * them.
     */
    int TYPE_ITEM = 0;
    int TYPE_AD = 1;
    ArrayList<VideoItem> items;
    DownloadManager downloadManager;
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    VideoItemClickListener listener;

    /**
     * items keeps the caller's list itself, so its size and entries are read again on each count
     * and bind.
     */
    public VideoGridAdapter(Context context, ArrayList<VideoItem> items, DownloadManager downloadManager) {
        this.context = context;
        this.items = items;
        this.downloadManager = downloadManager;
    }

    // Ads sit at position 2 and at every seventh position after it.
    public static boolean isAdPosition(int position) {
        // Positions 0 and 1 are always videos, and negative positions are never ads.
        if (position == 2) {
            return true;
        } else {
            // With AD_INTERVAL at 7 this gives ads at 9, 16, 23 and so on. getItemCount and
            // getContentPosition depend on this same spacing.
            return (position - 2) % RhymeData.AD_INTERVAL == 0 && position > 2;
        }

    }

    /**
     * Starts an ad request only when AppHelper reports a network. Otherwise it hides both the ad
     * and its spinner, and the slot stays empty.
     */
    public void loadNativeAd(final VideoAdViewHolder target) {
        AppHelper appHelper = new AppHelper(context);
        final NativeExpressAdView adView = target.adView;
        final ProgressBar loader = target.loader;
        if (appHelper.isNetworkAvailable()) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("Native Ads", "Native Ads onAdLoaded");
                    // A successful load replaces the spinner with the ad.
                    loader.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoGrid NativeAd Loaded");
                    new AppHelper(context).getAnalytics().logEvent("VideoGrid_NativeAd_Loaded", bundle);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("Native Ads", "Native Ads onAdClosed");
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoGrid NativeAd Closed");
                    new AppHelper(context).getAnalytics().logEvent("VideoGrid_NativeAd_Closed", bundle);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides both views.
                    adView.setVisibility(View.GONE);
                    Log.e("Native Ads", "Native Ads onAdFailedToLoad " + errorCode);
                    loader.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoGrid NativeAd Failed");
                    // The error code is joined onto the event name, so errorCode 0 logs
                    // "VideoGrid_NativeAd_Failed0".
                    new AppHelper(context).getAnalytics().logEvent("VideoGrid_NativeAd_Failed" + errorCode, bundle);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.e("Native Ads", "Native Ads onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.e("Native Ads", "Native Ads onAdOpened");
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VideoGrid NativeAd Opened");
                    new AppHelper(context).getAnalytics().logEvent("VideoGrid_NativeAd_Opened", bundle);
                }
            });
            // The listener is attached before the request starts, so this load reports to it. The
            // request is tagged as child-directed.
            adView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build()
            );
            // Logged once the request has been issued, whatever its later outcome.
            Log.e("Native Ads", "Native Ads onAdRequested");
        } else {
            adView.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(VideoItemClickListener videoItemClickListener) {
        this.listener = videoItemClickListener;
    }

    /**
     * Subtracts the ad slots at or before position. Example with AD_INTERVAL 7: position 16 has
     * ads at 2, 9 and 16, so it maps to 13. The result here is an index over bundled videos
     * followed by items.
     */
    public int getContentPosition(int position) {
        int count = 0;
        for (int i = 0; i <= position; i++) {
            if (isAdPosition(i)) {
                count = count + 1;
            }
        }
        return position - count;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // The content count includes the bundled videos. A null items list still gives 0 rows,
            // even though bundled videos exist.
            int itemCount = items.size() + RhymeData.videoIds.length;
            // Example with AD_INTERVAL 7 and 9 videos in total: 9 + 12/6 = 11 rows, with ads at 2
            // and 9.
            return itemCount + (itemCount + 3) / (RhymeData.AD_INTERVAL - 1);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the adapter position, so it names a grid slot, not a video.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return TYPE_AD;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            // The click listener receives this combined index, so it must tell a bundled video
            // (below videoIds.length) from an entry of items.
            final int contentPosition = getContentPosition(position);
            VideoItemViewHolder viewHolder = (VideoItemViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, contentPosition);
                    }
                }
            });
            // A thumbnail still loading for the row this holder showed before must not land here.
            Picasso.with(context).cancelRequest(viewHolder.thumbnail);
            // Bundled rows take their thumbnail and title from the RhymeData arrays at this index.
            // They always show the downloaded icon and never use the selected highlight.
            if (contentPosition < RhymeData.videoIds.length) {
                viewHolder.thumbnail.setImageResource(RhymeData.videoThumbIds[contentPosition]);
                viewHolder.title.setText(RhymeData.videoTitles[contentPosition]);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setImageResource(R.drawable.downloaded);
                viewHolder.title.setBackgroundColor(AppHelper.getColorCompat(context, R.color.grid_item_background2));
                viewHolder.donutProgress.setVisibility(View.GONE);
                viewHolder.downloadProgress.setVisibility(View.GONE);
            } else {
                // Shifts past the bundled videos. With 5 bundled videos, combined index 7 reads
                // items index 2.
                int secondSetIndex = contentPosition - RhymeData.videoIds.length;
                String link = items.get(secondSetIndex).getVLink();
                DownloadManager.Status status = downloadManager.getStatus(link);
                // A null or empty thumbnail link shows the launcher icon. Any other link is
                // trimmed and loaded through Picasso, with that icon as placeholder and error
                // image.
                if (items.get(secondSetIndex).getTLink() != null && !items.get(secondSetIndex).getTLink().equalsIgnoreCase("")) {
                    String imageUri = items.get(secondSetIndex).getTLink().trim();
                    Picasso.with(context)
                            .load(imageUri)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher).into(viewHolder.thumbnail);
                } else {
                    viewHolder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                }
                // While downloading, the linear bar shows the progress and the title background is
                // transparent. The ring stays hidden, though it also receives the value.
                if (status == DownloadManager.Status.IN_PROGRESS) {
                    viewHolder.donutProgress.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setVisibility(View.GONE);
                    // A link with no progress recorded yet shows 0.
                    int progress = HomeActivity.downloadProgress.containsKey(link) ? HomeActivity.downloadProgress.get(link) : 0;
                    viewHolder.donutProgress.setProgress(progress);
                    viewHolder.downloadProgress.setProgress(progress);
                    viewHolder.title.setBackgroundColor(AppHelper.getColorCompat(context, com.winjit.dm.R.color.transparent));
                } else if (status == DownloadManager.Status.COMPLETE) {
                    viewHolder.donutProgress.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setImageResource(R.drawable.downloaded);
                    viewHolder.progressLayout.setVisibility(View.GONE);
                    viewHolder.title.setBackgroundColor(AppHelper.getColorCompat(context, R.color.grid_item_background2));
                } else if (status == DownloadManager.Status.INCOMPLETE) {
                    viewHolder.donutProgress.setVisibility(View.GONE);
                    viewHolder.downloadProgress.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setImageResource(R.drawable.downloading);
                    viewHolder.title.setBackgroundColor(AppHelper.getColorCompat(context, R.color.grid_item_background2));
                }
                viewHolder.title.setText(items.get(secondSetIndex).getTitle());
            }
        } else if (viewType == TYPE_AD) {
            VideoAdViewHolder viewHolder = (VideoAdViewHolder) holder;
            // Each bind of an ad row sends a new request, even if the holder already holds a
            // loaded ad.
            loadNativeAd(viewHolder);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the two types handled here, so the final null is reached
        // only for any other value.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false);
            return new VideoItemViewHolder(v);
        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.native_ad_view, parent, false);
            return new VideoAdViewHolder(v);
        }

        return null;
    }

    /**
     * Holds the ad view and the spinner that loadNativeAd switches between.
     */
    public class VideoAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdView adView;
        ProgressBar loader;

        public VideoAdViewHolder(View itemView) {
            super(itemView);
            adView = (NativeExpressAdView) itemView.findViewById(R.id.ad_view_native);
            loader = (ProgressBar) itemView.findViewById(R.id.pb_loader);
        }
    }

    public class VideoItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        TextView title;
        LinearLayout progressLayout;
        DonutProgress donutProgress;
        ProgressBar downloadProgress;

        /**
         * The thumbnail id comes from the download-manager library's R class. The padding values
         * are pixels. downloadProgress is the linear bar used for downloads in progress.
         */
        public VideoItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(com.winjit.dm.R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.ximgvwPlay);
            title = (TextView) itemView.findViewById(R.id.buton);
            progressLayout = (LinearLayout) itemView.findViewById(R.id.xlinlayProgress);
            donutProgress = (DonutProgress) itemView.findViewById(R.id.progress_wheel);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.pb_download_progress);
            thumbnail.setPadding(8, 8, 8, 8);
            title.setPadding(4, 4, 4, 4);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * position is the combined index from getContentPosition: bundled videos first, then items.
     */
    public interface VideoItemClickListener {
        void onItemClick(View v, int position);
    }
}
