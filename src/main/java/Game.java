/*
 * Runs a five-seat poker table hand after hand. Each seat has money, a bet and two hole cards, and
 * the hand has five community cards and a shared Bank. start seats four computer players around
 * the user and calls DealCards, which shuffles, posts the blinds and sets the first mover. circle
 * arms the user's turn or lets a computer player choose. Every move goes through plAction, which
 * closes betting rounds, opens streets and, at the showdown, ranks hands with checkComb and pays
 * the Bank out. In network play circle and plAction only exchange commands through pr.ld.
 */
import javax.microedition.lcdui.Display;

public class Game
{
	public Poker pr;

	/**
	 * Every seat starts with 1000, so a new training game holds 5000 in money and Bank together.
	 */
	public static final int StartMoney = 1000;
	public static final int SmallBlind = 5;
	public static final int BigBlind = 10;
	public static final String[] names = { "BOB", "JACK", "MAX", "TOM", "SAM" };

	public int Bank;
	public int dealer;
	public int lastBet;
	public int movingPl;
	public int oCardsNum;
	public int playerI = 3;
	/**
	 * Betting round: 1 before the flop up to 4 on the river, then 6 once the showdown has paid
	 * out.
	 */
	public int round;
	/**
	 * How many players have matched lastBet in this round; a raise sets it back to 1, the raiser.
	 */
	public int roundPl;
	public int tableState;
	public int winPlayer;
	public int plActiveNum;
	public int plTimeLimit;
	public int userAvatar;

	/**
	 * Set once anyone goes all in during the hand; computer players then stop raising.
	 */
	public boolean allin;
	public boolean scanmove;

	public String textRank = "";
	public String userName = "";
	public String userCountry;
	public String userPhone;

	public int[] avatar = new int[5];
	public int[] bet = new int[5];
	public int[] money = new int[5];
	public int[] pCardsNum = new int[5];
	/**
	 * All five community cards are dealt with the hand; checkComb uses only the first oCardsNum of
	 * them.
	 */
	public int[] oCards = new int[5];
	/**
	 * 0 for a seat out of the game, which DealCards sets when its money is gone; nextPl and
	 * activePlayerNum skip such seats.
	 */
	public int[] pState = new int[5];
	public int[] pState1 = new int[5];
	public String[] nick = new String[5];
	public String[] country = new String[5];
	public int[][] pCards = new int[5][2];
	public boolean[][] pCover = new boolean[5][2];
	public boolean[] pFold = new boolean[5];

	public Game(Poker pr)
	{
		this.pr = pr;
	}

	// A new training game against four computer players
	public void start()
	{
		pr.ld.network = false;

		for (int i = 0; i < 5; i++)
		{
			pState[i] = 1;
			money[i] = StartMoney;
			nick[i] = names[i];
			avatar[i] = i;
			country[i] = "";
		}
		nick[playerI] = userName;
		avatar[playerI] = userAvatar;

		DealCards();
		pr.gs.mode = GameScreen.MD_GAME;
	}

	public void DealCards()
	{
		int i, j, c, n = 0;
		int[] deck = new int[52];

		for (i = 0; i < 5; i++)
		{
			// A seat without money leaves for good; n counts opponents still seated, and the game
			// ends when the user is broke or has no opponent left.
			if (money[i] <= 0) pState[i] = 0;
			if (pState[i] != 0 && i != playerI) n++;
		}
		if (money[playerI] <= 0 || n == 0)
		{
			pr.gs.gameOver();
			return;
		}

		for (i = 0; i < 52; i++)
		{
			// Card code is rank*10 + suit, with rank 2..14 (ace 14) and suit 1..4: index 0 gives
			// 21 and index 51 gives 144, so card/10 and card%10 recover them.
			deck[i] = (i / 4 + 2) * 10 + i % 4 + 1;
		}
		// Fisher–Yates shuffle: each position from the top swaps with a random one at or below it.
		for (i = 51; i > 0; i--)
		{
			j = pr.gs.rnd.nextInt(i + 1);
			c = deck[i];
			deck[i] = deck[j];
			deck[j] = c;
		}

		c = 0;
		// Every seat, even one out of the game, takes two hole cards and one community card in
		// turn, so 15 cards are used; only the user's cards are face up.
		for (i = 0; i < 5; i++)
		{
			pCards[i][0] = deck[c++];
			pCards[i][1] = deck[c++];
			pCover[i][0] = i != playerI;
			pCover[i][1] = i != playerI;
			pFold[i] = false;
			pCardsNum[i] = 0;
			bet[i] = 0;
			oCards[i] = deck[c++];
		}
		oCardsNum = 0;
		Bank = 0;
		allin = false;
		scanmove = false;
		pr.gs.canmove = false;
		round = 1;
		roundPl = 0;
		plActiveNum = activePlayerNum();

		// pFold is already cleared, so the button and blinds go to seated players only: with seat
		// 1 broke and dealer 4, the dealer becomes 0, the blinds 2 and 3, and seat 4 moves first.
		dealer = nextPl(dealer);
		i = nextPl(dealer);
		PutBet(i, SmallBlind);
		pr.gs.playerTalk(i, 1, SmallBlind);
		i = nextPl(i);
		PutBet(i, BigBlind);
		pr.gs.playerTalk(i, 2, BigBlind);
		lastBet = BigBlind;
		movingPl = nextPl(i);
		tableState = GameScreen.ST_DEALING;

		pr.gs.dealToPl = nextPl(dealer);
		pr.gs.cardmoving = true;
	}

