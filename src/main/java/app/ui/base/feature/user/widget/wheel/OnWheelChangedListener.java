package app.ui.base.feature.user.widget.wheel;

import com.jaldevex.install.ui.user.alilogon.wheelview.WheelView;

/**
 * Told each time the current item of a wheel changes, while it is dragged or flung as well as when
 * it is set.
 */
public interface OnWheelChangedListener {
    /**
     * Called with the previous and the new current item.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
