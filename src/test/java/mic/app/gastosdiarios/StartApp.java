/*
 * Starts the stub server, launches the splash screen and follows each activity the current screen
 * starts, for up to four screens. For each screen it prints the class name and the non-empty text
 * of every visible text view, walking the view tree depth-first.
 */
package mic.app.gastosdiarios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import mic.app.gastosdiarios.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher, as a new user would, and prints what the
 * first screens show. Not part of the test suite: run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        stubs.server.StubServer.start();
        Activity activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        for (int screen = 0; screen < 4 && activity != null; screen++) {
            // Advancing the main looper's clock by one second runs posted and delayed work before
            // the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // Returns and removes the next intent this activity started; null ends the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : startNext(next);
        }
    }

    private static Activity startNext(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The intent is passed on so the next screen sees the same extras.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found ends the walk, just as a missing intent does.
            return null;
        }
    }

    private static void print(View view) {
        // Skipping INVISIBLE and GONE views also skips all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
