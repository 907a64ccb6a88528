/*
 * Short-lived activity that receives deep-link data as intent extras, logs it, forwards its
 * control parameters to MainActivity as extras, and then closes itself. When link properties are
 * present, the next screen is started before the session is told that link handling is finished.
 * The activity finishes in every case, so it never stays on screen.
 */
package com.jaldevex.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.deeplink.sdk.core.DeepLinkSession;
import app.ui.base.BaseActivity;

import com.jaldevex.install.ui.MainActivity;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;

public class MiddleActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("LinkedME", "onCreate: MiddleActivity is called.");
        // Both extras may be absent, so each is null-checked before use.
        LinkProperties linkProperties = getIntent().getParcelableExtra("lmLinkProperties");
        LMUniversalObject universalObject = getIntent().getParcelableExtra("lmUniversalObject");
        if (linkProperties != null) {
            Log.i("LinkedME-Demo", "Channel " + linkProperties.getChannel());
            Log.i("LinkedME-Demo", "control params " + linkProperties.getControlParams());
            Log.i("LinkedME-Demo", "link(深度链接) " + linkProperties.getLMLink());

            // Starting MainActivity comes before finishLinkHandling, so the forwarded data is
            // already on its way when the session closes the link.
            launchWithExtras(linkProperties.getControlParams(), MainActivity.class);
            DeepLinkSession.getInstance().finishLinkHandling();
        }
        // This extra logging needs both objects; with only link properties, the launch above still
        // happens.
        if (linkProperties != null && universalObject != null) {
            Log.i("LinkedME-Demo", "title " + universalObject.getTitle());
            Log.i("LinkedME-Demo", "control " + linkProperties.getControlParams());
            Log.i("ContentMetaData", "metadata " + universalObject.getMetadata());
        }

        // Runs whether or not any link data arrived, so an empty launch just closes.
        finish();
    }

    /**
     * Copies known control-parameter keys onto an intent for clz, in some cases under new names:
     * format becomes filetype, logo becomes img, title becomes name and androiddown becomes
     * downurl. controler must not be null, or the first get throws.
     */
    public void launchWithExtras(HashMap<String, String> controler, Class<? extends Activity> clz){
        String type = controler.get("format");
String logo = controler.get("logo");
String title = controler.get("title");
String downurl = controler.get("androiddown");
String filesize = controler.get("android_size");
String gameid = controler.get("id");

String introduction = controler.get("introduction");
String tags = controler.get("tags");
String gameType = controler.get("type");
String need_android = controler.get("android_version");

        Intent intent = new Intent(MiddleActivity.this,clz);

        // isEmpty covers both a missing key (null) and an empty value, so the target sees no extra
        // at all rather than a blank one.
        if (!TextUtils.isEmpty(title))
            intent.putExtra("name",title);
        if (!TextUtils.isEmpty(logo))
            intent.putExtra("img",logo);
        if (!TextUtils.isEmpty(downurl))
            intent.putExtra("downurl",downurl);
        if (!TextUtils.isEmpty(filesize))
            intent.putExtra("filesize",filesize);
        if (!TextUtils.isEmpty(type))
            intent.putExtra("filetype",type);
        if (!TextUtils.isEmpty(gameid))
            intent.putExtra("id",gameid);

        if (!TextUtils.isEmpty(introduction))
            intent.putExtra("introduction",introduction);
        if (!TextUtils.isEmpty(tags))
            intent.putExtra("tags",tags);
        if (!TextUtils.isEmpty(gameType))
            intent.putExtra("type",gameType);
        if (!TextUtils.isEmpty(need_android))
            intent.putExtra("android_version",need_android);

        startActivity(intent);
    }
}
