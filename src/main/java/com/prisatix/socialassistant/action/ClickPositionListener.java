/*
 * Single-method callback that hands an int position to whoever implements it.
 */
package com.prisatix.socialassistant.action;

public interface ClickPositionListener {
    void onClick(int position);
}
