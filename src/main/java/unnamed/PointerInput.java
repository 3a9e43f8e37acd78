package unnamed;

/**
 * Pointer events queued by GameBase's callbacks; pollPointer makes the oldest the current one.
 */
public class PointerInput {

    private static final int SIZE = 32;
    private static final int[] queue = new int[SIZE * 3];
    private static int head;
    private static int count;
    private static int type;
    private static int x;
    private static int y;
    private static boolean touchEnabled = true;
    private static boolean dragEnabled = true;

    /** Queues a press (1), drag (2) or release (3); drags only while enabled, none when full. */
    static synchronized void add(int eventType, int px, int py) {
        if (count == SIZE || eventType == 2 && !dragEnabled) {
            return;
        }
        int i = (head + count++) % SIZE * 3;
        queue[i] = eventType;
        queue[i + 1] = px;
        queue[i + 2] = py;
    }

    static synchronized void next() {
        type = 0;
        if (count > 0) {
            int i = head * 3;
            type = queue[i];
            x = queue[i + 1];
            y = queue[i + 2];
            head = (head + 1) % SIZE;
            count--;
        }
    }

    static synchronized void clear() {
        count = 0;
        type = 0;
    }

    public static boolean hasEvent() {
        return type != 0;
    }

    public static int getEventType() {
        return type;
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    /** 1 for a finger on a touch screen, 0 for a stylus or mouse pointer. */
    public static byte getPointerType() {
        return (byte) (touchEnabled ? 1 : 0);
    }

    /** Touch off makes events count as plain pointer events; presses and releases still come. */
    public static void setTouchEnabled(boolean on) {
        touchEnabled = on;
    }

    public static void setDragEnabled(boolean on) {
        dragEnabled = on;
    }
}
