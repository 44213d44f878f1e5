package com.garmelio;

import com.garmelio.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the backend stand-in, then the launcher activity under Robolectric; waits
 * for the home screen to load, writes target/start.png and prints the texts the screen shows.
 * Not part of the test command (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void backend() {
        System.out.println("Backend stand-in: " + App.backend().origin());
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = App.start();
        App.pumpUntil(() -> false, 4000);
        App.screenshot(activity, new File("target/start.png"));
        System.out.println("Screen (target/start.png) shows:");
        for (String text : App.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
