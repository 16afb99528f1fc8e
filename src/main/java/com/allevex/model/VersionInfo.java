/*
 * Carries version data from an update check and decides whether an upgrade is needed.
 * compareVersions orders dotted version strings numerically. requiresForcedUpgrade and isOutdated
 * build on it and log a message only when they return true.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allevex.json.Logger;
import com.app.sdk.core.util.NumberParser;

public class VersionInfo implements Parcelable {

    private String currentVersion = "";
    private String latestVersion = "";
    private String minVersion = "";
    private String updateNotes = "";
    private String forceUpdate = "";    
    private String extra = "";
    
    public VersionInfo() {
	}

    /**
     * Reads the six strings in the order writeToParcel writes them.
     */
    protected VersionInfo(Parcel in) {
        currentVersion = in.readString();
        latestVersion = in.readString();
        minVersion = in.readString();
        updateNotes = in.readString();
        forceUpdate = in.readString();
        extra = in.readString();

    }

    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

	/**
	 * Compares segment by segment after splitting on dots, treats a missing segment as 0, and
	 * returns at the first difference: "1.2" vs "1.10" gives -1 because 2 < 10, while "1.0" vs "1"
	 * gives 0. Segments are converted with NumberParser.safeParseInt, and the method reads no
	 * instance state.
	 */
	public int compareVersions(String cur, String other) {
		String[] first = cur.split("\\.");
		String[] second = other.split("\\.");
		int length = first.length >= second.length ? first.length
				: second.length;

		int result = 0;

		for (int i = 0; i < length; ++i) {
			int f = 0;
			if (i < first.length) {
				f = NumberParser.safeParseInt(first[i]);
			}

			int s = 0;
			if (i < second.length) {
				s = NumberParser.safeParseInt(second[i]);
			}

			if (f < s) {
				result = -1;
				break;
			} else if (f > s) {
				result = 1;
				break;
			}
		}

		return result;
	}

	public void setCurrentVersion(String version) {
		currentVersion = version;
	}

	/**
	 * Returns true when current is below minVersion, or when forceUpdate is "1" and current is
	 * below latestVersion. For example, current "2.0", min "1.5" and latest "2.1" give true
	 * through the second rule with flag "1", and false with flag "0".
	 */
	public boolean requiresForcedUpgrade() {
		boolean forcedUpgrade = true;
		String message = "";

		String current = getCurrentVersion();
		String latest = getLatestVersion();
		String minVer = getMinVersion();

		// Being below the minimum version forces an upgrade whatever the force flag says.
		if (compareVersions(getCurrentVersion(), getMinVersion()) < 0) {
			message = String
					.format("当前版本小于最小版本，强制升级 当前版本：[%s] 最小版本：[%s]", current, minVer);
			forcedUpgrade = true;
		} else if (getForceUpdate().equalsIgnoreCase("1")
				&& compareVersions(getCurrentVersion(), getLatestVersion()) < 0) {
			message = String.format(
					"当前版本小于最新版本，强制升级标识=true 当前版本：[%s] 最新版本：[%s]", current, latest);
			forcedUpgrade = true;
		} else {
			// Returning here skips the log call, so only positive outcomes are logged.
			return false;
		}

		Logger.logMessage(message);
		return forcedUpgrade;
	}

	public void setLatestVersion(String version) {
		latestVersion = version;
	}

	/**
	 * True only when the current version compares lower than the latest, ignoring minVersion and
	 * the force flag; "2.0" against "2.0.1" is outdated because the missing third segment counts
	 * as 0.
	 */
	public boolean isOutdated() {
		String current = getCurrentVersion();
		String latest = getLatestVersion();
		boolean outdated = true;
		String message = "";

		if (compareVersions(getCurrentVersion(), getLatestVersion()) < 0) {
			message = String.format("当前版本小于最新版本，需要升级 当前版本：[%s] 最新版本：[%s]",
					current, latest);
			outdated = true;
		} else {
			return false;
		}

		Logger.logMessage(message);
		return outdated;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setMinVersion(String version) {
		minVersion = version;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setUpdateNotes(String notes) {
		updateNotes = notes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setForceUpdate(String flag) {
		forceUpdate = flag;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setExtra(String info) {
		extra = info;
	}

	public String getExtra() {
		return extra;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentVersion);
        dest.writeString(latestVersion);
        dest.writeString(minVersion);
        dest.writeString(updateNotes);
        dest.writeString(forceUpdate);
        dest.writeString(extra);
    }
}
