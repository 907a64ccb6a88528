/*
 * Installs an app package from a local file, choosing a path by file extension. install is the
 * entry point. It checks that the app may install from unknown sources and that the file exists.
 * Then it sends split bundles to an external installer, unpacks or decrypts special bundle
 * formats, and hands plain APKs to the system installer. Expansion (OBB) files are first copied
 * into the package's obb folder in shared storage, and any failed copy stops the install. The two
 * name patterns give both the version that isNewerObb compares and the package name used as the
 * copy target.
 */
package app.installer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import e.a.a.executor.AppExecutors;
import e.a.a.launcher.CollectionUtils;
import e.a.a.launcher.FileUtils;
import e.a.a.launcher.ToastUtil;
import app.xapk.FileUtilsKt;
import app.xapk.XapkExtractorKt;
import app.xapk.XapkInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;

public class ApkInstaller {
    /**
     * Group 1 is the version code and group 2 the package name; the match uses find and a greedy
     * `.+`, so "main.3.com.game.obb" yields 3 and "com.game".
     */
    public static final Pattern MAIN_OBB_PATTERN = Pattern.compile("main\\.(\\d+)\\.(.+)\\.obb");
    public static final Pattern PATCH_OBB_PATTERN = Pattern.compile("patch\\.(\\d+)\\.(.+)\\.obb");

    /**
     * Compares only names of the same kind: "main.3.x.obb" against "main.2.x.obb" gives 3 > 2,
     * true. A main name against a patch name fails both checks and returns false, as do equal
     * versions. A version too long for int throws NumberFormatException.
     */
    public static boolean isNewerObb(String aFileName, String bFileName) {
        Matcher aMain = MAIN_OBB_PATTERN.matcher(aFileName);
        Matcher bMain = MAIN_OBB_PATTERN.matcher(bFileName);
        if (aMain.find() && bMain.find()) {
            int aVersion = Integer.parseInt(aMain.group(1));
            int bVersion = Integer.parseInt(bMain.group(1));
            return aVersion > bVersion;
        }
        Matcher aPatch = PATCH_OBB_PATTERN.matcher(aFileName);
        Matcher bPatch = PATCH_OBB_PATTERN.matcher(bFileName);
        if (aPatch.find() && bPatch.find()) {
            int aVersion = Integer.parseInt(aPatch.group(1));
            int bVersion = Integer.parseInt(bPatch.group(1));
            return aVersion > bVersion;
        }
        return false;
    }

