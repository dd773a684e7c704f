/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.zoho.bcr.listener;

public interface ListSwipeListener {
}
