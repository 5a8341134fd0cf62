/*
 * Single-method callback interface whose implementers receive a boolean open state.
 */
package com.velleto.AppShortcut;

public interface ShortcutListener {
    void onToggle(boolean isOpen);
}
