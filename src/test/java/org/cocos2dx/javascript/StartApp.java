/*
 * Makes no assertions: it passes as long as start-up and a minute of app time throw nothing.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as Android would, with Robolectric as its host: installs the manifest's startup
 * provider, launches MainActivity, runs its main looper for a while and prints the app's log.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Sends Log output to standard output, so the app's own lines, such as its track entries,
        // show on the console.
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Sixty seconds of main-looper time, enough for the retry and reload delays of the first
        // minute to run. The clock is simulated, so the run does not take a real minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }
}
