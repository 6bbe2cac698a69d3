package allerix.accuratetallyoffline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import allerix.accuratetallyoffline.helper.DataConfig;
import companyserver.CompanyServer;

/**
 * The start (not a test; run by the README's start command): the company server stand-in on
 * 127.0.0.1, the SERVER setting pointed at it, MainActivity launched under Robolectric and its
 * screen drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        CompanyServer server = new CompanyServer("stubs/companyserver/data.json");
        try {
            // Stored before buildActivity, so the address is in place when the activity's
            // lifecycle runs.
            DataConfig.SetString(org.robolectric.RuntimeEnvironment.getApplication(), "SERVER", server.getAddress());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs work posted to the main looper during setup, so the drawing shows its effect.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            // A zero width or height here would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Relative to the working directory; without a target folder FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Login screen drawn to target/screen.png; server stand-in at " + server.getAddress());
        } finally {
            server.stop();
        }
    }
}
