/*
 * Notification that favorites changed; it carries no details of the change.
 */
package com.alrevio.leknsk.interfaces;

public interface IFavoritesChanged {
    public void favoritesChanged();
}
