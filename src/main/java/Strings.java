/*
 * Supplies the user-facing text for a two-language poker game. It holds a lookup table that maps
 * each English phrase to its Russian counterpart, plus parallel static arrays of hand names,
 * sample hands and help text. The constructor reads the device locale, chooses English or Russian
 * through setLocale, and then fills the table. get consults the table only when Russian is active
 * and otherwise echoes its argument. setLocale also sets locint, a 0/1 value that lines up with
 * the two rows of handsstr and help, so text taken from the arrays can follow the same choice.
 */
import java.util.Hashtable;

public class Strings {
    public Strings() {
        // The property is the MIDP device locale, such as "ru-RU" or "en-US". When it is absent,
        // the else branch falls back to English.
        locale = System.getProperty("microedition.locale");
        if(locale != null) {
            // Only the first two characters are kept and then lower-cased, so "RU-ru" becomes "ru"
            // and "de-DE" becomes "de". The value must have at least two characters, otherwise
            // substring throws StringIndexOutOfBoundsException.
            locale = locale.substring(0,2).toLowerCase();
        } else {
            locale = "en";
        }

        // Every language code other than "ru" collapses to English, so "de" from above ends up as
        // "en". Going through setLocale instead of keeping the derived string replaces locale with
        // the literal that get compares by identity, and it sets locint to match.
        if(locale.compareTo("ru") != 0) {
            setLocale("en");
        } else {
            setLocale("ru");
        }

        // Keys are the exact English strings callers pass to get. They are matched
        // case-sensitively and character for character, including punctuation such as the trailing
        // colon in "Enter Name:", so a caller string that differs anywhere finds no entry. Values
        // are returned only while the Russian locale is active.
        translations.put("Menu", "\u041C\u0435\u043D\u044E");
        translations.put("Continue", "\u041F\u0440\u043E\u0434\u043E\u043B\u0436\u0438\u0442\u044C");
        translations.put("New Game", "\u041D\u043E\u0432\u0430\u044F \u0418\u0433\u0440\u0430");
        translations.put("Training", "\u0422\u0440\u0435\u043D\u0438\u0440\u043E\u0432\u043A\u0430");
        translations.put("Championship", "\u0427\u0435\u043C\u043F\u0438\u043E\u043D\u0430\u0442");
        translations.put("Enter Name:", "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0418\u043C\u044F:");
        translations.put("Help", "\u041F\u043E\u043C\u043E\u0449\u044C");
        translations.put("About", "\u041E \u041F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0435");
        translations.put("Exit", "\u0412\u044B\u0445\u043E\u0434");
        translations.put("Back", "\u041D\u0430\u0437\u0430\u0434");
        translations.put("Options", "\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438");
        translations.put("Sounds", "\u0417\u0432\u0443\u043A\u0438");
        translations.put("Vibration", "\u0412\u0438\u0431\u0440\u0430\u0446\u0438\u044F");
        translations.put("HI-SCORES", "\u041F\u041E\u0411\u0415\u0414\u0418\u0422\u0415\u041B\u0418");
        translations.put("Loading...", "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u0442\u0441\u044F...");
        translations.put("Connection is not available", "\u0421\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u0435 \u043D\u0435 \u0434\u043E\u0441\u0442\u0443\u043F\u043D\u043E");
        translations.put("Empty", "\u041F\u0443\u0441\u0442\u043E");
        translations.put("Error", "\u041E\u0448\u0438\u0431\u043A\u0430");
        translations.put("Name may consist only of Latin symbols and digits.", "\u0418\u043C\u044F \u043C\u043E\u0436\u0435\u0442 \u0441\u043E\u0441\u0442\u043E\u044F\u0442\u044C \u0442\u043E\u043B\u044C\u043A\u043E \u0438\u0437 \u043B\u0430\u0442\u0438\u043D\u0441\u043A\u0438\u0445 \u0441\u0438\u043C\u0432\u043E\u043B\u043E\u0432 \u0438 \u0446\u0438\u0444\u0440.");
        translations.put("Country name may consist only of Latin symbols.", "\u041D\u0430\u0437\u0432\u0430\u043D\u0438\u0435 \u0441\u0442\u0440\u0430\u043D\u044B \u043C\u043E\u0436\u0435\u0442 \u0441\u043E\u0441\u0442\u043E\u044F\u0442\u044C \u0442\u043E\u043B\u044C\u043A\u043E \u0438\u0437 \u043B\u0430\u0442\u0438\u043D\u0441\u043A\u0438\u0445 \u0441\u0438\u043C\u0432\u043E\u043B\u043E\u0432.");
        translations.put("Enter your phone number!", "\u041D\u043E\u043C\u0435\u0440 \u0442\u0435\u043B\u0435\u0444\u043E\u043D\u0430 \u043F\u0443\u0441\u0442\u043E\u0439!");
        translations.put("The championship has ended!", "\u0427\u0435\u043C\u043F\u0438\u043E\u043D\u0430\u0442 \u0437\u0430\u043A\u043E\u043D\u0447\u0435\u043D!");
        translations.put("Refresh", "\u041E\u0431\u043D\u043E\u0432\u0438\u0442\u044C");
        translations.put("The table is full!", "\u0421\u0442\u043E\u043B \u043F\u043E\u043B\u043D\u044B\u0439!");
        translations.put("Not enought money!", "\u041D\u0435\u0434\u043E\u0441\u0442\u0430\u0442\u043E\u0447\u043D\u043E \u0434\u0435\u043D\u0435\u0433!");
        translations.put("GAME OVER", "\u0418\u0413\u0420\u0410 \u041E\u041A\u041E\u041D\u0427\u0415\u041D\u0410");
        translations.put("All", "\u0412\u0441\u0435");
        translations.put("Small Blind", "\u041C\u0430\u043B\u044B\u0439 \u0411\u043B\u0430\u0439\u043D\u0434");
        translations.put("Big Blind", "\u0411\u043E\u043B\u044C\u0448\u043E\u0439 \u0411\u043B\u0430\u0439\u0434");
        translations.put("Fold", "\u041F\u0430\u0441");
        translations.put("Call", "\u0423\u0440\u0430\u0432\u043D\u044F\u0442\u044C");
        translations.put("Check", "\u0427\u0435\u043A");
        translations.put("Raise", "\u0421\u0442\u0430\u0432\u043A\u0430");
        translations.put("Royal Flush", "\u0420\u043E\u044F\u043B \u0424\u043B\u0435\u0448");
        translations.put("Straight Flush", "\u0421\u0442\u0440\u0438\u0442 \u0424\u043B\u0435\u0448");
        translations.put("Four of a Kind", "\u041A\u0430\u0440\u0435");
        translations.put("Full House", "\u0424\u0443\u043B\u043B-\u0445\u0430\u0443\u0441");
        translations.put("Flush", "\u0424\u043B\u0435\u0448");
        translations.put("Straight", "\u0421\u0442\u0440\u0438\u0442");
        translations.put("Three of a Kind", "\u0422\u0440\u043E\u0439\u043A\u0430");
        translations.put("Two Pairs", "\u0414\u0432\u0435 \u043F\u0430\u0440\u044B");
        translations.put("One Pair", "\u041F\u0430\u0440\u0430");
        translations.put("High Card", "\u0421\u0442\u0430\u0440\u0448\u0430\u044F \u043A\u0430\u0440\u0442\u0430");
        translations.put("Tables", "\u0421\u0442\u043E\u043B\u044B");
        translations.put("New", "\u041D\u043E\u0432\u044B\u0439");
        translations.put("Leave the table?", "\u041F\u043E\u043A\u0438\u043D\u0443\u0442\u044C \u0441\u0442\u043E\u043B?");
        translations.put("Yes", "\u0414\u0430");
        translations.put("No", "\u041D\u0435\u0442");
        translations.put("Registration", "\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044F");
        translations.put("Nick", "\u041D\u0438\u043A");
        translations.put("Country", "\u0421\u0442\u0440\u0430\u043D\u0430");
        translations.put("Phone number", "\u041D\u043E\u043C\u0435\u0440 \u0442\u0435\u043B\u0435\u0444\u043E\u043D\u0430");
        translations.put("Cancel", "\u041E\u0442\u043C\u0435\u043D\u0430");
        translations.put("Connection error!", "\u041E\u0448\u0438\u0431\u043A\u0430 \u0441\u043E\u0435\u0434\u0438\u043D\u0435\u043D\u0438\u044F!");
        translations.put("Please select Avatar", "\u041F\u043E\u0436\u0430\u043B\u0443\u0439\u0441\u0442\u0430 \u0432\u044B\u0431\u0435\u0440\u0438\u0442\u0435 \u0410\u0432\u0430\u0442\u0430\u0440"); 
        translations.put("Wait for Big Blind", "\u041E\u0436\u0438\u0434\u0430\u043D\u0438\u0435 \u0411\u043E\u043B\u044C\u0448\u043E\u0433\u043E \u0411\u043B\u0438\u043D\u0434\u0430");
        translations.put("Select", "\u0412\u044B\u0431\u0440\u0430\u0442\u044C");
    }

