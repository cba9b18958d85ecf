// Stand-in for the Yumi ad SDK: why a request failed.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode { ERROR_NO_FILL }
