/*
 * Declares a one-method callback that receives an arbitrary object.
 */
package com.sytetor.utils;

public interface Callback {
    public void run(Object obj);
}
