package com.selbetia.passconnect.ui.util;

/**
 * A base implementation of {@link SystemUiHider}.
 */
public class SystemUiHiderBase extends SystemUiHider
{
}
