/*
 * Holds the result of an update check: the old and new versions, a log text, a mode and the files
 * to fetch.
 */
package com.bradalin.service;

import java.util.ArrayList;
import java.util.List;

/** The cloud's answer to an update check; newVersion is "" when there is nothing newer. */
public class ACOTAUpgradeInfo {
    private final String oldVersion;
    private final String newVersion;
    private final String upgradeLog;
    private final long otaMode;
    private final List<ACFileInfo> files;

    public ACOTAUpgradeInfo(String oldVersion, String newVersion, String upgradeLog) {
        // The short form uses mode 0 and a new empty file list, so getFiles never returns null for
        // it.
        this(oldVersion, newVersion, upgradeLog, 0, new ArrayList<ACFileInfo>());
    }

    public ACOTAUpgradeInfo(String oldVersion, String newVersion, String upgradeLog, long otaMode, List<ACFileInfo> files) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.upgradeLog = upgradeLog;
        this.otaMode = otaMode;
        // The list is stored as given, not copied, so later changes made by the caller show
        // through getFiles.
        this.files = files;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public long getOtaMode() {
        return otaMode;
    }

    public List<ACFileInfo> getFiles() {
        return files;
    }
}
