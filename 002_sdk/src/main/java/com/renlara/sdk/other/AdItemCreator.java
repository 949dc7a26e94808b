package com.renlara.sdk.other;

import android.os.Parcel;
import android.os.Parcelable;

class AdItemCreator implements Parcelable.Creator<AdItem> {

    @Override
    public AdItem createFromParcel(Parcel source) {
        return readAdItem(source);
    }

    @Override
    public AdItem[] newArray(int size) {
        return new AdItem[size];
    }

    public AdItem readAdItem(Parcel source) {
        AdItem adItem = new AdItem();
        adItem.filePath = source.readString();
        adItem.taskId = source.readString();
        adItem.adToken = source.readString();
        adItem.effectiveAdDuration = source.readInt();
        adItem.adType = source.readString();
        adItem.adBillingMode = source.readInt();
        adItem.actionType = source.readInt();
        adItem.adTitle = source.readString();
        adItem.adWords = source.readString();
        adItem.targetUrl = source.readString();
        adItem.pictureUrl = source.readString();
        adItem.appId = source.readString();
        adItem.appName = source.readString();
        adItem.appPackageName = source.readString();
        adItem.appDescription = source.readString();
        adItem.appSize = source.readString();
        adItem.appVersion = source.readString();
        adItem.appDownloadUrl = source.readString();
        adItem.appIconUrl = source.readString();
        adItem.appDeveloper = source.readString();
        adItem.autoInstall = source.readInt();
        adItem.adBitMapSize = source.readInt();
        if (adItem.adBitMapSize > 0) {
            try {
                adItem.adBitMapBytes = new byte[adItem.adBitMapSize];
                source.readByteArray(adItem.adBitMapBytes);
            } catch (Exception e) {
            }
        }
        return adItem;
    }
}
