/*
 * Callback both ad helpers invoke, always with arguments 0, 0.
 */
package com.prisatix.socialassistant.aaad;

public interface AAQCListener {
    void callBack(Object entity, int position);
}
