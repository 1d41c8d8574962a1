package com.alrevio.leknsk.events;

/** Posted when the drugs tab is shown; its visible fragment decides on the location icon. */
public class SetVisibleLocationIconEvent {
}
