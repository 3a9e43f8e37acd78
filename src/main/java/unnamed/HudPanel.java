package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

/**
 * The online client, talking plain text over HTTP to the server named by featureValue. A GET
 * answers "YES" and then one "score name" line per entry, highest first, or a message to show
 * instead. A POST of "name\nscore\nuser" answers the line shown after a submission.
 */
public class HudPanel implements Runnable {

    GameState gameState;
    // MainMenu's screen and PlayScreen's state this panel serves.
    public static int currentMode;
    public static int step;
    public boolean resultsReady;
    public String loadingText;
    // Set while a request runs; the request's thread clears it when result is in.
    public volatile boolean active;
    // The score being submitted, null for a leaderboard fetch.
    public ScoreEntry entry;
    String result;

    public HudPanel(GameState gameState) {
        this.gameState = gameState;
    }

    /** Starts fetching the leaderboard; draw shows loadingText until it is in. */
    public void reset() {
        resultsReady = false;
        loadingText = "LOADING...";
        active = true;
        new Thread(this).start();
    }

    /** Starts sending the saved name and score; paint shows the progress, then the reply. */
    public void start() {
        entry = new ScoreEntry();
        entry.name = GameState.scoreBoard.playerName;
        entry.score = GameState.scoreBoard.currentScore;
        active = true;
        new Thread(this).start();
    }

    public void run() {
        String text;
        try {
            text = request(entry == null ? null : entry.name + "\n" + entry.score + "\n" + GameMIDlet.onlineUser);
        } catch (Exception e) {
            text = "CANNOT REACH THE LEADERBOARD SERVER";
        }
        // A submission's reply is shown as it is; a fetch is read by draw.
        if (entry != null)
            ResultText.reply = text;
        result = text;
        active = false;
    }

    String request(String body) throws Exception {
        HttpConnection c = (HttpConnection) Connector.open(GameMIDlet.featureValue);
        try {
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                OutputStream out = c.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read())
                buf.write(b);
            in.close();
            return new String(buf.toByteArray(), "UTF-8").trim();
        } finally {
            c.close();
        }
    }

    /**
     * Screen 6 while loading. Once the fetch is done it fills the leaderboard, sets the reply and
     * resultsReady, and MainMenu paints the results from the next frame.
     */
    public void draw(Graphics g) {
        if (!active && result != null) {
            Leaderboard board = gameState.leaderboard;
            board.entryCount = 0;
            String text = result + "\n";
            int end = text.indexOf('\n');
            ResultText.reply = text.substring(0, end).trim();
            if (ResultText.reply.equals("YES")) {
                for (int start = end + 1; board.entryCount < board.entries.length
                        && (end = text.indexOf('\n', start)) != -1; start = end + 1) {
                    // a blank name leaves "score" alone on its line: it still makes a row
                    String line = text.substring(start, end).trim() + " ";
                    int space = line.indexOf(' ');
                    ScoreEntry e = new ScoreEntry();
                    e.score = Integer.parseInt(line.substring(0, space));
                    e.name = line.substring(space + 1).trim();
                    board.entries[board.entryCount++] = e;
                }
            }
            result = null;
            resultsReady = true;
        }
        g.setColor(0x600700);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        showText(g, loadingText);
    }

    /** PlayScreen state 20: progress while sending, then the server's reply. */
    public void paint(Graphics g) {
        showText(g, active ? "SENDING SCORE..." : ResultText.reply);
    }

    void showText(Graphics g, String text) {
        TileMap font = SensorGame.instance.tileMap;
        font.useSpriteSet(SensorGame.fontSprites);
        if (text != null) {
            SensorGame.stage.layoutText(font, text, GameState.screenWidth - (CanvasMetrics.padding << 3));
            SensorGame.stage.paint(g, CanvasMetrics.padding << 2,
                    ScreenLayout.messageTop + ((ScreenLayout.messageHeight - font.getHeight()) >> 1),
                    Graphics.HCENTER | Graphics.TOP);
        }
        gameState.drawSoftkeys(-1, 1, g, false);
    }
}
