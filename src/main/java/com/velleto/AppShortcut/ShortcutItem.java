/*
 * Holds one row's label, icon and package name; adapters show the label and a grayscale icon and
 * build launch paths from the package name.
 */
package com.velleto.AppShortcut;

import android.graphics.Bitmap;

public class ShortcutItem {
    private String label;
    private Bitmap icon;
    private String packageName;

    public ShortcutItem(String label, Bitmap icon,String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getPackageName() {  return packageName;  }
}
