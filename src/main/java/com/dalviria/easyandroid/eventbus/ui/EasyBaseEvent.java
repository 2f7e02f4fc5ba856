/*
 * Holds a numeric result code and a message as one plain event value.
 */
package com.dalviria.easyandroid.eventbus.ui;

/**
 * @Description: 基本事件
 */
public class EasyBaseEvent {
    public int code;
    public String message;

    public EasyBaseEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
