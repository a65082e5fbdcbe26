// The parts of the Android host that Robolectric leaves undone, for the tests and the launcher:
// the device's identity, the user's "Allow" on the permission prompt, DownloadManager's transfers
// and their completion broadcasts, MediaPlayer's media info, the push service's calls, and a
// picture of the screen (under Robolectric's NATIVE graphics mode).
package com.cylara.edu.kh.host;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.cylara.edu.kh.model.fcm.FirebaseInstanceMessageService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {
    static {
        // Android's VM calls itself Dalvik: Retrofit reads that to deliver callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private final Context context;
    private long nextDownloadId = 0;
    private ShadowMediaPlayer lastPlayer;

    public AndroidHost(Context context) {
        this.context = context;
        // Each player the app makes gets the length of the sound it was given; from then on a
        // call that its state does not allow puts it in its error state, as on Android.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                lastPlayer = shadow;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                lastPlayer.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                int duration = durationOf(ReflectionHelpers.<String>getField(dataSource, "dataSource"));
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
            }
        });
    }

    /** The device's identity, which Robolectric leaves empty. */
    public void setDeviceId(String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** The user's "Allow" on the last permission prompt, handed back to the activity that asked. */
    public void allowPermissionPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent prompt = shadowOf(activity.getApplication()).peekNextStartedActivity();
        if (prompt != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.getAction())) {
            shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * DownloadManager's work for the next request enqueued, if there is one: fetches its URI,
     * writes the file to its destination and broadcasts ACTION_DOWNLOAD_COMPLETE with its id.
     * Returns whether there was one.
     */
    public boolean transferNextDownload() throws IOException {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request;
        synchronized (ShadowDownloadManager.class) {
            if (nextDownloadId >= downloads.getRequestCount()) return false;
            request = downloads.getRequest(nextDownloadId);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            File destination = new File(shadowOf(request).getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        connection.disconnect();
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownloadId++));
        return true;
    }

    /**
     * Lets the main looper run in step with real time, with the downloads done as they come, until
     * the condition holds or the time is up (HTTP calls and AsyncTasks run on real threads).
     */
    public boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long start = System.currentTimeMillis();
        long ran = 0;
        while (true) {
            long now = System.currentTimeMillis() - start;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - ran));
            ran = now;
            transferNextDownload();
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return true;
            if (now > timeoutMillis) return false;
            Thread.sleep(20);
        }
    }

    /** The push service hands the app a new token. */
    public static void deliverNewToken(String token) {
        Robolectric.setupService(FirebaseInstanceMessageService.class).onNewToken(token);
        shadowOf(getMainLooper()).idle();
    }

    /** The push service delivers a message with this data. */
    public static void deliverMessage(Map<String, String> data) {
        Robolectric.setupService(FirebaseInstanceMessageService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(getMainLooper()).idle();
    }

    /** A picture of the activity's window as a PNG file. */
    public static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The length in milliseconds of a sound the app plays (a file or a raw resource), or -1 when it has none. */
    private int durationOf(String source) {
        try {
            Uri uri = Uri.parse(source);
            InputStream in;
            if ("android.resource".equals(uri.getScheme())) {
                // android.resource://PACKAGE/ID or android.resource://PACKAGE/TYPE/NAME
                java.util.List<String> path = uri.getPathSegments();
                in = context.getResources().openRawResource(path.size() == 1 ? Integer.parseInt(path.get(0))
                        : context.getResources().getIdentifier(path.get(1), path.get(0), uri.getAuthority()));
            } else {
                File file = new File(uri.getPath());
                if (!file.isFile()) return -1;
                in = new java.io.FileInputStream(file);
            }
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in))) {
                return (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
