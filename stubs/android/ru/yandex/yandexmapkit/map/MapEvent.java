package ru.yandex.yandexmapkit.map;

/**
 * Stand-in for Yandex MapKit 1.x's MapEvent: what the user did on the map, as a message code.
 * The stand-in map view sends the codes below.
 */
public class MapEvent {
    /** A finger went down on the map. */
    public static final int MSG_SCROLL_BEGIN = 1;
    /** The map was dragged. */
    public static final int MSG_SCROLL_MOVE = 2;
    /** The finger left the map. */
    public static final int MSG_SCROLL_END = 4;
    /** A zoom button changed the zoom. */
    public static final int MSG_ZOOM = 8;

    private final int msg;

    public MapEvent(int msg) {
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }
}
