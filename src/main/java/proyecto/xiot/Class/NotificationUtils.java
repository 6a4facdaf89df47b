/*
 * Registers the high-importance "SGA_V1" alert channel as soon as an instance is constructed, on
 * Android O and later; on older versions the constructor does nothing beyond wrapping the context.
 * The channel id here must match the id FirebaseMessagingService gives its notification builder,
 * or its notifications have no channel on O+. Registering a channel whose id already exists does
 * not reset its importance or sound, so later constructions leave the first settings in place.
 */
package proyecto.xiot.Class;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import proyecto.xiot.R;

public class NotificationUtils extends ContextWrapper{

    private NotificationManager notificationManager;

    private String CHANNEL_NOTIFICATION_ID = "SGA_V1";
    private String CHANNEL_NAME = "ALERTAS";
    private String CHANNEL_DESCRIPTION = "Notificaciones de alarmas";


    public NotificationUtils(Context context) {
        super(context);
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets alerts on this channel make sound and appear as heads-up
            // notifications.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channelAlarm = new NotificationChannel(CHANNEL_NOTIFICATION_ID, CHANNEL_NAME, importance);
            channelAlarm.enableVibration(true);
            channelAlarm.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelAlarm.setDescription(CHANNEL_DESCRIPTION);

            // Sets an audio stream type.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();

            // On O+ the channel's sound is what plays for its notifications, in place of the sound
            // set on the builder, and it cannot be changed once the channel exists.
            channelAlarm.setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.alerta),audioAttributes);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channelAlarm);
        }
    }
}
