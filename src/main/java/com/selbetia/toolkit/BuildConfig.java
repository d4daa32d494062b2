package com.selbetia.toolkit;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
