/*
 * Turns each incoming Firebase Cloud Messaging data message into one system notification that
 * opens the Record activity when tapped. onMessageReceived reads the "message" entry of the data
 * payload and hands it to showNotification, which builds the same notification on both branches.
 * The only difference is that on Android O and later the builder is bound to the "SGA_V1" channel,
 * which must already be registered (NotificationUtils does this). Every notification uses id 1, so
 * a new message replaces the one still showing rather than stacking beside it.
 */
package proyecto.xiot.Class;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import proyecto.xiot.Activities.Record;
import proyecto.xiot.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // If the payload has no "message" key, get returns null and null is passed on as the
        // notification text.
        showNotification(remoteMessage.getData().get("message"));
    }

    private void showNotification(String message){

        // Android O and later need a channel id on the builder; the else branch builds the
        // identical notification with the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent i = new Intent(this, Record.class);
            // If Record is already in the task, CLEAR_TOP closes the activities above it when the
            // notification is tapped.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int mNotificationId = 1;
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the tap
            // always uses this freshly built intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "SGA_V1");
            Notification notification  = mBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker("Segurialert").setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle("Segurialert")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(resultPendingIntent)
                    .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.alerta))
                    .setContentText(message).build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // mId allows you to update the notification later on.
            notificationManager.notify(mNotificationId, notification);
        }else {
            Intent i = new Intent(this, Record.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int mNotificationId = 1;
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this);
            Notification notification  = mBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker("Segurialert").setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle("Segurialert")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(resultPendingIntent)
                    .setSound(Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.alerta))
                    .setContentText(message).build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // mId allows you to update the notification later on.
            notificationManager.notify(mNotificationId, notification);
        }

    }
}
