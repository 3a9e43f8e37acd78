package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's online leaderboard server, which is not rebuilt: a tiny HTTP server on
 * 127.0.0.1 that keeps the scores sent to it in memory (gone when it stops) and serves them.
 * Start: java -cp target/classes leaderboard.LeaderboardServer 8089
 * Plain text on any path, as HudPanel speaks it:
 *   GET  -> "YES", then one "score name" line per entry, highest first;
 *   POST "name\nscore\nuser" -> keeps the score and answers one line for the player.
 */
public class LeaderboardServer implements HttpHandler {

    static class Entry {
        String name;
        int score;
    }

    private final List<Entry> scores = new ArrayList<Entry>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new LeaderboardServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Leaderboard stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/scores");
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        int status = 200;
        StringBuilder reply = new StringBuilder();
        if (x.getRequestMethod().equals("POST")) {
            String[] f = read(x.getRequestBody()).split("\n");
            try {
                Entry e = new Entry();
                e.name = f[0].trim();
                e.score = Integer.parseInt(f[1].trim());
                int rank = 0;
                while (rank < scores.size() && scores.get(rank).score >= e.score)
                    rank++;
                scores.add(rank, e);
                reply.append("THANK YOU ").append(f.length > 2 ? f[2].trim() : "")
                        .append("! ").append(e.name).append(" IS RANK ").append(rank + 1)
                        .append(" OF ").append(scores.size());
            } catch (RuntimeException bad) {
                status = 400;
                reply.append("BAD SCORE");
            }
        } else {
            reply.append("YES\n");
            for (Entry e : scores)
                reply.append(e.score).append(' ').append(e.name).append('\n');
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        x.sendResponseHeaders(status, body.length);
        OutputStream out = x.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read())
            buf.write(b);
        return buf.toString("UTF-8");
    }
}
