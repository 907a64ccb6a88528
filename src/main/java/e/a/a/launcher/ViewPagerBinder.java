/*
 * Keeps a MagicIndicator in step with a ViewPager2 by forwarding the pager's page-change callbacks
 * to the indicator.
 */
package e.a.a.launcher;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 绑定ViewPager2以及MagicIndicator
 */

public class ViewPagerBinder {
    public static void bindViewPager(final MagicIndicator magicIndicator, ViewPager2 viewPager2) {

        // Each event is passed on with unchanged arguments. Every call registers another callback,
        // so binding the same pair twice delivers each event twice.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });

    }
}
