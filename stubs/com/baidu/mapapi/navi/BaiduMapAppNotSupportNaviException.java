// Stands in for the Baidu map SDK (com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException):
// no Baidu Map app to navigate with.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
