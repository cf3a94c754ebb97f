/*
 * Mutable event carrier; BaseActivity.onEvent checks event, then secondaryEvent, then payload for
 * an EventCode.
 */
package com.ixladex.hellomobile.common;

import android.content.Context;

public class EventMessage {
    public Context context;
    public Object event;
    public Object secondaryEvent;
    public Object payload;

    public EventMessage() {

    }

    public EventMessage(EventCode event) {
        this.event = event;
    }
}
