package com.dorderex.sdk.android.code.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorderex.sdk.android.code.SdkManager;
import com.dorderex.sdk.android.code.base.IOperator;

/**
 * The SDK's screens: a title-less dialog on the host's activity.
 */
public class BaseWidget extends Dialog {

    protected IOperator iOperator;
    protected Context context;

    public BaseWidget(Context context) {
        super(context);
        init(SdkManager.getInstance(), context);
    }

    public BaseWidget(IOperator operator) {
        this(operator, 0);
    }

    public BaseWidget(IOperator operator, int theme) {
        super(contextOf(operator), theme);
        init(operator, contextOf(operator));
    }

    private static Context contextOf(IOperator operator) {
        return operator.getActivity() != null ? operator.getActivity() : operator.getContext();
    }

    private void init(IOperator operator, Context context) {
        this.iOperator = operator;
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The decor is made now: making it when the content is set would size the window anew.
        getWindow().getDecorView();
        refreshLayout();
    }

    public void onClick(View view) {
        // The base has no views of its own; subclasses handle their clicks.
    }

    /**
     * Every sound id plays the system click.
     */
    protected void playSound(int sound) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    protected void refreshLayout() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
