/*
 * Implemented by pages that MainActivity notifies when the pager shows them.
 */
package com.cyveria.interfaces;

public interface FragmentInterface {
    void fragmentBecameVisible();
}
