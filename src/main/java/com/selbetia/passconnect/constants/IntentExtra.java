package com.selbetia.passconnect.constants;

/** Use when passing data (extras) via an Intent */
public class IntentExtra {
}
