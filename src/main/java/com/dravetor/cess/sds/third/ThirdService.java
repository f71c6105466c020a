/*
 * Abstract base for wrappers around external services that must be released through close().
 */
package com.dravetor.cess.sds.third;

public abstract class ThirdService {

    public abstract void close();
}
