/*
 * Text box that shows the segoeui font from the app's assets. Only the two-argument constructor,
 * the one used when inflating from layout XML, applies it, and it skips loading in the layout
 * editor preview, where isInEditMode is true.
 */
package com.sun.recharge.ccontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * This is Custom Class of EditText for showing custom font selected from assets folder.
 */

public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context) {
        super(context);
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            if (!this.isInEditMode()) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/segoeui.ttf");
                setTypeface(typeface);
            }
        }
    }
}
