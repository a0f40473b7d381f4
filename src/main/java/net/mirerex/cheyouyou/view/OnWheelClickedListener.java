package net.mirerex.cheyouyou.view;

/**
 * 描述:滚轮点击
 */
public interface OnWheelClickedListener {
    /**
     * 点击回调
     * @param wheel 当前选项
     * @param itemIndex 当前项
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
