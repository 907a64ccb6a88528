/*
 * Base activity that, on creation, removes the window background, makes the status bar white and
 * asks for dark status-bar icons, each step only on API levels that support it. It also provides a
 * helper that reads an asset as text.
 */
package app.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class BaseActivity extends AppCompatActivity {

    public String readAssetText(String assetPath) {
        try {
            // Try-with-resources closes the reader on both success and failure.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(assetPath)))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are appended without separators, so the line breaks in the asset are
                    // lost.
                    builder.append(line);
                }
                return builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, such as a missing asset.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉窗口背景
        getWindow().setBackgroundDrawable(null);

        //状态栏背景设为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        }

        //设置状态栏白底黑字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag needs API 23. It replaces any other system UI visibility
            // flags rather than adding to them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
