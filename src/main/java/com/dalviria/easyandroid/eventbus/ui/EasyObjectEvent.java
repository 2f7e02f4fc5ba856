/*
 * Extends the base code-and-message event with one typed data value and an untyped extra object,
 * both given to the constructor.
 */
package com.dalviria.easyandroid.eventbus.ui;

/**
 * @Description: 对象事件
 */
public class EasyObjectEvent<T> extends EasyBaseEvent {
    public T data;
    public Object extra;

    public EasyObjectEvent(int code, String message, T data, Object extra) {
        super(code, message);
        this.data = data;
        this.extra = extra;
    }
}
