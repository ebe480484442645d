/*
 * Holds one video entry from the Videos list of the JSON and lets Android pass it between
 * components as a Parcel. The Parcel constructor and writeToParcel move id, title, tLink, vLink
 * and size by position, so both must list them in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoItem implements Parcelable {

    @SerializedName("Category")
    String category;
    @SerializedName("Id")
    int id;
    @SerializedName("Title")
    String title;
    @SerializedName("Tlink")
    String tLink;
    @SerializedName("Vlink")
    String vLink;
    @SerializedName("Size")
    String size;

    public VideoItem() {
    }

    public VideoItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        tLink = in.readString();
        vLink = in.readString();
        size = in.readString();

    }

    public String getCategory() {
        return category;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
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

    public void setTLink(String tLink) {
        this.tLink = tLink;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getTLink() {
        return tLink;
    }

    /**
     * Spaces become %20, so "song 1.mp4" becomes "song%201.mp4", and null passes through
     * unchanged. Values that Gson reads from JSON do not go through this setter.
     */
    public void setVLink(String vLink) {
        this.vLink = vLink != null ? vLink.replace(" ", "%20") : vLink;
    }

    public String getVLink() {
        return this.vLink;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(tLink);
        out.writeString(vLink);
        out.writeString(size);
    }

    /**
     * The field is declared with the VideoItem type argument, so code that reads it gets VideoItem
     * results without a cast, and Android finds it by the name CREATOR.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator() {

        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };


}
