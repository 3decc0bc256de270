/*
 * Time-picker style HButton laid out like the date button: it sets a minimum size of 100 by 50 dip
 * and, when the left compound drawable is empty, loads time.png through UIUtilities, sizes it to a
 * 30 by 30 dip square and places it on the right with 2 dip between icon and text.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zenlano.android.ui.utilities.UIUtilities;

/**
 * HButtonTime A custom button which includes following attributes: - Width and
 * height - images
 */

public class HButtonTime extends HButton {

	/**
	 * Gap between the icon and the label, applied only when the icon loads.
	 */
	protected static final int PADDING_IN_DIP = 2;

	protected static final int ICON_WIDTH_IN_DIP = 30;
	protected static final int ICON_HEIGHT_IN_DIP = 30;
	protected static final int MIN_WIDTH_IN_DIP = 100;
	protected static final int MIN_HEIGHT_IN_DIP = 50;

	public HButtonTime(Context context) {
		super(context);
		commonConstruction();
	}

	public HButtonTime(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyCustomAttributes(attrs);
		commonConstruction();

	}

	public HButtonTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyCustomAttributes(attrs);
		commonConstruction();
	}

	private void commonConstruction() {
		setMinHeight(UIUtilities.dipToPixel(MIN_HEIGHT_IN_DIP, getContext()));
		setMinWidth(UIUtilities.dipToPixel(MIN_WIDTH_IN_DIP, getContext()));

		Drawable[] drawables = this.getCompoundDrawables();

		if ((drawables == null) || (drawables.length < 4)
				|| (drawables[0] == null)) {

			BitmapDrawable icon = UIUtilities.loadLibraryBitmap("time.png");

			// If time.png cannot be loaded, the button keeps its text only and gets no bounds or
			// padding changes.
			if (icon != null) {

				icon.setBounds(0,
						0,
						UIUtilities.dipToPixel(ICON_WIDTH_IN_DIP, getContext()),
						UIUtilities.dipToPixel(ICON_HEIGHT_IN_DIP,
								getContext()));

				// Bounds must already be set, because this setter draws with the drawable's own
				// bounds.
				this.setCompoundDrawables(null, null, icon, null);
				this.setCompoundDrawablePadding(UIUtilities.dipToPixel(
						PADDING_IN_DIP, getContext()));
			}
		}
	}

	/** Apply all the attributes found in the xml node */
	private void applyCustomAttributes(AttributeSet attrs) {
	}
}
