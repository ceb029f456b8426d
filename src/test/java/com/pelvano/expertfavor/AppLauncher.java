package com.pelvano.expertfavor;

import android.content.Intent;

import com.pelvano.expertfavor.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its launcher intent does, with the stand-in servers (AppRunner), follows the splash
 * into MainActivity, prints the texts on screen and writes a PNG of each screen under target/.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The splash is started from the same launcher intent the system sends.
        LoadingActivity splash = Ui.start(LoadingActivity.class, launch);
        Ui.settle(2000);
        // Ui.shot writes target/start-splash.png. The qualifiers give a 720x1280 px window at
        // xhdpi.
        System.out.println("== splash ==\n" + Ui.texts(splash) + "-> " + Ui.shot(splash, "start-splash"));
        // Moves the clock 5 s so the splash's delayed posts run. Ui.next then requires a
        // MainActivity intent among those sent.
        Ui.later(5000);
        MainActivity main = Ui.next(MainActivity.class);
        Ui.settle(3000);
        System.out.println("== main ==\n" + Ui.texts(main) + "-> " + Ui.shot(main, "start-main"));
    }
}
