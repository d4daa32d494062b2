/*
 * Declares an empty public class with no fields or methods.
 */
package com.selbetia.passconnect.constants;

public class PrefKeys {
}
