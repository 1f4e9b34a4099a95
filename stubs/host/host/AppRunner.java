/*
 * The app runner (README): runs the app under Robolectric as Android would start it: the application from the
 * manifest, then a screen opened by its intent, as its caller opens it. It prints the screen's visible texts
 * and writes a PNG of it.
 *
 * Properties: screen (class name; default the launcher MainActivity), extras ("name=value;name=value",
 * string extras), png (the file to write, default target/screen.png), wait (milliseconds to let the screen
 * load, default 3000).
 */
package host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Host.startServer();
        String screen = System.getProperty("screen", "com.dratemex.healthcare.activity.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(Long.getLong("wait", 3000));
        System.out.println("screen: " + activity.getClass().getName());
        for (String text : Host.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("png", "target/screen.png");
        Host.writePng(activity.getWindow().getDecorView(), png);
        System.out.println("png: " + png);
    }
}