	// Raises the bet of p to sum, as far as the money goes
	public void PutBet(int p, int sum)
	{
		// Example: bet 10, money 15 and sum 50 add only 15, leaving bet 25 and money 0.
		int s = sum - bet[p];
		if (s > money[p]) s = money[p];
		money[p] -= s;
		bet[p] += s;
		Bank += s;
	}

	public void circle()
	{
		// The server drives a network table: a first reply byte other than 0 reloads the table
		// state, and nothing more happens unless tableState is ST_DEALING.
		if (pr.ld.network)
		{
			byte[] res = pr.ld.getCmd();
			if (res != null && res.length > 0 && res[0] != 0) pr.ld.tableState(pr.ld.tableid);
			if (tableState != GameScreen.ST_DEALING) return;
		}
		else if (pr.gs.cardmoving || pr.gs.ocardmoving || pr.gs.movingwin)
		{
			// Offline, nobody acts while cards or the win are still moving.
			return;
		}

		// Offline, a user with no money left is played by the computer branch below, which can
		// only call.
		if (movingPl == playerI && (pr.ld.network || money[playerI] > 0))
		{
			// scanmove makes the turn start once: canmove, the 30000 time limit and the vibration
			// are set on the first call and not again until plAction clears it.
			if (!scanmove)
			{
				scanmove = true;
				pr.gs.canmove = true;
				plTimeLimit = 30000;
				if (pr.gs.vibration) Display.getDisplay(pr).vibrate(500);
			}
		}
		else if (!pr.ld.network)
		{
			// Computer player: the better its cards, the more it bets
			int p = movingPl;
			// v is the hand category over the cards open now, 0 for high card up to 9 for royal
			// flush.
			int v = checkComb(p, false) >> 20;
			int r = pr.gs.rnd.nextInt(10);

			// Raise by 20 when r < 3v: a pair raises 3 times in 10, three of a kind 9 times, a
			// straight or better always; there is no raise past a lastBet of 100 or after an
			// all-in.
			if (money[p] > 0 && !allin && lastBet < 100 && r < v * 3)
			{
				plAction(5, lastBet + 20);
			}
			else if (money[p] == 0 || bet[p] == lastBet || v > 0 || r < 7)
			{
				// Otherwise call, which is a check when the bet is already matched; a high card
				// facing a bet folds when r is 7, 8 or 9.
				plAction(4, lastBet);
			}
			else
			{
				plAction(3, 0);
			}
		}
	}

	public void plAction(int action, int sum)
	{
		int i, p = movingPl, talk = action, n, k = 0;

		pr.gs.canmove = false;
		scanmove = false;

		// In network play the move only goes to the server; the table changes when its state comes
		// back.
		if (pr.ld.network)
		{
			pr.ld.move(action, sum, roundPl);
			return;
		}

		if (action == 3)
		{
			pr.gs.moveFold(p);
			pr.gs.playerTalk(p, 3, 0);
		}
		else
		{
			int val = sum;
			// A call always goes to lastBet; it is shown as talk 5 with 0 when nothing is owed and
			// with -1 when it takes all the money.
			if (action == 4)
			{
				sum = lastBet;
				val = sum;
				if (sum == bet[p])
				{
					talk = 5;
					val = 0;
				}
				else if (sum - bet[p] >= money[p])
				{
					talk = 5;
					val = -1;
				}
			}
			else if (action == 7 || sum - bet[p] >= money[p])
			{
				// A raise the stack can't cover becomes all-in to bet plus money: bet 0, money 15
				// and a raise to 50 put in 15.
				talk = 7;
				allin = true;
				sum = bet[p] + money[p];
				val = sum;
			}

			PutBet(p, sum);
			// Only a higher bet reopens the round; a short all-in call counts as an answer without
			// raising lastBet.
			if (bet[p] > lastBet)
			{
				lastBet = bet[p];
				roundPl = 0;
			}
			roundPl++;
			pr.gs.playerTalk(p, talk, val);
		}

		// The round goes on until everyone still in has answered the last raise
		n = activePlayerNum();
		if (n > 1 && roundPl < n)
		{
			movingPl = nextPl(p);
			return;
		}

		// The round is over; its bets are already in Bank, so they clear for the next street.
		for (i = 0; i < 5; i++)
		{
			bet[i] = 0;
		}
		lastBet = 0;
		roundPl = 0;

		// Round 2 opens 3 community cards, 3 opens 4 and 4 opens 5, and the seat after the dealer
		// acts first; one player left, or the river done, goes to the showdown.
		if (n > 1 && round < 4)
		{
			round++;
			pr.gs.movePrikup(round + 1);
			movingPl = nextPl(dealer);
			return;
		}

		// Showdown: equal best hands share the Bank
		round = 6;
		// n tracks the best value and k how many share it; a new best sets k to 0 and the next
		// line counts it as 1.
		n = -1;
		int[] v = new int[5];
		for (i = 0; i < 5; i++)
		{
			if (pState[i] != 0 && !pFold[i])
			{
				pr.gs.show(i);
				v[i] = checkComb(i, false);
				if (v[i] > n)
				{
					n = v[i];
					winPlayer = i;
					k = 0;
				}
				if (v[i] == n) k++;
			}
		}
		pr.gs.playerTalk(winPlayer, 6, 0);
		for (i = 0; i < 5; i++)
		{
			if (pState[i] != 0 && !pFold[i] && v[i] == n) money[i] += Bank / k;
		}
		// The rest of an uneven split goes to winPlayer, the first seat with the best hand: Bank
		// 43 split two ways gives 21, and 22 to that seat.
		money[winPlayer] += Bank % k;
		Bank = 0;
		pr.gs.folddx = 0;
		pr.gs.movingwin = true;
	}