    /**
     * In Russian mode the argument is looked up in the table. In any other mode it is returned
     * unchanged, so English needs no table entries.
     */
    public String get(String s) {
        // The == test succeeds because setLocale stores the literal "ru", and identical string
        // literals share one interned instance. The test therefore depends on locale being set
        // only through setLocale.
        String rv = (locale == "ru") ? (s != null ? (String)translations.get(s) : null) : s;
        // Both a missing translation and a null argument end here, so the caller always receives a
        // non-null string. For example, get("Deal") in Russian mode, with no such key, yields
        // "###", and get(null) yields "###" in either mode.
        if(null == rv) rv = "###";
        return rv;
    }

    /**
     * Accepts only the exact string "ru" as Russian. Any other non-null code, including "RU" or
     * "ru-RU", selects English, and a null argument throws NullPointerException from compareTo.
     */
    public void setLocale(String l) {
       if(l.compareTo("ru") == 0) {
            // locale and locint are always assigned together, so callers of get and callers
            // indexing the arrays by locint see the same language.
            locale = "ru";
            locint = 1;
        } else {
            locale = "en";
            locint = 0;
        }
    }
       /**
        * Ten sample five-card hands, one per row, in the same order as the hand names in handsstr.
        * Row 0 pairs with "Royal Flush" and row 9 with "High Card", so keep this row order in step
        * with handsstr when adding or reordering hands.
        */
       static public final int[][] hands = {
            {144, 134, 124, 114, 104},
            {114, 104, 94, 84, 74},
            {91, 92, 93, 94, 141},
            {91, 92, 93, 131, 132},
            {144, 104, 74, 84, 44},
            {114, 102, 91, 83, 72},
            {134, 133, 132, 111, 52},
            {53, 51, 92, 93, 102},
            {132, 134, 92, 103, 112},
            {133, 114, 62, 53, 32},
      };

