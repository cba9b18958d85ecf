package com.dorderex.android.common;

import com.dorderex.sdk.android.code.SdkManager;

import java.io.File;

public class FileUtils {

    /**
     * A folder of that name in the app's files, made if missing.
     */
    public static String getWritablePath(String name) {
        File dir = new File(SdkManager.getInstance().getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
