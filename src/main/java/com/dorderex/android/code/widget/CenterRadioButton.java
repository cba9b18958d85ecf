/*
 * Radio button that drops the default button drawable and draws one of two images to the left of
 * its centred text, picked by checked state; every change of an image id or of checked state
 * redraws through updateImage.
 */
package com.dorderex.android.code.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A radio button showing the checked or unchecked image beside its text, centred, instead of the
 * default button.
 */
public class CenterRadioButton extends RadioButton {

    /**
     * 0 until set, which draws no image.
     */
    private int checkedResId, unCheckedResId;

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
    }

    public void setCheckedResId(int resId) {
        checkedResId = resId;
        updateImage();
    }

    public void setUnCheckedResId(int resId) {
        unCheckedResId = resId;
        updateImage();
    }

    public void setDefaultChecked(boolean checked) {
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateImage();
    }

    private void updateImage() {
        // Only the left slot is used; 0 clears the other three.
        setCompoundDrawablesWithIntrinsicBounds(isChecked() ? checkedResId : unCheckedResId, 0, 0, 0);
    }
}
