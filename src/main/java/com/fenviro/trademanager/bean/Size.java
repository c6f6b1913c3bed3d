/*
 * Pixel width and height with no setters, as returned by UiUtils.getPhysicalScreenSize.
 */
package com.fenviro.trademanager.bean;

/**
 * 宽高，单位像素
 */
public class Size {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
