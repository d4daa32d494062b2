/*
 * Carries either a value or an integer error code out of background work; the field the chosen
 * constructor does not set keeps its default, null for the value and 0 for the code.
 */
package com.selbetia.passconnect.utils;

public class AsyncTaskResult<T>
{
    private T value;
    private int errorCode;

    public T getValue()
    {
        return value;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public AsyncTaskResult(T value)
    {
        this.value = value;
    }

    public AsyncTaskResult(int errorCode)
    {
        this.errorCode = errorCode;
    }
}
