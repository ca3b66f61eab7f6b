/*
 * Tests whether a raw screen coordinate falls inside a view's bounds on screen.
 */
package com.garradex.module.playlist.util;

import android.graphics.Rect;
import android.view.View;

public class SystemUtil {


    /**
     * 判断事件是否按在控件上
     * @param x 手指的X坐标
     * @param y 手指的Y坐标
     * @param view 需要检测的控件
     * @return  true：代表按在控件上
     */
    public static boolean isTransformedTouchPointInView(float x, float y, View view) {
        // The drawing rect supplies the size, and its origin is moved to the screen location: a
        // 100x50 view at (20,300) with no scroll gives (20,300)-(120,350). Coordinates are
        // truncated to int, and contains excludes the right and bottom edges.
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right += location[0] ;
        rect.bottom += location[1];
        return rect.contains((int)x, (int)y);
    }
}
