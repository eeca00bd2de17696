/*
 * Scores added in any order come back highest first, with empty strings filling unused places.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RMSGameScoresTest extends MidletTest {

    @Test
    public void scoresComeBackHighestFirst() {
        startToMenu();
        pr.hiScores.addScore(150, "ANN");
        pr.hiScores.addScore(900, "BOB");
        pr.hiScores.addScore(400, "MAX");
        String[] names = new String[4];
        String[] scores = new String[4];
        pr.hiScores.printScores(names, scores);
        assertArrayEquals(new String[] {"BOB", "MAX", "ANN", ""}, names);
        assertArrayEquals(new String[] {"900", "400", "150", ""}, scores);
    }
}
