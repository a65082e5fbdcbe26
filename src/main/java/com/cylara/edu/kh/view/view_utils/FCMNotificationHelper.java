/*
 * Builds and posts system notifications for an incoming message. showNotificationMessage sets up
 * the launch intent, its PendingIntent, a builder and the app's raw notification sound, then picks
 * a style. A plain text notification is used when the image URL is missing or is not a web URL.
 * Otherwise a big-picture notification uses a bitmap fetched over HTTP, falling back to the plain
 * style if the fetch fails. Plain notifications are posted under id 100 and picture ones under id
 * 101, so each new one replaces the previous one of the same kind.
 */
package com.cylara.edu.kh.view.view_utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.cylara.edu.kh.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Custom notification Object display on notification bar
 */
public class FCMNotificationHelper {
    /**
     * Global Variable - Context object
     */
    private Context mContext;

    /**
     * Constructor - Init mContext
     */
    public FCMNotificationHelper(Context context) {
        assert context != null;
        this.mContext = context;

    }

    /**
     * Download a bitmap from the given URL
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            // The download runs on the calling thread and blocks until the image arrives or fails.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and an IOException also returns
            // null. Either makes the caller fall back to the plain notification.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            // The stream is closed before the connection is released.
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parse a "yyyy-MM-dd HH:mm:ss" timestamp into milliseconds
     */
    private static long getTimeMilliSec(String timeStamp) {
        // Parsing uses the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = format.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that does not match the pattern returns 0.
        return 0;
    }

    /**
     * Show big notification using the big picture style
     */
    @SuppressWarnings("deprecation")
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void showBigNotification(Bitmap bitmap, Notification.Builder builder, int icon,
                                            String title, String message,
                                            String timeStamp, PendingIntent resultPendingIntent,
                                            Uri alarmSound) {
        NotificationManager notificationmanager;
        Notification notification;
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml removes markup, so the summary shows only the message's text.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        // Here the content text is the timestamp, not the message. Auto-cancel is off, so tapping
        // leaves the notification in place.
        notification = builder.setSmallIcon(icon).setTicker(title)
                .setAutoCancel(false).setContentTitle(title)
                .setContentIntent(resultPendingIntent).setSound(alarmSound)
                .setStyle(bigPictureStyle)

                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .setContentText(timeStamp)
                .build();

        notificationmanager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationmanager != null) {
            // The id is fixed, so a later picture notification replaces this one.
            notificationmanager.notify(101, notification);
        }
    }

    /**
     * Build a normal small icon notification
     */
    @SuppressWarnings("deprecation")
    private void showSmallNotification(Notification.Builder builder, int icon,
                                              String title, String message,
                                              String timeStamp,
                                              PendingIntent resultPendingIntent, Uri alarmSound) {
        Notification notification;
        NotificationManager notificationmanager;

        // The second setSmallIcon call replaces the icon argument, so the small icon is always the
        // app's round mipmap. Auto-cancel is on, so a tap removes the notification.
        notification = builder.setSmallIcon(icon).setTicker(title)
                .setAutoCancel(true).setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)

                .setSmallIcon(R.mipmap.nbc_app_icon_round_v1)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .build();

        notificationmanager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationmanager != null) {
            // The id is fixed, so each plain notification replaces the previous plain one.
            notificationmanager.notify(100, notification);
        }
    }

    /**
     * Play the app's notification sound when a notification is displayed
     */
    public void playNotificationSound() {
        try {
            // Points to the raw resource named notification in this app's package.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + mContext.getPackageName() + "/raw/notification");
            // Any exception here, such as one caused by a sound that cannot be resolved, is caught
            // and printed, so the notification still shows.
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show notification in case of notification image null
     */
    public void showNotificationMessage(String title, String message,
                                               String timeStamp,
                                               Intent intent) {
        // A null image URL always takes the plain path.
        showNotificationMessage(title, message,
                timeStamp, intent, null);
    }

    /**
     * Check the attachment image and display it
     */
    @SuppressWarnings("deprecation")
    public void showNotificationMessage(final String title,
                                               final String message, final String timeStamp,
                                               Intent intent, String imageUrl) {
        // Set before the PendingIntent below takes its copy of the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent with request code 0
        // before creating this one, so the new intent's extras are the ones delivered.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        final Notification.Builder builder = new Notification.Builder(mContext);

        final Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + mContext.getPackageName() + "/raw/notification");

        // Example: null, "abc" (four characters or fewer) and "not a url" all take the plain path;
        // only a string matching Patterns.WEB_URL goes on to the download.
        if (TextUtils.isEmpty(imageUrl) || imageUrl.length() <= 4 || !Patterns.WEB_URL.matcher(imageUrl).matches()) {
            //Build simple small notification app
            showSmallNotification(builder, R.mipmap.nbc_app_icon_round_v1, title, message,
                    timeStamp, resultPendingIntent, alarmSound);
            // Only the plain path plays the sound through playNotificationSound; the picture path
            // relies on the sound set on the builder.
            playNotificationSound();
        } else {
            // Photo notification
            //Check the bitmap is null or not null
            Bitmap bitmap = getBitmapFromURL(imageUrl);
            // A failed download falls back to the plain notification, which on this path does not
            // call playNotificationSound.
            if (bitmap != null) {
                //Build a big notification and attach photo into notification
                showBigNotification(bitmap, builder, R.mipmap.nbc_app_icon_round_v1, title, message,
                        timeStamp, resultPendingIntent, alarmSound);
            } else {
                //Build simple small notification app
                showSmallNotification(builder, R.mipmap.nbc_app_icon_round_v1, title, message,
                        timeStamp, resultPendingIntent, alarmSound);
            }
        }
    }
}
