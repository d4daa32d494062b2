// Stand-in for Google Play services' BooleanResult (not served by any registry): a status and a yes/no answer.
package com.google.android.gms.common.api;

public final class BooleanResult implements Result {
    private final Status status;
    private final boolean value;

    public BooleanResult(Status status, boolean value) {
        this.status = status;
        this.value = value;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean getValue() {
        return value;
    }
}
