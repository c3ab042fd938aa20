/*
 * Plain data holder of public fields with getters and setters that is both Parcelable and
 * Serializable. writeToParcel and the Parcel constructor share one order for seventeen fields,
 * which acts as the Parcel layout, and CREATOR lets the framework call that constructor.
 * localExist travels as a single byte. downloadFlag is declared apart from the other fields and is
 * not part of the Parcel form.
 */
package com.evvinix.common.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TemplateBean implements Parcelable, Serializable {

    public String id;
    public String url;
    public String effectUrl;
    public String effectThumbnail;
    public String faceId;
    public String category;
    public String title;
    public int collect;
    public int download;
    public int drawableId;
    public int dwlProgress; //下载进度
    public int costType;
    public String localPath; //本地文件路径
    public boolean localExist; //本地文件是否存在
    public int imageWidth; //图片宽
    public int imageHeight; //图片高
    public String description;

    /**
     * Leaves strings null, ints 0 and localExist false; downloadFlag also starts at 0 from its own
     * initializer.
     */
    public TemplateBean() {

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

    public String getDescription() {
        return description;
    }

    public int getDownload() {
        return download;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getDwlProgress() {
        return dwlProgress;
    }

    public String getEffectThumbnail() {
        return effectThumbnail;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getId() {
        return id;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public boolean getLocalExist() {
        return localExist;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setDwlProgress(int dwlProgress) {
        this.dwlProgress = dwlProgress;
    }

    public void setEffectThumbnail(String effectThumbnail) {
        this.effectThumbnail = effectThumbnail;
    }

    public void setEffectUrl(String effectUrl) {
        this.effectUrl = effectUrl;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setLocalExist(boolean localExist) {
        this.localExist = localExist;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declared after the accessors but still set to 0 in every constructor, including the Parcel
     * one, because Java runs field initializers before each constructor body; writeToParcel does
     * not store it, so a copy read from a Parcel always has 0 here.
     */
    public int downloadFlag = 0; //下载标识

    /**
     * Reads the seventeen fields in the exact order and types that writeToParcel uses; any drift
     * between the two shifts every later field.
     */
    public TemplateBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.effectUrl = in.readString();
        this.effectThumbnail = in.readString();
        this.faceId = in.readString();
        this.category = in.readString();
        this.title = in.readString();
        this.collect = in.readInt();
        this.download = in.readInt();
        this.drawableId = in.readInt();
        this.dwlProgress = in.readInt();
        this.costType = in.readInt();
        this.localPath = in.readString();
        // The flag comes back from one byte: any nonzero byte gives true, which matches the 1 or 0
        // that writeToParcel writes.
        this.localExist = in.readByte() != 0;
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.description = in.readString();
    }

    /**
     * Returns 0 since no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order and types here define the Parcel layout; keep them in step with the Parcel
     * constructor when adding, removing or moving a field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.effectUrl);
        dest.writeString(this.effectThumbnail);
        dest.writeString(this.faceId);
        dest.writeString(this.category);
        dest.writeString(this.title);
        dest.writeInt(this.collect);
        dest.writeInt(this.download);
        dest.writeInt(this.drawableId);
        dest.writeInt(this.dwlProgress);
        dest.writeInt(this.costType);
        dest.writeString(this.localPath);
        // Example: localExist true is written as byte 1 and read back as 1 != 0, which is true;
        // false goes out as 0 and comes back false.
        dest.writeByte(this.localExist ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeString(this.description);
    }

    /**
     * Static CREATOR is what Parcelable unmarshalling looks up to build one TemplateBean or an
     * array of them.
     */
    public static final Creator<TemplateBean> CREATOR = new Creator<TemplateBean>() {
        @Override
        public TemplateBean createFromParcel(Parcel source) {
            return new TemplateBean(source);
        }

        @Override
        public TemplateBean[] newArray(int size) {
            return new TemplateBean[size];
        }
    };
}
