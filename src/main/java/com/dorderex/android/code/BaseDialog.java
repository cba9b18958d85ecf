/*
 * Builds a dialog frame from a fixed layout and hosts a body view that each subclass supplies
 * through createContentView. The constructor inflates the frame, finds the title, close button and
 * two host layouts, then reads the first constructor argument as a view mode. updateContent places
 * the body into one of the two hosts according to that mode and can be called again to rebuild it,
 * with onContentUpdated as a hook after each rebuild. The close button dismisses the dialog, and a
 * shrinking resize refreshes the layout.
 */
package com.dorderex.android.code;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderex.android.common.widget.ResizeView;
import com.dorderex.android.ui.R;
import com.dorderex.sdk.android.code.ChallengeWidget;
import com.dorderex.sdk.android.code.base.IOperator;
import com.dorderex.sdk.android.code.util.DisplayUtils;

abstract class BaseDialog extends ChallengeWidget implements View.OnClickListener, ResizeView.OnResizeListener {

    protected View contentView, closeButton;
    protected TextView titleView;
    protected RelativeLayout containerLayout, contentLayout;

    private ResizeView resizeView;

    protected static final int MODE_CONTENT = 0;
    protected static final int MODE_CONTAINER = 1;
    /**
     * Set only in initView, from an Integer first constructor argument; updateContent tests only
     * for MODE_CONTENT, so any other integer takes the container branch.
     */
    private int viewMode = MODE_CONTENT;

    public BaseDialog(IOperator operator, Object... params) {
        super(operator);
        // initView runs inside this constructor, so a subclass's createContentView is called
        // before the subclass constructor body and its field initializers run.
        initView(params);
    }

    private void initView(Object... params) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ca_ui_view_default_dialog, null);
        setContentView(contentView);
        resizeView = (ResizeView) findViewById(R.id.parent);
        resizeView.setCallBack(this);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        closeButton = findViewById(R.id.iv_close);
        containerLayout = (RelativeLayout) findViewById(R.id.layout_container);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        if (shouldSizeBody()) {
            sizeBody();
        }
        closeButton.setOnClickListener(this);
        // Only params[0] is checked: (1, history) selects MODE_CONTAINER, while params that do not
        // start with an Integer keep MODE_CONTENT.
        if (params != null &&
                params.length > 0 &&
                params[0] instanceof Integer) {
            viewMode = (Integer) params[0];
        }
        // The full array, mode integer included, is passed on, so createContentView has to find
        // its own arguments by type.
        updateContent(params);
    }

    protected void updateContent(Object... params) {
        // Both hosts are cleared so a rebuild never leaves an old body in the host that is not
        // used this time.
        contentLayout.removeAllViews();
        containerLayout.removeAllViews();
        View contentView = createContentView(params);
        // A view that still has a parent cannot be added to another ViewGroup (addView throws), so
        // it is detached first.
        if (contentView != null &&
                contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (viewMode == MODE_CONTENT) {
            containerLayout.setVisibility(View.GONE);
            contentLayout.addView(contentView);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.addView(contentView);
            // INVISIBLE, unlike GONE, keeps layout_content's space in the layout while the
            // container shows the body.
            findViewById(R.id.layout_content).setVisibility(View.INVISIBLE);
        }
        onContentUpdated();
    }

    private void sizeBody() {
        // The body gets the display-derived dialog width, wrap-content height and is centered in
        // its parent.
        final int width = DisplayUtils.getDialogWidth(getContext());
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_dialog_body);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.setLayoutParams(params);
    }

    protected boolean shouldSizeBody() {
        return true;
    }

    protected void onContentUpdated() {
    }

    /**
     * The same pixel minimum goes to both hosts, so it applies in either mode.
     */
    protected void setMinimumWidthRes(int resId) {
        this.containerLayout.setMinimumWidth(getContext().getResources().getDimensionPixelOffset(resId));
        findViewById(R.id.layout_content).setMinimumWidth(getContext().getResources().getDimensionPixelOffset(resId));
    }

    public abstract View createContentView(Object... params);

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == closeButton.getId()) {
            dismiss();
        }
    }

    @Override
    public void onResize(boolean isShort, int slop, int left, int top, int right) {
        // Only a shrinking resize triggers refreshLayout; other resizes are ignored.
        if (isShort) {
            refreshLayout();
        }
    }

}
