/*
 * Fills a RecyclerView grid of audio tracks, with a native ad row placed at fixed slots between
 * them. isAdPosition picks which adapter positions are ads. getItemCount sizes the list to fit
 * those slots, and getContentPosition maps every other position back to an index into items, so
 * all three must agree on the same spacing. Track rows show a Picasso thumbnail and a title that
 * is highlighted when it matches HomeActivity.selectedIndex. Downloaded tracks also show a state
 * read from the given DownloadManager, with progress taken from HomeActivity.downloadProgress. Ad
 * rows request an ad each time they are bound while the network is up, and log ad events to
 * Firebase Analytics through AppHelper.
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

public class AudioGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these values, and onCreateViewHolder and onBindViewHolder branch on
     * them, so the two must stay distinct.
     */
    int TYPE_ITEM = 0;
    int TYPE_AD = 1;
    ArrayList<AudioTrack> items;
    DownloadManager downloadManager;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnItemClickListener is called, and taps on track rows do nothing until
     * then.
     */
    AudioItemClickListener listener;

    /**
     * items keeps the caller's list itself, and getItemCount and onBindViewHolder read it again on
     * every call.
     */
    public AudioGridAdapter(Context context, ArrayList<AudioTrack> items, DownloadManager downloadManager) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.downloadManager=downloadManager;
    }
    // Ads sit at position 2 and at every seventh position after it.
    public static boolean isAdPosition(int position) {
        // Positions 0 and 1 are always content, and a negative position never matches either test.
        if (position == 2) {
            return true;
        } else {
            // With AD_INTERVAL at 7 this gives ads at 9, 16, 23 and so on. getItemCount and
            // getContentPosition rely on this same spacing.
            return (position - 2) % RhymeData.AD_INTERVAL == 0 && position > 2;
        }
    }

    /**
     * Returns the position itself, boxed, rather than the track shown there.
     */
    public Object getItem(int position) {
        return  position;
    }
    /**
     * Reads the views from the holder and, only when AppHelper reports a network, attaches a
     * listener and starts a request. Nothing here makes loader visible again, so it shows only as
     * the layout and earlier binds leave it.
     */
    public void loadNativeAd(final AudioAdViewHolder target) {
        AppHelper appHelper=new AppHelper(context);
            final NativeExpressAdView adView = target.adView;
        final ProgressBar loader=target.loader;
        // With no network, the ad view and its spinner are both hidden and no request is made, so
        // the slot stays in the grid but shows nothing.
        if(appHelper.isNetworkAvailable()) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("Native Ads", "onAdLoaded");
                    // On a successful load the spinner gives way to the ad.
                    loader.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AudioGrid NativeAd Loaded");
                    new AppHelper(context).getAnalytics().logEvent("AudioGrid_NativeAd_Loaded", bundle);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("Native Ads", "onAdClosed");
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AudioGrid NativeAd Closed");
                    new AppHelper(context).getAnalytics().logEvent("AudioGrid_NativeAd_Closed", bundle);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // On a failed load both views are hidden, the same as the no-network case.
                    adView.setVisibility(View.GONE);
                    Log.e("Native Ads", "onAdFailedToLoad " + errorCode);
                    loader.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AudioGrid NativeAd Failed");
                    // The error code is appended to the event name, so errorCode 3 logs
                    // "AudioGrid_NativeAd_Failed3".
                    new AppHelper(context).getAnalytics().logEvent("AudioGrid_NativeAd_Failed"+errorCode, bundle);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.e("Native Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.e("Native Ads", "onAdOpened");
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AudioGrid NativeAd Opened");
                    new AppHelper(context).getAnalytics().logEvent("AudioGrid_NativeAd_Opened", bundle);
                }
            });
            // The listener is set before loadAd, so this request's callbacks reach it. The request
            // is marked as child-directed.
            adView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build()
            );
        }else {
            adView.setVisibility(View.GONE);
            loader.setVisibility(View.GONE);
        }
    }
    public void setOnItemClickListener(AudioItemClickListener audioItemClickListener) {
        this.listener = audioItemClickListener;
    }

    /**
     * Counts the ad slots at or before position and subtracts them. Example with AD_INTERVAL 7:
     * position 10 has ads at 2 and 9 before it, so it maps to item 8. Each call loops over every
     * earlier position.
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
            int itemCount = items.size();
            // Example with AD_INTERVAL 7: 10 tracks give 10 + 13/6 = 12 rows, with ads at 2 and 9.
            // 2 tracks give 2 + 5/6 = 2 rows, with no ad. 3 tracks give 4 rows, with the ad at 2
            // and the last track at 3.
            return itemCount + (itemCount + 3) / (RhymeData.AD_INTERVAL - 1);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it identifies a slot in the grid, not a track.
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
        // Rebinds every view the row changes on each call, because RecyclerView reuses holders
        // that still show another row's state.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            // Captured for the click handler, so the listener receives this index into items and
            // never the adapter position.
            final int contentPosition = getContentPosition(position);
            AudioItemViewHolder viewHolder = (AudioItemViewHolder) holder;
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
            // Indexes below the length of RhymeData.audioResIds are bundled tracks. They always
            // show the downloaded icon, and their fallback thumbnail is RhymeData.thumbIds at the
            // same index. So items has to hold those entries first, in the same order.
            if(contentPosition<RhymeData.audioResIds.length) {
                viewHolder.donutProgress.setVisibility(View.GONE);
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.setImageResource(R.drawable.downloaded);
                // Loads a non-empty thumbnail link through Picasso, with the launcher icon as
                // placeholder and error image. A null or empty link uses the bundled thumbnail
                // instead.
                if (items.get(contentPosition).getTlink() != null) {
                    if (!items.get(contentPosition).getTlink().equalsIgnoreCase("")) {
                        String imageUri = items.get(contentPosition).getTlink().trim();
                        Picasso.with(context)
                                .load(imageUri)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher).into(viewHolder.thumbnail);
                    } else {
                        viewHolder.thumbnail.setImageResource(RhymeData.thumbIds[contentPosition]);
                    }
                }else {
                    viewHolder.thumbnail.setImageResource(RhymeData.thumbIds[contentPosition]);
                }

                viewHolder.title.setText(items.get(contentPosition).getTitle());
                // selectedIndex is compared as an index into items, so it must be an item index,
                // not an adapter position.
                if (contentPosition != HomeActivity.selectedIndex) {
                    viewHolder.title.setBackgroundColor(context.getResources().getColor(R.color.grid_item_background2));
                } else {
                    viewHolder.title.setBackgroundColor(context.getResources().getColor(R.color.grid_item_background));
                }
            }else {
                // The download state is looked up by the track's stream link. Without a thumbnail
                // link these rows fall back to the launcher icon, because there is no bundled
                // image.
                String link = items.get(contentPosition).getSlink();
                DownloadManager.Status status = downloadManager.getStatus(link);
                if (items.get(contentPosition).getTlink() != null) {
                    if (!items.get(contentPosition).getTlink().equalsIgnoreCase("")) {
                        String imageUri = items.get(contentPosition).getTlink().trim();
                        Picasso.with(context)
                                .load(imageUri)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher).into(viewHolder.thumbnail);
                    } else {
                        viewHolder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                    }
                }else {
                    viewHolder.thumbnail.setImageResource(R.mipmap.ic_launcher);
                }
                // IN_PROGRESS swaps the play icon for the progress ring, COMPLETE shows the
                // downloaded icon and hides the progress views, and INCOMPLETE shows the
                // downloading icon.
                if (status == DownloadManager.Status.IN_PROGRESS) {
                    // Any exception here is printed and the rest of the block is skipped. A link
                    // with no progress recorded yet shows 0.
                    try {
                        viewHolder.progressLayout.setVisibility(View.VISIBLE);
                        viewHolder.donutProgress.setVisibility(View.VISIBLE);
                        int progress = HomeActivity.downloadProgress.containsKey(link) ? HomeActivity.downloadProgress.get(link) : 0;
                        viewHolder.donutProgress.setProgress(progress);
                        viewHolder.playIcon.setVisibility(View.GONE);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (status == DownloadManager.Status.COMPLETE) {
                    viewHolder.donutProgress.setVisibility(View.GONE);
                    viewHolder.progressLayout.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setImageResource(R.drawable.downloaded);
                } else if (status == DownloadManager.Status.INCOMPLETE) {
                    viewHolder.donutProgress.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.playIcon.setImageResource(R.drawable.downloading);
                }
                viewHolder.title.setText(items.get(contentPosition).getTitle());
                // Uses the same highlight rule as the bundled rows.
                if (contentPosition != HomeActivity.selectedIndex) {
                    viewHolder.title.setBackgroundColor(context.getResources().getColor(R.color.grid_item_background2));
                } else {
                    viewHolder.title.setBackgroundColor(context.getResources().getColor(R.color.grid_item_background));
                }
            }
        } else if (viewType == TYPE_AD) {
            AudioAdViewHolder viewHolder = (AudioAdViewHolder) holder;
            // Each bind of an ad row starts a fresh request and replaces the listener, even when
            // the holder already shows a loaded ad.
            loadNativeAd(viewHolder);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType yields only these two types, so the null at the end is reached only for
        // any other value.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.audio_grid_item, parent, false);
            return new AudioItemViewHolder(v);
        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.native_ad_view, parent, false);
            return new AudioAdViewHolder(v);
        }

        return null;
    }

    /**
     * Holds the ad view and the spinner shown while the ad loads, both of which loadNativeAd
     * toggles.
     */
    public class AudioAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdView adView;
        ProgressBar loader;
        public AudioAdViewHolder(View itemView) {
            super(itemView);
            adView = (NativeExpressAdView) itemView.findViewById(R.id.ad_view_native);
            loader=(ProgressBar)itemView.findViewById(R.id.pb_loader);
        }
    }

    public class AudioItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        TextView title;
        LinearLayout progressLayout;
        DonutProgress donutProgress;
        public AudioItemViewHolder(View itemView) {
            super(itemView);
            // The thumbnail id comes from the download-manager library's R class, not the app's.
            // The padding values are in pixels.
            thumbnail = (ImageView) itemView.findViewById(com.winjit.dm.R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.ximgvwPlay);
            title = (TextView) itemView.findViewById(R.id.buton);
            progressLayout=(LinearLayout)itemView.findViewById(R.id.xlinlayProgress);
            donutProgress = (DonutProgress) itemView.findViewById(R.id.progress_wheel);
            thumbnail.setPadding(8, 8, 8, 8);
            title.setPadding(4, 4,4, 4);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * position is the index into items that getContentPosition gives, not the adapter position.
     */
    public interface AudioItemClickListener {
        public void onItemClick(View v, int position);
    }

}
