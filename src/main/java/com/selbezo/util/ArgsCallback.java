/*
 * Callback that takes any number of untyped arguments and returns nothing.
 */
package com.selbezo.util;

/**
 * 可变参数、无返回值的回调
 */
public interface ArgsCallback {
    void handle(Object... args);
}
