/*
 * Plain data holder with five string and five int fields, reachable directly or through getters
 * and setters, that can be passed between Android components as a Parcelable or written with Java
 * serialization. writeToParcel and the Parcel constructor move the fields in one fixed order,
 * strings first and then ints, and CREATOR hands that constructor to the framework when a FaceBean
 * is read back.
 */
package com.evvinix.common.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FaceBean implements Parcelable, Serializable {

    public String id;
    public String faceId;
    public String title;
    public String imgUrl;
    public String smallImgUrl;
    public int showInPhoto;
    public int type;
    public int firstShow;
    public int imgWidth;
    public int imgHeight;

    public String getFaceId() {
        return faceId;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public String getId() {
        return id;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getShowInPhoto() {
        return showInPhoto;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setFirstShow(int firstShow) {
        this.firstShow = firstShow;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setShowInPhoto(int showInPhoto) {
        this.showInPhoto = showInPhoto;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the Parcel layout: the Parcel constructor must read the same fields
     * with the same types in the same order, so any field that is added or moved has to change in
     * both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.faceId);
        dest.writeString(this.title);
        dest.writeString(this.imgUrl);
        dest.writeString(this.smallImgUrl);
        dest.writeInt(this.showInPhoto);
        dest.writeInt(this.type);
        dest.writeInt(this.firstShow);
        dest.writeInt(this.imgWidth);
        dest.writeInt(this.imgHeight);
    }

    /**
     * Leaves every string null and every int 0 until the fields or setters fill them.
     */
    public FaceBean() {
    }

    /**
     * Reads exactly what writeToParcel wrote; a type or order mismatch would leave every later
     * field with the wrong value.
     */
    public FaceBean(Parcel in) {
        this.id = in.readString();
        this.faceId = in.readString();
        this.title = in.readString();
        this.imgUrl = in.readString();
        this.smallImgUrl = in.readString();
        this.showInPhoto = in.readInt();
        this.type = in.readInt();
        this.firstShow = in.readInt();
        this.imgWidth = in.readInt();
        this.imgHeight = in.readInt();
    }

    /**
     * Parcelable unmarshalling looks up this static field to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<FaceBean> CREATOR = new Creator<FaceBean>() {
        @Override
        public FaceBean createFromParcel(Parcel source) {
            return new FaceBean(source);
        }

        @Override
        public FaceBean[] newArray(int size) {
            return new FaceBean[size];
        }
    };
}
