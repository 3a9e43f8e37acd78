package unnamed;

/**
 * The answer of the last leaderboard fetch: "YES" when entries came, otherwise the message that
 * the score screens show instead of them.
 */
public class ResultText {
    public static String reply = "";
}
