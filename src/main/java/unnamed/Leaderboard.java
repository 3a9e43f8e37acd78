package unnamed;

/** The online leaderboard as last fetched: the first entryCount entries, highest first. */
public class Leaderboard {
    public ScoreEntry[] entries = new ScoreEntry[ScoreBoard.maxEntries];
    public int entryCount;
}
