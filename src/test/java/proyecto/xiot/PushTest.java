package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import proyecto.xiot.Activities.Main;
import proyecto.xiot.Activities.Record;
import proyecto.xiot.Class.FirebaseMessagingService;

public class PushTest extends AppTest {

    private void push(String message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("message", message);
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void alarmPushShowsOneNotificationOnTheAlarmChannelThatOpensRecord() {
        user(1, "1");
        start(Main.class);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("SGA_V1"));
        push("Alarma de Robo activada");
        push("Alarma de Incendio activada");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("SGA_V1", notification.getChannelId());
        assertEquals("Alarma de Incendio activada", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Record.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
