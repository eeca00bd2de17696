/*
 * Plays training games against the computer with pr.gs.rnd seeded, and Game uses it to shuffle and
 * to make computer choices. Some tests play through the keys. Others stop the frame loop and call
 * Game directly on a table set up by hand, checking blinds, bets, round ends, payouts and hand
 * ranking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class TrainingTest extends MidletTest {

    int total() {
        int s = pr.gm.Bank;
        // Money moves only between stacks and the Bank, so this total stays 5000.
        for (int m : pr.gm.money) s += m;
        return s;
    }

    void newTraining() {
        startToMenu();
        pr.gs.rnd = new Random(7);
        select(1);
        select(0);
        waitFor(() -> pr.gs.mode == GameScreen.MD_GAME);
    }

    @Test
    public void handsArePlayedToTheShowdown() {
        newTraining();
        Game gm = pr.gm;
        assertEquals(5000, total());
        assertEquals(Game.SmallBlind + Game.BigBlind, gm.Bank);
        assertEquals(Game.BigBlind, gm.lastBet);
        waitFor(() -> pr.gs.canmove);
        press('6');
        assertEquals(GameScreen.KS_RAISEMENU, pr.gs.keystate);
        press('5');
        // '6' opens the raise menu and '5' raises the user's bet to 20.
        assertEquals(20, gm.bet[gm.playerI]);
        boolean[] seen = new boolean[6];
        // The user calls with '5' until some showdown is reached with all five community cards
        // open; seen is indexed by oCardsNum.
        while (!seen[5]) {
            waitFor(() -> pr.gs.canmove || pr.gs.movingwin, 30);
            if (pr.gs.movingwin) {
                assertEquals(6, gm.round);
                assertEquals(pr.st.get(gm.textRank), pr.gs.talkText);
                seen[gm.oCardsNum] = true;
                waitFor(() -> !pr.gs.movingwin, 10);
            } else {
                assertEquals(5000, total());
                press('5');
            }
        }
    }

    @Test
    public void theUserFoldsWhenTheTimeRunsOut() {
        newTraining();
        waitFor(() -> pr.gs.canmove);
        // A shortened time limit makes the user fold when it runs out.
        pr.gm.plTimeLimit = 300;
        waitFor(() -> pr.gm.pFold[pr.gm.playerI], 5);
        assertFalse(pr.gs.canmove);
    }

    @Test
    public void leftSoftKeyPausesToTheMenuAndContinueReturns() {
        newTraining();
        press(GameScreen.KEY_LSK);
        assertEquals(GameScreen.MD_MENU, pr.gs.mode);
        // The pause menu offers Continue as item 0.
        assertEquals(0, pr.gs.selecteditem);
        press('5');
        assertEquals(GameScreen.MD_GAME, pr.gs.mode);
    }

    // the frame loop stopped, so that the test plays the table by itself
    void pause() {
        pr.gs.mode = GameScreen.MD_PAUSE;
        sleep(300);
    }

    @Test
    public void playersWithoutMoneyLeaveAndEndTheGame() {
        newTraining();
        pause();
        Game gm = pr.gm;
        gm.money[1] = 0;
        gm.dealer = 4;
        // Seat 1 is broke: it leaves, the dealer goes from 4 to 0, and the blinds fall on 2 and 3.
        gm.DealCards();
        assertEquals(0, gm.pState[1]);
        assertEquals(Game.SmallBlind, gm.bet[2]);
        assertEquals(Game.BigBlind, gm.bet[3]);
        assertEquals(4, gm.movingPl);

        gm.money[gm.playerI] = 0;
        // A broke user ends the game, and the menu that follows starts at item 1.
        gm.DealCards();
        assertEquals(GameScreen.MD_GAMEOVER, pr.gs.mode);
        waitFor(() -> pr.gs.mode == GameScreen.MD_MENU, 10);
        assertEquals(1, pr.gs.menui0);

        // no opponent has money left
        pause();
        gm.money = new int[] {0, 0, 0, 1000, 0};
        gm.DealCards();
        assertEquals(GameScreen.MD_GAMEOVER, pr.gs.mode);
    }

    @Test
    public void betsFollowTheRulesOfTheRound() {
        newTraining();
        pause();
        Game gm = pr.gm;
        // three players: 0 dealer, 2 has put 10, 3 nothing, lastBet 10
        gm.pState = new int[] {1, 0, 1, 1, 0};
        gm.pFold = new boolean[5];
        gm.money = new int[] {100, 0, 100, 15, 0};
        gm.bet = new int[] {0, 0, 10, 0, 0};
        gm.Bank = 10;
        gm.dealer = 0;
        gm.lastBet = 10;
        gm.roundPl = 1;
        gm.round = 1;
        gm.oCardsNum = 0;
        gm.allin = false;

        gm.movingPl = 3;
        // Seat 3 raises to 50 with 15: that becomes all-in for 15, the new lastBet, and seats 1
        // and 4 are out, so the turn goes to 0.
        gm.plAction(5, 50);
        assertEquals("Raise (15)", pr.gs.talkText);
        assertTrue(gm.allin);
        assertEquals(15, gm.lastBet);
        assertEquals(0, gm.movingPl);

        gm.plAction(4, 15);
        assertEquals("Call (15)", pr.gs.talkText);
        assertEquals(85, gm.money[0]);
        assertEquals(2, gm.movingPl);

        gm.money[2] = 3;
        // Seat 2 owes 5 with 3 left, so its call is all-in; roundPl reaches 3 and the flop opens
        // with a Bank of 10 + 15 + 15 + 3 = 43, seat 2 first after dealer 0.
        gm.plAction(4, 15);
        assertEquals("Call (All)", pr.gs.talkText);
        // everyone answered the raise: bets clear and the flop opens
        assertEquals(2, gm.round);
        assertEquals(0, gm.lastBet);
        assertEquals(0, gm.bet[0]);
        assertEquals(43, gm.Bank);
        assertTrue(pr.gs.ocardmoving);
        assertEquals(3, pr.gs.oCardsTo);
        assertEquals(2, gm.movingPl);

        // Seat 2 checks, then seats 3 and 0 fold, leaving seat 2 alone with the 43.
        gm.plAction(4, 0);
        assertEquals("Check", pr.gs.talkText);
        gm.plAction(3, 0);
        gm.plAction(3, 0);
        // one player is left: he wins the bank
        assertEquals(6, gm.round);
        assertEquals(2, gm.winPlayer);
        assertEquals(43, gm.money[2]);
        assertEquals(0, gm.Bank);
        assertTrue(pr.gs.movingwin);
    }

    int comb(int... cards) {
        Game gm = pr.gm;
        // Seat 0 gets the first two cards, and the rest become its open community cards.
        gm.pCards[0] = new int[] {cards[0], cards[1]};
        gm.oCardsNum = cards.length - 2;
        for (int i = 2; i < cards.length; i++) gm.oCards[i - 2] = cards[i];
        return gm.checkComb(0, true);
    }

    @Test
    public void checkCombNamesAndRanksTheSampleHands() {
        startToMenu();
        int last = Integer.MAX_VALUE;
        // Strings.hands lists sample hands from the best category down, so each value must be
        // below the one before.
        for (int i = 0; i < Strings.hands.length; i++) {
            int v = comb(Strings.hands[i]);
            assertEquals(Strings.handsstr[0][i], pr.gm.textRank);
            assertTrue(v < last);
            last = v;
        }
    }

    @Test
    public void checkCombBreaksTiesByTheCardsAndTakesTheBestFive() {
        startToMenu();
        // a higher kicker wins, suits are equal
        assertTrue(comb(131, 132, 141, 52, 33) > comb(131, 132, 121, 52, 33));
        // Only ranks count: the same hands in other suits give equal values.
        assertEquals(comb(131, 132, 141, 52, 33), comb(133, 134, 142, 51, 34));
        // the ace plays low in 5-4-3-2-A, below 6-5-4-3-2
        assertTrue(comb(141, 52, 43, 34, 21) < comb(61, 52, 43, 34, 21));
        assertEquals("Straight", pr.gm.textRank);
        // the best five of seven: a flush on the table beats the pair in hand
        comb(91, 92, 23, 43, 63, 83, 113);
        assertEquals("Flush", pr.gm.textRank);
        // two cards before the flop
        comb(71, 72);
        assertEquals("One Pair", pr.gm.textRank);
    }
}
