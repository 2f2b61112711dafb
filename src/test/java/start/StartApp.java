/*
 * Starts the backend on BackendServer.PORT and runs run() through JUnitCore so the Robolectric
 * runner sets up the app, then stops the server, prints any failure traces and exits with 0 or 1.
 * run() opens the main screen and waits until the account has a SIP username, or at most 1000
 * rounds. It then gives 4 s more looper time for later start-up work. It then lays the window out
 * at 1080 by 1920, draws it into a bitmap under NATIVE graphics mode, saves it as a PNG under
 * target relative to the working directory and prints the title, the header text and the balance
 * item.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.account.AccountManager;
import backend.BackendServer;
import me.freecall.callindia.ui.MainActivity;
import net.whatscall.freecall.R;

/**
 * The start command (README): starts the backend stand-in, opens the app under Robolectric through
 * CallIndiaApplication and the launcher activity, lets the start-up requests finish, saves a
 * screenshot of the main screen as target/main-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore starts, so the Robolectric runner reads it when it loads the
        // Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        BackendServer server = BackendServer.start(BackendServer.PORT);
        Result result = JUnitCore.runClasses(StartApp.class);
        server.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code reports the outcome to the shell, and System.exit also ends any threads
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 1000 rounds of 20 ms looper time and 10 ms of sleep, which is 20 s of simulated
        // time.
        for (int i = 0; i < 1000 && AccountManager.getInstance().getSipUsername().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));

        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out by hand at the bitmap's size, so the drawing fills
        // the full 1080 by 1920 frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NavigationView nav = (NavigationView) activity.findViewById(R.id.navigation_view);
        Menu menu = nav.getMenu();
        System.out.println("Main screen: " + activity.getSupportActionBar().getTitle());
        System.out.println("  " + ((TextView) nav.getHeaderView(0).findViewById(R.id.uid)).getText());
        System.out.println("  " + menu.findItem(R.id.navigation_balance).getTitle());
        System.out.println("  screenshot: " + png.getAbsolutePath());
    }
}
