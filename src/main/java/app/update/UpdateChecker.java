/*
 * Checks for an app update and installs it. Constructing the checker starts the work: on the
 * network executor it fetches an XML file over HTTPS from the configured update URL and parses its
 * tags into updateInfo. Then, on the main executor, it compares the remote version with the local
 * library version and passes the result to the callback. The caller may then call
 * showUpdateDialog, which downloads at once or asks first. startDownload shows a progress
 * notification, drives the shared DownloadManager and, once the file is saved, hands it to the
 * installer and finishes the activity.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.jaldevex.install.XwLibConfig;
import com.xiawaninstall.tool.R;

import app.installer.ApkInstaller;
import app.network.ApiUrls;
import app.ui.CustomDialog;
import app.download.task.DownloadListener;
import app.download.task.DownloadManager;
import e.a.a.executor.AppExecutors;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker {

    public static final String TAG = "e";

    /**
     * hasNewVer is true only when the remote version is strictly newer; updateChecker lets the
     * callback call showUpdateDialog or startDownload on the same instance.
     */
    public interface UpdateCallback {
        void onUpdateChecked(UpdateChecker updateChecker, UpdateInfo updateInfo, boolean hasNewVer);
    }

    public final UpdateCallback callback;
    public final UpdateInfo updateInfo = new UpdateInfo();

    /**
     * The check starts here, so the callback may fire on the main executor at any time after the
     * constructor returns.
     */
    public UpdateChecker(UpdateCallback callback) {
        this.callback = callback;
        checkForUpdate();
    }

    private void fetchUpdateXml() {
        try {
            URL url = new URL(XwLibConfig.INSTANCE.getUpdateUrl());
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestMethod("GET");
            // Only a 200 response is parsed and reported, within 5-second timeouts. Other codes
            // and any IOException end the check without calling the callback, and bodies of 400
            // and above are only logged.
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                String updateXml = readStream(conn.getInputStream());
                parseUpdateXml(updateXml);
                AppExecutors.getInstance().getMainExecutor().execute(this::compareVersionAndNotify);
            } else if (conn.getResponseCode() >= 400) {
                String msg = readStream(conn.getErrorStream());
                Log.e(TAG, msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onUpdateConfirmed(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        startDownload(activity);
    }

    public static void check(UpdateCallback callback) {
        new UpdateChecker(callback);
    }

    public final void checkForUpdate() {
        Runnable runnable = this::fetchUpdateXml;
        AppExecutors.getInstance().getNetExecutor().execute(runnable);
    }

    public final void compareVersionAndNotify() {
        // Compares dot-separated numeric segments left to right. "1.2.10" against "1.2.9" gives 1
        // at the third segment, so an update is reported, while 2 marks the local version as
        // newer. If all shared segments match, a longer remote version counts as newer: "1.3.1"
        // beats "1.3", but "1.3" against "1.3.0" stays 0. A missing version tag leaves the remote
        // at "0".
        String[] remoteVer = updateInfo.getVersion().split("\\.");
        String[] localVer = XwLibConfig.INSTANCE.getLibVersionName().split("\\.");
        int compareResult = 0;
        for (int i = 0, len = Math.min(remoteVer.length, localVer.length); i < len; i++) {
            int ver1, ver2;
            // a segment that is not a number (such as "1-beta") ends the comparison
            try {
                ver1 = Integer.parseInt(remoteVer[i]);
                ver2 = Integer.parseInt(localVer[i]);
            } catch (NumberFormatException e) {
                // Leaves compareResult as it was, so the length rule below can still set it.
                break;
            }
            if (ver1 > ver2) {
                compareResult = 1;
                break;
            }
            if (ver1 < ver2) {
                compareResult = 2;
                break;
            }
        }
        if (compareResult == 0 && remoteVer.length > localVer.length)
            compareResult = 1;
        callback.onUpdateChecked(this, updateInfo, compareResult == 1);
    }

    /**
     * getName is only switched on at START_TAG events, where it is non-null. nextText reads a
     * tag's text and moves to its end tag. Unknown tags are skipped, a repeated tag overwrites the
     * earlier value, and a parse error keeps the fields already read.
     */
    public final void parseUpdateXml(String xmlStr) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    switch (nodeName) {
                        case "version":
                            updateInfo.setVersion(xmlPullParser.nextText());
                            break;
                        case "name":
                            updateInfo.setName(xmlPullParser.nextText());
                            break;
                        case "vname":
                            updateInfo.setVersionName(xmlPullParser.nextText());
                            break;
                        case "message":
                            updateInfo.setMessage(xmlPullParser.nextText());
                            break;
                        case "url":
                            updateInfo.setUrl(xmlPullParser.nextText());
                            break;
                        case "utype":
                            updateInfo.setUpdateType(Integer.parseInt(xmlPullParser.nextText()));
                            break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, so a newline in the response is dropped; only literal
     * \n sequences in the text survive as line-break markers.
     */
    public final String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * forceUpgrade skips the prompt and downloads at once. Otherwise the dialog can't be closed by
     * back or an outside touch, only by its buttons, and its HTML message gets each literal \n
     * replaced by <br/>.
     */
    public void showUpdateDialog(boolean forceUpgrade, Activity activity) {
        if (forceUpgrade) {
            startDownload(activity);
        } else {
            Dialog updateDialog = new CustomDialog.Builder(activity)
                    .setTitle("发现新版本 v" + updateInfo.getVersion())
                    .setMessage(updateInfo.getMessage().replace("\\n", "<br/>"))
                    .setPositiveButton("确定", (dialog, which) -> onUpdateConfirmed(activity, dialog, which))
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create();
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
    }

    public void startDownload(Activity activity) {
        Toast.makeText(activity, "开始下载更新...", Toast.LENGTH_SHORT).show();
        // The file name is appended straight to the base URL, so the base must end with a path
        // separator. This string also keys both the listener and the download.
        String url = updateInfo.getUrl() + updateInfo.getName();

        Notification.Builder builder = new Notification.Builder(activity)
                .setContentTitle("正在下载更新")
                .setContentText("正在开始下载")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        // From Android 8.0 a notification needs a channel. This one has no sound, and creating it
        // again with the same id on later calls reuses the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
            String channelId = "CHANNEL_100";
            String channelName = "123";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(activity.getString(R.string.app_name));
            channel.canShowBadge();
            channel.setShowBadge(true);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        final NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(activity);
        // The same id is used for every update, so progress replaces the one notification and
        // cancel removes it.
        final int DOWNLOAD_ID = 100;
        notificationHelper.notify(DOWNLOAD_ID, builder.build());

        DownloadManager.getInstance().addListener(url, new DownloadListener() {
            // Starts when the listener is created, so the first progress update appears no sooner
            // than 500 ms in.
            private long startTime = System.currentTimeMillis();

            @Override
            public void onStart(String id) {
            }

            @Override
            public void onPause(String id) {
                DownloadListener.super.onPause(id);
            }

            @Override
            public void onResume(String id, long lastSize) {
                DownloadListener.super.onResume(id, lastSize);
            }

            @Override
            public void onCancel(String id) {
            }

            @Override
            public void onError(String id, Exception e) {
            }

            @Override
            public void onProgress(String id, long total, long completed) {
                // Throttles updates to one per 500 ms. E.g. a total of 2,000,000 with 500,000
                // completed gives a progress of 0.25, a bar at 25 of 100, and the formatted
                // 500,000 over 2,000,000.
                if (System.currentTimeMillis() - startTime >= 500) {
                    float progress = (float) (completed / (double) total);
                    Notification notification = builder.setProgress(100, (int) (progress * 100), false)
                            .setContentText(String.format("%s / %s", ApiUrls.formatSize(total * progress), ApiUrls.formatSize(total))).build();
                    notificationHelper.notify(DOWNLOAD_ID, notification);
                    startTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onComplete(String id, String path) {
                // The progress notification is removed, the saved file goes to the installer and
                // the calling activity finishes.
                notificationHelper.cancel(DOWNLOAD_ID);
                ApkInstaller.install(activity, new File(path));
                activity.finish();
            }
        });
        DownloadManager.getInstance().start(url);
    }
}
