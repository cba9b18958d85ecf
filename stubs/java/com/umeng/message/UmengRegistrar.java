// Stand-in for Umeng's registrar: the registration id PushAgent.enable gave ("" before).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) { return PushAgent.getInstance(context).registrationId; }
}
