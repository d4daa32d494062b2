/*
 * Adapts the connection listener so a subclass only supplies the callbacks left abstract; start,
 * cancel and failure are swallowed as final no-ops that subclasses cannot override.
 */
package com.selbetia.passconnect.utils;

import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;

public abstract class SilentConnectionListener<Model> implements PMConnectionListener<Model>
{
  @Override
  final public void onStarted(PMConnection<Model> connection) { }
  @Override
  final public void onCanceled() { }
  @Override
  final public void onFailed(PMError error) { }
}
