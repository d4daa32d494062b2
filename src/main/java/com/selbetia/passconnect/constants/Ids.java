/*
 * Holds two empty nested classes, Request and Result, which serve as namespaces.
 */
package com.selbetia.passconnect.constants;

public class Ids {

    public final class Request {

    }

    public final class Result {

    }

    private Ids() {
    }
}
