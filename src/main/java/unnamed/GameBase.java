package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas with the game loop: one thread that polls input, paints and sleeps the active scene's
 * frame interval. It turns MIDP key codes into the game's own codes, queues pointer events for
 * PointerInput and reads and writes records through a shared byte buffer.
 */
public abstract class GameBase extends Canvas implements Runnable {

    public static byte[] readBuffer;
    public static int readOffset;
    public static byte[] writeBuffer;
    public static int writeOffset;

    /** Frames run so far. */
    static int frames;

    protected MIDlet midlet;
    private Thread thread;
    private final boolean[] held = new boolean[32];
    private int transitionFrames;

    public GameBase(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /** Starts the loop thread once. */
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        onStart();
        while (true) {
            // Input and key events never run at the same time, so scenes see one thread.
            synchronized (this) {
                processInput();
            }
            repaint();
            serviceRepaints();
            if (GameState.fpsCounter != null) {
                GameState.fpsCounter.tick();
            }
            frames++;
            SceneManager sm = BaseScene.sceneManager;
            delay(sm == null ? 10 : (int) sm.frameInterval());
        }
    }

    protected void onStart() {
    }

    public void processInput() {
    }

    public abstract void paintFrame(Graphics g);

    /** 1 hide, 2 show, 4 MIDlet pause, 5 MIDlet resume. Keys held while hidden are let go. */
    public void onEvent(int event) {
        if (event == 1) {
            for (int i = 0; i < held.length; i++) {
                held[i] = false;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        paintFrame(g);
        // The transition closes like a curtain from the middle over a few frames.
        if (transitionFrames > 0) {
            int h = getHeight() * transitionFrames / 16;
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), h);
            g.fillRect(0, getHeight() - h, getWidth(), h);
            transitionFrames--;
        }
    }

    public void setTransitioning(boolean on) {
        transitionFrames = on ? 8 : 0;
    }

    /** Game code of a MIDP key code, 0 for keys the game does not use. */
    int toGameCode(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0 + 16;
        }
        if (keyCode == KEY_STAR) {
            return 10;
        }
        if (keyCode == KEY_POUND) {
            return 3;
        }
        if (keyCode == -6 || keyCode == -7) {
            return (keyCode == -6) != GameState.swapSides ? 27 : 29;
        }
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 1;
                case LEFT:
                    return 2;
                case RIGHT:
                    return 5;
                case DOWN:
                    return 6;
                case FIRE:
                    return 8;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int code = toGameCode(keyCode);
        // The rotate prompt takes no input, and the pause screen waits for a tap.
        if (code != 0 && !SensorGame.inputBlocked && !SensorGame.paused) {
            held[code] = true;
            if (BaseScene.sceneManager != null) {
                BaseScene.sceneManager.keyPressed(code);
            }
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int code = toGameCode(keyCode);
        if (code != 0 && held[code]) {
            held[code] = false;
            if (BaseScene.sceneManager != null) {
                BaseScene.sceneManager.keyReleased(code);
            }
        }
    }

    public boolean isKeyHeld(byte code) {
        return held[code];
    }

    protected void pointerPressed(int x, int y) {
        PointerInput.add(1, x, y);
    }

    protected void pointerDragged(int x, int y) {
        PointerInput.add(2, x, y);
    }

    protected void pointerReleased(int x, int y) {
        PointerInput.add(3, x, y);
    }

    /** Makes the next queued pointer event the current one of PointerInput. */
    public void pollPointer() {
        PointerInput.next();
    }

    public void clearPointerState() {
        PointerInput.clear();
    }

    protected synchronized void hideNotify() {
        onEvent(1);
    }

    protected synchronized void showNotify() {
        onEvent(2);
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    public void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public void refreshDisplay() {
        setFullScreenMode(true);
        repaint();
    }

    /** 1 on turning to the wrong orientation, 2 on turning back: both redraw full screen. */
    public void setScreenMode(int mode) {
        refreshDisplay();
    }

    // Record I/O: big-endian ints, one byte for a level, a string as its length byte and bytes.

    public static int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = v << 8 | readBuffer[readOffset++] & 0xFF;
        }
        return v;
    }

    public static byte readLevel() {
        return readBuffer[readOffset++];
    }

    public static String readString() {
        int n = readBuffer[readOffset++] & 0xFF;
        readOffset += n;
        return new String(readBuffer, readOffset - n, n);
    }

    public static void writeInt(int v) {
        for (int i = 24; i >= 0; i -= 8) {
            writeBuffer[writeOffset++] = (byte) (v >> i);
        }
    }

    public static void writeLevel(int level) {
        writeBuffer[writeOffset++] = (byte) level;
    }

    public static void writeString(String s) {
        byte[] b = s.getBytes();
        writeBuffer[writeOffset++] = (byte) b.length;
        System.arraycopy(b, 0, writeBuffer, writeOffset, b.length);
        writeOffset += b.length;
    }

    /** The record with this id of the game's store, or null if there is none. */
    public byte[] loadRecord(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("shooter", true);
            try {
                return rs.getRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void saveRecord(int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("shooter", true);
            if (rs.getNumRecords() < id) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Unable to save " + e);
        }
    }

    public static void getRGB(Image img, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        img.getRGB(rgb, offset, scan, x, y, w, h);
    }

    public static void drawRGB(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h,
                               boolean alpha) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    /** Resources ship plain, so there is nothing to decode. */
    public static void prepareData(byte[] data) {
    }
}
