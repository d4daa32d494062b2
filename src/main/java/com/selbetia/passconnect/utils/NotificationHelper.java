/*
 * Builds, posts and cancels status-bar notifications through NotificationManagerCompat for passes,
 * inbox messages, check-ins, local alerts and geofence events. Each notification is identified by
 * a tag plus an integer id. A cancel method removes a notification only when it rebuilds the same
 * pair its show counterpart used, which is why buildPassTag and the fixed tags and ids are shared
 * between show and cancel. Every show method except showLocalNotification attaches a wearable
 * extender with a brand-coloured background. Pass notifications with identifier 2 and a barcode
 * also get a barcode page.
 */
package com.selbetia.passconnect.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.models.PassBarcode;
import com.selbetia.passconnect.receivers.NotificationActionBroadcastReceiver;
import com.selbetia.passconnect.ui.activity.MessagesActivity;
import com.selbetia.passconnect.ui.activity.WalletListActivity;
import com.smoothiefactory.passconnect.R;

public class NotificationHelper {

    /**
     * Posts a pass notification whose tag comes from buildPassTag and whose id is the caller's
     * identifier, so a later call with the same pair replaces it. Tapping it opens
     * WalletListActivity with the pass's type identifier and serial number as extras.
     */
    public static void showPassNotification(Context context, int identifier, Pass pass, Bitmap passIcon, String tickerText, String title, String message) {
        String tag = buildPassTag(identifier, pass, message);
        Intent intent = new Intent(context, WalletListActivity.class);
        //do to the Android system needing constraints to determine uniqueness of notifications, we assign our action as a string val of timestamp
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("pass_type_identifier", pass.getPassTypeIdentifier());
        intent.putExtra("pass_serialnumber", pass.getSerialNumber());

        // The content PendingIntent uses request code 0 with FLAG_ONE_SHOT, so it can be sent only
        // once. The timestamp action set above makes each pass intent differ from earlier ones, so
        // an earlier one-shot PendingIntent is not matched and reused.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notify)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));

        // Starts from the shared brand-coloured wearable background; a barcode page may be added
        // before the extender is applied to the builder.
        NotificationCompat.WearableExtender wearableExtender = createWearableExtender(context);

        //for identifier 2 with a barcode, the barcode is supplied as a second wearable page
        if (identifier == 2 && pass.getBarcode() != null) {
            // The second page shows only the barcode, rendered as a 400 by 400 QR bitmap without
            // clipping, and asks for a 30 * 1000 = 30000 ms screen timeout.
            Notification secondPage = new NotificationCompat.Builder(context)
                    .extend(new NotificationCompat.WearableExtender()
                            .setBackground(pass.getBarcode().generateBitmap(400, 400, 14, PassBarcode.Format.QR))
                            .setHintShowBackgroundOnly(true)
                            .setHintAvoidBackgroundClipping(true)
                            .setHintScreenTimeout(30 * 1000))
                    .build();
            wearableExtender.addPage(secondPage);
        }
        // extend must come after addPage, because the extender's settings are written into the
        // builder at the moment extend is called.
        builder.extend(wearableExtender);

        // The large icon is optional; a null passIcon leaves the notification without one.
        if (passIcon != null) {
            builder.setLargeIcon(passIcon);
        }

        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Build the notification and issues it with notification manager.
        notificationManager.notify(tag, identifier, builder.build());
    }

    /**
     * Removes a pass notification by rebuilding its tag with a null message. For identifiers other
     * than 0 the message is not part of the tag, so this matches what showPassNotification posted.
     * For identifier 0 the tag ends in -null and matches only a notification shown with a null
     * message.
     */
    public static void cancelPassNotification(Context context, int identifier, Pass pass) {
        String tag = buildPassTag(identifier, pass, null);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(tag, identifier);
    }

    /**
     * Builds the notification tag from the pass. Identifier 0 gives type-organization-message, so
     * each distinct message stands as its own notification. Any other identifier gives
     * type-serial, e.g. type pass.x and serial 123 give pass.x-123, so there is one notification
     * per pass and identifier, replaced in place.
     */
    private static String buildPassTag(int identifier, Pass pass, String message) {
        String tag;
        if (identifier == 0) {
            tag = pass.getPassTypeIdentifier() + "-" + pass.getOrganizationName() + "-" + message;
        } else {
            tag = pass.getPassTypeIdentifier() + "-" + pass.getSerialNumber();
        }
        return tag;
    }

