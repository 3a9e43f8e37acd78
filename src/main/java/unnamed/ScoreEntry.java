package unnamed;

/**
 * One row of a score table: a player's name and score.
 */
public class ScoreEntry
{
    public String name = "";
    public int score;

    public void reset()
    {
        name = "";
        score = 0;
    }
}
