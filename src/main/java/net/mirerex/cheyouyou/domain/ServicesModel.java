/*
 * Mirrors the reply's nesting so Gson can map it; each entry is reached as
 * body.itemList.get(i).getItem(), and absent keys leave fields null.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * 服务列表(service)，Gson 解析 {header, body:{itemList:[{item:{...}}]}}
 */
public class ServicesModel {
    public Body body;

    public static class Body {
        public List<Item> itemList;
    }

    public static class Item {
        private ServiceModel item;

        public ServiceModel getItem() {
            return item;
        }
    }
}
