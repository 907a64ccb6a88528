/*
 * Lays out a centered horizontal row of a 25 dp spinner and a text label. showLoading shows the
 * spinner with a loading text, and showNoMoreData hides it and shows an end-of-data text.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import e.a.a.launcher.DensityUtil;

public class LoadingView extends LinearLayout {
    public final ProgressBar progressBar;
    public final TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each shorter constructor passes null or 0 down to this one, so all setup happens here.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Sizes are converted from dp so the row keeps the same physical size across screen
        // densities. The 10 dp interval serves both as the row's vertical padding and as the gap
        // after the spinner.
        int interval = (int) DensityUtil.dpToPx(context, 10);
        int size = (int) DensityUtil.dpToPx(context, 25);
        setOrientation(HORIZONTAL);
        setPaddingRelative(0, interval, 0, interval);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setPaddingRelative(0, 0, interval, 0);
        textView = new TextView(context);
        addView(progressBar, new LayoutParams(size, size));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载");
    }

    public void showNoMoreData() {
        // GONE, unlike INVISIBLE, frees the spinner's space, so the text is centered on its own.
        progressBar.setVisibility(View.GONE);
        textView.setText("没有更多数据");
    }
}
