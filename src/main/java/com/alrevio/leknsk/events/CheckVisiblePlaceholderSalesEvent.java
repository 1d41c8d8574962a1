package com.alrevio.leknsk.events;

/** Posted when the sales list has changed, so the Sales screen rechecks its placeholder. */
public class CheckVisiblePlaceholderSalesEvent {
}
