/*
 * MaterialHeader subclass with no changes of its own; the two-argument constructor lets it be
 * inflated from XML with its attributes.
 */
package com.garradex.module.playlist.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.header.MaterialHeader;

/**
 * The pull-down header of the lists.
 */
public class DYRefreshHeader extends MaterialHeader {
    public DYRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
