/*
 * Lets ButterKnife bind a Help fragment by returning a new Help_ViewBinding for the given target
 * and source.
 */
package com.alrevio.leknsk.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class Help_ViewBinder implements ViewBinder<Help> {
  @Override public Unbinder bind(Finder finder, Help target, Object source) {
    return new Help_ViewBinding<>(target, finder, source);
  }
}
