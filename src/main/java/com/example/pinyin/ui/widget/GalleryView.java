/*
 * Gallery subclass with no behaviour of its own; its one constructor lets a layout inflate it with
 * XML attributes.
 */
package com.example.pinyin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The card gallery of activity_main.
 */
public class GalleryView extends Gallery {

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
