package com.hk1949.jkhypat.event;

/** EventBus event; the type alone is the message. */
public class EventECGSocketBroken {
}
