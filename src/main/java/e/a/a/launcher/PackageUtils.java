/*
 * Helpers around Android packages and app icons. They can read package info from an installed app
 * or an archive file, point an ApplicationInfo at an APK path, turn icons into bitmaps, copy text
 * to the clipboard, and measure an app's storage. The label and size lookups reach hidden
 * framework classes through reflection. getApkLabel relies on parsePackage to build the package
 * object it reads. getAppSize uses StorageStatsManager on Android O and later. On older versions
 * it blocks until an asynchronous callback reports the size.
 */
package e.a.a.launcher;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import android.content.pm.IPackageStatsObserver;

/**
 * 应用包信息相关工具类
 *
 */
public class PackageUtils {

    /**
     * 根据包所安装的位置来设置到ApplicationInfo中，注意此方法，packageInfo需要附带applicationInfo属性
     */
    public static ApplicationInfo applyApkPath(PackageInfo packageInfo, String path) {

        // Changes the passed packageInfo's own applicationInfo in place and returns it. That field
        // must not be null; only a null packageInfo is handled.
        if (packageInfo == null) {
            return null;
        }

        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        applicationInfo.sourceDir = path;
        applicationInfo.publicSourceDir = path;

        return applicationInfo;
    }


    public static Drawable loadAppIcon(Context context, ApplicationInfo info) {

        if (info == null) {
            return null;
        }

        return info.loadIcon(context.getPackageManager());
    }


    /**
     * 获取archive的包信息
     */
    public static PackageInfo getArchivePackageInfo(Context context, String archivePath) {

        if (context == null || TextUtils.isEmpty(archivePath)) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();

        // GET_ACTIVITIES asks for the archive's activity list along with the basic package data.
        return packageManager.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
    }

