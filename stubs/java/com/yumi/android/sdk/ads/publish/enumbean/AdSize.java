// Stand-in for the Yumi ad SDK: banner sizes.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum AdSize { BANNER_SIZE_AUTO }
