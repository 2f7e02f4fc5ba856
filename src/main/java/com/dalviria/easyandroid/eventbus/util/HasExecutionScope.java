/*
 * Declares a getter and setter pair for an untyped execution scope object.
 */
package com.dalviria.easyandroid.eventbus.util;

public interface HasExecutionScope {
    void setExecutionScope(Object scope);
    Object getExecutionScope();
}
