package net.mirerex.cheyouyou.view;

/**
 * 描述:滚动条适配
 */
public interface WheelAdapter {
    /**
     * 返回项的数目
     * @return 项的数目
     */
    int getItemsCount();

    /**
     * 返回项目
     * @param index 项目的索引
     * @return 项目文本
     */
    String getItem(int index);

    /**
     * 获取最大长度
     * @return
     *   最大长度
     */
    int getMaximumLength();
}
