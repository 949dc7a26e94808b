package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AdItem extends BaseDeviceInfo implements Parcelable {

    public String filePath;

    @JsonField(value = "task_id")
    public String taskId;

    @JsonField(value = "ad_token")
    public String adToken;

    @JsonField(value = "effective_show_time")
    public Integer effectiveAdDuration = 30;

    @JsonField(value = "ad_type")
    public String adType;

    @JsonField(value = "ad_billing_mode")
    public Integer adBillingMode;

    @JsonField(value = "action_type")
    public Integer actionType = 1;

    @JsonField(value = "ad_title")
    public String adTitle;

    @JsonField(value = "ad_words")
    public String adWords;

    @JsonField(value = "target_url")
    public String targetUrl;

    @JsonField(value = "pic_url")
    public String pictureUrl;

    @JsonField(value = "app_id")
    public String appId;

    @JsonField(value = "app_name")
    public String appName;

    @JsonField(value = "app_package_name")
    public String appPackageName;

    @JsonField(value = "app_description")
    public String appDescription;

    @JsonField(value = "app_size")
    public String appSize;

    @JsonField(value = "app_version")
    public String appVersion;

    @JsonField(value = "app_download_url")
    public String appDownloadUrl;

    @JsonField(value = "app_icon_url")
    public String appIconUrl;

    @JsonField(value = "app_developer")
    public String appDeveloper;

    public int autoInstall = 1;


    public Bitmap adBitmap;
    byte[] adBitMapBytes;
    int adBitMapSize;

    public Bitmap iconBitmap;


    // not serializable fields

    public long displayDuration;

    public float percentage;
    public long completedCount;
    public long totalSize;
    public float speed;
    public long remainTime;
    public int state;
    public String errorMessage;
    public boolean isEditing;


    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj != null && obj instanceof AdItem) {
            AdItem other = (AdItem) obj;
            isEquals = TextUtils.equals(taskId, other.taskId);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(taskId) ? super.hashCode() : taskId.hashCode();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(taskId);
        dest.writeString(adToken);
        dest.writeInt(effectiveAdDuration);
        dest.writeString(adType);
        dest.writeInt(adBillingMode == null ? 0 : adBillingMode);
        dest.writeInt(actionType);
        dest.writeString(adTitle);
        dest.writeString(adWords);
        dest.writeString(targetUrl);
        dest.writeString(pictureUrl);
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(appPackageName);
        dest.writeString(appDescription);
        dest.writeString(appSize);
        dest.writeString(appVersion);
        dest.writeString(appDownloadUrl);
        dest.writeString(appIconUrl);
        dest.writeString(appDeveloper);
        dest.writeInt(autoInstall);
        dest.writeInt(adBitMapSize);
        if (adBitMapBytes != null) {
            dest.writeByteArray(adBitMapBytes);
        }
    }

    public static final Creator<AdItem> CREATOR = new AdItemCreator();

    public String buildFileName() {
        String tmp = "";
        if (!TextUtils.isEmpty(appName)) {
            tmp = appName + "_" + appVersion;
        } else if (!TextUtils.isEmpty(appPackageName)) {
            tmp = appPackageName + "_" + appVersion;
        } else {
            tmp = appDownloadUrl.hashCode() + "";
        }

        tmp = tmp.replace(" ", "");
        return tmp + ".apk";
    }
}
