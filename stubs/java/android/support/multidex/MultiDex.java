// Stand-in for the support library's MultiDex.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
        // nothing to do: the JVM loads every class from one class path
    }
}
