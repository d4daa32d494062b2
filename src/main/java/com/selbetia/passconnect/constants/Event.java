/*
 * Groups the kinds of service event with one status enum per kind, each listing the outcomes that
 * kind of event can report.
 */
package com.selbetia.passconnect.constants;

public class Event {

    public enum ServiceEventType {
        RegisterPass,
        GetPasses,
        GetLatestPass,
        UnregisterPass
    }

    public enum GetLatestPassStatus {
        Success,
        NotModified,
        Unauthorized
    }

    /**
     * Unlike the other three status enums, this one has no Unauthorized outcome.
     */
    public enum GetPassesStatus {
        Success,
        NoMatches
    }

    public enum RegisterPassStatus {
        Success,
        AlreadyRegistered,
        Unauthorized
    }

    public enum UnregisterPassStatus {
        Success,
        Unauthorized
    }
}
