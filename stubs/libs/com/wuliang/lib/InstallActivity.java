// Small replacement for the com.wuliang.lib split-APK installer: only what this app calls.
package com.wuliang.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Installs the split APKs listed in the "apk_path" extra as one package: one PackageInstaller
 * session (full install) gets every file and is committed with a PendingIntent back to this
 * activity, which then finishes with RESULT_OK when the install succeeded and RESULT_CANCELED
 * otherwise (the result intent carries PackageInstaller.EXTRA_STATUS and EXTRA_STATUS_MESSAGE). When
 * the system asks the user to confirm, its confirmation screen is started first.
 */
public class InstallActivity extends Activity {
    private static final String TAG = "InstallActivity";
    private static final String ACTION_INSTALL_STATUS = "com.wuliang.lib.INSTALL_STATUS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_INSTALL_STATUS.equals(getIntent().getAction())) {
            onInstallStatus(getIntent());
            return;
        }
        if (savedInstanceState != null) {
            // the session was committed before a restart; its status comes back through onNewIntent
            return;
        }
        final ArrayList<String> apkPaths = getIntent().getStringArrayListExtra("apk_path");
        if (apkPaths == null || apkPaths.isEmpty()) {
            finishWith(PackageInstaller.STATUS_FAILURE, "no apk_path");
            return;
        }
        new Thread(() -> {
            try {
                install(apkPaths);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "install failed", e);
                runOnUiThread(() -> finishWith(PackageInstaller.STATUS_FAILURE, e.toString()));
            }
        }, TAG).start();
    }

    private void install(ArrayList<String> apkPaths) throws IOException {
        PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        try {
            byte[] buffer = new byte[64 * 1024];
            for (String path : apkPaths) {
                File apk = new File(path);
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    session.fsync(out);
                }
            }
            Intent status = new Intent(this, InstallActivity.class)
                    .setAction(ACTION_INSTALL_STATUS)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, sessionId, status, flags);
            session.commit(pendingIntent.getIntentSender());
            session.close();
        } catch (IOException | RuntimeException e) {
            session.abandon();
            throw e;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_INSTALL_STATUS.equals(intent.getAction())) {
            onInstallStatus(intent);
        }
    }

    private void onInstallStatus(Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                startActivity(confirm);
                return;
            }
        }
        finishWith(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
    }

    private void finishWith(int status, String message) {
        setResult(status == PackageInstaller.STATUS_SUCCESS ? RESULT_OK : RESULT_CANCELED,
                new Intent()
                        .putExtra(PackageInstaller.EXTRA_STATUS, status)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message));
        finish();
    }
}
