// Stand-in for the Cocos2d-x engine's activity: a plain content view, the current activity as
// getContext(), and the game's native library named by the manifest's android.app.lib_name.
// It keeps and prints what the game's native side received (see stubs/native/game.c).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxActivity extends Activity {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static Context context;
    private static boolean loaded;

    public static Context getContext() {
        return context;
    }

    public static void onNativeCall(String line) {
        System.out.println("game <- " + line);
        calls.add(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(new FrameLayout(this));
        if (!loaded) {
            try {
                Bundle meta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
                System.loadLibrary(meta.getString("android.app.lib_name"));
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            loaded = true;
        }
    }
}
