package com.alrevio.leknsk.events;

/** Posted when the saved discounts have changed, so the sales counter is read again. */
public class UpdateDiscontsCountEvent {
}
