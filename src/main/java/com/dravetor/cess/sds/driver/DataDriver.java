/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dravetor.cess.sds.driver;

public class DataDriver {
}
