package com.alrevio.leknsk.events;

/** Gives BaseFragment a subscriber method, so every fragment can register on the EventBus. */
public class IgnoreEvent {
}
