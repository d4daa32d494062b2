/*
 * Holds an empty nested permission class with no members.
 */
package com.selbetia.passconnect.library;

public final class Manifest {
  public static final class permission {
  }
}
