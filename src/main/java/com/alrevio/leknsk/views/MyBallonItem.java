package com.alrevio.leknsk.views;

import android.content.Context;
import android.view.View;

import com.alrevio.leknsk.interfaces.IMyBallonListener;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * A map balloon that keeps the id of its pharmacy beside the text and hands itself to its
 * IMyBallonListener when it is tapped.
 */
public class MyBallonItem extends BalloonItem {

    private String id;
    private IMyBallonListener myBallonListener;

    public MyBallonItem(Context context, GeoPoint geoPoint) {
        super(context, geoPoint);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMyBallonListener(IMyBallonListener myBallonListener) {
        this.myBallonListener = myBallonListener;
    }

    @Override
    public void onBalloonViewClick(View view) {
        super.onBalloonViewClick(view);
        if (myBallonListener != null) {
            myBallonListener.ballonClick(this);
        }
    }
}
