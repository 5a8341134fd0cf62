/*
 * Serializable holder for a named group of apps, keeping a list of app entries, a raw map of
 * sizes, and separate lists of selected and ignored entries. Getters hand back the stored
 * collections themselves, so callers that edit them change this instance.
 */
package com.velleto.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AppCollection implements Serializable {
    ArrayList<String> apps;
    /**
     * Raw map with no declared key or value types; Java serialization of this object succeeds only
     * if whatever is put here is itself serializable.
     */
    HashMap sizes;
    ArrayList<String> selected;
    ArrayList<String> ignored;
    String title;

    public ArrayList<String> getApps() {
        return apps;
    }

    public HashMap getSizes() {
        return sizes;
    }

    public ArrayList<String> getSelected() {
        return selected;
    }

    public ArrayList<String> getIgnored() {
        return ignored;
    }

    public String getTitle() {
        return title;
    }

    public void setApps(ArrayList<String> apps) {
        this.apps = apps;
    }

    public void setSizes(HashMap sizes) {
        this.sizes = sizes;
    }

    public void setSelected(ArrayList<String> selected) {
        this.selected = selected;
    }

    public void setIgnored(ArrayList<String> ignored) {
        this.ignored = ignored;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
