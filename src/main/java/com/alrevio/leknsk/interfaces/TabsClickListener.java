/*
 * Callback that receives the Tabs value of the clicked tab.
 */
package com.alrevio.leknsk.interfaces;

import com.alrevio.leknsk.enums.Tabs;

public interface TabsClickListener {
    public void tabClick(Tabs tab);
}
