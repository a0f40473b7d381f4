package net.mirerex.cheyouyou.view;

/**
 * 描述:滚轮改变监听
 */
public interface OnWheelChangedListener {
    /**
     * 改变回调
     *
     * @param wheel 当前
     * @param oldValue 老的
     * @param newValue 新的
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
