package com.velleto.models;

/**
 * A CompressedAppDetails row: an app in a compression run, with its "0"/"1" install and
 * uninstall states.
 */
public class AppDetails {
    private String appName;
    private String packageName;
    private String folder;
    private String installStatus;
    private String uninstallStatus;
    private String dummyAppPath;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(String installStatus) {
        this.installStatus = installStatus;
    }

    public String getUninstallStatus() {
        return uninstallStatus;
    }

    public void setUninstallStatus(String uninstallStatus) {
        this.uninstallStatus = uninstallStatus;
    }

    public String getDummyAppPath() {
        return dummyAppPath;
    }

    public void setDummyAppPath(String dummyAppPath) {
        this.dummyAppPath = dummyAppPath;
    }
}
