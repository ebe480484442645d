/*
 * Holds one audio item that Gson reads from the Audio list of the JSON, and lets Android pass it
 * between components as a Parcel. writeToParcel and readFromParcel must handle the same fields in
 * the same order, because a Parcel carries values by position, not by name.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AudioTrack implements Parcelable {
    @SerializedName("Id")
    int id;
    @SerializedName("Lyrics")
    String lyrics;
    @SerializedName("Album")
    String album;
    @SerializedName("Artist")
    String artist;
    @SerializedName("Composer")
    String composer;
    @SerializedName("Title")
    String title;
    @SerializedName("Slink")
    String slink;
    @SerializedName("SLinkLow")
    String slinkLow;
    @SerializedName("Tlink")
    String tlink;
    @SerializedName("TVink")
    String tvLink;
    @SerializedName("Dura")
    String duration;

    public AudioTrack() {
    }

    public AudioTrack(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds an AudioTrack from a Parcel,
     * and it uses newArray to build typed arrays when it unparcels lists.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AudioTrack createFromParcel(Parcel in) {
            return new AudioTrack(in);
        }

        public AudioTrack[] newArray(int size) {
            return new AudioTrack[size];
        }
    };

    /**
     * Reads the int id and then nine strings, in the order writeToParcel writes them. Adding,
     * removing or reordering a field on only one side shifts every later value into the wrong
     * field.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        album = in.readString();
        artist = in.readString();
        composer = in.readString();
        slink = in.readString();
        slinkLow = in.readString();
        tlink = in.readString();
        duration = in.readString();
        lyrics = in.readString();

    }

    public String getLyrics() {
        return lyrics;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getSlink() {
        return slink;
    }

    public void setSlink(String slink) {
        this.slink = slink;
    }

    public String getSlinkLow() {
        return slinkLow;
    }

    public void setSlinkLow(String slinkLow) {
        this.slinkLow = slinkLow;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only spaces are encoded, so "my song.jpg" becomes "my%20song.jpg" and null stays null. Gson
     * sets fields directly rather than through setters, so links read from JSON keep their spaces.
     */
    public void setTvLink(String tvLink) {
        this.tvLink = tvLink != null ? tvLink.replace(" ", "%20") : tvLink;
    }

    public String getTvLink() {
        return this.tvLink;
    }

    /**
     * Encodes spaces the same way setTvLink does.
     */
    public void setTlink(String tLink) {
        this.tlink = tLink != null ? tLink.replace(" ", "%20") : tLink;
    }

    public String getTlink() {
        return tlink;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(composer);
        out.writeString(slink);
        out.writeString(slinkLow);
        out.writeString(tlink);
        out.writeString(duration);
        out.writeString(lyrics);
    }


}
