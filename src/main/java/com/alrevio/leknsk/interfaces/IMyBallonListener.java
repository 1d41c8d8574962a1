/*
 * Callback that receives the MyBallonItem that was clicked.
 */
package com.alrevio.leknsk.interfaces;

import com.alrevio.leknsk.views.MyBallonItem;

public interface IMyBallonListener {
    void ballonClick(MyBallonItem ballonItem);
}