    public static void copyToClipboard(Context context, CharSequence label, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, text);
        // Replaces whatever the primary clip held before with a plain-text clip.
        clipboard.setPrimaryClip(clipData);
    }


    /**
     * Only three drawable kinds are handled: bitmap, adaptive icon (Android O and later) and
     * nine-patch. Any other kind returns null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {

            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
            Drawable background = adaptiveIconDrawable.getBackground();
            Drawable foreground = adaptiveIconDrawable.getForeground();
            // The background is the bottom layer and the foreground is drawn over it. The bitmap
            // uses the combined intrinsic size, in ARGB_8888 so transparent corners keep their
            // alpha.
            Drawable[] layers = new Drawable[2];
            layers[0] = background;
            layers[1] = foreground;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            int width = layerDrawable.getIntrinsicWidth();
            int height = layerDrawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);
            return bitmap;
        } else if (drawable instanceof NinePatchDrawable) {
            //计算应用和程序图标大小
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // RGB_565 has no alpha channel and uses 2 bytes per pixel, so it is chosen only when
            // the drawable reports itself fully opaque.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            //按各自实际的宽高,创建新的bitmap
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            //将应用和程序图标画到bitmap中
            drawable.draw(canvas);
            return bitmap;
        }

        return null;
    }

    /**
     * 根据标签包名获取apk包的名称
     */
    public static String getApkLabel(Context context, String apkPath) {

        // Reads the label of an APK file that may not be installed. The package is parsed through
        // reflection, and a Resources object is built over an AssetManager pointed at the APK, so
        // labelRes is resolved from the file's own resources.
        File file = new File(apkPath);

        if (!file.exists()) {
            return null;
        }


        // 解析apk得到Package对象
        try {
            Object pkg = parsePackage(apkPath);
            if (pkg == null) {
                return null;
            }

            // 得到该应用程序的信息，包括其Label，icon等
            Field appInfoField = pkg.getClass().getDeclaredField(
                    "applicationInfo");
            // 得到ApplicationInfo对象
            if (appInfoField.get(pkg) == null) {
                return null;
            }
            ApplicationInfo info = (ApplicationInfo) appInfoField
                    .get(pkg);

            // 通过AssetManager加载apk资源
            Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
            Object assetManager = assetManagerClass.newInstance();
            assetManagerClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, apkPath);
            Resources res = context.getResources();
            Resources apkResources = Resources.class.getConstructor(
                    assetManager.getClass(), res.getDisplayMetrics().getClass(),
                    res.getConfiguration().getClass()).newInstance(assetManager,
                    res.getDisplayMetrics(), res.getConfiguration());

            PackageManager pm = context.getPackageManager();

            if (info == null) {
                return null;
            }

            // 得到应用程序的label
            int labelRes = info.labelRes;
            // A nonzero label resource is read from the APK's resources. Otherwise loadLabel is
            // used, and an empty result falls back to the file name, for example "demo.apk".
            if (labelRes != 0) {
                return (String) apkResources.getText(labelRes);
            } else {
                String label = info.loadLabel(pm).toString();
                if (TextUtils.isEmpty(label)) {
                    return file.getName();
                }
                return label;
            }
        } catch (Exception e) {
            // Any reflection or parsing failure ends the lookup with null instead of propagating.
            return null;
        }
    }


    /**
     * 获取某个包是否已经安装
     */
    public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {

        // Scans every installed package linearly and matches the name exactly. Flags 0 means the
        // result carries only the basic fields. Returns null when the package is not found.
        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

        for (int i = 0; i < packageInfoList.size(); i++) {

            PackageInfo packageInfo = packageInfoList.get(i);

            if (packageInfo.packageName.equals(packageName)) {
                return packageInfo;
            }
        }

        return null;
    }

    /**
     * 获取应用占用的存储空间大小
     */
    public static long getAppSize(Context context, ApplicationInfo applicationInfo) {

        // On O and later, size is app bytes plus data bytes plus cache bytes from StorageStats,
        // for example 40 MB + 10 MB + 5 MB = 55 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            UUID uuid = applicationInfo.storageUuid;

            try {
                StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, applicationInfo.uid);
                return storageStats.getAppBytes() + storageStats.getDataBytes() + storageStats.getCacheBytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            PackageManager packageManager = context.getPackageManager();

            Method method = null;
            try {
                method = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.setAccessible(true);

                // The latch makes the callback-based size query synchronous for the caller. A
                // one-element array holds the result because the anonymous callback can only write
                // into an effectively final variable.
                final CountDownLatch latch = new CountDownLatch(1);

                final long[] appSize = {0};

                method.invoke(packageManager, applicationInfo.packageName, new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

                        // When the query reports failure, the size stays 0, but the latch is still
                        // released so the waiting caller continues.
                        if (succeeded) {
                            long codeSize = pStats.codeSize;
                            long dataSize = pStats.dataSize;
                            long cacheSize = pStats.cacheSize;
                            appSize[0] = codeSize + dataSize + cacheSize;
                        }

                        latch.countDown();
                    }
                });

                // 等待回调返回结果
                latch.await();

                return appSize[0];

            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Zero is returned for every failure path on either Android version.
        return 0;
    }


    /**
     * 根据apk路径解析出package
     */
    public static Object parsePackage(String apkPath) throws Exception {
        // Lollipop and later use the no-argument constructor and parsePackage(File, int). Older
        // versions need the path in the constructor and default DisplayMetrics. Reflection
        // exceptions are thrown to the caller.
        Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
        Method parsePackageMethod;
        Object packageParser;
        Object pkg = null;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            packageParser = packageParserClass.getConstructor().newInstance();

            parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class);
            pkg = parsePackageMethod.invoke(packageParser, new File(apkPath),
                    0);
        } else {
            packageParser = packageParserClass.getConstructor(String.class).newInstance(apkPath);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            parsePackageMethod = packageParserClass.getDeclaredMethod(
                    "parsePackage", File.class, String.class,
                    DisplayMetrics.class, int.class);
            pkg = parsePackageMethod.invoke(packageParser, new File(apkPath),
                    apkPath, displayMetrics, 0);
        }
        return pkg;
    }
}
