/*
 * Declares an empty final class that holds no layout code.
 */
package com.garreto.blood.shop.print;

public final class ThermalLayoutKt {
}
