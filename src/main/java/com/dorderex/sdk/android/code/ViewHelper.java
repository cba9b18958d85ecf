/*
 * Small UI helpers for SDK screens: a guest login prompt built as a message dialog, and list view
 * styling.
 */
package com.dorderex.sdk.android.code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.dorderex.android.code.RankDialogs;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.widget.BaseWidget;

public class ViewHelper {

    /**
     * The guest prompt: a guest must log in first. OK closes the prompt, runs the listener and opens login.
     */
    public static void bindClickListener(final IOperator operator, Activity activity, final View.OnClickListener listener) {
        // The dialog's content comes from RankDialogs with the prompt text and one click handler.
        final BaseWidget dialog = new BaseWidget(operator);
        dialog.setContentView(RankDialogs.getMsgDialogView(dialog.getContext(),
                dialog.getContext().getString(R.string.dorderex_sdk_guest_login_prompt), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prompt is dismissed before the listener runs, and login opens after
                        // it, on the operator's current activity.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        DordeRexSDK.getInstance().showLogin(operator.getActivity());
                    }
                }));
        dialog.show();
    }

    public static void setupListView(Context context, ListView listView) {
        listView.setDivider(null);
        // A transparent selector and cache colour hint mean pressed rows and scrolling show no
        // highlight or dark fill; the divider is removed as well.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
    }
}
