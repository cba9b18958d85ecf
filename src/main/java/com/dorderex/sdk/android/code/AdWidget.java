package com.dorderex.sdk.android.code;

import android.view.View;
import android.widget.ImageView;

import com.dorderex.sdk.android.code.base.IOperator;

/**
 * The SDK's ad (showAd): the image at the URL, with a close button.
 */
class AdWidget extends ChallengeWidget {

    AdWidget(IOperator operator, String imageURL) {
        super(operator);
        setContentView(R.layout.dorderex_sdk_ad);
        imageLoader.displayImage(imageURL, (ImageView) findViewById(R.id.iv_ad));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
