/*
 * Extends the base code-and-message event with a typed list and an untyped extra object, both
 * given to the constructor.
 */
package com.dalviria.easyandroid.eventbus.ui;

import java.util.List;

/**
 * @Description: List事件
 */
public class EasyListEvent<T> extends EasyBaseEvent {
    public List<T> list;
    public Object extra;

    public EasyListEvent(int code, String message, List<T> list, Object extra) {
        super(code, message);
        this.list = list;
        this.extra = extra;
    }
}
