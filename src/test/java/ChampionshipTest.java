/*
 * Plays the championship mode against a local game server run as a separate Java process on port
 * 14000. It covers hi-scores with and without a server, registration with its input checks,
 * creating a table, a hand against a second client, leaving and joining again. Each test that
 * needs the server starts it, and the After method destroys it. The second client, BOB, is a raw
 * socket that writes Loader's command bytes itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ChampionshipTest extends MidletTest {
    Process server;

    // the stand-in of the game server, started as the README starts it
    void server() throws Exception {
        // The server runs as a single-file source program under the tests' own JDK; the wait lasts
        // up to 60 seconds, until its port accepts a connection.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/PokerServer.java").inheritIO().start();
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", 14000)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 60);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the process to end lets the next test start its own server on the same
            // port.
            server.waitFor();
        }
    }

    Displayable current() {
        return Display.getDisplay(pr).getCurrent();
    }

    // the Alert shows text; the user dismisses it with its OK
    void alert(String text) throws Exception {
        waitFor(() -> current() instanceof Alert && text.equals(((Alert) current()).getString()));
        // Dismissing goes through the Alert class's static defaultListener, read by reflection, as
        // the OK command would.
        Field ok = Alert.class.getDeclaredField("defaultListener");
        ok.setAccessible(true);
        ((CommandListener) ok.get(null)).commandAction(Alert.DISMISS_COMMAND, current());
    }

    void championship() {
        // Main menu item 1 opens the new-game menu, whose item 1 is the championship.
        select(1);
        select(1);
    }

    // a user registered by the MIDlet's own Loader
    void register(String nick, String country) {
        // Registers through Loader directly, without the registration form.
        pr.ld.connect();
        pr.gm.userName = nick;
        pr.gm.userCountry = country;
        pr.gm.userPhone = "1";
        pr.ld.registerNewUser();
    }

    @Test
    public void hiScoresShowTheServersList() throws Exception {
        server();
        startToMenu();
        register("ANN", "France");
        select(4);
        waitFor(() -> pr.gs.mode == GameScreen.MD_HISCORES);
        // One registered user gives ANN at place 1 with 1000; a place number of 0 marks the next
        // row as empty.
        assertEquals("1", pr.gs.winnumbers[0]);
        assertEquals("ANN", pr.gs.winners[0]);
        assertEquals("France", pr.gs.wincountry[0]);
        assertEquals("1000", pr.gs.winscores[0]);
        assertEquals("0", pr.gs.winnumbers[1]);
        press('5');
        assertEquals(GameScreen.MD_MENU, pr.gs.mode);
        // Leaving the list returns to the main menu with Hi-Scores, item 4, still selected.
        assertEquals(4, pr.gs.selecteditem);
    }

    @Test
    public void withoutServerTheListIsEmptyAndTheConnectionFails() throws Exception {
        startToMenu();
        select(4);
        waitFor(() -> pr.gs.mode == GameScreen.MD_HISCORES);
        assertEquals("0", pr.gs.winnumbers[0]);
        press('5');
        assertEquals(GameScreen.MD_MENU, pr.gs.mode);
        // With a user id set the championship goes straight to connecting, which fails with no
        // server.
        pr.ld.userid = 1;
        championship();
        alert("Connection error!");
        assertEquals(GameScreen.MD_MENU, pr.gs.mode);
    }

    void ok(String nick, String country, String phone) {
        pr.playerName.setString(nick);
        pr.playerCountry.setString(country);
        pr.playerNumber.setString(phone);
        pr.commandAction(pr.cmdOk, pr.regPlayer);
    }

    @Test
    public void firstChampionshipRegistersTheUser() throws Exception {
        server();
        startToMenu();
        championship();
        waitFor(() -> pr.regPlayer != null && current() == pr.regPlayer);
        // Each bad entry brings an alert and then the form back: an underscore in the name, a
        // digit in the country, an empty phone.
        ok("ann_1", "France", "123");
        alert("Name may consist only of Latin symbols and digits.");
        waitFor(() -> current() == pr.regPlayer);
        ok("ann1", "Fr4nce", "123");
        alert("Country name may consist only of Latin symbols.");
        ok("ann1", "France", "");
        alert("Enter your phone number!");
        waitFor(() -> current() == pr.regPlayer);
        ok("ann1", "France", "123");
        // Valid data leads to the avatar choice; after '6' and '5' the avatar is 2, the name is
        // stored upper-cased and the tables are listed.
        assertEquals(GameScreen.MD_AVATARS, pr.gs.mode);
        waitFor(() -> current() == pr.gs);
        press('6');
        press('5');
        tables();
        assertTrue(pr.ld.userid > 0);
        assertEquals("ANN1", pr.gm.userName);
        assertEquals(2, pr.gm.userAvatar);

        // A second Poker reads back the saved user; its timer is cancelled and the thread's MIDlet
        // context cleared at once.
        Poker next = new Poker();
        next.gt.cancel();
        MIDletBridge.setThreadMIDletContext(null);
        assertEquals(pr.ld.userid, next.ld.userid);
        assertEquals("ANN1", next.gm.userName);
    }

    // the list of tables, once the frame loop has shown it
    void tables() {
        // CA_EMPTY means the pending list action has been handled.
        waitFor(() -> pr.ca == Poker.CA_EMPTY && current() == pr.tables);
    }

    void choose(int item) {
        pr.tables.setSelectedIndex(item, true);
        pr.commandAction(List.SELECT_COMMAND, pr.tables);
    }

    // the other player at the table, BOB (user 2), talking to the server in its bytes
    DataOutputStream out;
    DataInputStream in;

    void send(int reply, int... bytes) throws Exception {
        for (int b : bytes) out.write(b);
        out.flush();
        in.readFully(new byte[reply]);
    }

    void bobCalls() throws Exception {
        // BOB calls at table 1: user id 2, table id 1, move 4, then zeros for sum, roundPl and
        // checksum; the server replies with one byte.
        send(1, Loader.CM_MOVE, 0, 0, 0, 2, 0, 0, 0, 1, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void tablesAreCreatedJoinedPlayedAndLeft() throws Exception {
        server();
        startToMenu();
        register("ANN", "France");
        championship();
        tables();
        assertEquals(1, pr.tables.size());
        choose(0);
        waitFor(() -> pr.gs.mode == GameScreen.MD_GAME && current() == pr.gs);
        Game gm = pr.gm;
        assertEquals(0, gm.playerI);
        assertEquals("ANN", gm.nick[0]);
        assertEquals(1000, gm.money[0]);
        assertEquals(2, gm.pCardsNum[0]);
        // The user sits at seat 0 with face-up cards; every card code is at least 21.
        assertTrue(!gm.pCover[0][0] && gm.pCards[0][0] > 20);

        Socket s = new Socket("127.0.0.1", 14000);
        out = new DataOutputStream(s.getOutputStream());
        in = new DataInputStream(s.getInputStream());
        // BOB registers with avatar 1, nick, country and phone as length-prefixed strings and a
        // zero sum; the reply is 99 and his id twice, 2 after ANN.
        send(9, Loader.CM_REGISTERUSER, 1, 3, 'B', 'O', 'B', 2, 'U', 'K', 1, '1', 0, 0, 0, 0);
        // BOB joins table 1; the reply is the table id twice.
        send(8, Loader.CM_JOINTABLE, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0);
        waitFor(() -> "BOB".equals(gm.nick[1]) && gm.pCover[1][0]);

        waitFor(() -> pr.gs.canmove);
        press('6');
        press('5');
        // The user's raise to 20 reaches the Bank and the turn passes to BOB at seat 1; his call
        // then makes 40.
        waitFor(() -> gm.Bank == 20 && gm.money[0] == 980 && gm.movingPl == 1);
        bobCalls();
        waitFor(() -> gm.Bank == 40 && pr.gs.canmove);
        press('5');
        waitFor(() -> gm.movingPl == 1);
        bobCalls();
        waitFor(() -> pr.gs.canmove);
        press('4');
        waitFor(() -> gm.pFold[0]);

        press(GameScreen.KEY_LSK);
        // The left soft key asks to leave and '5' confirms; leaving sets tableid back to 0.
        assertEquals(GameScreen.KS_LEAVEMENU, pr.gs.keystate);
        press('5');
        assertEquals(GameScreen.MD_MENU, pr.gs.mode);
        assertEquals(0, pr.ld.tableid);

        championship();
        tables();
        List old = pr.tables;
        // Refresh builds a new List, so the wait is for the reference to change.
        pr.commandAction(pr.cmdRefresh, pr.tables);
        waitFor(() -> pr.tables != old);
        tables();
        assertEquals(2, pr.tables.size());
        // A table id the server doesn't know gets 0 back, shown as the full-table alert.
        pr.tid = 99;
        pr.ca = Poker.CA_JOINTABLE;
        alert("The table is full!");
        tables();
        choose(0);
        waitFor(() -> pr.gs.mode == GameScreen.MD_GAME && pr.ld.tableid == 1);
        assertEquals("ANN", gm.nick[gm.playerI]);
        assertEquals("BOB", gm.nick[1]);
        s.close();
    }
}
