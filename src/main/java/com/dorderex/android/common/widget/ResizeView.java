package com.dorderex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener when its height shrinks (the keyboard came up) or grows back.
 */
public class ResizeView extends RelativeLayout {

    public interface OnResizeListener {
        void onResize(boolean isShort, int slop, int left, int top, int right);
    }

    private OnResizeListener listener;

    public ResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) is no resize.
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onResize(h < oldh, Math.abs(oldh - h), getLeft(), getTop(), getRight());
        }
    }
}
