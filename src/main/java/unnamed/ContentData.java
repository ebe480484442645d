/*
 * Gson fills this root object from the whole JSON document: audio, videos, categories, version
 * entries and four ad configurations, each under the key named in its annotation. RhymeDataLoader
 * builds it from downloaded or cached text, and fetchIfNewer sets the updated flag after it runs
 * its version check.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentData {

    /**
     * A list field stays null when its key is absent from the JSON, so callers must check it
     * before they iterate.
     */
    @SerializedName("Audio")
    ArrayList<AudioTrack> audio;
    @SerializedName("Videos")
    ArrayList<VideoItem> videos;
    /**
     * fetchIfNewer reads only the first entry's version and compares it with the version held in
     * preferences.
     */
    @SerializedName("Version")
    ArrayList<VersionInfo> version;
    /**
     * Each ad slot is parsed into its own AdConfig and stays null when its key is missing.
     */
    @SerializedName("AdMobBanner")
    AdConfig adMobBanner;

    @SerializedName("AdMobInterstitials")
    AdConfig adMobInterstitials;

    @SerializedName("FaceBookBanner")
    AdConfig faceBookBanner;

    @SerializedName("FaceBookInterstitials")
    AdConfig faceBookInterstitials;

    /**
     * Set when a newer version of the data was downloaded
     */
    boolean updated = false;

    /**
     * Unlike the annotated fields, updated carries no annotation, so Gson would map a JSON key
     * named "updated" onto it by its field name.
     */
    @SerializedName("Category")
    ArrayList<CategoryItem> category;

    /**
     * The getters return the stored list itself, not a copy, so any changes a caller makes also
     * change this object.
     */
    public ArrayList<CategoryItem> getCategory() {
        return category;
    }

    public void setCategory(ArrayList<CategoryItem> category) {
        this.category = category;
    }

    public void setAdMobBanner(AdConfig adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    public void setAdMobInterstitials(AdConfig adMobInterstitials) {
        this.adMobInterstitials = adMobInterstitials;
    }

    public void setVersion(ArrayList<VersionInfo> version) {
        this.version = version;
    }

    public void setFaceBookBanner(AdConfig faceBookBanner) {
        this.faceBookBanner = faceBookBanner;
    }

    public boolean isUpdated() {
        return updated;
    }

    public AdConfig getAdMobBanner() {
        return this.adMobBanner;
    }

    public void setAudio(ArrayList<AudioTrack> audio) {
        this.audio = audio;
    }

    public void setFaceBookInterstitials(AdConfig faceBookInterstitials) {
        this.faceBookInterstitials = faceBookInterstitials;
    }

    public AdConfig getAdMobInterstitials() {
        return this.adMobInterstitials;
    }

    public AdConfig getFaceBookBanner() {
        return this.faceBookBanner;
    }

    public AdConfig getFaceBookInterstitials() {
        return this.faceBookInterstitials;
    }

    public ArrayList<VersionInfo> getVersion() {
        return version;
    }

    public ArrayList<AudioTrack> getAudio() {
        return audio;
    }


}
