/*
 * Sets up process-wide state when the app starts. Reflection restrictions are lifted in
 * attachBaseContext, before onCreate runs. onCreate then stores a static context and initialises
 * the database, SDK client and toast helper. The download manager is started only in the main
 * process. A device id is kept in shared preferences, a launch event is reported, and a preload
 * task is queued on the network executor.
 */
package app.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.jaldevex.install.MiddleActivity;

import app.sdk.core.client.SdkClient;
import app.network.StatsReporter;
import e.a.a.executor.AppExecutors;
import e.a.a.launcher.ToastUtil;
import e.a.a.launcher.ProcessUtils;
import app.game.install.DownloadManager;
import e.a.a.db.GameDao;

import java.util.UUID;
import java.util.concurrent.Executor;

import me.weishu.reflection.Reflection;

public class AppApplication extends Application {

    public static final String TAG = AppApplication.class.getSimpleName();

    /**
     * Null until onCreate assigns it.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Reflection.unseal(base);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Nothing here assigns it except setHandler, so getHandler returns null until that is called.
     */
    public Handler handler;

    @SuppressLint("HardwareIds")
    public final String getDeviceUniqueId() {

        TelephonyManager TelephonyMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        String imei=null;
        try {
            // The double negation means this branch runs only when READ_PHONE_STATE is granted.
            if (!(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)) {
                imei=TelephonyMgr.getDeviceId();
                String m_szIMEI=imei;
                // String concatenation turns a null SIM serial into the text "null" rather than
                // throwing.
                String m_szSIM = "" + TelephonyMgr.getSimSerialNumber();
                // On API 23 and above, the slot-0 id replaces the first id unless it is null or
                // fifteen zeros.
                if (Build.VERSION.SDK_INT >= 23) {
                    String id = TelephonyMgr.getDeviceId(0);
                    if (id != null) {
                        if (!id.equals("000000000000000"))
                            m_szIMEI = id;
                    }
                }
                // The result is the IMEI text followed directly by the SIM serial text.
                return m_szIMEI + m_szSIM;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Fallback when the permission is missing or a SecurityException was thrown.
        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        UUID randomUuid = UUID.randomUUID();
        // The top 32 bits hold the Android ID's hash and the remaining 96 bits are random, so each
        // call returns a different value.
        return new UUID((long) androidId.hashCode() << 32 | randomUuid.getMostSignificantBits() >>> 32,
                randomUuid.getLeastSignificantBits()).toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        GameDao.init(this);

        // All the other setup here runs in every process of the app.
        if(ProcessUtils.isMainProcess(this)){
            DownloadManager.init();
        }
        SdkClient.init(this, "YOUR_APP_KEY");

        SdkClient.getInstance().setEnabled(true);
        SdkClient.getInstance().setActivityClassName(MiddleActivity.class.getName());

        ToastUtil.INSTANCE.setAppContext(this);

        SharedPreferences preferences = getSharedPreferences("sp_device",Context.MODE_PRIVATE);
        //尽量保证唯一性
        String deviceId = preferences.getString("device_id",getDeviceUniqueId());
        preferences.edit().putString("device_id",deviceId).apply();
        StatsReporter sr = StatsReporter.INSTANCE;
        sr.send("启动","","");
        sr.init(this);

        Executor executor = AppExecutors.getInstance().getNetExecutor();
        // The preload work runs on the network executor, off the main thread.
        executor.execute(AppTasks.PreloadTask::run);
    }

}
