/*
 * Lists three fixed app kinds; their ordinals follow declaration order.
 */
package com.selbetia.passconnect.constants;

public enum AppType {
    COUPON,
    LOYALTY,
    WALLET
}
