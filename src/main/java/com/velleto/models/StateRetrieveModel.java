package com.velleto.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The state of an interrupted compression run, read back from CompressedAppDetails: the apps still
 * to compress (packages and names), the app being installed, the dummy app paths and the apps
 * already uninstalled.
 */
public class StateRetrieveModel {
    private ArrayList<String> pendingPackages;
    private String installingApp;
    private HashMap<String, String> dummyAppPaths;
    private ArrayList<String> appNames;
    private ArrayList<String> uninstalledApps;

    public ArrayList<String> getPendingPackages() {
        return pendingPackages;
    }

    public void setPendingPackages(ArrayList<String> pendingPackages) {
        this.pendingPackages = pendingPackages;
    }

    public String getInstallingApp() {
        return installingApp;
    }

    public void setInstallingApp(String installingApp) {
        this.installingApp = installingApp;
    }

    public HashMap<String, String> getDummyAppPaths() {
        return dummyAppPaths;
    }

    public void setDummyAppPaths(HashMap<String, String> dummyAppPaths) {
        this.dummyAppPaths = dummyAppPaths;
    }

    public ArrayList<String> getAppNames() {
        return appNames;
    }

    public void setAppNames(ArrayList<String> appNames) {
        this.appNames = appNames;
    }

    public ArrayList<String> getUninstalledApps() {
        return uninstalledApps;
    }

    public void setUninstalledApps(ArrayList<String> uninstalledApps) {
        this.uninstalledApps = uninstalledApps;
    }
}
