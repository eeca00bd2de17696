/*
 * Draws every screen of a poker game (logo, cover, menus, help, hi-scores, avatar picker, the
 * table) into an off-screen image and turns key presses into game and menu actions. Each draw
 * method paints into scrGr, the Graphics of the buffer scr, and then calls repaint and
 * serviceRepaints, so paint only has to copy the finished buffer to the display. keyPressed only
 * records a key code, mapping joystick actions to digit characters. keymove later consumes that
 * code, dispatching on mode and keystate, and clears it. Table state is read from and written to
 * pr.gm, frame counters come from pr.gt, text from pr.st and network calls go through pr.ld. The
 * constructor must finish allocate before any draw method runs, because they all use the images
 * and glyphs it loads.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameScreen extends Canvas
{
	/**
	 * Owner object; every call into game state, strings, timing and networking goes through its
	 * gm, gt, st and ld members.
	 */
	public Poker pr;
	public String stest = "";
	public String ctest = "";
	public int test;
	
	public Random rnd;

	//Graphics
	public Graphics scrGr;
	/**
	 * Back buffer for all drawing; scrGr is its Graphics and paint copies it whole to the screen.
	 */
	public Image scr;
	public Image logo;
	/**
	 * Vertical offset of the logo from screen centre used by drawLogo; startLogo sets it to half
	 * the screen height.
	 */
	public int logoy;
	public int scrW;
	public int scrH;
	
	public Image dilerImg;
	
	public Image fishkiImg;
	public Image activeImg;
	public Image cardsImg;
	public Image barImg;
	public Image buttonsImg;
	public Image podsvetkaImg;
	public Image tableImg;
	public Image cardCoverImg;
	public Image cardImg;
	public Image avatarImg;
	public Image gameoverImg;
	public Image selAvatarImg;
	public Image backImg;
	public Image menuImg;
	public Image shopcheck;
	
	public Image check;
	public Image buttons;
	
	// Sounds
	public Player melody;
	public Player cardsSnd;
	public Player winSnd;
	public Player loseSnd;
	/**
	 * When false no melody is loaded or started; the Options menu toggles it and then calls
	 * pr.save.
	 */
	public boolean sound = true;
	
	//Vibration
	public boolean vibration = true;
	
	//Fonts
	public Font fns;
	public int fnsh;
	
	public int buttonY;
	public int timeY;
	
	/**
	 * Ten hi-score rows read by drawHiScores; a row whose winnumbers entry equals "0" is skipped.
	 */
	public String[] winnumbers = new String[10];
	public String[] wincountry = new String[10];
	public String[] winners = new String[10];
	public String[] winscores = new String[10];

	/**
	 * Row index equals menumode for MM_MAIN (0), MM_OPTIONS (1) and MM_NEWGAME (2); entries are
	 * keys passed through pr.st.get before display.
	 */
	public String[][] menu = {
		{"Continue", "New Game", "Help", "Options", "HI-SCORES", "About", "Exit"},
		{"Sounds", "Vibration"},
		{"Training", "Championship"}
	};

	//Modes
	public static final int MD_PAUSE = 0; // Paused
	public static final int MD_GAME = 1; // In Game 
	public static final int MD_MENU = 2; // In Menu
	public static final int MD_LOGO = 3; // First logo
	public static final int MD_COVER = 4; // Game cover 
	public static final int MD_HELP = 5;  // Help  menu
	public static final int MD_HISCORES = 6; //Online High Scores mode
	public static final int MD_GAMEOVER = 7; // Game over
	public static final int MD_AVATARS = 8; // Avatar selection

	/**
	 * Compared with pr.gm.tableState in draw; only in ST_DEALING are the dealer button and active
	 * marker drawn and canmove kept.
	 */
	public static final int ST_GAME = 0;
	public static final int ST_DEALING = 1;

	public static final int xDealer = 2;
	public static final int yDealer = 26;

	// Soft key codes
	public static final int KEY_LSK = -6;
	/**
	 * Soft key codes are left raw by keyPressed, while every other key is remapped through
	 * getGameAction.
	 */
	public static final int KEY_RSK = -7;

	// Small button images
	public static final int BS_BACK  = 0;
	public static final int BS_UP  = 1;
	public static final int BS_DOWN  = 2;
	public static final int BS_RIGHT  = 3;
	
	/**
	 * Glyph indexes in the symbol sets: sym0 is the first digit, symZN the first punctuation
	 * glyph, and symSP a marker that drawString1 skips without drawing.
	 */
	public static final int sym0 = 26;
	public static final int symSP = 50;
	public static final int symZN = 36;
	
	// Anchor combinations
	public static final int cc = 3;
	public static final int ct = 17;
	public static final int cb = 33;
	public static final int cbs = 65;
	public static final int lt = 20;
	public static final int lb = 36;
	public static final int lbs = 68;
	public static final int rt = 24;
	public static final int rb = 40;
	public static final int rbs = 72;

	// Punctuation glyphs following the digits in the symbol set
	public static final String strZN = ".,/()?!- ^";

	/**
	 * Row height of the raise and leave popup menus.
	 */
	public int itemH = 10;
	public int ytitle  = 16;
	
	/**
	 * mode is one of the MD_ constants and selects what keymove handles; mode0 is where the help
	 * screen returns when it was not opened from the menu.
	 */
	public int mode;
	public int mode0;
	public int state;
	public int selecteditem;
	
	/**
	 * Speech bubble state: talkingpl is the seat, talkingcnt the number of draw calls the bubble
	 * still shows; drawTalk counts it down.
	 */
	public int talkingpl;
	public int talkH;
	public String talkText;
	public int talkingcnt;

	public static final int cardsDX = 22;
	/**
	 * Pending key, already remapped to a digit character by keyPressed; 0 means nothing to handle
	 * and keymove returns at once.
	 */
	public int keycode;
	/**
	 * While true the main menu hides "Continue" and starts its items at index 1.
	 */
	public boolean newgame = true;
	public boolean noconnection;
	public boolean emptytable;
	/**
	 * Set outside this class; while true, draw shows the Fold/Call/Raise buttons and the timer and
	 * keymove accepts table keys. draw clears it whenever the table is not in ST_DEALING.
	 */
	public boolean canmove;
	/**
	 * One of the KS_ constants; decides whether table keys go to the table, the raise popup or the
	 * leave popup.
	 */
	public int keystate;
	public static final int KS_GAME = 0;
	public static final int KS_RAISEMENU = 1;
	public static final int KS_LEAVEMENU = 2;
	
	public static final int BT_FOLD = 0;
	public static final int BT_CALL = 1;
	public static final int BT_RAISE = 2;
	
	/**
	 * Marker values stored in rmenu: RM_ALL shows as "All" and raises with all the player's money.
	 */
	public static final int RM_ALL = -1;
	public static final int RM_CANCEL = -2;
	public static final int crdH = 28;
	public static final int crdW = 18;
	
	public static final int actW = 16;
	public static final int actH = 16;
	public static final int SButW = 14;
	public static final int ButW = 45;
	public static final int ButH = 16;
	public static final int timeX = 34;
	public static final int timeW = 139; 
	public static final int timeH = 6;
	
	public static final int AnimW = 51;
	public static final int AnimH = 14;
	/**
	 * Height of one player panel; postmove and the '8' scroll key use it with yPlayer and ytable.
	 */
	public static final int plH = 48;
	public int[] yPlayer =  new int[5];

	// Table offset
	public static final int dx = 16;
	public static final int dy = 0;
	
	/**
	 * Per-seat centre of the dealer button, one row per seat index 0..4; the following tables use
	 * the same seat order.
	 */
	public static final int[][] dealerxy ={
		{72, 54},	{127, 63},	{140, 118},	{68, 134},	{21, 95}
	};

	public static final int[][] activexy ={
		{68, 46},	{131, 53},	{146, 129},	{70, 144},	{14, 77}
	};

	/**
	 * Top-left of the two covered cards per seat; pcardsxy holds the face-up positions and cardxy
	 * the player panels.
	 */
	public static final int[][]  cardsxy ={
		{83, 49},	{137, 68},	{118, 114},	{46, 114},	{26, 67}
	};
	
	public static final int[][]  pcardsxy ={
		{78, 42},	{132, 61},	{113, 107},	{41, 107},	{21, 60}
	};
	
	public static final int[][]  cardxy ={
		{60, 1},	{120, 19},	{120, 149},	{1, 149},	{1, 19}
	};
	
	public static final int cardcoverdx = 3;
	public static final int carddx = 5;
	public static final int carddy = 7;
	
	/**
	 * Bubble anchor point per seat; the third value is the anchor, so bubbles for right-anchored
	 * seats grow to the left of the point.
	 */
	public static final int[][]  talkxy ={
		{88, 34, ct},	{172, 53, rt},	{172, 128, rt},	{4, 128, lt},	{4, 53, lt}
	};
	
	/**
	 * Chip sprite rectangle {x, y, width, height} in fishki.png, one row per entry of nominal in
	 * the same order.
	 */
	public static final int[][] fishkiOffset ={
		{0,0,12,8},	{12,0,11,7},	{23,0,10,6},	{33,0,9,6},	{42,0,8,5},	{50,0,6,4},	{56,0,6,4}
	};
	public static final int fishkaDY = 1;
	
	/**
	 * Centre point of the community cards; the bank total is drawn just below it.
	 */
	public static final int[] prikupxy ={ 87, 92};
	public static final int prikupX = 5;
	public static final int prikupY = 5;
	public static final int prikupH = 48;

	public static final int xNick = 2;
	public static final int yNick = 0;
	public static final int xCards = 20;
	public static final int xBet = 160;
	public static final int yBet = 14;
	public static final int xBank = 170;
	public static final int yBank = 14;
	public static final int yMoney = 14;
	public static final int xActive = 20;
	public static final int yActive = 26;
	public static final int xTalk = 20;

	public static final int avW = 17;
	public static final int avH = 26;
	
	public static final int clText = 0xffffff;
	public static final int clShadow = 0;
	public static final int clGreen = 0x008000;
	public static final int clMenuSh = 0x000000;
	public static final int clMenuTx = 0xffffff;
	public static final int clMenuBr = 0xeec803;
	public static final int clMenuSel = 0xeec803;
	public static final int clMenuBg = 0x2c4a60;
	public static final int clWhGreen = 0x00B000;
	public static final int clTimeBr = 0xefc903;
	public static final int clTimeLimit = 0xf20603;
	public static final int clTalkBg = 0xffffff;
	public static final int clTalkText = 0;
	
	/**
	 * Raise popup entries; drawRaiseMenu shows a prefix of this array and always shows its last
	 * visible row as "Cancel".
	 */
	public static final int[] rmenu = { RM_ALL, 100, 50, 20, 0, RM_CANCEL }; 
	
	public static final int MM_MAIN = 0;
	public static final int MM_OPTIONS = 1;
	public static final int MM_NEWGAME = 2;
	public static final int MM_HISCORES = 3;
	public static final int MM_LOCSCORES = 4;
	public static final int MM_ONHISCORES = 5;
	public int menumode;
	
	/**
	 * Number of raise rows currently visible, Cancel included, recomputed on every drawRaiseMenu;
	 * rm_seli is the highlighted row.
	 */
	public int rm_len = 5;
	public static final int rm_width = 45;
	public int rm_height;
	public int rm_seli;
	
	/**
	 * Starts at 1 because row 0 of leaveMenu is the question; keymove keeps it between 1 (Yes) and
	 * 2 (No).
	 */
	public int lm_seli = 1;
	public int lm_len = 3;
	public int lm_width = 100;
	public static final String[] leaveMenu = { "Leave the table?", "Yes", "No" };
	
	public static final int helpx0 = 9;
	/**
	 * Help layout: helpy0 and helpyn bound the text area, helpy is the scroll offset (0 or
	 * negative) and helpDY the step per key press.
	 */
	public int helpy0; //First line y
	public int helpyn;
	public int helpy;	
	public int helpDY;
	
	public int helplen;
	
	/**
	 * Vertical scroll of the table, changed in steps of tableVY by keymove.
	 */
	public int ytable = 0;
	public int V;
	public static final int Vo = 32;
	public static final int Vr = 64;
	/**
	 * Community-card animation: oCardsTo is the count to reach and numcard steps through 154, 151,
	 * 152 as the card code drawn for the incoming card.
	 */
	public int oCardsTo;
	public int numcard;
	public boolean movingwin = false;
	public boolean cardmoving = false;
	public boolean perevorot = false;
	public boolean ocardmoving = false;
	public boolean localhiscores;


	public int xcard;
	public int ycard;
	public int vxcard;
	public int vycard;
	public int xtcard;
	public int ytcard;
	public int dealToPl;
	public int folddx;

	public boolean cardsfolding = false;

	public int foldingPlayer = -1;
	
	public int tabletoy = 0;
	public static final int tableVY = 8;
	
	/**
	 * Glyph images: symbols is the fixed-width set used by drawString1, while symbols2 and
	 * symbols3 are the proportional sets drawString chooses between with its yel flag.
	 */
	public Image[] symbols = new Image[symNum];
	public Image[] symbols2 = new Image[symNum];
	public Image[] symbols3 = new Image[symNum];
	
	public static	final int symW = 10;
	public static	final int symH = 10;
	public static	final int sym2W = 9;
	public static	final int sym2H = 8;
	public static	final int symNum = 46;
	public static	final int sym3Num = 45;
	
	/**
	 * Advance width in pixels of each proportional glyph, indexed by charInd.
	 */
	public byte[] symdx = { 6, 6, 6, 6, 5, 5, 6, 5, 2, 4, 5, 4, 8, 6, 6, 5, 6, 6, 5, 6, 6, 6, 8, 6, 6, 5, 5, 3, 5, 5, 5, 4, 5, 4, 5, 5, 2, 2, 3, 3, 3, 5, 2, 3, 5 };

	public boolean hiscoresFromMenu;
	public boolean helpFromMenu;
	
	public int showingplayer = -1;
	public int showingcard = 0;

	public String menutitle;
	public int menui0;
	public int menulen;
	public int menuitemh = 16;

	/**
	 * Frame index for the menu arrows, indexed by pr.gt.Cnt, so that counter has to stay within
	 * 0..7 while the menu is drawn.
	 */
	public static final int[] animenu = { 0, 1, 2, 3, 3, 2, 1, 0 };
	/**
	 * Avatar picker selection: 0..2 on the top row, 3..4 on the bottom row.
	 */
	public int selavatar = 1;
	
	public int yFirst;

	public GameScreen(Poker pr)
	{
		this.pr = pr;
		setFullScreenMode(true);

		scrW = getWidth();
		scrH = getHeight();
		// Height is fixed at 208 whatever the device reports, and every layout value below assumes
		// it; for example buttonY = 208 - 16 - 2 = 190 and timeY = 182.
		scrH = 208;
		buttonY = scrH - ButH - 2;
		timeY = buttonY - 8;
				
		try
		{
			scr = Image.createImage(scrW, scrH);
			scrGr = scr.getGraphics();
		}
		catch (Exception e) {}
		
		rnd = new Random(System.currentTimeMillis());
	
		fns = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fnsh = fns.getHeight();
		// The device font set here is used only by the shadowed drawString overload; the other
		// text paths draw bitmap glyphs.
		scrGr.setFont(fns);
		// Allocate resources
		allocate();
	}
	
	
	public void allocate()
	{
		// All images share one try, so a failed load leaves that image and every later one null.
		try
		{
			cardsImg = Image.createImage("/images/cards.png");
			barImg = Image.createImage("/images/bar.png");
			fishkiImg = Image.createImage("/images/fishki.png");
			dilerImg = Image.createImage("/images/diler.png");
			activeImg = Image.createImage("/images/active.png");
			buttonsImg = Image.createImage("/images/buttons.png");
			podsvetkaImg = Image.createImage("/images/podsvetka.png");
			tableImg = Image.createImage("/images/table.png");
			cardCoverImg = Image.createImage("/images/cardcover.png");
			cardImg = Image.createImage("/images/card.png");
			avatarImg = Image.createImage("/images/avatars.png");
			gameoverImg = Image.createImage("/images/gameover.png");
			selAvatarImg = Image.createImage("/images/selavatar.png");

			backImg = Image.createImage("/images/back.png");
			menuImg = Image.createImage("/images/menuanim.png");
			
			check = Image.createImage("/images/check.png");
			buttons = Image.createImage("/images/sbuttons.png");
			
			loadSymbols();
			loadSymbols2();
			loadSymbols3();
		}
		catch (Exception e) {}
	}
	
	public void loadSymbols()
	{
		int i;
		try
		{
			// Glyph n is read from a resource named by its index, so file numbering must match
			// charInd.
			for(i = 0; i < symNum; i++)
			{
				symbols[i] = Image.createImage("/images/sym." + i + ".png");
			}
		}
		catch (Exception e) {}
	}

	public void loadSymbols2()
	{
		int i;
		try
		{
			// Loads sym3Num glyphs (indexes 0..44) into arrays sized symNum.
			for(i = 0; i < sym3Num; i++)
			{
				symbols2[i] = Image.createImage("/images/sym2." + i + ".png");
			}
		}
		catch (Exception e) {}
	}

	public void loadSymbols3()
	{
		int i;
		try
		{
			for(i = 0; i < sym3Num; i++)
			{
				symbols3[i] = Image.createImage("/images/sym3." + i + ".png");
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Chip denominations in descending order, used by drawSum for a greedy split.
	 */
	public int[] nominal = {100, 50, 20, 10, 5, 2, 1};

	public void drawActive(int p)
	{
		// activexy holds the marker centre, so half the sprite size is subtracted to get its
		// top-left corner.
		int x = activexy[p][0] - (actW>>1) + dx;
		int y = activexy[p][1] - (actH>>1) + dy;
		// Frames are stacked vertically, one per seat; shifting the image up by actH*p under a
		// 16x16 clip shows frame p (seat 2 shows the strip from y = 32).
		int my = actH*p;

		scrGr.setClip(x, y, actW, actH);
		scrGr.drawImage(activeImg, x, y - my, lt);
	}

	public void drawAvatar(int av, int anim, int x, int y)
	{
		// Sheet grid: column = avatar, row = animation frame; avatar 3, frame 1 shows the cell at
		// (51, 26).
		int mx = av*avW;
		int my = anim*avH;

		scrGr.setClip(x, y, avW, avH);
		scrGr.drawImage(avatarImg, x - mx, y - my, lt);
	}
	
	public void drawAvatars()
	{
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.drawImage(backImg, 0, 0, lt);

		// Three avatars go on the upper row starting 25 pixels left of centre, and after index 2
		// the last two go one avatar height lower, starting avW left of centre.
		int x = (scrW>>1) - 25;
		int y = (scrH>>1) - avH;

		drawString(pr.gm.userName, scrW>>1, y - 2, Graphics.HCENTER | Graphics.BOTTOM, true);

		drawString(pr.st.get("Please select Avatar"), scrW>>1, y + avH*2 + 2, Graphics.HCENTER | Graphics.TOP, true);

		for(int i = 0; i < 5; i++)
		{
			drawAvatar(i, 0, x, y);

			// Selection frame blinks
			if (i == selavatar && pr.gt.Cnt >= 4)
			{
				scrGr.drawImage(selAvatarImg, x, y, lt);
			}

			x += avW;

			if (i == 2)
			{
				x = (scrW>>1) - avW;
				y = scrH>>1;
			}
		}

		repaint();
		serviceRepaints();

	}

	public void drawButton(int bi, int x, int y)
	{
		// Buttons are stacked vertically in buttons.png, ButH pixels apart, indexed by the BT_
		// constants.
		int my = bi*ButH;
		scrGr.setClip(x, y, ButW, ButH);
		scrGr.drawImage(buttonsImg, x, y - my, lt);
	}
	
	public void drawCanva()  
	{
		try
		{
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.drawImage(backImg, 0, 0, lt);
		}
		catch (Exception ex)
		{
		}
	}
	
	public void drawCard(int c, int x, int y)
	{
		// A card code selects a sprite cell: column c/10 - 2, row c%10 - 1; for c = 35 the cell
		// starts at (18, 112).
		int val = c % 10;
		int mx = ((c/10) - 2)*crdW;
		int my = (val - 1)*crdH;

		scrGr.setClip(x, y, crdW, crdH);
		scrGr.drawImage(cardsImg, x - mx, y - my, lt);

	}	

	public void drawCover()
	{
		// The cover image is loaded just for this frame and released right after drawing it.
		logo = null;
		
		try
		{
			logo = Image.createImage("/images/cover.png");
		}
		catch (Exception e) {}

		scrGr.drawImage(logo, 0, 0, lt);
		logo = null;

		mode = MD_COVER;
		repaint();
		serviceRepaints();
		
		// Timestamp read through pr.gt for timing the cover screen.
		pr.gt.logotime = System.currentTimeMillis();
		if (sound)
		{
			loadSound();
		}
	}
	
	public void drawGameOver()
	{
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.setColor(0);
		scrGr.fillRect(0, 0, scrW, scrH);
		scrGr.drawImage(gameoverImg, scrW>>1, scrH>>1, Graphics.VCENTER | Graphics.HCENTER);
		mode = MD_GAMEOVER;
		
		repaint();
		serviceRepaints();
	}

	public void drawHelp() 
	{
		// Text starts under the title plus two line heights and ends one line above the bottom
		// buttons.
		helpy0 = ytitle + (fnsh * 2) + 4;
		helpyn = scrH - ButH - fnsh;
		drawCanva();
		drawTitle(pr.st.get("Help"));
		
		scrGr.setClip(0, helpy0, scrW, helpyn - helpy0);
		// Starts one line above the first visible row because the loop adds fnsh before drawing
		// each line.
		int y = helpy + helpy0 - fnsh;
		
		helplen = Strings.help[pr.st.locint].length;
		for (int i = 0; i < helplen; i++)
		{
			y+=fnsh;
			// Lines scrolled above the text area are skipped but still advance y, so scrolling
			// works by shifting y.
			if (y < helpy0 - fnsh) continue;
			String s = Strings.help[pr.st.locint][i];
			// "@n" lines show the sample hand number n
			if (s.startsWith("@")) 
			{
				// This local dx shadows the table-offset field and is the running x of the sample
				// cards.
				int dx = helpx0;
				if (y > scrH) break;
				int num = Integer.parseInt(s.substring(1));
				for(int j = 0; j < 5; j++)
				{
					drawCard(Strings.hands[num][j], dx, y);
					dx+=cardsDX;
				}
				// A card row is crdH tall while a text line is fnsh, so the difference is added to
				// keep the next line below the cards.
				y += crdH - fnsh;
			}
			else 
			{
				if (y > helpyn) break;
				drawString(Strings.help[pr.st.locint][i], helpx0, y, Graphics.LEFT | Graphics.TOP, clText, clShadow); 
			}
		}
		// The arrows appear only while there is more to scroll: up once helpy is below 0, down
		// until helpy reaches the negative of text height minus visible height.
		if (helpy < 0) drawSButton(BS_UP, (scrW>>1) - SButW, scrH - SButW - 6); 
		if (helpy > -(helplen * fnsh - (helpyn - helpy0))) drawSButton(BS_DOWN, (scrW>>1), scrH - SButW - 6);
		
		repaint();
		serviceRepaints();
	}
	
	public void drawHiScores()
	{
		int y = 24, dy = 14, x1 = 48, x2 = 120, x3 = 176;
		scrGr.drawImage(backImg, 0, 0, lt);
		drawTitle(pr.st.get("HI-SCORES"));

		for (int i = 0; i < 10; i++)
		{
			// Rows start two steps below the 24-pixel base, leaving room for the title: row 0 at
			// 52, row 9 at 178.
			y = 24 + (i + 2)*dy;
			if(winnumbers[i].compareTo("0")!= 0)
			{
				drawString(winnumbers[i] + ". ", x1, y, Graphics.TOP | Graphics.RIGHT, true);
				drawString(winners[i], x1, y, Graphics.TOP | Graphics.LEFT, true );
				drawString(wincountry[i], x2, y, Graphics.TOP | Graphics.HCENTER, true);
				drawString(winscores[i], x3, y, Graphics.TOP | Graphics.RIGHT, true );
			}
		}
		
		repaint();
		serviceRepaints();
	}
	
	public void drawLeaveMenu(int x, int y)
	{
		// y is the bottom edge of the popup, so the box grows upward by one itemH per row.
		rm_height = itemH * lm_len;
		y -= rm_height;

		scrGr.setClip(x, y, lm_width, rm_height);
		scrGr.setColor(clMenuBg);
		scrGr.fillRect(x, y, lm_width, rm_height);
		scrGr.setColor(clMenuSel);
		scrGr.fillRect(x, y + itemH * lm_seli, lm_width, itemH);

		for (int i = 0; i < lm_len; i++)
		{
			String s = pr.st.get(leaveMenu[i]);

			if (i == lm_seli)
			{
				// The highlighted row is drawn with the other glyph set so it reads against the
				// selection colour.
				drawString(s, x + (lm_width>>1), y + itemH*i + 1, Graphics.HCENTER | Graphics.TOP, false);
			}
			else
			{
				drawString(s, x + (lm_width>>1), y + itemH*i + 1, Graphics.HCENTER | Graphics.TOP, true);
			}
		}

		scrGr.setColor(clMenuBr);
		scrGr.drawRect(x, y, lm_width - 1, rm_height - 1);
	}
	
	public void drawLogo()
	{
		scrGr.setColor(0);
		scrGr.fillRect(0, 0, scrW, scrH);
		scrGr.drawImage(logo, scrW>>1, (scrH>>1) + logoy, Graphics.VCENTER | Graphics.HCENTER);
		repaint();
		serviceRepaints();
	}
	
	public void drawMenu()
	{
		int x = scrW>>1;
		int y;

		// "Continue" is hidden until a game is started
		if (menumode == MM_MAIN && newgame)
		{
			menui0 = 1;
		}
		else
		{
			menui0 = 0;
		}
		menulen = menu[menumode].length;

		// Centres the visible items vertically; main menu with "Continue" hidden: (208 - 6*16) >>
		// 1 = 56.
		y = (scrH - (menulen - menui0)*menuitemh)>>1;
		drawCanva();
		drawTitle(pr.st.get(menutitle));

		for (int i = menui0; i < menulen; i++)
		{
			String s;
			
			if (menumode == MM_OPTIONS && i == 2)
			{
				if (pr.st.locint == 0)
				{
					s = "\u0420\u0443\u0441\u0441\u043a\u0438\u0439";
				}
				else
				{
					s = "English";
				}
			}
			else
			{
				s = pr.st.get(menu[menumode][i]);
			}
			
			// "^" marks an enabled option
			if (menumode == MM_OPTIONS)
			{
				if (i == 0)
				{
					if (sound)
					{
						s = "^" + s;
					}
					else
					{
						s = " " + s;
					}
				}
				else if (i == 1)
				{
					if (vibration)
					{
						s = "^" + s;
					}
					else
					{
						s = " " + s;
					}
				}
			}

			if (i == selecteditem)
			{
				scrGr.setClip(x - 56, y, 112, AnimH);

				// Half the label width at the fixed 10-pixel glyph width; the arrows are placed 8
				// pixels beyond each side.
				int xs = (10*s.length())>>1;

				drawMenuAnim(animenu[pr.gt.Cnt], x + xs + 8, y, true);
				drawMenuAnim(animenu[pr.gt.Cnt], x - xs - 8, y, false);

				scrGr.setClip(0, 0, scrW, scrH);
				drawString1(s, x, y + 1, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				scrGr.setClip(0, 0, scrW, scrH);
				drawString1(s, x, y + 1, Graphics.HCENTER | Graphics.TOP);
			}

			y += menuitemh;
		}
		
		scrGr.setClip(0, 0, scrW, scrH);
		if (menumode != MM_MAIN) drawSButton(BS_BACK, scrW - SButW - 6, scrH - SButW - 6);
		
		repaint();
		serviceRepaints();
	}
	
	public void drawMenuAnim(int an, int x, int y, boolean onstr)
	{
		int w = 0;
		// Frames are stacked vertically AnimH apart; an = 2 shows the strip starting at y = 28.
		int my = an*AnimH;
		
		// With onstr the second column of the sheet is shown and the given x becomes its right
		// edge; otherwise the first column starts at x.
		if (onstr)
		{
			w = AnimW;
			x -= AnimW;
		}

		scrGr.setClip(x, y, AnimW, AnimH);
		scrGr.drawImage(menuImg, x - w, y - my, lt);
	}
	
	public void drawPCard(int p)
	{
		scrGr.setClip(0, 0, scrW, scrH);
		
		int	x = cardxy[p][0] + dx;
		int	y = cardxy[p][1] + dy;
		// Horizontal centre of the three text lines to the right of the avatar.
		int own	= x + 36;

		try
		{
			scrGr.drawImage(cardImg, x, y, lt);
			int anim = 0;

			// While this seat is talking the avatar alternates between frames 0 and 1 on odd and
			// even pr.gt.Cnt.
			if (p == talkingpl && talkingcnt > 0 && (pr.gt.Cnt & 1) != 0)
			{
				anim = 1;
			}

			drawAvatar(pr.gm.avatar[p], anim, x + 1, y + 1);

			scrGr.setClip(x + avW + 3, y + 2, 33, 25);
			String s = pr.gm.nick[p];

			// Nicknames wider than 33 pixels are cut a character at a time until they fit, then
			// get a trailing ".".
			if (getStrWidth(s) > 33)
			{
				while (getStrWidth(s) > 33)
				{
					s = s.substring(0, s.length() - 1);
				}
				s += ".";
			}
			drawString(s, own, y + 1, Graphics.TOP | Graphics.HCENTER, true);

			int money = pr.gm.money[p];
			String ss = "" + money;

			// Large sums are shortened: 1234567 becomes "1234K".
			if (money > 999999)
			{
				ss = "" + money/1000 + "K";
			}

			drawString(ss, own, y + 10, Graphics.TOP | Graphics.HCENTER, true);

			// During the win animation of a network game the winner's third line shows the country
			// instead of the bet.
			if (pr.ld.network && movingwin && p == pr.gm.winPlayer)
			{
				s = pr.gm.country[p]; 
				if (s == null) s = "";
				if (getStrWidth(s) > 33)
				{
					while (getStrWidth(s) > 33)
					{
						s = s.substring(0, s.length() - 1);
					}
					s += ".";
				}
				drawString(s, own, y + 19, Graphics.TOP | Graphics.HCENTER, true);
			}
			else
			{
				if (pr.gm.bet[p] > 0)
				{
					money = pr.gm.bet[p];
					ss = "" + money;

					if (money > 999999)
					{
						ss = "" + money/1000 + "K";
					}
					drawString(ss, own, y + 19, Graphics.TOP | Graphics.HCENTER, true);
				}
			}

		}
		catch (Exception ex)
		{
		}		
		
	}
	
	public void drawRaiseMenu(int x, int y)
	{
		
		// Only offer raises above the last bet
		int i = 1;
		// Stops at the first amount not above pr.gm.lastBet; that slot becomes the Cancel row.
		// With lastBet 30: 100 and 50 pass, 20 stops at i = 3, giving All, 100, 50, Cancel.
		for( ;i < rmenu.length; i++)
		{
			if (rmenu[i] <= pr.gm.lastBet) break;
		}
		rm_len = i + 1;

		// The list may have shrunk since the last frame, so the selection is pulled back onto
		// Cancel.
		if (rm_seli > rm_len - 1) rm_seli = rm_len - 1;
		
		rm_height = itemH * rm_len;
		y -= rm_height;
		
		scrGr.setClip(x, y, rm_width, rm_height);
		scrGr.setColor(clMenuBg);
		scrGr.fillRect(x, y, rm_width, rm_height);
		scrGr.setColor(clMenuSel);
		scrGr.fillRect(x, y + itemH * rm_seli, rm_width, itemH);
		
		for (i = 0; i < rm_len; i++)
		{
			String s = String.valueOf(rmenu[i]);
			
			// The last visible row always reads "Cancel" whatever value rmenu holds there.
			if (i == rm_len - 1)
			{
				s = pr.st.get("Cancel");
			}
			else if (rmenu[i] == RM_ALL)
			{
				s = pr.st.get("All");
			}
			
			if (i == rm_seli)
			{
				drawString(s, x + (rm_width>>1), y + itemH*i + 1, Graphics.HCENTER | Graphics.TOP, false);
			}
			else
			{
				drawString(s, x + (rm_width>>1), y + itemH*i + 1, Graphics.HCENTER | Graphics.TOP, true);
			}
		}
		
		//RECT
		scrGr.setColor(clMenuBr);
		scrGr.drawRect(x, y, rm_width - 1, rm_height - 1);
	}
	
	public void drawSButton(int bi, int x, int y)
	{
		int my = bi*SButW;
		scrGr.setClip(x, y, SButW, SButW);
		// Small buttons sit side by side horizontally, unlike the vertical button sheet.
		scrGr.drawImage(buttons, x - my, y, lt);
	}

	
	public void drawString(String s, int x, int y, int anchor, int color, int clshadow)
	{
		if(s == null) return;
		
		scrGr.setClip(0, 0, scrW, scrH);		
		// Five copies one pixel off in the shadow colour form an outline, then the text is drawn
		// on top in its own colour.
		scrGr.setColor(clshadow);
		
		scrGr.drawString(s, x - 1, y, anchor);
		scrGr.drawString(s, x, y - 1, anchor);
		scrGr.drawString(s, x + 1, y + 1, anchor);
		scrGr.drawString(s, x, y + 1, anchor);
		scrGr.drawString(s, x + 1, y, anchor);

		scrGr.setColor(color);
		scrGr.drawString(s, x, y, anchor);
	}
	
	public void	drawString(String s, int x, int y, int anchor, boolean yel)
	{
		if(s == null) return;
		int i, width = 0, smb;
		Image img;
		
		for (i = 0; i < s.length(); i++)
		{
			// Width is measured first so RIGHT and HCENTER anchors can move the start point,
			// because glyphs are drawn only from the left.
			width += symdx[charInd(s.charAt(i))];
		}
		
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= width;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= width>>1;
		}
		
		if ((anchor & Graphics.BASELINE) != 0)
		{
			// Bitmap glyphs have no real baseline or bottom metric, so fixed pixel shifts stand in
			// for them.
			y -= 6;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= sym2H;
		}
		
		for (i = 0; i < s.length(); i++)
		{
			smb = charInd(s.charAt(i));
			img = symbols2[smb];
			// yel selects symbols2; otherwise symbols3 is used.
			if (!yel)
			{
				img = symbols3[smb];
			}
			scrGr.drawImage(img, x, y, lt);
			x += symdx[smb];
		}
	}
	
	public void drawString1(String s, int x, int y, int anchor)
	{
		if(s == null) return;

		int i,ck;

		if ((anchor & Graphics.RIGHT) != 0)
		{
			// Fixed-width font: every character takes symW pixels, including spaces.
			x -= s.length() * symW;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			// Multiplication binds tighter than the shift, so this is (length*symW)/2: "MENU"
			// moves left by 20.
			x -= s.length() * symW>>1;
		}
		
		if ((anchor & Graphics.BASELINE) != 0)
		{
			y -= 6;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= 8;
		}

		for (i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			
			if (c >= 'A' && c <= 'Z') ck = c-65;
			else if (c >= 'a' && c <= 'z') ck = c-97;
			else if (c == ' ') ck = symSP;
			else if (c >= '0' && c <= '9') ck = c-48+sym0;
			else {
				ck = strZN.indexOf(c);
				if (ck<0) ck = 0;
				ck += symZN;
			}  
			// Spaces advance x but draw nothing.
			if (ck != symSP) scrGr.drawImage(symbols[ck], x, y, lt);
			x += symW;
		}
	}	
	
	public void drawSum(int s, int x, int y)  
	{
		int i, j, ns, rest = s, y1 = -1, w, h, mx, my, yp, xa = x;
		// Zero or negative sums draw nothing, not even a label.
		if (rest <= 0) return;
		
		// Split the sum into chip stacks by nominal
		for (i = 0; i < 7; i++)
		{
			// Greedy split: 137 gives one chip each of 100, 20, 10, 5 and 2, so five stacks of
			// widths 12, 10, 9, 8 and 6.
			ns = rest/nominal[i];
			rest = rest%nominal[i];
			if (ns > 0)
			{
				mx = fishkiOffset[i][0];
				my = fishkiOffset[i][1];
				w = fishkiOffset[i][2];
				h = fishkiOffset[i][3];
				yp = y - (h>>1);
				// The label line is set from the first non-empty stack, two pixels below its
				// chips.
				if (y1 < 0) y1 = y + (h>>1) + 2;
				
				for (j = 0; j < ns; j++)
				{
					scrGr.setClip(x, yp, w, h);
					scrGr.drawImage(fishkiImg, x - mx, yp - my, lt);
					// Each chip in a stack is drawn one pixel higher, so a stack grows upward.
					yp -= fishkaDY;
				}
				x += w; 
			}
		}
		
		// Label is centred across all stacks; for 137 the stacks span 45 pixels and the label is
		// centred 22 pixels right of the start.
		drawString(String.valueOf(s), (xa + x)>>1, y1, Graphics.HCENTER | Graphics.TOP, clText, clShadow);
	}	
	
	public void drawTalk()
	{
		int x = talkxy[talkingpl][0] + dx;
		int y = talkxy[talkingpl][1] + dy;
		int anc = talkxy[talkingpl][2];
		
		// The width starts at 10 to leave a 5-pixel margin on each side of the text.
		int i, width = 10;
		for (i = 0; i < talkText.length(); i++)
		{
			width += symdx[charInd(talkText.charAt(i))];
		}

		talkH = 18;		
		
		if ((anc & Graphics.RIGHT) != 0)
		{
			x -= width;
		}
		else if ((anc & Graphics.HCENTER) != 0)
		{
			x -= width>>1;
		}
		scrGr.setClip(x, y, width, talkH);
		scrGr.setColor(clTalkBg);
		scrGr.fillRoundRect(x, y, width - 1, talkH - 1, 15, 15);
		
		scrGr.setColor(clTalkText);
		drawString(talkText, x + 5, y + 5, Graphics.LEFT | Graphics.TOP, false);
		scrGr.drawRoundRect(x, y, width - 1, talkH - 1, 15, 15);
		
		// Each draw shortens the bubble's life; playerTalk sets 10, so a bubble stays for ten draw
		// calls.
		talkingcnt--;
		if (talkingcnt <= 0)
		{
			talkingcnt = 0;
		}
	}
	
	/**
	 * Same measure as drawString and drawTalk, used for truncating nicknames.
	 */
	public int getStrWidth(String s)
	{
		int i, width = 0;
		for (i=0; i<s.length(); i++)
		{
			width += symdx[charInd(s.charAt(i))];
		}
		return width;
	}
	
	public void drawTime()
	{
		int wtime;
		scrGr.setClip(timeX, timeY, timeW, timeH);
		
		// Bar length is proportional to the time left out of 30000; 15000 left gives
		// 139*15000/30000 = 69 pixels. Multiplying first keeps integer precision.
		wtime = timeW * pr.gm.plTimeLimit/30000;
		scrGr.setColor(clTimeLimit);
		scrGr.fillRect(timeX, timeY, wtime, timeH);
		
		scrGr.setColor(clTimeBr);
		scrGr.drawRect(timeX, timeY, timeW - 1, timeH - 1);
		
		// Each drawn frame consumes pr.gt.circletime from the limit, so the timer only runs while
		// the buttons are on screen.
		pr.gm.plTimeLimit -= pr.gt.circletime;
		// Time is out - fold
		if (pr.gm.plTimeLimit <= 0)
		{
			pr.gm.plTimeLimit = 0;
			pr.gm.plAction(3, 0);
		}
	}

	public void drawTitle(String title)
	{
		// Right ornament's edge: 3 pixels past half the title width at 10 pixels per glyph; the
		// left one mirrors it around the centre.
		int	x = 3 + (10*title.length() >>1)	+ (scrW>>1);
		int y =	ytitle	- 1;

		drawMenuAnim(2, x, y, true);
		drawMenuAnim(2, (scrW>>1)*2 - x, y, false);

		scrGr.setClip(0, 0, scrW, scrH);
		drawString1(title, (scrW>>1), ytitle, Graphics.HCENTER | Graphics.TOP);
	}
	
	
	public void free()
	{
		cardsImg = null;
		barImg = null;
		activeImg = null;
		buttonsImg = null;
		podsvetkaImg = null;
		backImg = null;
		menuImg = null;

		check = null;
		buttons = null;
		
		// melody may already be null; the exception is swallowed and the reference cleared anyway.
		try {	melody.close();	} catch (Exception e) {}
		melody = null;
		tableImg = null;
		cardCoverImg = null;
		cardImg = null;
		avatarImg = null;
		gameoverImg = null;
		selAvatarImg = null;
		
		freeSymbols();
		freeSymbols2();
		gc();
	}
	
	public void freeSymbols()
	{
		for (int i = 0; i < symNum; i++)
		{
			symbols[i] = null;
		}
	}
	
	public void freeSymbols2()
	{
		// Clears both proportional glyph sets.
		for (int i = 0; i < symNum; i++)
		{
			symbols2[i] = null;
			symbols3[i] = null;
		}
	}

	public void gameOver()
	{
		// Only switches mode and stamps the time; drawGameOver renders the screen.
		newgame = true;
		mode = MD_GAMEOVER; 
		pr.gt.logotime = System.currentTimeMillis();
	}
	
	public void gc()
	{
		System.gc();	
		// The short sleep gives the collector time to run before more allocation.
		try	{	Thread.sleep(30);	}	catch (Exception e) {}
	}
	
	
	/**
	 * Glyph index for the proportional sets: letters 0..25 ignoring case, digits 26..35, then the
	 * strZN characters from 36; '?' maps to 41, space to 44, and unknown characters fall back to
	 * 36.
	 */
	public int charInd(char c)
	{
		if(c >= 'A' && c <= 'Z')
		{
			return c - 'A';
		}
		else if(c >= 'a' && c <= 'z')
		{
			return c - 'a'; 
		}
		else if(c >= '0' && c <= '9')
		{
			return c - '0' + sym0;
		}
		else
		{
			int ck = strZN.indexOf(c);
			if (ck<0) ck = 0;
			ck += symZN;
			return ck;
		}
	}
	
	
	/**
	 * Only records the key; keymove does the work on its next call, so a second press before then
	 * replaces the first.
	 */
	public void keyPressed(int keyCode)
	{
		keycode = keyCode;	
		
		// Map joystick actions to digit keys
		if (!(keycode == KEY_LSK || keycode == KEY_RSK))
			switch (getGameAction(keyCode)) {	          
			case Canvas.UP : keycode = '2';	break;
			case Canvas.DOWN :  keycode = '8';	break;
			case Canvas.RIGHT :  keycode = '6';	break;
			case Canvas.LEFT :  keycode = '4';	break;
			case Canvas.FIRE :  keycode = '5'; break;
			}
	}
	
	
	public void keyReleased(int keyCode)
	{
	}
	
	public void setMenu()
	{		
		if (sound)
		{
			if (melody == null)
			{
				loadSound();
			}
			else
			{
				// Restarts a paused melody instead of creating a new player.
				if (melody.getState() != Player.STARTED)
				{
					try
					{
						melody.start();
					}
					catch (Exception ex)
					{
						System.out.println(ex.toString());
					}
				}
			}
		}
		
		menumode = MM_MAIN;
		menutitle = "Menu";
		mode = MD_MENU;

		if (menumode == MM_MAIN && newgame)
		{
			menui0 = 1;
		}
		else
		{
			menui0 = 0;
		}

		// Selection starts on the first visible item, "New Game" when "Continue" is hidden.
		selecteditem = menui0;
		
		if (sound)
		{
			// Only acts while melody is still null, because loadSound returns early otherwise.
			loadSound();
		}
	}
	
	public void show(int p)
	{
		pr.gm.pCover[p][0] = false;
		pr.gm.pCover[p][1] = false;
	}

	// Opens the covered cards of showingplayer one at a time
	public void showing()
	{
		boolean done = false;

		// Each call advances one step: a covered card runs numcard 154, then 151, then 152, and
		// the following call uncovers it. An uncovered card is finished at once.
		if (pr.gm.pCover[showingplayer][showingcard])
		{
			if(numcard == 154)
			{
				numcard = 151;
			}
			else if(numcard == 151)
			{
				numcard = 152;
			}
			else
			{
				done = true;
			}
		}
		else
		{
			done = true;
		}

		if (done)
		{
			pr.gm.pCover[showingplayer][showingcard] = false;

			// After the second card, showingplayer = -1 ends the sequence; showingplayer must be a
			// valid seat while this runs.
			if (showingcard == 0)
			{
				showingcard = 1;
			}
			else
			{
				showingcard = 0;
				showingplayer = -1;
			}
		}
	}
	
	public void startLogo()
	{
		scrGr.setClip(0, 0, scrW, scrH);

		try
		{
			logo = Image.createImage("/images/logo.png");
		}
		catch (Exception e) {}

		// Starts the logo half a screen below centre.
		logoy = (scrH>>1);
		
		newgame = true;
		mode = MD_LOGO;
	}
	
	protected void paint(Graphics g)
	{
		// Only copies the back buffer; all composition has already happened in scrGr.
		g.drawImage(scr, 0, 0, lt);
	}
	
	
	public void draw()
	{
		scrGr.setClip(0, 0, scrW, scrH);
		
		try
		{
			// Full redraw each frame: table, then seats, community cards, bank, markers and
			// bubble, then animations and overlays.
			scrGr.drawImage(tableImg, 0, 0, lt);

			
			for(int i = 0; i < 5; i++)
			{
				// Seats with pState 0 are not drawn at all.
				if (pr.gm.pState[i] != 0)
				{
					scrGr.setClip(0, 0, scrW, scrH);

					// Cover state uses card 0's flag for both cards; pCardsNum limits how many are
					// drawn, which lets dealing show cards one at a time.
					if (pr.gm.pCover[i][0])
					{
						if (pr.gm.pCardsNum[i] > 0)
						{
							scrGr.drawImage(cardCoverImg, cardsxy[i][0] + dx, cardsxy[i][1] + dy, lt);
						}
						if (pr.gm.pCardsNum[i] > 1)
						{
							scrGr.drawImage(cardCoverImg, cardsxy[i][0] + dx + cardcoverdx, cardsxy[i][1] + cardcoverdx + dy, lt);
						}
					}
					else
					{	
						if (pr.gm.pCardsNum[i] > 0)
						{
							drawCard(pr.gm.pCards[i][0], pcardsxy[i][0] + dx, pcardsxy[i][1] + dy);
						}

						if (pr.gm.pCardsNum[i] > 1)
						{
							drawCard(pr.gm.pCards[i][1], pcardsxy[i][0] + dx + carddx, pcardsxy[i][1] + carddy + dy);
						}
						
						scrGr.setClip(0, 0, scrW, scrH);
						
						// Blink the winner's cards at showdown
						if ((pr.gm.round == 6) && (movingwin) && (i == pr.gm.winPlayer) && pr.gm.pCardsNum[i]==2 && (pr.gt.Cnt & 1) != 0)
						{
							scrGr.drawImage(podsvetkaImg, pcardsxy[i][0] - carddx + dx, pcardsxy[i][1] - 4 + dy, lt);
						}
					}
					
					drawPCard(i);
				}
			}
			
			// Centres the community cards, each overlapping the previous by one pixel: three cards
			// span 51 pixels, so x starts at 87 - 25 = 62.
			int i,x = prikupxy[0] - ((pr.gm.oCardsNum*(crdW-1))>>1);
			
			// Shifted left to leave room for the card being dealt, which is drawn after the
			// others.
			if (ocardmoving)    x -= 8;
			
			for (i = 0; i < pr.gm.oCardsNum; i++)
			{
				drawCard(pr.gm.oCards[i], x + dx, prikupxy[1] - (crdH>>1) + dy);
				x += crdW - 1;
			}
			
			if (ocardmoving)
			{
				drawCard(numcard, x + dx, prikupxy[1] - (crdH>>1) + dy);
				x += crdW;
			}
				
			scrGr.setClip(0, 0, scrW, scrH);
			if (pr.gm.Bank > 0)
				drawString(pr.gm.Bank	+ "", prikupxy[0] + 1 + dx, prikupxy[1] + (crdH>>1) + 1 + dy, Graphics.HCENTER | Graphics.TOP, true);
			
			if (pr.gm.tableState == ST_DEALING)
			{
				scrGr.drawImage(dilerImg, dealerxy[pr.gm.dealer][0] + dx, dealerxy[pr.gm.dealer][1] + dy, Graphics.HCENTER | Graphics.VCENTER);
			
				// When the player may act, the marker is drawn only while bit 1 of pr.gt.secCnt is
				// set, so it blinks; otherwise it stays visible.
				if (!canmove || (pr.gt.secCnt & 2) != 0) drawActive(pr.gm.movingPl);		
			}
			else
			{
				canmove = false;
			}
			
			if (talkingcnt > 0) drawTalk();
		}
		catch (Exception ex)
		{
		}
		
		// Animation steppers run after drawing, so each change they make appears on the next
		// frame.
		if (cardmoving)
		{
			movingCard();
		}
		
		if (ocardmoving)
		{
			movingoCard();
		}
		
		if (movingwin)
		{
			movingWin();
		}
		
		// The leave popup replaces the action buttons entirely; the raise popup is drawn over
		// them.
		if (keystate == KS_LEAVEMENU)
		{		
			drawLeaveMenu(0, scrH);
		}
		else if (canmove)
		{
			// Fold is hidden when only one active player is left.
			if (pr.gm.activePlayerNum() > 1) drawButton(BT_FOLD, ((scrW - ButW)>>1) - ButW - 2, buttonY);
			
			drawButton(BT_CALL,  (scrW - ButW)>>1, buttonY);
			
			if (!pr.gm.allin)
			{
				drawButton(BT_RAISE,  ((scrW - ButW)>>1) + ButW + 2, buttonY);
			}			

			if (pr.gm.plTimeLimit > 0) drawTime();		
		
			if (keystate == KS_RAISEMENU)
			{
				drawRaiseMenu(((scrW - rm_width)>>1) + ButW + 2, buttonY);
			}
		}
		
		scrGr.setClip(0, 0, scrW, scrH);

		repaint();
		serviceRepaints();

	}
	
	
	public void movingCard()
	{
		// Deals one card per call round-robin through pr.gm.nextPl, stopping once it reaches a
		// player who already holds two cards.
		if(pr.gm.pCardsNum[dealToPl] >= 2)
		{
			cardmoving = false;
		}
		else
		{
			pr.gm.pCardsNum[dealToPl]++;
			dealToPl = pr.gm.nextPl(dealToPl);
		}
	}	

	public void movingoCard()
	{
		boolean press = false;
		
		// Three calls per card: 154 to 151, 151 to 152, then the card is counted.
		if(numcard == 154)
		{
			numcard = 151;
		}
		else if(numcard == 151)
		{
			numcard = 152;
		}
		else
		{
			press = true;
		}

		if (press)
		{
			pr.gm.oCardsNum++;
		
			// Restarts the sequence for the next card until oCardsTo is reached.
			if (pr.gm.oCardsNum < oCardsTo)
				numcard = 154;
			else
			{
				ocardmoving = false;
			}
			
		}
	}
	
	public void moveCard(int x, int y,int xc,int yc, boolean noCard, int dir)
	{
		vxcard= 0;
		vycard= 0;
		xcard = xc;
		ycard = yc;
	}
	
	/**
	 * Folds immediately without animation: marks the fold and removes the seat's cards from the
	 * table.
	 */
	public void moveFold(int pl)
	{
		System.out.println("###Fold[" + pl + "]");	                 
		pr.gm.pFold[pl]	= true;
		pr.gm.pCardsNum[pl] = 0;
	}
	
	public void movePrikup(int o)  
	{
		// Does nothing when the table already shows o or more community cards.
		if (pr.gm.oCardsNum < o)
		{
			ocardmoving = true;
			oCardsTo = o;
			numcard = 154;
		}
	}	
	
	public void movingFold()  
	{
		// Cards slide V pixels per call; past -60 the fold is applied as in moveFold and
		// foldingPlayer reset to -1.
		folddx -= V;
		if (folddx < -60) {
			cardsfolding =	false;
			pr.gm.pFold[foldingPlayer] = true;
			pr.gm.pCardsNum[foldingPlayer] = 0;
			foldingPlayer = -1;
		}
	}
	
	public void movingWin()
	{
		// One step per call; when folddx drops below -30 the animation ends, and offline the next
		// hand is dealt through pr.gm.DealCards.
		folddx--;
		if (folddx < -30)
		{
			movingwin = false;
			if (!pr.ld.network) pr.gm.DealCards();
		}
	}
	
	public void playerTalk(int p, int ta, int val) 
	{
		// Bubble lasts ten draw calls, and the avatar animates for the same time.
		talkingcnt	= 10;
		talkingpl = p;
		String s = "";
		
		// Action codes: 1 small blind, 2 big blind, 3 fold, 4 call, 5 check/raise, 6 hand name, 7
		// raise; any other code leaves the text empty.
		switch(ta)
		{
			case 1:
				s = pr.st.get("Small Blind") + " (" + val	+ ")";
				break;
			case 2:
				s = pr.st.get("Big Blind") + " (" + val	+ ")";
				break;
			case 3:
				s = pr.st.get("Fold");
				break;
			case 4:
				s = pr.st.get("Call") + " (" + val + ")";
				break;
			case 5: 
				// Code 5 doubles for check (val 0) and call all-in (val -1).
				if (val == 0)
					s = pr.st.get("Check");
				else if (val == -1)
					s = pr.st.get("Call") + " (" + pr.st.get("All") + ")";
				else 
					s = pr.st.get("Raise") + " (" + val	+ ")";
				break;
			case 6:
				// Text comes from pr.gm.textRank, so checkComb must run first to fill it.
				pr.gm.checkComb(p, true);
				s = pr.st.get(pr.gm.textRank);  		
				break;                
			case 7:
				s = pr.st.get("Raise") + " (" + val	+ ")";
				break;                
		}		

		talkText	=s;
	}
	
	public void postmove()   
	{
		// If the moving player's panel would end below the last panel slot, the table target
		// shifts up: yPlayer 120 gives 120+48+5 = 173 > 160, so tabletoy = 208-5-96-120 = -13.
		if (yPlayer[pr.gm.movingPl] + plH + 5  > scrH - plH)
		{
			tabletoy = scrH - 5 - plH - plH - yPlayer[pr.gm.movingPl];
		}
		else
		{
			tabletoy = 5;
		}
	}
	
	public void loadHelp() 
	{	
		try
		{
			backImg = Image.createImage("/images/back.png");
		}
		catch (Exception ex) {}

		// helpy is not reset, so help reopens at the last scroll position.
		helpDY = fnsh;
		mode = MD_HELP;
	}
	
	public void loadHiScores()
	{
		// MD_PAUSE keeps keymove's mode switch from acting while the loading screen is shown.
		mode = MD_PAUSE;
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.drawImage(backImg, 0, 0, lt);
		drawTitle(pr.st.get("HI-SCORES"));
		drawString(pr.st.get("Loading..."), scrW>>1, 39, Graphics.TOP | Graphics.HCENTER, true);
		repaint();
		serviceRepaints();
		
		// The loading screen is painted before these calls, which run inside the same call, so it
		// stays up until they return.
		pr.ld.connect();
		pr.ld.hiScores();
		// Drops any key recorded while loading.
		keycode = 0;
		mode = MD_HISCORES;
	}
	
	public void loadSound()
	{
		if (melody == null)
		{
			try
			{
				cardsSnd	= null;
				winSnd = null;
				loseSnd = null;
				melody = Manager.createPlayer(this.getClass().getResourceAsStream("/theme.mid"), "audio/midi");				
				// A loop count of -1 repeats the theme until stopped.
				melody.setLoopCount(-1);
				melody.prefetch();
				melody.start();
			}
			catch (Exception ex)
			{
				System.out.println(ex.toString());
			}
		}
	}
	
	public void move()
	{
		// pr.gm.circle is advanced only when pr.gt.secCnt is 0.
		if (pr.gt.secCnt == 0)
		{
			pr.gm.circle();
		}
	}
	
	public void keymove()
	{
		if (keycode == 0) return;
		
		if (keycode == KEY_LSK)
		{
			// The left soft key does nothing on the avatar screen; at a network table (tableid
			// above 0) it asks for confirmation, otherwise it opens the main menu directly.
			if (mode != MD_AVATARS)
			{
				if (pr.ld.tableid > 0)
				{
					keystate = KS_LEAVEMENU;
				}
				else
				{
					setMenu();
				}
			}
			keycode = 0;
			return;
		}
		else if (keycode == KEY_RSK && mode == MD_GAME)
		{
			keycode = 0;
			return;
		}

		
		switch (mode)
		{
		case 	MD_AVATARS:
			switch (keycode) {
			case '4' :
				// Left/right stay within the row: the top row is 0..2, the bottom row 3..4.
				if (selavatar != 0 && selavatar != 3)
				{
					selavatar--;
				}
				break;
			case '6' :
				if (selavatar != 2 && selavatar != 4)
				{
					selavatar++;
				}
				break;
			case '2' :
				if (selavatar > 2)
				{
					selavatar -= 3;
				}
				break;
			case '8' :
				if (selavatar <= 2)
				{
					selavatar += 3;

					// Down from the top-right avatar 2 would give 5, so it is clamped to 4.
					if (selavatar == 5) selavatar = 4;
				}
				break;
			case '5' :
				pr.gm.userAvatar = selavatar;
				// Sets pr.ca to CA_REGISTERUSER; acting on it is left to the owner.
				pr.ca = Poker.CA_REGISTERUSER;
				break;
			}
			
			keycode	= 0;
			break;   		
		case MD_GAME:
			switch (keystate)
			{
			case KS_GAME:
				if (canmove)
				{
					switch (keycode)
					{
					case '2':
						if (ytable < 0)
						{
							// Scrolling up stops at 0; scrolling down with '8' continues while the
							// panels extend past the bottom.
							ytable+=tableVY;
						}
						keycode	= 0;		   				
						break;
					case '4':
						if (canmove && pr.gm.activePlayerNum() > 1)
						{
							pr.gm.plAction(3, 0);
							keycode	= 0;		   				
						}
						break;
					case '5':
						if (canmove)
						{
							pr.gm.plAction(4, pr.gm.lastBet);
							keycode	= 0;		   				
						}
						break;
					case '6':
						if (canmove && !pr.gm.allin)
						{
							// Opens with the smallest raise selected, using rm_len from the last
							// drawRaiseMenu call (5 before the first one).
							rm_seli = rm_len - 2;
							keystate = KS_RAISEMENU;
							keycode	= 0;
						}
						break;
					case '8':
						if (ytable + (pr.gm.plActiveNum * plH)> scrH - plH)
						{
							ytable-=tableVY;
						}
						keycode	= 0;
						break;
					}
				}
				break;
			case KS_RAISEMENU:
				switch (keycode)
				{
				case '2':
				case '3':
					if (rm_seli > 0) rm_seli--;
					break;
				case '8':
				case '9':
					if (rm_seli < rm_len - 1) rm_seli++;
					break;
				case '5':
				case '6':
					keystate = KS_GAME;
					int action = 5;
					int sum = 0;

					// Cancel just breaks out with keystate already back to KS_GAME, so no action
					// is sent.
					if (rm_seli == rm_len - 1)
					{
						// Cancel
						break;
					}
					else if (rmenu[rm_seli] == RM_ALL)
					{
						action = 7;
						// All-in sends the player's whole money with code 7 instead of a fixed
						// amount with code 5.
						sum = pr.gm.money[pr.gm.playerI]; 
					}
					else
					{
						sum = rmenu[rm_seli];
					}
					
					pr.gm.plAction(action, sum);

					break;
				}

				keycode = 0;
				break;
			case KS_LEAVEMENU:
				switch (keycode)
				{
				case '2':
					if (lm_seli > 1) lm_seli--;
					break;
				case '8':
					if (lm_seli < 2) lm_seli++;
					break;
				case '5':
					if (lm_seli == 1)   // Yes
					{
						// setMenu runs before leaveTable; any exception from either is swallowed,
						// and the return skips the final clear, so keycode is cleared here.
						keystate = KS_GAME;
						newgame =	true;
						try 
						{	
							setMenu();
							pr.ld.leaveTable();
						} 
						catch (Exception e) {}
					}
					keystate = KS_GAME;
					keycode	= 0;		   				
					return;
				}
				break;
			}
			
			break;
		case MD_MENU:
			if (keycode == '2')
			{
				// Up stops at menui0 so a hidden "Continue" cannot be selected.
				if (selecteditem > menui0)
				{
					selecteditem--;
				}
			}
			else if (keycode == '8')
			{
				if (selecteditem < menulen - 1)
				{
					selecteditem++;
				}
			}
			else if (keycode == '5' || keycode == KEY_LSK)
			{
				switch(menumode)
				{
				case 	MM_MAIN:
					switch (selecteditem)
					{
					case 0: // Continue
						// "Continue" only works once a game exists, and resuming stops and
						// releases the menu music.
						if (!newgame)
						{
							mode  = MD_GAME;
							if (sound)
							{
								try
								{
									melody.stop();
									melody.close();
									melody = null;
								}
								catch (Exception ex)
								{
								}
							}
						}
						break;
					case 1: // New Game
						menumode = MM_NEWGAME;
						selecteditem = 0;
						menutitle = "New Game";
						break;
					case 2: // Help
						keycode = 0;
						helpFromMenu = true;
						loadHelp();
						break;
					case 3: // Options
						menumode = MM_OPTIONS;
						selecteditem = 0;
						menutitle = "Options";
						break;
					case 4: // Hi-scores
						loadHiScores();
						break;
					case 5: // About
						startLogo();
						break;
					case 6: // Exit
						pr.quit();
						break;
					}
					break;

				case	MM_NEWGAME:
					// Training starts a local game at once; Championship only sets pr.ca to
					// CA_CONNECT. Music stops in both cases.
					if (selecteditem == 0) //Training
					{
						newgame = false;
						pr.gm.start();
					}
					else if (selecteditem == 1) // Championship
					{
						pr.ca = Poker.CA_CONNECT;
					}

					if (sound)
					{
						try
						{
							melody.stop();
							melody.close();
							melody = null;
						}
						catch (Exception ex)
						{
							System.out.println(ex.toString());
						}
					}
					keycode = 0;	                        
					break;
				case MM_OPTIONS:
					if (selecteditem == 0)
					{
						sound = !sound;
						// Turning sound on creates the player if needed; turning it off only stops
						// it.
						if (sound)
						{
							if (melody == null)
							{
								loadSound();
							}
							try {	melody.start();	} catch (Exception e) {}
						}
						else
						{
							try {	melody.stop();	} catch (Exception e) {}
						}
					}
					else if (selecteditem == 1)
					{
						vibration = !vibration;
					}
					else // Language
					{
						// Toggles between the two locales by the current pr.st.locint.
						if (pr.st.locint == 0)
						{
							pr.st.setLocale("ru");
						}
						else
						{
							pr.st.setLocale("en");
						}
					}
					// Every options change is saved immediately.
					pr.save();
					break;
				}
			}
			else if (keycode == KEY_RSK || keycode == '4')
			{
				// Back to the parent menu
				switch(menumode)
				{
				case MM_NEWGAME:
					menumode = MM_MAIN;
					menutitle = "Menu";
					selecteditem = 1;
					break;
				case MM_OPTIONS:
					menumode = MM_MAIN;
					menutitle = "Menu";
					selecteditem = 3;
					break;
				case MM_HISCORES:
					menumode = MM_MAIN;
					menutitle = "Menu";
					selecteditem = 4;
					break;
				case MM_LOCSCORES:
					menumode = MM_HISCORES;
					menutitle = "HI-SCORES";
					selecteditem = 0;
					break;
				case MM_ONHISCORES:
					menumode = MM_HISCORES;
					menutitle = "HI-SCORES";
					selecteditem = 1;
					break;
				}
			}
			break;	
		case	MD_HELP:
			if (keycode == '2') //UP
			{
				// Scroll limits match the arrow rules in drawHelp, so the arrows and keys agree.
				if (helpy < 0) helpy += helpDY;
			}
			else if (keycode == '8') //DOWN
			{
				if (helpy > -(helplen * fnsh - (helpyn - helpy0))) helpy -= helpDY; 
			}
			else if (keycode == '5' || keycode == KEY_LSK)
			{
				if (helpFromMenu)
				{
					mode = MD_MENU;
					menumode = MM_MAIN;
					menutitle = "Menu";
					selecteditem = 2; //Help
				}
				else
				{
					// Returns to the mode saved in mode0 when help was not opened from the menu.
					mode = mode0;
				}
			}
			break;
			
		case MD_HISCORES:
			if (keycode	== '5' || keycode == KEY_LSK)	//OK
			{
				mode = MD_MENU;
				menumode = MM_MAIN;
				menutitle = "Menu";
				selecteditem = 4; //Hi-Scores
			}
			break;										
		}
		
		// Clears the key for every path that falls through, so each press acts only once.
		keycode = 0;
	}
}