    /**
     * Posts a message notification with tag loyalty and the message id as notification id. Tapping
     * it opens MessagesActivity, reusing the activity if it is already on top, with the message id
     * as an extra.
     */
    public static void showMessageNotification(Context context, int messageId, String message) {
        Intent resultIntent = new Intent(context, MessagesActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("message_id", messageId);
        // Request code messageId with FLAG_UPDATE_CURRENT gives each message its own PendingIntent
        // and refreshes the extras of an existing one that has the same code.
        PendingIntent messagePendingIntent = PendingIntent.getActivity(context, messageId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // inPurgeable allows the decoded pixel memory to be purged under memory pressure on
        // platforms that honour the option.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher, options);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(largeIcon)
                .setTicker(message)
                .setContentTitle(context.getString(R.string.app_name_full))
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(messagePendingIntent)
                .extend(createWearableExtender(context));

        // Mark-read and delete both go to NotificationActionBroadcastReceiver with the message id.
        // Their different actions and request codes, messageId and messageId * 100 (e.g. 7 and
        // 700), keep the two PendingIntents apart.
        Intent markReadIntent = new Intent(context, NotificationActionBroadcastReceiver.class);
        markReadIntent.setAction("com.smoothiefactory.passconnect.MESSAGE_MARK_READ");
        markReadIntent.putExtra("message_id", messageId);
        PendingIntent markReadPendingIntent = PendingIntent.getBroadcast(context, messageId, markReadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_redeem, context.getString(R.string.action_mark_read), markReadPendingIntent);

        Intent deleteIntent = new Intent(context, NotificationActionBroadcastReceiver.class);
        deleteIntent.setAction("com.smoothiefactory.passconnect.MESSAGE_DELETE");
        deleteIntent.putExtra("message_id", messageId);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, messageId * 100, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_delete, context.getString(R.string.action_delete), deletePendingIntent);

        // Get an instance of the NotificationManager services
        android.support.v4.app.NotificationManagerCompat notificationManager = android.support.v4.app.NotificationManagerCompat.from(context);
        // This tag must stay equal to the one in cancelMessageNotification, or cancelling will not
        // find this notification.
        String tag = "loyalty";
        // Build the notification and issues it with notification manager.
        notificationManager.notify(tag, messageId, builder.build());
    }

    /**
     * Cancels by the same loyalty tag and message id that showMessageNotification used.
     */
    public static void cancelMessageNotification(Context context, int messageId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        String tag = "loyalty";
        notificationManager.cancel(tag, messageId);
    }

    /**
     * Posts a check-in notification with the location id as tag and fixed id 4, so each location
     * has at most one and a repeat for the same location replaces it. The message text is
     * formatted with the location title.
     */
    public static void showCheckInNotification(Context context, String locationId, String locationTitle) {
        String notificationTitle = context.getString(R.string.check_in_notification_title);
        String notificationMessage = context.getString(R.string.check_in_notification_message, locationTitle);

        // The content intent wraps an empty Intent with request code 0 and FLAG_UPDATE_CURRENT, so
        // every check-in notification shares the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notify)
                .setTicker(notificationMessage)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setContentIntent(pendingIntent)
                .extend(createWearableExtender(context));

        // Get an instance of the NotificationManager service
        android.support.v4.app.NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        String tag = locationId;
        int id = 4;

        // Build the notification and issues it with notification manager.
        notificationManager.notify(tag, id, builder.build());
    }

    /**
     * Does nothing when pendingIntent is null. Otherwise posts under fixed id 5 with no tag, so a
     * new local notification replaces the previous one. setLocalOnly keeps it off bridged devices
     * such as wearables.
     */
    public static void showLocalNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setTicker(message)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setLocalOnly(true);

            // Get an instance of the NotificationManager service
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            int id = 5;

            // Build the notification and issues it with notification manager.
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Cancels the untagged id 5 used by showLocalNotification; a tagged notification that also has
     * id 5 is not affected.
     */
    public static void cancelLocalNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        int id = 5;
        notificationManager.cancel(id);
    }

    /**
     * A 1 by 1 bitmap erased to the brand colour gives wearables a solid-colour background.
     * RGB_565 is enough because no alpha is needed.
     */
    private static NotificationCompat.WearableExtender createWearableExtender(Context context) {
        Bitmap background = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        background.eraseColor(context.getResources().getColor(R.color.brand));
        return new NotificationCompat.WearableExtender()
                .setBackground(background);
    }

    /**
     * Posts under tag geoFence with the caller's id, which also serves as the PendingIntent
     * request code. Notifications with different ids stay separate, while reusing an id replaces
     * both the notification and the intent extras.
     */
    public static void showGeoFenceNotification(Context context, int id, String title, String message, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher, options);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(largeIcon)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .extend(createWearableExtender(context));

        // Get an instance of the NotificationManager services
        android.support.v4.app.NotificationManagerCompat notificationManager = android.support.v4.app.NotificationManagerCompat.from(context);
        String tag = "geoFence";
        // Build the notification and issues it with notification manager.
        notificationManager.notify(tag, id, builder.build());
    }
}
