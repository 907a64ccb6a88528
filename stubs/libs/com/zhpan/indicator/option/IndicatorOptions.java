// Small replacement for the viewpagerindicator library's IndicatorOptions (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.option;

import android.content.res.Resources;

/**
 * What an indicator draws: one slider per page, the selected page's slider in the selected colour
 * and width, the others in the normal ones, {@code sliderGap} apart, inside the horizontal and
 * vertical padding. The orientation is kept but sliders are always laid out in a row.
 */
public class IndicatorOptions {
    private int orientation;
    private int indicatorStyle;
    private int pageSize;
    private int currentPosition;
    private int normalSliderColor = 0x80FFFFFF;
    private int selectedSliderColor = 0xFFFFFFFF;
    private float sliderGap;
    private float sliderHeight;
    private float normalSliderWidth;
    private float selectedSliderWidth = -1;
    private float sliderHorizontalPadding;
    private float sliderVerticalPadding;
    private float leftAndRightRadius = -1;

    public IndicatorOptions() {
        float size = 8 * Resources.getSystem().getDisplayMetrics().density;
        sliderGap = size;
        sliderHeight = size;
        normalSliderWidth = size;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** 2 draws square-ended sliders; any other style rounds the ends by half the slider height. */
    public int getIndicatorStyle() {
        return indicatorStyle;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getNormalSliderColor() {
        return normalSliderColor;
    }

    public void setNormalSliderColor(int normalSliderColor) {
        this.normalSliderColor = normalSliderColor;
    }

    public int getSelectedSliderColor() {
        return selectedSliderColor;
    }

    public void setSelectedSliderColor(int selectedSliderColor) {
        this.selectedSliderColor = selectedSliderColor;
    }

    public float getSliderGap() {
        return sliderGap;
    }

    public void setSliderGap(int sliderGap) {
        this.sliderGap = sliderGap;
    }

    public float getSliderHeight() {
        return sliderHeight;
    }

    public void setSliderHeight(int sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public float getNormalSliderWidth() {
        return normalSliderWidth;
    }

    public void setNormalSliderWidth(float normalSliderWidth) {
        this.normalSliderWidth = normalSliderWidth;
    }

    /** The normal width unless a selected width was set. */
    public float getSelectedSliderWidth() {
        return selectedSliderWidth < 0 ? normalSliderWidth : selectedSliderWidth;
    }

    public void setSelectedSliderWidth(float selectedSliderWidth) {
        this.selectedSliderWidth = selectedSliderWidth;
    }

    public float getSliderHorizontalPadding() {
        return sliderHorizontalPadding;
    }

    public void setSliderHorizontalPadding(float sliderHorizontalPadding) {
        this.sliderHorizontalPadding = sliderHorizontalPadding;
    }

    public float getSliderVerticalPadding() {
        return sliderVerticalPadding;
    }

    public void setSliderVerticalPadding(float sliderVerticalPadding) {
        this.sliderVerticalPadding = sliderVerticalPadding;
    }

    /** The corner radius of the sliders; negative (the default) means the style decides. */
    public float getLeftAndRightRadius() {
        return leftAndRightRadius;
    }

    public void setLeftAndRightRadius(float leftAndRightRadius) {
        this.leftAndRightRadius = leftAndRightRadius;
    }
}
