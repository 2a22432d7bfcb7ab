package mic.app.gastosdiarios;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper's tasks one at a time as background threads post them, until a condition
 * holds (at most 10 s), so that each step's effect can be seen before the next one runs.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void waitUntil(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is checked only between tasks, so one long task can run past it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // When idle, sleeps 5 ms so background threads get time to post, instead of spinning.
            if (looper.isIdle()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                // One task per pass, so the condition is checked again after each one.
                looper.runOneTask();
            }
        }
    }
}
