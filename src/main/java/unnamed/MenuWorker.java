package unnamed;

import main.GameMIDlet;

/**
 * The extra menu entry's action, run on its own thread: asks the platform to open the URL given
 * by the JAD property extraMenuUrl (a browser on a phone).
 */
public class MenuWorker implements Runnable {

    public MenuWorker(MainMenu menu) {
    }

    public void run() {
        GameMIDlet midlet = GameMIDlet.getInstance();
        String url = midlet.getAppProperty("extraMenuUrl");
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
