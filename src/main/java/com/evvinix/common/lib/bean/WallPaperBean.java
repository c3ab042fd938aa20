/*
 * Plain data holder of public fields with getters and setters, both Parcelable and Serializable,
 * that can also hold a TTFeedAd object from the openadsdk library and a local path. writeToParcel
 * and the Parcel constructor move eleven fields in one shared order, with lockFlag stored as an
 * inverted int. ad and localPath are not part of that form, so an instance read from a Parcel has
 * both set to null.
 */
package com.evvinix.common.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.io.Serializable;

public class WallPaperBean implements Parcelable, Serializable {
    public String url;
    public String title;
    public String category;
    public int type;
    public String id;
    public String thumbnail; //缩略图地址
    public int adModel;
    public int collect;
    public int download;
    public int costType;
    public boolean lockFlag; // parcelled inverted: true is written as 0

    public TTFeedAd ad;

    /**
     * Leaves strings and ad null, ints 0 and lockFlag false.
     */
    public WallPaperBean() {

    }

    public TTFeedAd getAd() {
        return ad;
    }

    public int getAdModel() {
        return adModel;
    }

    public String getCategory() {
        return category;
    }

    public int getCollect() {
        return collect;
    }

    public int getCostType() {
        return costType;
    }

    public int getDownload() {
        return download;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean getLockFlag() {
        return lockFlag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAd(TTFeedAd ad) {
        this.ad = ad;
    }

    public void setAdModel(int adModel) {
        this.adModel = adModel;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String localPath; //本地文件路径

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order and types here are the Parcel layout that the Parcel constructor mirrors; change both
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.category);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.adModel);
        dest.writeInt(this.collect);
        dest.writeInt(this.download);
        dest.writeInt(this.costType);
        // Example: lockFlag false goes out as 1, and the reader's check 1 == 0 gives false again;
        // true goes out as 0 and comes back true.
        dest.writeInt(this.lockFlag ? 0 : 1);
    }

    /**
     * Reads the same eleven values in the order writeToParcel wrote them.
     */
    public WallPaperBean(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
        this.category = in.readString();
        this.type = in.readInt();
        this.id = in.readString();
        this.thumbnail = in.readString();
        this.adModel = in.readInt();
        this.collect = in.readInt();
        this.download = in.readInt();
        this.costType = in.readInt();
        // Any value other than 0 reads as false, so only a written 0 gives true.
        this.lockFlag = in.readInt() == 0;
    }

    /**
     * CREATOR is the static entry point the framework uses to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<WallPaperBean> CREATOR = new Creator<WallPaperBean>() {
        @Override
        public WallPaperBean createFromParcel(Parcel source) {
            return new WallPaperBean(source);
        }

        @Override
        public WallPaperBean[] newArray(int size) {
            return new WallPaperBean[size];
        }
    };
}
