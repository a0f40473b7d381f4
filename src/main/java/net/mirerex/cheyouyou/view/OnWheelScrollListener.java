/*
 * Callbacks that receive the WheelView when its scrolling starts and when it finishes.
 */
package net.mirerex.cheyouyou.view;

/**
 * 描述:滚轮滚动接口
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
