package com.zalvito.buyer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The launcher that the README's start command runs: starts the app from its launcher activity
 * against the stand-in server, prints what the shown screen says and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity shown = AppHost.launch();
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
        System.out.print(AppHost.visibleTexts(shown.getWindow().getDecorView()));
        File picture = AppHost.screenshot(shown, "start");
        System.out.println("=== picture: " + picture.getPath() + " ===");
    }
}
