/*
 * Detaches a view from its parent so it can be added elsewhere; a null view, or one whose parent
 * is not a ViewGroup, is left as it is.
 */
package com.garradex.module.playlist.util;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    /**
     * 把View从它的父布局中移除
     */
    public static void removeViewFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
