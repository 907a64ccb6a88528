// Small replacement for the MagicIndicator library's IPagerIndicator: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The view drawn under the titles; it is given the titles' bounds and the pager's events.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The bounds of each title, in the indicator's coordinates. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