	/**
	 * Row 0 holds the English names and row 1 the translated ones, numbered as locint is. Both
	 * rows list the same ten hands, strongest first, so column k names the hand in hands[k].
	 */
	public final static String[][] handsstr = {
	    {"Royal Flush", "Straight Flush", "Four of a Kind", "Full House","Flush","Straight","Three of a Kind","Two Pairs", "One Pair", "High Card"},
	    {"\u0420\u043E\u044F\u043B \u0424\u043B\u0435\u0448", "\u0421\u0442\u0440\u0438\u0442 \u0424\u043B\u0435\u0448", "\u041A\u0430\u0440\u0435", "\u0424\u0443\u043B\u043B-\u0445\u0430\u0443\u0441",	"\u0424\u043B\u0435\u0448", "\u0421\u0442\u0440\u0438\u0442",	"\u0422\u0440\u043E\u0439\u043A\u0430", "\u0414\u0432\u0435 \u043F\u0430\u0440\u044B",	"\u041F\u0430\u0440\u0430", "\u0421\u0442\u0430\u0440\u0448\u0430\u044F \u043A\u0430\u0440\u0442\u0430"}
	};

	public final static String[][] help = {
	    {
				"Championship is conducted", "by rules of the most popular", "variety of poker: Texas", "Holdem.", "Basic task - to collect the", "greatest combination from", "5 cards. Combination is made","from two your cards (Hole", "Cards) and 5 general", "(Community Cards) in",
				"any proportion (2 cards", "from 7 do not participate", "in combination). Combinations", "(hands of pokers) of pokers", "are located in a next order:",
				"",
				"@0",	"-Royal Flush",
				"",
				"@1", "-Straight Flush",
				"",
				"@2", "-Four of a Kind",
				"",
				"@3", "-Full House",
				"",
				"@4", "-Flush",
				"",
				"@5", "-Straight",
				"",
				"@6", "-Three of a Kind",
				"",
				"@7", "-Two Pairs",
				"",
				"@8", "-One Pair",
				"",
				"@9", "-High Card",
				"",
				"Colours are equivalent. If", "for two players have", "identical combinations then","wins combination with", "a senior card.",
				 "Two players sittings after", "the dealer (distributor) make",
				 "rates blindly (Small Blind &","Big Blind), after that players","get two pocket cards.",
				"The first circle of trade", "begins - Preflop.",
				"Every player can", "heave up a rate (Raise),","even (Call), or whip off", "the cards (Fold).","Blinds put the last.",
				 "After it three cards", "of buying are laid out",
				 "in opened (Flop) and taking",
				"into account shown cards", "another circle of trade","is conducted. Every circle", "of trade begins with a player,",
		    "sitting after a dealer.","Then there are laid out", "4 buying cards (Turn) and",
				"the next circle of trade is", "conducted, in which players",
				"also can lift on, even rates", "or pass.",
				 "On a table is laid out the", "last fifth card of buying", "(River) and the last circle",
				"of trade is conducted.",
				 "After that, remaining players",
				"are unsealed. Wins the player,",
				 "who has collected the best",
				"combination.",
				"",
				"Interface:",
				"In a card of the player are",
				"indicated: nick, the amount", "of money, the rate. In the", "third line of the card of",
				"winner there are the country","is shown instead of the rate.",
				 "Dealer it is marked", "with button,",
				"The player who should go", "is marked with the arrow.",
				 "If the turn has passed to", "player, the arrow starts","to blink, and in the bottom", "part of the screen there are",
				 "three buttons", "('Fold', 'Call', 'Raise')",
				"and the line of timer.",
				"On each turn player", "has 30 sec.,",
				"if he hasn't the time to play,",
				"he - Fold.",
				"",
				"Controls:",
				"4 & < - Fold,",
				"5 & ok - Call,",
				"6 & > - Raise.",
				"Left Soft Key -",
				"to leave the network game/", "leave into the menu.",
				"",
				"The additional information", "you can receive on the", "web site www.cardgame.example"
	},
	    {
		"Чемпионат проводится по",
		"правилам самой популярной",
		"разновидности покера:",
		"Техасский Холдем.",
		"Основная задача – собрать",
		"наивысшую комбинацию",
		"из 5 карт. Комбинация",
		"составляется из двух своих",
		"(карманных) карт и 5 общих",
		"(прикуп) в любой пропорции",
		"(2 карты из 7 в комбинации",
		"не участвуют). Покерные",
		"комбинации (покерные руки)",
		"расположены в следующем порядке:",
		"",
		"@0",	"-Роял Флеш",
		"",
		"@1", "-Стрит Флеш",
		"",
		"@2", "-Каре",
		"",
		"@3", "-Фулл-хаус",
		"",
		"@4", "-Флеш",
		"",
		"@5", "-Стрит",
		"",
		"@6", "-Тройка",
		"",
		"@7", "-Две пары",
		"",
		"@8", "-Пара",
		"",
		"@9", "-Старшая карта",
		"",
		"Масти равноценны. Если у двух",
		"игроков одинаковые комбинации,",
		"выигрывает комбинация со",
		"старшей картой.",
		"Два игрока сидящие после дилера",
		"(раздающего) делают ставки",
		"вслепую (малый и большой блайнд),",
		"после чего игрокам раздаются",
		"по две карманные карты.",
		"Начинается первый круг",
		"торговли - Префлоп.",
		"Каждый игрок может",
		"поднять ставку (Raise),",
		 "уравнять (Call),",
		"или сбросить свои карты",
		"(Fold).",
		"Последними ставят блайнды.",
		"После этого выкладываются",
		"в открытую три карты",
		"(Флоп) прикупа и с учетом",
		"открытых карт проводится",
		"еще один круг торговли.",
		"Каждый круг торговли",
		"начинается с игрока,",
		"сидящего после дилера.",
		"Затем выкладывается 4 карта",
		"прикупа (Торн) и проводится",
		"следующий круг торговли,",
		"на котором игроки также",
		"могут поднимать, уравнивать",
		"ставки или пасовать.",
		"На стол выкладывается",
		"последняя пятая карта прикупа",
		"(Ривер) и проводится последний",
		"круг торговли. После чего",
		"оставшиеся игроки вскрываются.",
		"Побеждает игрок собравший",
		"наилучшую комбинацию."
	}
	};


    /**
     * Filled once in the constructor and read only by get. Keys and values are both Strings, which
     * is why get casts the result of the lookup.
     */
    private Hashtable translations = new Hashtable();

    /**
     * Holds "en" or "ru" after construction. It is public and can be reassigned directly, but get
     * compares it by identity with the literal "ru", so changes should go through setLocale.
     */
    public String locale;
	/**
	 * 0 for English and 1 for Russian, the same numbering as the rows of handsstr and help.
	 */
	public int locint;
}
