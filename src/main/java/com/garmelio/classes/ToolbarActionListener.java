package com.garmelio.classes;

import androidx.appcompat.widget.Toolbar;

/**
 * Hands a screen the toolbar that MainActivity.changeToolbar has just put in place, so the screen
 * can look up and wire the toolbar's views.
 */
public interface ToolbarActionListener {
    void actionPerformed(Toolbar toolbar);
}
