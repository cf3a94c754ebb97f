/*
 * Single callback for EventMessage delivery; BaseActivity implements it.
 */
package com.ixladex.hellomobile.common;

public interface EventListener {
	public boolean onEvent(EventMessage msg);
}
