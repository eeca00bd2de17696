/*
 * Drives the menus through the game's keys: the start sequence, moving between submenus and back,
 * scrolling the help, options and language kept across restarts, and about and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends MidletTest {

    @Test
    public void startShowsLogoCoverAndMenuWithoutContinue() {
        start();
        assertEquals(GameScreen.MD_LOGO, pr.gs.mode);
        waitFor(() -> pr.gs.mode == GameScreen.MD_COVER);
        // The cover moves on to the menu by itself within 10 seconds; item 1 is the top item, so
        // '2' can't move above it.
        waitFor(() -> pr.gs.mode == GameScreen.MD_MENU, 10);
        assertEquals(1, pr.gs.selecteditem);
        press('2');
        assertEquals(1, pr.gs.selecteditem);
    }

    @Test
    public void menusMoveSelectAndGoBack() {
        startToMenu();
        press('8');
        press('8');
        assertEquals(3, pr.gs.selecteditem);
        press('2');
        press('2');
        press('5');
        // Back at item 1, '5' opens the new-game menu at item 0; the right soft key returns to
        // item 1.
        assertEquals(GameScreen.MM_NEWGAME, pr.gs.menumode);
        assertEquals(0, pr.gs.selecteditem);
        press(GameScreen.KEY_RSK);
        assertEquals(GameScreen.MM_MAIN, pr.gs.menumode);
        assertEquals(1, pr.gs.selecteditem);
        select(3);
        assertEquals(GameScreen.MM_OPTIONS, pr.gs.menumode);
        // In the options '4' also returns, to the item that opened them.
        press('4');
        assertEquals(GameScreen.MM_MAIN, pr.gs.menumode);
        assertEquals(3, pr.gs.selecteditem);
    }

    @Test
    public void helpScrollsThroughTheSampleHands() {
        startToMenu();
        select(2);
        waitFor(() -> pr.gs.mode == GameScreen.MD_HELP);
        press('2');
        assertEquals(0, pr.gs.helpy);
        // the line "@0" draws the royal flush: scroll until its cards show
        int line = java.util.Arrays.asList(Strings.help[0]).indexOf("@0");
        while (pr.gs.helpy0 + pr.gs.helpy + line * pr.gs.fnsh > 100) press('8');
        // The loop has scrolled the line to y 100 or less, so its cards are on the screen.
        int y = pr.gs.helpy0 + pr.gs.helpy + line * pr.gs.fnsh;
        waitFor(() -> pr.gs.helpy0 + pr.gs.helpy + line * pr.gs.fnsh == y);
        int[] px = new int[2];
        // its ace of suit 4 cropped from the cards image: column 12, row 3
        pr.gs.cardsImg.getRGB(px, 1, 1, 12 * GameScreen.crdW + 2, 3 * GameScreen.crdH + 2, 1, 1);
        // px[1] holds the ace's pixel from the cards image; the screen pixel two pixels into the
        // drawn card must match it once drawing catches up.
        waitFor(() -> {
            pr.gs.scr.getRGB(px, 0, 1, GameScreen.helpx0 + 2, y + 2, 1, 1);
            return px[0] == px[1];
        });
        press('2');
        // '2' scrolls back up by one line height, fnsh.
        assertEquals(y + pr.gs.fnsh, pr.gs.helpy0 + pr.gs.helpy + line * pr.gs.fnsh);
        press('5');
        assertEquals(GameScreen.MD_MENU, pr.gs.mode);
        assertEquals(2, pr.gs.selecteditem);
    }

    @Test
    public void optionsAreSavedAndRestoredOnTheNextStart() {
        startToMenu();
        // The melody plays from the start; option 0 turns sound off and stops it, option 1 turns
        // vibration off.
        assertEquals(Player.STARTED, pr.gs.melody.getState());
        select(3);
        press('5');
        assertFalse(pr.gs.sound);
        assertTrue(pr.gs.melody.getState() != Player.STARTED);
        press('8');
        press('5');
        assertFalse(pr.gs.vibration);

        // A fresh Poker only reads what was saved; its timer is cancelled at once.
        Poker next = new Poker();
        next.gt.cancel();
        MIDletBridge.setThreadMIDletContext(null);
        assertFalse(next.gs.sound);
        assertFalse(next.gs.vibration);

        press('2');
        press('5');
        assertTrue(pr.gs.sound);
        assertEquals(Player.STARTED, pr.gs.melody.getState());
    }

    @Test
    public void theLanguageComesFromThePhoneAndFromTheSavedSettings() {
        String menu = "\u041c\u0435\u043d\u044e";
        // The phone's locale picks the language of a new Strings; the property is cleared again
        // right after.
        System.setProperty("microedition.locale", "ru-RU");
        assertEquals(menu, new Strings().get("Menu"));
        System.clearProperty("microedition.locale");

        startToMenu();
        assertEquals("Menu", pr.st.get("Menu"));
        pr.st.setLocale("ru");
        // Saving locale ru makes the next start Russian; en is set and saved again at the end so
        // other tests start in English.
        pr.save();
        Poker next = new Poker();
        next.gt.cancel();
        MIDletBridge.setThreadMIDletContext(null);
        assertEquals(menu, next.st.get("Menu"));
        pr.st.setLocale("en");
        pr.save();
    }

    @Test
    public void aboutShowsLogoAndCoverAndExitEndsTheMidlet() {
        startToMenu();
        select(5);
        waitFor(() -> pr.gs.mode == GameScreen.MD_LOGO);
        waitFor(() -> pr.gs.mode == GameScreen.MD_COVER);
        press('5');
        waitFor(() -> pr.gs.mode == GameScreen.MD_MENU);
        // Sound is switched off without saving, yet the next start has it off, so exit saves the
        // settings.
        pr.gs.sound = false;
        select(6);
        assertNotSame(pr, MIDletBridge.getCurrentMIDlet());
        Poker next = new Poker();
        next.gt.cancel();
        MIDletBridge.setThreadMIDletContext(null);
        assertFalse(next.gs.sound);
    }
}
