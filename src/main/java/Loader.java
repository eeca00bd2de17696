/*
 * Talks to a poker game server over a socket using a small binary protocol. Each request is a byte
 * array that starts with a one-byte command code, followed by big-endian ints and length-prefixed
 * strings built with writeInt and writeString, and most requests end with a four-byte value from
 * pr.gm.sum. connect must run first, because every request method writes to dos and polls dis,
 * which only connect opens. Each request is sent, then the reply is polled through dis.available
 * for up to 100 sleeps of 50 ms, and most methods resend up to five times. Replies are parsed with
 * readInt and readString and copied into fields of pr.gm and pr.gs, while userid, tableid and
 * history carry session state from one call to the next.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class Loader {

    /**
     * Set from the table-state reply and echoed back in every getCmd request.
     */
    public int history;
    public InputStream is;
    public OutputStream os;
    public SocketConnection sc;
    public DataInputStream dis;
    public DataOutputStream dos;
    /**
     * Set by connect and by readData, and cleared by tableState when parsing fails.
     */
    boolean ok;
    /**
     * Becomes true once joinTable or newTable accepts a table id.
     */
    public boolean network = false;
    /**
     * True after a table list reply whose first byte is 12.
     */
    public boolean chEnd = false;
    /**
     * True when listTables got no valid reply or a reply with an unexpected first byte.
     */
    public boolean connerror = false;
    public int errorcnt = 0;
    public Poker pr;
    /**
     * pokerURL is tried first, and pokerURL2 is the fallback used by connect.
     */
    public String pokerURL;
    public String pokerURL2;
    public String listtables;
    public int userid;
    public int tableid;
    /**
     * Filled in the same order that entries are appended to the List in listTables, so entry i of
     * that list has id tablesid[i].
     */
    public int[] tablesid = new int[10];
    /**
     * Command codes, written into byte 0 of each request.
     */
    public static final byte CM_REGISTERUSER = 1;
    public static final byte CM_LISTTABLES = 2;
    public static final byte CM_JOINTABLE = 3;
    public static final byte CM_TABLESTATE = 4;
    public static final byte CM_GETCMD = 5;
    public static final byte CM_MOVE = 6;
    public static final byte CM_NEWTABLE = 7;
    public static final byte CM_LEAVETABLE = 8;
    public static final byte CM_HISCORES = 9;

    /**
     * Truncates or right-pads to exactly len characters. For example, addSpaces("42", 5) gives "42
     * " and addSpaces("123456", 3) gives "123".
     */
    public String addSpaces(String s, int len) {
        if (s.length() > len) {
            return s.substring(0, len);
        }
        while (s.length() < len) {
            s += " ";
        }
        return s;
    }

    public Loader(Poker pr) {
        this.pr = pr;
        pokerURL = "socket://203.0.113.10:14000";
        pokerURL2 = "socket://203.0.113.20:14000";
        // When the Poker-URL application property is set, both URLs take its value, so the
        // fallback in connect retries the same address.
        if (pr.getAppProperty("Poker-URL") != null) pokerURL = pokerURL2 = pr.getAppProperty("Poker-URL");
    }

    /**
     * Does nothing while sc is non-null, so a second call never replaces an existing connection.
     */
    public void connect() {
        try {
            if (sc == null) {
                sc = (SocketConnection) Connector.open(pokerURL);
                // Linger of 5 seconds on close.
                sc.setSocketOption(SocketConnection.LINGER, 5);
                is = sc.openInputStream();
                dis = new DataInputStream(is);
                os = sc.openOutputStream();
                dos = new DataOutputStream(os);
                System.out.println("Connected");
                ok = true;
            }
        } catch (Exception e) {
            // Any failure on the first URL lands here, whether it comes from open, the socket
            // option or the streams. If open itself failed, sc is still null, and the exception
            // from sc.close is swallowed.
            System.out.println("URL2:" + e.toString());
            try {
                sc.close();
            } catch (Exception ex) {
            }
            try {
                sc = (SocketConnection) Connector.open(pokerURL2);
                sc.setSocketOption(SocketConnection.LINGER, 5);
                is = sc.openInputStream();
                dis = new DataInputStream(is);
                os = sc.openOutputStream();
                dos = new DataOutputStream(os);
                System.out.println("Connected");

                ok = true;
            } catch (Exception ex) {
                System.out.println(ex.toString());
                ok = false;
            }
        }
    }

    /**
     * The 13-byte request holds the code, userid, tableid and history, with no trailing sum. The
     * method returns whatever bytes are available after the wait, and null on an I/O exception.
     */
    public byte[] getCmd() {
        int a = 0;
        try {
            byte[] msg = new byte[13];
            msg[0] = CM_GETCMD;
            writeInt(userid, msg, 1);
            writeInt(tableid, msg, 5);
            writeInt(history, msg, 9);
            dos.write(msg);
            dos.flush();
            // wait up to 100 * 50 ms for a reply
            while ((dis.available() == 0) && (a < 100)) {
                try {
                    a++;
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
            // If the wait timed out this array has length zero, so callers see an empty result
            // rather than null.
            byte[] res = new byte[dis.available()];
            dis.read(res);
            return res;
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return null;

    }

    /**
     * The ten score rows are reset to defaults before any network I/O, so they hold no earlier
     * values if all five tries fail.
     */
    public void hiScores() {
        byte[] msg = new byte[9];
        for (int i = 0; i < 10; i++) {
            pr.gs.winnumbers[i] = "0";
            pr.gs.winners[i] = "";
            pr.gs.wincountry[i] = "";
            pr.gs.winscores[i] = "0";
        }
        System.out.println("Loader hi-scores");
        msg[0] = CM_HISCORES;
        writeInt(userid, msg, 1);
        // The 9-byte request holds the code, userid at offset 1, and the pr.gm.sum value at offset
        // 5.
        writeInt(pr.gm.sum(msg, 4), msg, 5);
        try {
            int k = 0;
            while (k < 5) {
                k++;
                dos.write(msg);
                dos.flush();
                int a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    try {
                        a++;
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                byte[] res = new byte[dis.available()];
                dis.read(res);
                // A reply is accepted only when its first byte is 99 and its last four bytes equal
                // pr.gm.sum(res, 4). Otherwise the request is resent, for at most five sends.
                if (res.length > 0 && res[0] == 99 && pr.gm.sum(res, 4) == readInt(res, res.length - 4)) {
                    int j = 0;
                    String str;
                    int i = 1;
                    int t = 0;
                    // Each record is a 4-byte rank, a name string, a country string and a 4-byte
                    // score, and the loop stops before the trailing four bytes. For example, a
                    // record with name "Bob" and country "UK" takes 4+4+3+4 = 15 bytes.
                    while (i < res.length - 4) {
                        j = readInt(res, i);
                        i += 4;
                        str = readString(res, i);
                        // readString reads a length byte and then that many characters, so the
                        // offset advances by the length plus one.
                        i += str.length() + 1;
                        String country = readString(res, i);
                        i += country.length() + 1;
                        int score = readInt(res, i);
                        i += 4;
                        System.out.println(j + ". " + str + " " + score);
                        pr.gs.winnumbers[t] = String.valueOf(j);
                        pr.gs.winners[t] = str;
                        pr.gs.wincountry[t] = country;
                        pr.gs.winscores[t] = String.valueOf(score);
                        t++;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }


    }

    /**
     * Sends code, userid, id and the pr.gm.sum value at offset 9. The reply is two ints, and a
     * table id is accepted only when it is positive and both ints are equal.
     */
    public int joinTable(int id) {
        int i = 0;

        byte[] msg = new byte[13];
        msg[0] = CM_JOINTABLE;
        writeInt(userid, msg, 1);
        writeInt(id, msg, 5);
        writeInt(pr.gm.sum(msg, 4), msg, 9);
        boolean read = false;
        int k = 0;
        do {
            try {


                dos.write(msg);
                dos.flush();
                int a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    try {
                        a++;
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                // DataInputStream.readInt blocks until four bytes arrive, so the polling above
                // only adds delay. An exception here is printed and counted as one try.
                i = dis.readInt();
                int csum = dis.readInt();
                if ((i > 0) && (csum == i)) {
                    tableid = i;
                    network = true;
                    read = true;
                    return i;
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            k++;

        } while ((k < 5) && !read);
        // After five failed tries this returns the last int read, which can be zero, negative or
        // mismatched, and tableid keeps its old value.
        return i;
    }

    /**
     * The 10-byte request holds the code, pr.gm.playerI as one byte, tableid at offset 2, and the
     * pr.gm.sum value at offset 6. tableid is cleared only when a reply byte of 99 is read.
     */
    public void leaveTable() {

        byte[] msg = new byte[10];
        msg[0] = CM_LEAVETABLE;
        msg[1] = (byte) pr.gm.playerI;
        writeInt(tableid, msg, 2);
        writeInt(pr.gm.sum(msg, 4), msg, 6);
        int k = 0;
        do {
            try {
                dos.write(msg);
                dos.flush();
                int a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    try {
                        a++;
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                if (dis.read() == 99) {
                    tableid = 0;
                    return;
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            k++;

        } while ((k < 5));
        return;
    }

    /**
     * Always returns a List, which is empty when no valid table list arrives. The outcome is
     * reported through chEnd and connerror.
     */
    public javax.microedition.lcdui.List listTables() {
        System.out.println("Loader.List Tables");
        connerror = false;
        byte[] msg = new byte[5];
        msg[0] = CM_LISTTABLES;
        writeInt(userid, msg, 1);

        javax.microedition.lcdui.List l = new javax.microedition.lcdui.List(pr.st.get("Tables"), javax.microedition.lcdui.List.IMPLICIT);
        try {
            // readData resends up to five times and checks the trailing sum.
            byte[] res = readData(msg);
            if (res == null) {
                // A null reply becomes the single byte 88, which falls through to the else branch
                // and sets connerror.
                res = new byte[1];
                res[0] = 88;
            }
            System.out.println("Len: " + res.length);
            byte what = res[0];
            chEnd = false;
            if (what == 11) { // table list
                chEnd = false;
                int a = 1;
                int k = 0;
                int tableid;
                int players;
                // Each entry is 8 bytes, a table id and a player count, and the loop stops before
                // the trailing four bytes. For example, a 21-byte reply is 1+2*8+4, which gives
                // entries at offsets 1 and 9; then a=17 is not below 17, so the loop ends.
                while (a < res.length - 4) {
                    System.out.println();
                    tableid = readInt(res, a);
                    a += 4;
                    players = readInt(res, a);
                    a += 4;
                    System.out.println(tableid + " " + players + "/5");
                    // For example, id 42 with 3 players becomes "42" padded to ten characters,
                    // then "3/5".
                    l.append(addSpaces("" + tableid, 10) + players + "/5", null);
                    tablesid[k++] = tableid;
                }
            } else if (what == 12) {
                chEnd = true;
            } else {
                connerror = true;
            }

        } catch (Exception e) {
            connerror = true;
        }

        return l;
    }

    /**
     * The 19-byte request holds code, userid, tableid, the move byte at 9, the bankroll byte at
     * 10, roundpl at 11 and the pr.gm.sum value at 15. It retries until a reply byte of 99 arrives
     * or five tries pass, and the caller is not told which happened.
     */
    public void move(int move, int bankroll, int roundpl) {
        byte[] msg = new byte[19];
        msg[0] = CM_MOVE;
        writeInt(userid, msg, 1);
        writeInt(tableid, msg, 5);
        msg[9] = (byte) move;
        // The cast keeps only the low 8 bits, so a bankroll of 300 is sent as 44.
        msg[10] = (byte) bankroll;
        writeInt(roundpl, msg, 11);
        writeInt(pr.gm.sum(msg, 4), msg, 15);
        boolean read = false;
        int k = 0;
        do {
            try {
                dos.write(msg);
                dos.flush();
                int a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    try {
                        a++;
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                byte b = (byte) dis.read();
                if (b == 99) {
                    read = true;
                }
            } catch (Exception e) {
                read = false;
            }

            k++;
        } while ((k < 5) && !read);
    }

    /**
     * The 13-byte request carries userid at 1 and the pr.gm.sum value at 9, leaving bytes 5 to 8
     * zero. The reply is accepted under the same rule as in joinTable.
     */
    public int newTable() {
        int i = 0;
        System.out.println("New Table");
        byte[] msg = new byte[13];
        msg[0] = CM_NEWTABLE;
        writeInt(userid, msg, 1);
        writeInt(pr.gm.sum(msg, 4), msg, 9);
        int k = 0;
        do {
            try {
                dos.write(msg);
                dos.flush();
                int a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    try {
                        a++;
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                i = dis.readInt();
                int csum = dis.readInt();
                if ((i > 0) && (csum == i)) {
                    tableid = i;
                    network = true;
                    return i;
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            k++;

        } while ((k < 5));
        return i;

    }

    /**
     * Returns the reply only when pr.gm.sum(res, 4) equals its last four bytes, and null
     * otherwise, setting ok to match. A reply shorter than four bytes makes readInt index before
     * the array; the exception is caught and counted as a failed try.
     */
    public byte[] readData(byte[] msg) {
        int k = 0;
        ok = false;
        byte[] res = null;
        // up to 5 tries, each waiting up to 100 * 50 ms for the reply
        while ((k < 5) && (!ok)) {

            try {
                dos.write(msg);
                dos.flush();
                int a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    Thread.sleep(50);
                    a++;
                }

                // Only the bytes already available are taken, in a single read.
                int available = dis.available();
                if (available > 0) {
                    res = new byte[available];
                    dis.read(res);
                    if (pr.gm.sum(res, 4) == readInt(res, available - 4)) {
                        ok = true;
                    }
                } else {
                    ok = false;
                }
            } catch (Exception e) {
                ok = false;
            }
            k++;

        }
        return ok ? res : null;
    }

    /**
     * Big-endian decode, the inverse of writeInt. The bytes 00 00 01 2C give 300. Masking each
     * byte with 0xFF stops sign extension, so 0x80 adds 128 instead of -128.
     */
    public int readInt(byte[] data, int start) {
        int a = data[start] & 0xFF;
        start++;
        a = (a << 8) | (data[start] & 0xFF);
        start++;
        a = (a << 8) | (data[start] & 0xFF);
        start++;
        a = (a << 8) | (data[start] & 0xFF);
        return a;

    }

    /**
     * The length is a signed byte, so a length above 127 reads as negative and yields an empty
     * string. The bytes 03 'a' 'b' 'c' give "abc", and the caller then advances 4.
     */
    public String readString(byte[] msg, int start) {
        StringBuffer s = new StringBuffer("");
        byte len = msg[start];
        int a = 0;
        while (a < len) {
            s.append((char) msg[start + 1 + a]);
            a++;
        }


        return new String(s);
    }

    /**
     * Returns null for a zero length or on any error. At end of stream read() returns -1, so the
     * array size is negative and the resulting exception is caught, giving null.
     */
    public String readString(DataInputStream dis) {
        int a;
        byte[] data;
        String s = null;
        try {
            a = dis.read();
            if (a != 0) {
                data = new byte[a];
                dis.read(data);
                s = new String(data);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            s = null;
        }
        return s;
    }

    public void registerNewUser() {
        int i = 0;

        try {
            // With no open stream, an error alert is shown and the display then returns to pr.gs.
            if (dis == null) {
                javax.microedition.lcdui.Alert registerError = new javax.microedition.lcdui.Alert(pr.st.get("Error"), pr.st.get("Connection error!"), null, javax.microedition.lcdui.AlertType.ERROR);
                pr.gs.setMenu();
                javax.microedition.lcdui.Display.getDisplay(pr).setCurrent(registerError, pr.gs);
                return;
            }
            // The size is the code and avatar bytes, length+1 for each of the three strings, and
            // four bytes for the sum. For example, name "Ann", country "UK" and phone "555" give
            // 2+4+3+4+4 = 17, with the sum at offset 13.
            byte[] msg = new byte[2 + pr.gm.userName.length() + 1 + pr.gm.userCountry.length() + 1 + pr.gm.userPhone.length() + 1 + 4];
            msg[0] = CM_REGISTERUSER;
            msg[1] = (byte) pr.gm.userAvatar;
            writeString(pr.gm.userName, msg, 2);
            writeString(pr.gm.userCountry, msg, 2 + pr.gm.userName.length() + 1);
            writeString(pr.gm.userPhone, msg, 2 + pr.gm.userName.length() + 1 + pr.gm.userCountry.length() + 1);
            writeInt(pr.gm.sum(msg, 4), msg, msg.length - 4);

            int a = 0;
            int k = 0;
            do {


                dos.write(msg);
                dos.flush();
                a = 0;
                while ((dis.available() == 0) && (a < 100)) {
                    try {
                        a++;
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
                // If nothing arrived this array is empty, so data[0] throws, the inner catch
                // swallows it, and the loop moves on to the next try.
                byte[] data = new byte[dis.available()];
                try {
                    dis.read(data);
                    if (data[0] == 99) { // reply carries the user id twice
                        // The id is stored and saved only when both copies agree.
                        i = readInt(data, 1);
                        if (i == readInt(data, 5)) {
                            userid = i;
                            pr.save();
                            return;
                        }
                    }
                    userid = 0;
                } catch (Exception e) {
                }
                k++;
            } while (k < 5);
            // After five failed tries userid is reset to 0.
            userid = 0;
        } catch (Exception e) {
            userid = 0;
            System.out.println(e.toString());
        }
    }

    /**
     * Parsing starts at offset 0 and reads five seat records followed by the table fields, each
     * field advancing the offset a by its size.
     */
    public void tableState(int tableid) {

        int a;
        byte[] msg = new byte[9];
        byte[] res;
        msg[0] = CM_TABLESTATE;
        writeInt(userid, msg, 1);
        writeInt(tableid, msg, 5);

        // A null result makes the first readString throw; the catch sets ok to false, and the
        // seats have already been reset by then.
        res = readData(msg);
        try {
            // Seats are cleared inside the try before any field is read, so a failed parse leaves
            // blank seats instead of older values.
            for (int i = 0; i < 5; i++) {
                pr.gm.pState[i] = 0;
                pr.gm.nick[i] = "";
                pr.gm.country[i] = "";
                pr.gm.money[i] = 0;
            }
            a = 0;
            for (int i = 0; i < 5; i++) {
                // Each seat is nick, country, avatar byte, money int, bet int, two state bytes,
                // fold flag, two card bytes, card count and cover flag.
                pr.gm.nick[i] = readString(res, a);
                a += pr.gm.nick[i].length() + 1;
                pr.gm.country[i] = readString(res, a);
                a += pr.gm.country[i].length() + 1;
                pr.gm.avatar[i] = res[a];
                a++;
                pr.gm.money[i] = readInt(res, a);
                a += 4;
                pr.gm.bet[i] = readInt(res, a);
                a += 4;
                pr.gm.pState[i] = res[a];
                a++;
                pr.gm.pState1[i] = res[a];
                a++;
                if (res[a] == 0) {
                    pr.gm.pFold[i] = false;
                } else {
                    pr.gm.pFold[i] = true;
                }
                a++;
                // Masking gives card values from 0 to 255 instead of negative bytes.
                pr.gm.pCards[i][0] = res[a] & 255;
                a++;
                pr.gm.pCards[i][1] = res[a] & 255;
                a++;
                pr.gm.pCardsNum[i] = res[a];
                a++;
                if (res[a] == 0) {
                    pr.gm.pCover[i][0] = false;
                    pr.gm.pCover[i][1] = false;
                } else {
                    pr.gm.pCover[i][0] = true;
                    pr.gm.pCover[i][1] = true;
                }
                a++;
            }
            // Five shared card bytes, then single-byte dealer, moving player, round player and
            // shared card count.
            for (int i = 0; i < 5; i++) {
                pr.gm.oCards[i] = res[a] & 255;
                a++;
            }
            pr.gm.dealer = res[a];
            a++;
            pr.gm.movingPl = res[a];
            a++;
            pr.gm.roundPl = res[a];
            a++;
            pr.gm.oCardsNum = res[a];
            a++;

            pr.gm.lastBet = readInt(res, a);
            a += 4;
            pr.gm.Bank = readInt(res, a);
            a += 4;
            if (res[a] == 0) {
                pr.gm.allin = false;
            } else {
                pr.gm.allin = true;
            }
            a++;
            pr.gm.round = res[a];
            a++;
            history = readInt(res, a);
            a += 4;
            pr.gm.playerI = res[a];
            a++;
            // The local player's own cards are always shown uncovered, whatever cover flag the
            // server sent for that seat.
            pr.gm.pCover[pr.gm.playerI][0] = false;
            pr.gm.pCover[pr.gm.playerI][1] = false;
            pr.gm.tableState = res[a];
            a++;
            // The final byte is only printed.
            byte what = res[a];
            System.out.println("FINAL: " + what);
            // The active count is recomputed only after all seats are updated, and both move flags
            // are cleared.
            pr.gm.plActiveNum = pr.gm.activePlayerNum();
            pr.gs.canmove = false;

            pr.gm.scanmove = false;

        } catch (Exception e) {
            ok = false;
        }
    }

    /**
     * Big-endian encode into data[st] to data[st+3]. 300 becomes 00 00 01 2C, and -1 becomes FF FF
     * FF FF, which readInt turns back into -1.
     */
    public void writeInt(int l, byte[] data, int st) {
        data[st + 3] = (byte) (l & 0xFF);
        l = l >> 8;
        data[st + 2] = (byte) (l & 0xFF);
        l = l >> 8;
        data[st + 1] = (byte) (l & 0xFF);
        l = l >> 8;
        data[st] = (byte) (l & 0xFF);

    }

    /**
     * Writes a length byte and then the low 8 bits of each char, so the caller must size the
     * buffer for length+1 bytes. A null string writes a single 0 byte.
     */
    public void writeString(String s, byte[] data, int st) {
        int j;
        if (s != null) {
            data[st] = (byte) s.length();
            j = st + 1;
            for (int i = 0; i < s.length(); i++) {
                data[j++] = (byte) s.charAt(i);
            }
        } else {
            data[st] = 0;
        }
    }
}
