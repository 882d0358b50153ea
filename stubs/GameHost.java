import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplUserModel;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the game and its SDK shell, run under Robolectric by `mvn test -Dtest=GameHost`:
 * starts PopupServer on -Dpopups, loads this apk through DLLImplApk, then logs each account of
 * -Daccounts in on the uid -Duid for -Dseconds of the clock and out again.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost implements DLLImplApk.Provider {

    private Activity activity;
    private String uid;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ImplApiProvider.baseUrl = PopupServer.start(new File(System.getProperty("popups", "stubs/popups.json")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DLLImplApk.singleton().init(activity, this);

        long seconds = Long.getLong("seconds", 20);
        for (String account : System.getProperty("accounts", "alice").split(",")) {
            ImplUserModel user = new ImplUserModel();
            user.uid = System.getProperty("uid", "42");
            user.account = account;
            user.token = "token-" + account;
            uid = user.uid;
            System.out.println("[game] login " + account);
            DLLImplApk.singleton().onLogin(user);
            for (long s = 0; s < seconds; s++) {
                // A short real sleep lets the server's answer arrive between the steps of the clock.
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println("[game] logout " + account);
            DLLImplApk.singleton().onLogout();
            uid = null;
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override
    public boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public Activity gameActivity() {
        return activity;
    }

    @Override
    public void reportEvent(String event, String propertiesJson) {
        System.out.println("[game] event " + event + " " + propertiesJson);
    }
}
