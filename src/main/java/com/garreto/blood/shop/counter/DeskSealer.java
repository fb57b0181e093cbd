/*
 * Two string transforms, seal and open, whose format the implementation chooses.
 */
package com.garreto.blood.shop.counter;

public interface DeskSealer {
    String open(String text);

    String seal(String text);
}
