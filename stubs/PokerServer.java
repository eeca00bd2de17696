// PokerServer: a plain stand-in for the championship's game server, not the real one.
// It speaks the protocol of Loader.java (ints big-endian, strings a length byte and the
// characters, replies that carry a sum end with it) and keeps everything in memory:
// registered users, tables of up to 5 seats, each seat's money, bet, fold and two cards,
// the seat whose turn it is and a history counter that every change moves on.
// It deals no further streets and runs no tournament.
// Start: java stubs/PokerServer.java [port]   (listens on 127.0.0.1, port 14000 by default)

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PokerServer {

    static class User {
        int id, avatar, money = 1000;
        String nick, country;
    }

    static class Seat {
        User user;
        int bet, card0, card1;
        boolean fold;
    }

    static class Table {
        int id, movingPl, roundPl, lastBet, bank, history = 1;
        boolean allin;
        Seat[] seats = new Seat[5];
        List<Integer> deck = new ArrayList<>();
        int[] oCards = new int[5];

        Table(int id) {
            this.id = id;
            for (int i = 0; i < 5; i++) {
                oCards[i] = card();
            }
        }

        int card() {
            if (deck.isEmpty()) {
                for (int r = 2; r <= 14; r++) {
                    for (int s = 1; s <= 4; s++) {
                        deck.add(r * 10 + s);
                    }
                }
                Collections.shuffle(deck);
            }
            return deck.remove(deck.size() - 1);
        }

        int players() {
            int n = 0;
            for (Seat s : seats) {
                if (s != null) n++;
            }
            return n;
        }

        int seatOf(int userid) {
            for (int i = 0; i < 5; i++) {
                if (seats[i] != null && seats[i].user.id == userid) return i;
            }
            return -1;
        }

        // the turn goes to the next seat still in after p (p itself when nobody else is)
        void passTurn(int p) {
            for (int i = 1; i <= 5; i++) {
                Seat s = seats[(p + i) % 5];
                if (s != null && !s.fold) {
                    movingPl = (p + i) % 5;
                    return;
                }
            }
        }
    }

    final List<User> users = new ArrayList<>();
    final List<Table> tables = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 14000;
        PokerServer server = new PokerServer();
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("PokerServer stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> server.serve(s)).start();
        }
    }

    void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
            while (true) {
                int cmd = in.read();
                if (cmd < 0) return;
                byte[] reply;
                synchronized (this) {
                    reply = answer(cmd, in);
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.read()];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }

    static void writeString(DataOutputStream d, String s) throws IOException {
        d.write(s.length());
        d.writeBytes(s);
    }

    // the reply followed by the sum of its bytes, as Game.sum computes it
    static byte[] withSum(ByteArrayOutputStream b) throws IOException {
        int sum = 0;
        for (byte x : b.toByteArray()) sum += x & 255;
        new DataOutputStream(b).writeInt(sum);
        return b.toByteArray();
    }

    static byte[] twice(int id) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(id);
        d.writeInt(id);
        return b.toByteArray();
    }

    Table table(int id) {
        for (Table t : tables) {
            if (t.id == id) return t;
        }
        return null;
    }

    User user(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    int sit(User u, Table t) {
        if (u == null || t == null) return 0;
        if (t.seatOf(u.id) >= 0) return t.id;
        for (int i = 0; i < 5; i++) {
            if (t.seats[i] == null) {
                Seat s = new Seat();
                s.user = u;
                s.card0 = t.card();
                s.card1 = t.card();
                t.seats[i] = s;
                if (t.players() == 1) t.movingPl = i;
                t.history++;
                return t.id;
            }
        }
        return 0;
    }

    byte[] answer(int cmd, DataInputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        switch (cmd) {
            case 1: { // register: avatar, nick, country, phone, sum
                User u = new User();
                u.avatar = in.read();
                u.nick = readString(in);
                u.country = readString(in);
                readString(in);
                in.readInt();
                u.id = users.size() + 1;
                users.add(u);
                d.write(99);
                d.write(twice(u.id));
                return b.toByteArray();
            }
            case 2: { // list tables: userid
                in.readInt();
                d.write(11);
                for (int i = 0; i < tables.size() && i < 10; i++) {
                    d.writeInt(tables.get(i).id);
                    d.writeInt(tables.get(i).players());
                }
                return withSum(b);
            }
            case 3: { // join table: userid, tableid, sum
                User u = user(in.readInt());
                Table t = table(in.readInt());
                in.readInt();
                return twice(sit(u, t));
            }
            case 4: { // table state: userid, tableid
                int userid = in.readInt();
                Table t = table(in.readInt());
                return state(t == null ? new Table(0) : t, userid);
            }
            case 5: { // get command: userid, tableid, history
                in.readInt();
                Table t = table(in.readInt());
                int history = in.readInt();
                return new byte[] {(byte) (t != null && t.history > history ? 1 : 0)};
            }
            case 6: { // move: userid, tableid, move, sum, roundPl, sum
                int userid = in.readInt();
                Table t = table(in.readInt());
                int move = in.read();
                int sum = in.readByte();
                in.readInt();
                in.readInt();
                if (t != null && t.seatOf(userid) >= 0) move(t, t.seatOf(userid), move, sum);
                return new byte[] {99};
            }
            case 7: { // new table: userid, 4 bytes, sum
                User u = user(in.readInt());
                in.readInt();
                in.readInt();
                if (u == null) return twice(0);
                Table t = new Table(tables.size() + 1);
                tables.add(t);
                return twice(sit(u, t));
            }
            case 8: { // leave table: seat, tableid, sum
                int seat = in.read();
                Table t = table(in.readInt());
                in.readInt();
                if (t != null && seat < 5 && t.seats[seat] != null) {
                    t.seats[seat] = null;
                    if (t.movingPl == seat) t.passTurn(seat);
                    t.history++;
                }
                return new byte[] {99};
            }
            case 9: { // hi-scores: userid, sum
                in.readInt();
                in.readInt();
                List<User> best = new ArrayList<>(users);
                best.sort((x, y) -> y.money - x.money);
                d.write(99);
                for (int i = 0; i < best.size() && i < 10; i++) {
                    d.writeInt(i + 1);
                    writeString(d, best.get(i).nick);
                    writeString(d, best.get(i).country);
                    d.writeInt(best.get(i).money);
                }
                return withSum(b);
            }
            default:
                return new byte[] {0};
        }
    }

    // 3 fold, 4 call to lastBet, 5 raise to sum, 7 all in
    void move(Table t, int p, int move, int sum) {
        Seat s = t.seats[p];
        int to = move == 4 ? t.lastBet : move == 5 ? sum : s.bet + s.user.money;
        if (move == 3) {
            s.fold = true;
        } else {
            int put = Math.min(Math.max(to - s.bet, 0), s.user.money);
            s.user.money -= put;
            s.bet += put;
            t.bank += put;
            if (move == 7) t.allin = true;
            if (s.bet > t.lastBet) {
                t.lastBet = s.bet;
                t.roundPl = 0;
            }
            t.roundPl++;
        }
        t.passTurn(p);
        t.history++;
    }

    byte[] state(Table t, int userid) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Seat s : t.seats) {
            writeString(d, s == null ? "" : s.user.nick);
            writeString(d, s == null ? "" : s.user.country);
            d.write(s == null ? 0 : s.user.avatar);
            d.writeInt(s == null ? 0 : s.user.money);
            d.writeInt(s == null ? 0 : s.bet);
            d.write(s == null ? 0 : 1);              // pState
            d.write(0);                              // pState1
            d.write(s != null && s.fold ? 1 : 0);
            d.write(s == null ? 0 : s.card0);
            d.write(s == null ? 0 : s.card1);
            d.write(s == null || s.fold ? 0 : 2);    // cards in hand
            d.write(1);                              // covered (the client opens its own)
        }
        for (int c : t.oCards) d.write(c);
        d.write(0);                                  // dealer
        d.write(t.movingPl);
        d.write(t.roundPl);
        d.write(0);                                  // open community cards
        d.writeInt(t.lastBet);
        d.writeInt(t.bank);
        d.write(t.allin ? 1 : 0);
        d.write(1);                                  // round
        d.writeInt(t.history);
        d.write(Math.max(t.seatOf(userid), 0));      // playerI
        d.write(t.players() > 0 ? 1 : 0);            // tableState: ST_DEALING
        d.write(0);
        return withSum(b);
    }
}
