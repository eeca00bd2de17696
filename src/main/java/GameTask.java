/*
 * Drives the game from a timer tick: each tick first carries out any pending command left in
 * pr.ca, then draws and advances the screen picked by gs.mode. Table commands go through pr.ld,
 * and a positive table result switches the display to the game screen.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public class GameTask extends TimerTask
{
	public Poker pr;
	
	/**
	 * Tick period in milliseconds; with 100, secCnt wraps after 1000 / 100 = 10 ticks.
	 */
	public int circletime = 100;
	public int Cnt;
	public int secCnt;
	public long logotime;

	public GameTask(Poker pr)
	{
		this.pr = pr;
		// First run comes one period after construction, then repeats every period.
		new Timer().schedule(this, circletime, circletime);
	}

	// Carries out the command the menus and the forms left in pr.ca
	public void command()
	{
		GameScreen gs = pr.gs;
		// Stays -1 for commands that open no table; a positive result enters the game, 0 shows the
		// table-full alert.
		int t = -1;

		switch (pr.ca)
		{
		case Poker.CA_CONNECT:
			pr.ld.connect();
			if (pr.ld.userid == 0)
			{
				pr.drawPlayerName();
			}
			else
			{
				pr.listTables();
			}
			break;
		case Poker.CA_REGISTERUSER:
			pr.ld.registerNewUser();
			if (pr.ld.userid != 0) pr.listTables();
			break;
		case Poker.CA_LISTTABLES:
			pr.listTables();
			break;
		case Poker.CA_JOINTABLE:
			t = pr.ld.joinTable(pr.tid);
			break;
		case Poker.CA_NEWTABLE:
			t = pr.ld.newTable();
			break;
		}

		if (t > 0)
		{
			pr.ld.tableState(pr.ld.tableid);
			gs.newgame = false;
			gs.mode = GameScreen.MD_GAME;
			Display.getDisplay(pr).setCurrent(gs);
		}
		else if (t == 0)
		{
			Alert errMes = new Alert(pr.st.get("Error"), pr.st.get("The table is full!"), null, AlertType.ERROR);
			Display.getDisplay(pr).setCurrent(errMes, pr.tables);
		}

		// Clearing the command stops the next tick from running it again.
		pr.ca = Poker.CA_EMPTY;
		pr.cmdpressed = false;
	}

	public void run()
	{
		GameScreen gs = pr.gs;

		// Cnt cycles 0 to 7 through the mask.
		Cnt = (Cnt + 1) & 7;
		secCnt++;
		if (secCnt >= 1000 / circletime) secCnt = 0;

		try
		{
			if (pr.ca != Poker.CA_EMPTY) command();

			switch (gs.mode)
			{
			case GameScreen.MD_LOGO:
				if (gs.logoy > 0)
				{
					// Slides the logo 8 units per tick, clamped so it stops exactly at 0.
					gs.logoy -= 8;
					if (gs.logoy < 0) gs.logoy = 0;
					gs.drawLogo();
				}
				else
				{
					gs.drawCover();
				}
				break;
			case GameScreen.MD_COVER:
				// Any key, or 3000 ms past logotime, moves on to the menu.
				if (gs.keycode != 0 || System.currentTimeMillis() - logotime > 3000)
				{
					gs.keycode = 0;
					gs.setMenu();
				}
				break;
			case GameScreen.MD_MENU:
				gs.drawMenu();
				gs.keymove();
				break;
			case GameScreen.MD_HELP:
				gs.drawHelp();
				gs.keymove();
				break;
			case GameScreen.MD_HISCORES:
				gs.drawHiScores();
				gs.keymove();
				break;
			case GameScreen.MD_AVATARS:
				gs.drawAvatars();
				gs.keymove();
				break;
			case GameScreen.MD_GAME:
				gs.move();
				gs.draw();
				gs.keymove();
				break;
			case GameScreen.MD_GAMEOVER:
				gs.drawGameOver();
				if (System.currentTimeMillis() - logotime > 3000) gs.setMenu();
				break;
			}
		}
		catch (Exception e)
		{
			// Printing instead of rethrowing keeps the timer thread alive, so later ticks still
			// run.
			System.out.println(e.toString());
		}
	}
}
