package proyecto.xiot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import proyecto.xiot.Activities.Configuration;
import proyecto.xiot.Activities.Main;
import proyecto.xiot.Activities.Neighbor;
import proyecto.xiot.Activities.Payment;
import proyecto.xiot.Activities.Profile;
import proyecto.xiot.Activities.Record;
import proyecto.xiot.Fragments.NewNeighbor;
import proyecto.xiot.Fragments.UpdateNeighbor;

public class BoxStatusTest extends AppTest {
    private final Class<?>[] screens = {Main.class, Configuration.class, Neighbor.class, Payment.class, Profile.class,
            Record.class, NewNeighbor.class, UpdateNeighbor.class};

    private void expectCloud(int drawable) {
        for (Class<?> screen : screens) {
            Activity activity = start(screen.asSubclass(Activity.class), new Intent(app, screen).putExtra("id", "2"));
            waitFor(() -> background(activity, R.id.btnube) != 0);
            assertEquals(screen.getSimpleName(), drawable, background(activity, R.id.btnube));
        }
    }

    @Test
    public void cloudIsBlueWhenTheBoxAnswers() {
        user(1, "1");
        replies.put("getBitvida", "{\"state\":\"true\"}");
        expectCloud(R.drawable.nubeazul);
        assertEquals("1", posted("getBitvida").get("id_user"));
    }

    @Test
    public void cloudIsWhiteOtherwise() {
        user(1, "1");
        expectCloud(R.drawable.nubeblanca);
    }
}
