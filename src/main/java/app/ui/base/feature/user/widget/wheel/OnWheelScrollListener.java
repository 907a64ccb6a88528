package app.ui.base.feature.user.widget.wheel;

import com.jaldevex.install.ui.user.alilogon.wheelview.WheelView;

/**
 * Told when a drag of a wheel starts and when the wheel has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    /**
     * Called once the wheel rests on an item, after any drag or fling.
     */
    void onScrollingFinished(WheelView wheel);
}
