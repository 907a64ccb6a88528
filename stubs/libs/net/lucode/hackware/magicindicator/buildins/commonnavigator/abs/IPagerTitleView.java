// Small replacement for the MagicIndicator library's IPagerTitleView: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title. While the pager scrolls, the page being left gets onLeave and the page being entered
 * gets onEnter with the fraction done; a settled page gets onEnter with 1 and the others onLeave
 * with 1. onSelected and onDeselected follow the selected page.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
