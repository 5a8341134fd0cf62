package com.velleto.uninstall.activities;

public interface AppActionListener
{
    /**
     * mode is 1 when deselected, 2 when selected. position counts the header row.
     */
    public void onAppToggled (AppInfo appInfo , int mode, int position);
    public void onAdvancedChanged(boolean enabled); //true if checked, false if not checked
}