    public static void install(Activity activity, File file, String... obbPaths) {
        // From Android O on, the app needs the per-app unknown-sources permission. Without it the
        // settings screen opens under request code 20000 and nothing is installed, so the caller
        // must call install again once the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            activity.startActivityForResult(intent, 20000);
            return;
        }
        if (!file.exists()) {
            // The toast is posted to the main executor, so this method can be called off the UI
            // thread.
            AppExecutors.getInstance().getMainExecutor().execute(() -> {
                ToastUtil.INSTANCE.makeToast("安装失败: 找不到安装包, 文件可能被移动或者删除", Toast.LENGTH_LONG).show();
            });
            return;
        }
        // Lowercasing lets "GAME.APK" take the apk branch; any extension not listed falls through
        // the switch and does nothing.
        final String ext = FilesKt.getExtension(file).toLowerCase();
        switch (ext) {
            case "zip":
            case "xapk":
            case "apks": {
                ApkInstaller.installBundle(activity, file);
                break;
            }
            case "apkb": {
                ApkInstaller.installUnpackedBundle(activity, file);
                break;
            }
            case "apkm": {
                ApkInstaller.installApkmBundle(activity, file);
                break;
            }
            case "apk": {
                // obbPaths is empty rather than null when no extra arguments are passed, so both
                // checks lead to the plain install.
                if (obbPaths == null || obbPaths.length == 0) {
                    ApkInstaller.installApk(activity, file);
                } else {
                    ApkInstaller.installWithObb(activity, file, obbPaths);
                }
                break;
            }
        }
    }

    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On Android N and later the installer gets a FileProvider content URI under the package
        // name plus ".xwFileProvider", with read access granted; older versions receive the file
        // URI directly. Request code 10999 identifies the result in the caller's onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".xwFileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivityForResult(intent, 10999);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // addFlags keeps the read grant set just above, whereas setFlags would replace it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".xwFileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivityForResult(intent, 10999);
        } else {
            Uri contentUri = Uri.fromFile(file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 10999);
        }
    }

    public static void installUnpackedBundle(Activity activity, File file) {
        String output = XapkExtractorKt.buildExtractDir(file);
        if (TextUtils.isEmpty(output)) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "解压失败", Toast.LENGTH_LONG).show());
            return;
        }
        File dir = new File(output);
        try {
            // The filter accepts every entry name, so the whole archive is unpacked into the
            // output directory.
            FileUtilsKt.listOptionalFile(file, output, name -> true);
        } catch (Exception e) {
            AppExecutors.getInstance().getMainExecutor().execute(()->{
                ToastUtil.INSTANCE.makeToast("解压失败", Toast.LENGTH_LONG).show();
            });
            return;
        }
        File[] files = dir.listFiles();
        File apk = null;
        List<File> obbs = new ArrayList<>();
        // nested archives are unpacked into the same directory
        for (File f: files) {
            if (f.getName().endsWith(".zip")) {
                try {
                    FileUtilsKt.listOptionalFile(f, output, name -> true);
                } catch (Exception e) {
                    AppExecutors.getInstance().getMainExecutor().execute(()->{
                        ToastUtil.INSTANCE.makeToast("解压失败", Toast.LENGTH_LONG).show();
                    });
                    return;
                }
            }
        }
        // Listed again so entries unpacked from nested archives are seen; if several .apk files
        // exist, the last one listed wins.
        files = dir.listFiles();
        for (File f: files) {
            if (f.getName().endsWith(".apk")) {
                apk = f;
            } else if (f.getName().endsWith(".obb")) {
                obbs.add(f);
            }
        }
        // This format must hold an APK and at least one OBB; anything less is reported as bad
        // package contents.
        if (apk == null || obbs.size() == 0) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "安装包内容错误", Toast.LENGTH_LONG).show());
            return;
        }
        String[] obbPaths = new String[obbs.size()];
        CollectionUtils.mapCollection(obbs, File::getAbsolutePath).toArray(obbPaths);
        ApkInstaller.installWithObb(activity, apk, obbPaths);
        // Files are only marked for deletion at process exit, so the APK is still on disk while
        // the installer activity started above reads it.
        for (File f: obbs) {
            f.deleteOnExit();
        }
        apk.deleteOnExit();
        apk.getParentFile().deleteOnExit();
    }

    public static void installApkmBundle(Activity activity, File file) {
        String fileName = file.getName();
        // Strips the last extension: "game.apkm" gives "game", which becomes a game_decrypt.apks
        // file in a Download subfolder of external storage. Names routed here by install always
        // contain a dot.
        String name = fileName.substring(0, fileName.lastIndexOf("."));
        String decryptPath = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator + "xiawan" + File.separator + name + "_decrypt.apks";
        // An already decrypted file is installed as is; otherwise the copy decrypted to
        // decryptPath is installed.
        if (ObbDecryptor.isDecrypted(file)) {
            ApkInstaller.installBundle(activity, file);
        } else {
            File tempFile = new File(decryptPath);
            ObbDecryptor.decrypt(file.getAbsolutePath(), decryptPath);
            ApkInstaller.installBundle(activity, tempFile);
        }
    }

    /**
     * Returns false at the first path that is missing, has a name matching neither pattern, or
     * fails to copy, and files copied before that stay in place. An empty argument list returns
     * true.
     */
    public static boolean copyObbFiles(String... obbPaths) {
        for (String obbPath: obbPaths) {
            File obb = new File(obbPath);
            if (obb.exists()) {
                Matcher matcher = matchObbName(obb.getName());
                if (matcher == null) {
                    return false;
                } else {
                    String packageName = matcher.group(2);
                    // For "patch.5.com.x.obb" the target is Android/obb/com.x/patch.5.com.x.obb on
                    // external storage.
                    String targetDir = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb" + File.separator + packageName + File.separator + obb.getName();
                    boolean copySuccess = FileUtils.copyFile(obb.getAbsolutePath(), targetDir);
                    if (!copySuccess) return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public static void installWithObb(Activity activity, File apkFile, String... obbPaths) {
        // The copies run first, so a failed copy cancels the install with a toast instead of
        // installing an APK without its OBB files.
        boolean copyObbSuccess = copyObbFiles(obbPaths);
        if (copyObbSuccess) {
            ApkInstaller.installApk(activity, apkFile);
        } else {
            activity.runOnUiThread(() -> Toast.makeText(activity, "安装失败：复制obb文件出错", Toast.LENGTH_LONG).show());
        }
    }

    public static void installBundle(Activity activity, File file) {
        XapkInstaller installer = XapkExtractorKt.createInstaller(file.getPath());
        // A null installer means the file could not be handled as a bundle; nothing is shown to
        // the user then.
        if (installer != null) {
            installer.execute(activity);
        }
    }

    /**
     * Returns a matcher whose find has already succeeded, so callers can read groups 1 and 2
     * directly. Main names are tried before patch names, and null means neither matched.
     */
    public static Matcher matchObbName(String fileName) {
        Matcher main = MAIN_OBB_PATTERN.matcher(fileName);
        if (main.find()) return main;
        Matcher patch = PATCH_OBB_PATTERN.matcher(fileName);
        if (patch.find()) return patch;
        return null;
    }
}
