/*
 * Stand-in for the picker library com.bruce.pickerview (not served by any registry): hears which
 * item a loop wheel settled on.
 */
package com.bruce.pickerview;

public interface LoopScrollListener {
    void onItemSelect(int item);
}
