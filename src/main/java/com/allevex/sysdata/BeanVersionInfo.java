/*
 * Holds update metadata: the running version, the latest version, the minimum supported version, a
 * download address, a forced-update flag and a description. From these it decides whether an
 * update is needed or must be forced. compareVersion compares dotted version strings part by part,
 * and needUpdate and needForcedUpdate build on it, logging the reason whenever they return true.
 * The object moves between components as a Parcelable.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.convertor.StringUtils;
import com.raldetec.asch.universalkit.utils.Logger;

public class BeanVersionInfo implements Parcelable {
    private String currentVersion = "";
    private String version = "";
    private String minVersion= "";
    private String address = "";
    private String forcedUpdating = "";
    private String updateDescription = "";

    public BeanVersionInfo() {
    }

    public static final Creator<BeanVersionInfo> CREATOR = new Creator<BeanVersionInfo>() {
        @Override
        public BeanVersionInfo createFromParcel(Parcel in) {
            return new BeanVersionInfo(in);
        }

        @Override
        public BeanVersionInfo[] newArray(int size) {
            return new BeanVersionInfo[size];
        }
    };

    // Compares dotted version strings part by part; missing parts count as 0
    public int compareVersion(String v1, String v2)
    {
        // Returns -1, 0 or 1 and stops at the first part that differs. For example, "1.2" against
        // "1.2.1" compares 1 with 1, then 2 with 2, then 0 with 1, and returns -1.
        int result = 0;
        // split takes a regular expression, so the dot is escaped; a bare "." would match every
        // character.
        String[] v1Array = v1.split("\\.");
        String[] v2Array = v2.split("\\.");

        int v1Length = v1Array.length;
        int v2Length = v2Array.length;
        int maxLength = v1Length >= v2Length ? v1Length : v2Length;

        for(int i = 0; i < maxLength; i++)
        {
            // Each part is compared as the number that StringUtils.toInt returns, not as text.
            int nV1 = i < v1Length ? StringUtils.toInt(v1Array[i]) : 0;
            int nV2 = i < v2Length ? StringUtils.toInt(v2Array[i]) : 0;

            if(nV1 < nV2){
                result = -1;
                break;
            }
            else if(nV1 > nV2){
                result = 1;
                break;
            }
        }

        return  result;
    }

    public boolean needForcedUpdate()
    {
        boolean result = false;

        // These local copies only feed the log messages; the comparisons call the getters again.
        String currentVersion = getCurrentVersion();
        String version = getVersion();
        String minVersion = getMinVersion();
        // Falling below the minimum forces an update whatever the flag says. For example, current
        // "1.0" with minimum "1.1" returns true.
        int compareMinVersionResult = compareVersion(getCurrentVersion(), getMinVersion());

        if(compareMinVersionResult < 0)
        {
            result = true;
            Logger.e(String.format("当前版本小于最小版本，强制升级 当前版本：[%s] 最小版本：[%s]", currentVersion, minVersion));
        }
        else if(getForcedUpdating().equalsIgnoreCase("1") && compareVersion(getCurrentVersion(), getVersion()) < 0)
        {
            // Reached only when the minimum is met. The update is forced when forcedUpdating is
            // "1" and a newer version exists; for example, current "1.2", minimum "1.1" and latest
            // "1.3". With the flag set to "0" this method returns false, even though needUpdate
            // returns true.
            result = true;

            Logger.e(String.format("当前版本小于最新版本，强制升级标识=true 当前版本：[%s] 最新版本：[%s]", currentVersion, version));
        }

        return result;
    }

    public boolean needUpdate()
    {
        boolean result = false;

        String currentVersion = getCurrentVersion();
        String version = getVersion();

        // True whenever the latest version is newer, regardless of the forced flag or the minimum.
        if(compareVersion(getCurrentVersion(), getVersion()) < 0)
        {
            result = true;
            Logger.e(String.format("当前版本小于最新版本，需要升级 当前版本：[%s] 最新版本：[%s]", currentVersion, version));
        }

        return result;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them.
     */
    protected BeanVersionInfo(Parcel in) {
        currentVersion = in.readString();
        version = in.readString();
        minVersion = in.readString();
        address = in.readString();
        forcedUpdating = in.readString();
        updateDescription = in.readString();
    }

    public void setCurrentVersion(String _currentVersion)
    {
        currentVersion = _currentVersion;
    }

    public String getCurrentVersion()
    {
        return currentVersion;
    }

    public void setVersion(String _version)
    {
        version = _version;
    }

    public String getVersion()
    {
        return version;
    }

    public void setMinVersion(String _minVersion)
    {
        minVersion = _minVersion;
    }

    public String getMinVersion()
    {
        return minVersion;
    }

    public void setAddress(String _address)
    {
        address = _address;
    }

    public String getAddress()
    {
        return address;
    }

    public void setForcedUpdating(String _forcedUpdating)
    {
        forcedUpdating = _forcedUpdating;
    }

    public String getForcedUpdating()
    {
        return forcedUpdating;
    }

    public void setUpdateDescription(String _updateDescription)
    {
        updateDescription = _updateDescription;
    }

    public String getUpdateDescription()
    {
        return updateDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentVersion);
        dest.writeString(version);
        dest.writeString(minVersion);
        dest.writeString(address);
        dest.writeString(forcedUpdating);
        dest.writeString(updateDescription);
    }

}
