/*
 * The app runner (README): runs the app under Robolectric as Android would start it: the application from the
 * manifest, then a screen opened by its intent, as its caller opens it. It prints the screen's visible texts
 * and writes a PNG of it.
 *
 * Properties: screen (class name; default the launcher MainActivity), extras ("name=value;name=value",
 * string extras), png (the file to write, default target/screen.png), wait (milliseconds to let the screen
 * load, default 3000), login ("userId,userCode,userName,phone,idCard,projectCodeType": logs in first through
 * the bridge call the login page makes, Jscript.setUserInfo, from the login page, and shows the MainActivity
 * that the login starts, unless screen names another).
 */
package host;

import android.app.Activity;
import android.content.Intent;

import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Jscript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Host.startServer();
        String login = System.getProperty("login", "");
        if (login.length() > 0) {
            String[] user = (login + ",,,,,").split(",", -1);
            Intent page = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                    .putExtra("URL", GlobalVar.httpUrl + "users/jumpToLoginByPhone.html").putExtra("hideTitle", "");
            final Activity loginPage = Robolectric.buildActivity(GeneralActivity.class, page).setup().get();
            new Jscript(loginPage, loginPage).setUserInfo(user[0], user[1], user[2], user[3], user[4], user[5], "1");
            final Intent[] started = new Intent[1];
            Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    started[0] = shadowOf(loginPage).getNextStartedActivity();
                    return started[0] != null;
                }
            }, 10000);
            System.out.println("logged in: " + (GlobalVar.users == null ? "failed" : GlobalVar.users.getUser_id()));
            if (started[0] != null && System.getProperty("screen") == null) {
                show(Robolectric.buildActivity(MainActivity.class, started[0]).setup().get());
                return;
            }
        }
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
        show(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Lets the screen load, prints its visible texts and writes its PNG. */
    private static void show(Activity activity) throws Exception {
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
