/*
 * Base for game screens that share the canvas key bitmasks and run slow work on their own thread,
 * with state choosing what run and render do. enterState sets state -2. The next render then calls
 * the previous screen's onExit, starts this object as a thread that calls onAction and waits, and
 * draws a progress count until the thread marks loading done. After that, onEnter installs the
 * real state. Negative states -3 to -5 hand purchase and prompt dialogs to the same thread, and
 * every state other than -2 is drawn by renderState.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene implements Runnable
{
    GameCanvas game;
	public byte state;
	Thread thread;
	
	public Scene(GameCanvas game)
    {
		this.game = null;
		thread = null;
		this.game = game;
	}	

    public abstract void onAction(byte b0);
    public abstract void onEnter(byte b0);
	public abstract void renderState(Graphics g);
	public abstract void onExit(byte b0);
    public abstract void onTick();
	
	public final void enterState(byte b0)
	{
		this.state = -2; 
		// GameData.skillLevel serves as the loading phase: 0 starts the thread, 1 draws progress
		// and 2 means loading is done. comboCount is the progress ceiling and weatherType is the
		// percent shown.
		GameData.skillLevel = 0;
		game.menuState = b0;
		GameData.comboCount = 0;
		GameData.weatherType = 0;
		this.state = -2;
	}
	
	public final boolean hasSavedSlot(byte b0)
	{
		// Only slots 0 to 3 are checked; the purchase key is the slot number as text, and the
		// price is levelCosts times 200.
		if(b0 < 4 && Store.purchases.checkPurchase("" + b0, game.levelCosts[b0] * 200))
			return true;
		else
			return false;
	}

	public void onTransition(byte b0, byte b1, boolean flag)
	{
	}

	public final boolean pressedAny(byte keyset[])
	{
		for(int i = 0; i < keyset.length; i++)
			if((game.pressedKeys >>> keyset[i] & 1) == 1)
			{
				// A fresh press is cleared so it fires once, but a held key keeps returning true
				// on every frame.
				game.pressedKeys &= ~(1 << keyset[i]);
				return true;
			} else
			if((game.heldKeys >>> keyset[i] & 1) == 1)
				return true;

		return false;
	}
	
	public final boolean pressed(byte keyIdx)
	{
		if((game.pressedKeys >>> keyIdx & 1) == 1)
		{
			game.pressedKeys &= ~(1 << keyIdx);
			return true;
		}
		else
		if((game.heldKeys >>> keyIdx & 1) == 1)
			return true;
		else
			return false;
	}	
	
	public final boolean consumeAny(byte keyset[])
	{
		// Unlike pressed, held keys are ignored and a match clears every pending press, so one
		// press triggers at most one handler per frame.
		if(game.pressedKeys == 0)
			return false;
		for(int i = 0; i < keyset.length; i++)
			if((game.pressedKeys >>> keyset[i] & 1) == 1)
			{
				game.pressedKeys &= ~(1 << keyset[i]);
				game.pressedKeys = 0;
				return true;
			}

		return false;
	}

	public final boolean consume(byte keyIdx)
	{
		if((game.pressedKeys >>> keyIdx & 1) == 1)
		{
			game.pressedKeys &= ~(1 << keyIdx);
			game.pressedKeys = 0;
			return true;
		}
		else
			return false;

	}	

	// state -2 shows the loading screen while the loader thread runs; other states are drawn by the subclass
	public final void render(Graphics g)
	{
		switch(state)
		{
			case -2:
			{
				switch(GameData.skillLevel)
				{
					case 0:
						if(game.transitionState != -2 && game.previousScreen != null)
							game.previousScreen.onExit(game.transitionState);
						thread = new Thread(this);
						thread.start();
						GameData.skillLevel = 1;
						// falls through to draw the first loading frame
					case 1:
						// Progress climbs 5 per frame but never passes comboCount, which stays 0
						// until onAction returns; from then on it reaches 100 in 20 frames.
						if((GameData.weatherType += 5) > GameData.comboCount)
							GameData.weatherType = GameData.comboCount;
						game.paint2(g);
						g.setColor(0xffff00);
						g.setColor(0xffffff);
						g.drawString("Loading (Q.T)...", 120, 140, Graphics.HCENTER|Graphics.TOP);
						g.drawString(GameData.weatherType + "%", 30, 290, Graphics.HCENTER|Graphics.TOP);
						// Reached only when the loader thread sets phase 2 while this frame is
						// being drawn; if the phase is already 2 on entry, case 2 enters the state
						// directly.
						if(GameData.skillLevel == 2)
						{
							// Makes the prompt blink, shown for 2 counter values and hidden for
							// the next 2.
							if((GameData.turnCounter >> 1) % 2 == 0)
								GameData.drawOutlinedText(g, GameData.getResourceString(10), 120, 319, Graphics.HCENTER|Graphics.BOTTOM, 0xffffff, 0xff0000);
							if(consumeAny(GameCanvas.keyFire))
								onEnter(game.menuState);
							return;
						}
						break;
					case 2:
						onEnter(game.menuState);
						break;
				}
				return;
			}
			default:
				renderState(g);
				break;
		}
	}

	public final void clearInput()
	{
		game.heldKeys = game.pressedKeys = 0;
	}
	
	public void run()
	{
		  switch (state)
		  {
			case -5: 
			{
				Store.promptBox.mode = 1;
				Store.promptBox.show(game.midlet,game, "1262", "Magic Fairy Sword va\u0300 th\u1ecb tr\u1ea5n ma qu\u00e1i", "10",240,320,-6,-7);	
				game.stopThread();
				game.midlet.notifyDestroyed();
			}
			break;
			case -4:
			{
				Store.promptBox.mode = 0;
				Store.promptBox.show(game.midlet,game, "1262", "Magic Fairy Sword va\u0300 th\u1ecb tr\u1ea5n ma qu\u00e1i", "10",240,320,-6,-7);	
				onEnter(game.menuState);
			}
			return;					
			case -3:
			{
				// Only slots 4 and up are recorded after a successful purchase; onTransition
				// receives the result together with the state that startLoad saved.
				boolean success = Store.purchases.purchase(game.midlet,game, game.cachedText, "1262", new StringBuffer(String.valueOf((int)game.screenState)).toString(), "1", game.levelCosts[game.screenState] * 200, false);
                if(success && game.screenState >= 4)
					Store.purchases.recordPurchase(new StringBuffer(String.valueOf((int)game.screenState)).toString(), game.levelCosts[game.screenState] * 200);

				onTransition(game.menuState, game.screenState, success);
			}
			return;
			case -2:
			{
				// A shorter frame delay while loading; it goes back to 80 once the progress count
				// has reached 100.
				game.frameDelay = 10;
				onAction(game.menuState);
				GameData.comboCount = 100;

				// wait until the loading screen's progress has reached 100
				synchronized(this)
			    {
					try
					{
						while(GameData.weatherType < 100)
							wait(10);
					}
				 	catch(InterruptedException _ex)
					{}
				}
	
    			game.frameDelay = 80;
				this.thread = null;
				GameData.skillLevel = 2;
			}
			return;
		  }
	}
	
	protected void changeScene(byte b0, byte b1)
	{
		game.setScreen(this, (byte)1, (byte)0);
	}
	
	public final boolean startLoad(byte slot)
	{
		// Returns false without starting anything when the slot is already purchased; otherwise it
		// saves the current state in menuState so onTransition can return to it.
		if(hasSavedSlot(slot))
			return false;
		game.scrollOffset = 0;
		game.cachedText = game.subtitles[slot];
		game.menuState = state;
		state = -3;
		game.screenState = slot;
		thread = new Thread(this);
		thread.start();
		return true;
	}
}
