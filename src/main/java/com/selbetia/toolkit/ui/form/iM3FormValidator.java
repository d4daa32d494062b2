/*
 * One check on a field value and the message shown on failure.
 */
package com.selbetia.toolkit.ui.form;

public interface iM3FormValidator {
    boolean validate(String value);

    String getMessage();
}
