/*
 * Checks on eight screens that the cloud button shows nubeazul when getBitvida answers true and
 * nubeblanca otherwise. It also checks that each screen starts exactly one timer thread that ends
 * after it is destroyed, and that Main registers one location listener and removes it on destroy.
 */
package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import proyecto.xiot.Activities.Configuration;
import proyecto.xiot.Activities.Main;
import proyecto.xiot.Activities.Neighbor;
import proyecto.xiot.Activities.Payment;
import proyecto.xiot.Activities.Profile;
import proyecto.xiot.Activities.Record;
import proyecto.xiot.Fragments.NewNeighbor;
import proyecto.xiot.Fragments.UpdateNeighbor;

public class BoxStatusTest extends AppTest {
    /**
     * Every screen is started with the extra "id" set to "2", since the same intent is used for
     * all of them.
     */
    private final Class<?>[] screens = {Main.class, Configuration.class, Neighbor.class, Payment.class, Profile.class,
            Record.class, NewNeighbor.class, UpdateNeighbor.class};

    private void expectCloud(int drawable) {
        for (Class<?> screen : screens) {
            Activity activity = start(screen.asSubclass(Activity.class), new Intent(app, screen).putExtra("id", "2"));
            // The background is set only after the server answers, so the wait lasts until it is
            // non-zero.
            waitFor(() -> background(activity, R.id.btnube) != 0);
            assertEquals(screen.getSimpleName(), drawable, background(activity, R.id.btnube));
        }
    }

    @Test
    public void cloudIsBlueWhenTheBoxAnswers() {
        user(1, "1");
        // Only getBitvida answers true; in the other test it gets the default "false" reply.
        replies.put("getBitvida", "{\"state\":\"true\"}");
        expectCloud(R.drawable.nubeazul);
        assertEquals("1", posted("getBitvida").get("id_user"));
    }

    @Test
    public void cloudIsWhiteOtherwise() {
        user(1, "1");
        expectCloud(R.drawable.nubeblanca);
    }

    private static long timers() {
        // Counts threads whose names start with "Timer-", the default name java.util.Timer gives
        // its thread, as a measure of running timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void pollingAndGpsStopWhenTheScreenIsDestroyed() {
        user(1, "1");
        for (Class<?> screen : screens) {
            long running = timers();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(app, screen).putExtra("id", "2")).setup();
            assertEquals(screen.getSimpleName(), running + 1, timers());
            controller.pause().stop().destroy();
            // A cancelled timer's thread ends on its own schedule, so the count is waited for
            // rather than checked at once.
            waitFor(() -> timers() == running);
        }
        // With the permission granted, Main registers for location updates; the assertions expect
        // one listener while it runs and none after destroy.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        assertEquals(1, gps.getLocationUpdateListeners().size());
        main.pause().stop().destroy();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }
}
