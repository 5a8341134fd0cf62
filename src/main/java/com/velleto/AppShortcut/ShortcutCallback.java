/*
 * Callback the adapters call with true when a confirm control is clicked.
 */
package com.velleto.AppShortcut;

public interface ShortcutCallback {

    public void onConfirm(boolean confirmed);
}
