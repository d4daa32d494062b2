/*
 * Declares an empty class whose private constructor blocks instantiation from outside.
 */
package com.selbetia.passconnect.constants;

public class IntentAction {

    private IntentAction() {
    }
}
