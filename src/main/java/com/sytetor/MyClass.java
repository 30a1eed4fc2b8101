/*
 * Declares an empty public class with no fields or methods.
 */
package com.sytetor;

public class MyClass {
}
