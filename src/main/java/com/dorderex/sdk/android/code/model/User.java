package com.dorderex.sdk.android.code.model;

/**
 * The signed-in user as the server answers it. gender: 0 none, 1 woman, 2 man.
 */
public class User {
    public int uid;
    public String name;
    public String avatar;
    public int gender;
    public boolean guest;
    public int credit;
    public boolean unclaimedReward;
    public String token;
}
