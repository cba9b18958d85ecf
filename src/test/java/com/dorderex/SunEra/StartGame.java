package com.dorderex.SunEra;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game: the stand-in server up and AppActivity launched in Robolectric as the host
 * does; prints what the game received. Run with `mvn -q test -Dtest=StartGame`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        AppActivity game = GameHarness.start();
        game.CAOnGameLoaded();
        for (int i = 0; i < 50; i++) {
            GameHarness.idle();
            Thread.sleep(20);
        }
        System.out.println("The game received: " + Cocos2dxActivity.calls);
    }
}
