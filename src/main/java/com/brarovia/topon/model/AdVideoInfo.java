/*
 * Describes one video ad (ids, click target, media URLs, display text and orientation) and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * form a pair: they write and read the fifteen fields declared here in one fixed order, with ints
 * and strings interleaved. A Parcel carries no field names, so the two lists must change together.
 * CREATOR is the hook the Parcelable machinery uses to rebuild instances through that constructor.
 * The parcel covers only the fields declared here; clickInterval from ClickInfo is neither written
 * nor read.
 */
package com.brarovia.topon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdVideoInfo extends ClickInfo implements Parcelable {

    public int    adType;

    public String placementVersion;

    public String adId;

    public int    clickType;

    public String clickUrl;

    public String appPackage;

    public String videoUrl;

    public String background;

    public String buttonIcon;

    public String icon;

    public String title;

    public String desc;

    public String accountUid;

    public int    orientation;

    public String endCardUrl;

    /**
     * Parcel reading calls createFromParcel to rebuild one instance; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<AdVideoInfo> CREATOR = new Creator<AdVideoInfo>() {
        @Override
        public AdVideoInfo createFromParcel(Parcel in) {
            return new AdVideoInfo(in);
        }

        @Override
        public AdVideoInfo[] newArray(int size) {
            return new AdVideoInfo[size];
        }
    };

    /**
     * Used to fill an instance field by field. Until set, all strings are null and all ints are 0.
     */
    public AdVideoInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Reading in any other order would
     * shift values into the wrong fields or read an int slot as a string. readString returns null
     * for a string written as null, so null fields survive the round trip.
     */
    public AdVideoInfo(Parcel in) {
        adType = in.readInt();
        placementVersion = in.readString();
        adId = in.readString();
        clickType = in.readInt();
        clickUrl = in.readString();
        appPackage = in.readString();
        videoUrl = in.readString();
        background = in.readString();
        buttonIcon = in.readString();
        icon = in.readString();
        title = in.readString();
        desc = in.readString();
        accountUid = in.readString();
        orientation = in.readInt();
        endCardUrl = in.readString();
    }

    public String getAccountUid() {
        return accountUid;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getBackground() {
        return background;
    }

    public String getButtonIcon() {
        return buttonIcon;
    }

    public int getClickType() {
        return clickType;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public String getIcon() {
        return icon;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPlacementVersion() {
        return placementVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setButtonIcon(String buttonIcon) {
        this.buttonIcon = buttonIcon;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPlacementVersion(String placementVersion) {
        this.placementVersion = placementVersion;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Lists only the fields declared here, read through their getters; the inherited
        // clickInterval is not included.
        return "AdVideoInfo(adType=" + this.getAdType()
               + ", placementVersion=" + this.getPlacementVersion()
               + ", adId=" + this.getAdId()
               + ", clickType=" + this.getClickType()
               + ", clickUrl=" + this.getClickUrl()
               + ", appPackage=" + this.getAppPackage()
               + ", videoUrl=" + this.getVideoUrl()
               + ", background=" + this.getBackground()
               + ", buttonIcon=" + this.getButtonIcon()
               + ", icon=" + this.getIcon()
               + ", title=" + this.getTitle()
               + ", desc=" + this.getDesc()
               + ", accountUid=" + this.getAccountUid()
               + ", orientation=" + this.getOrientation()
               + ", endCardUrl=" + this.getEndCardUrl() + ")";
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads back. A field
        // added here must be read at the same position there. The flags argument is not used.
        dest.writeInt(adType);
        dest.writeString(placementVersion);
        dest.writeString(adId);
        dest.writeInt(clickType);
        dest.writeString(clickUrl);
        dest.writeString(appPackage);
        dest.writeString(videoUrl);
        dest.writeString(background);
        dest.writeString(buttonIcon);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(accountUid);
        dest.writeInt(orientation);
        dest.writeString(endCardUrl);
    }
}