	// The best five of the player's cards and the open community cards:
	// the combination in the high bits, then the ranks that decide between equal ones
	public int checkComb(int p, boolean text)
	{
		int[] c = new int[7];
		int i, j, k, m, n = 2, best = 0;

		c[0] = pCards[p][0];
		c[1] = pCards[p][1];
		for (i = 0; i < oCardsNum; i++)
		{
			c[n++] = oCards[i];
		}

		// Every subset of the n cards is tried, but only those of five cards, or of all cards when
		// fewer than five are known, are scored: with seven cards that is 21 of 128 masks.
		for (m = 0; m < (1 << n); m++)
		{
			int[] cnt = new int[15];
			int num = 0, key = 0, m1 = 0, m2 = 0, cat = 0, suit = 0;
			boolean flush = true;

			for (i = 0; i < n; i++)
			{
				if ((m & (1 << i)) == 0) continue;
				cnt[c[i] / 10]++;
				num++;
				if (suit == 0) suit = c[i] % 10;
				else if (c[i] % 10 != suit) flush = false;
			}
			if (num != (n < 5 ? n : 5)) continue;

			// key lists ranks four bits each, larger groups first and higher ranks first within a
			// group: 9-9-9-4-4 gives 0x99944; m1 and m2 are the sizes of the first two groups.
			for (k = 4; k > 0; k--)
			{
				for (j = 14; j > 1; j--)
				{
					if (cnt[j] != k) continue;
					if (m1 == 0) m1 = k;
					else if (m2 == 0) m2 = k;
					for (i = 0; i < k; i++)
					{
						key = (key << 4) | j;
					}
				}
			}

			// A straight has five distinct ranks, top minus bottom 4, or is A-5-4-3-2, whose key
			// becomes 0x54321 so that it ranks below 6-5-4-3-2.
			boolean straight = m1 == 1 && num == 5 && ((key >> 16) - (key & 15) == 4 || key == 0xE5432);
			if (key == 0xE5432) key = 0x54321;

			// A straight flush is 8, or 9 when its top card is an ace; m2 == 2 with m1 below 3
			// means two pairs.
			if (straight && flush) cat = (key >> 16) == 14 ? 9 : 8;
			else if (m1 == 4) cat = 7;
			else if (m1 == 3 && m2 == 2) cat = 6;
			else if (flush && num == 5) cat = 5;
			else if (straight) cat = 4;
			else if (m1 == 3) cat = 3;
			else if (m2 == 2) cat = 2;
			else if (m1 == 2) cat = 1;

			// The category sits from bit 20 up above the at most 20-bit key, so a higher category
			// always wins and equal ones compare rank by rank.
			if (((cat << 20) | key) > best) best = (cat << 20) | key;
		}

		// handsstr[0] runs from category 9 at index 0 down to high card at index 9.
		if (text) textRank = Strings.handsstr[0][9 - (best >> 20)];
		return best;
	}

	// Seated players who have not folded
	public int activePlayerNum()
	{
		int n = 0;
		for (int i = 0; i < 5; i++)
		{
			if (pState[i] != 0 && !pFold[i]) n++;
		}
		return n;
	}

	// The next seated player after p who is still in the hand
	public int nextPl(int p)
	{
		for (int i = 1; i <= 5; i++)
		{
			int n = (p + i) % 5;
			if (pState[n] != 0 && !pFold[n]) return n;
		}
		// Seat p itself is checked last, at i = 5; with no seat still in, p comes back unchanged.
		return p;
	}

	// Checksum of data without its last n bytes
	public int sum(byte[] data, int n)
	{
		int s = 0;
		for (int i = 0; i < data.length - n; i++)
		{
			// Bytes count unsigned, so a byte of -1 adds 255.
			s += data[i] & 255;
		}
		return s;
	}
}
