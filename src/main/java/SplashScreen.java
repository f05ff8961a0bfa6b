/*
 * Runs the startup sequence and a few simple screens on top of Scene. State 0 steps through a
 * background image and numbered logos, state 1 asks whether to enable sound, states 3 and 4 show a
 * short screen and then wait for a key, and state 8 scrolls the credits. Loading work in onAction
 * runs on the Scene loader thread, onEnter sets the state and its frame counter, and onExit
 * releases the logos, background and credits. Most screens finish with setScreen on hud or input,
 * passing this screen's state as the last argument.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene
{
	private String[] credits;

	public SplashScreen(GameCanvas mainCanvas)
    {
        super(mainCanvas);
		credits = null;

		// One slot per splash step; slot 0 stays null because step 0 shows backgroundImage
		// instead, so only logos 1 to difficulty-1 are loaded.
		game.logoSprites = new SpriteImage[GameData.difficulty];
		
		for(int i = 1; i < GameData.difficulty; i++)
			game.logoSprites[i] = GameData.loadSpriteDefault("logo_" + i + ".png");

        state = 0;
        GameData.stepCount = 0;
		GameData.stepLimit = 0;

		try {
			// If loading fails, the field keeps its previous value.
			game.backgroundImage = Image.createImage("/startup.png");
		} catch(Exception e){
		}
	}
	
    public final void onTick()
    {
	}

	
    public final void onAction(byte param)
    {
        switch(param)
        {			
	        case 0:
				return;
			case 1:
				game.loadResources();
				return;
			case 3:
				return;
			case 4:
				return;
			case 8:
				// stepLimit is the y of the first credit line, so the credits start at the bottom
				// edge of the clip and scroll up.
				GameData.stepLimit = 290;
				// Wrapped to 180 pixels to fit the column drawn from x 30.
				credits = GameData.wrapText(GameData.getResourceString(17), 180, game.font, true);
				break;
        }		
	}

    public final void onExit(byte param)
    {
		game.logoSprites = null;
          switch (param)
          {
			case 0:
			{
				game.backgroundImage = null;
			}
			break;
			case 1:
			break;
			case 3:
			break;
			case 4:
			break;
			case 8:
				credits = null;
			break;
          }
	}

	
	

    public final void onEnter(byte param )
	{    
			game.cachedText = null;
			state = param;
			clearInput();				
			switch(param)
			{
				case 0:
				case 1:
				{
				}
				break;
				case 3:
					// the splash left logo 0 empty and let go of the logos on its exit
					game.logoSprites = new SpriteImage[] { GameData.loadSpriteDefault("logo_1.png") };
				case 4:
				case 5:
				{
					// Number of frames the plain screen is shown before the key prompt appears.
					GameData.elapsedTicks = 3;
				}
				break;
			}
	}	
	


    public final void renderState(Graphics g)
    {		
		switch(state)
		{			
			case 1:
			{
					SpriteImage.resetClip(g,0,0,240,320);
					game.paint2(g);
					g.setColor(0xffffff);
					g.drawString(GameData.getResourceString(11),120,80, Graphics.HCENTER|Graphics.TOP);
					game.buttonSprites[0].drawAt(g, 7, 318, Graphics.LEFT|Graphics.BOTTOM);
					game.buttonSprites[1].drawAt(g, 234, 318, Graphics.RIGHT|Graphics.BOTTOM);		
					// Fire turns sound on and back turns it off; either way the hud opens with
					// this state passed along.
					if(consumeAny(GameCanvas.keyFire))
					{	GameData.soundEnabled = true;
						game.setScreen(game.hud, (byte)1, (byte)1);
					} 
					else if(consumeAny(GameCanvas.keyBack))
					{	GameData.soundEnabled = false;
						game.setScreen(game.hud, (byte)1, (byte)1);
					}
		
			}
			break;			
			case 3: 
			{
					if(GameData.elapsedTicks > 0)
					{
						--GameData.elapsedTicks;
						GameCanvas.fillScreen(g, 0,null);
						game.logoSprites[0].drawAt(g, 120,10, Graphics.HCENTER|Graphics.TOP);
					} 
					else 
					{
						g.setColor(0xff0000);
						g.drawString(GameData.getResourceString(10),120,290, Graphics.HCENTER|Graphics.TOP);
						if(consumeAny(GameCanvas.keyFire))
						{
							game.setScreen(game.hud, (byte)1, (byte)3);
							game.hud.selected = 1;
						}
					}
			}
			break;
			case 4:
			{
					if(GameData.elapsedTicks > 0)
					{
						--GameData.elapsedTicks;
						GameCanvas.fillScreen(g, 0,null);
						SpriteImage.resetClip(g,0,0,240,320);
						g.drawString("Bạn bị mất",120,10, Graphics.HCENTER|Graphics.TOP);
					} 
					else 
					{
						g.setClip(0,0,240,320);
						g.setColor(0);
						g.fillRect(0,0,240,320);
						SpriteImage.resetClip(g,0,0,240,320);
						g.drawString("Bạn bị mất",120,10, Graphics.HCENTER|Graphics.TOP);
						
						GameData.saveRecord(true,null,"save");
						game.buttonSprites[0].drawAt(g, 7, 318, Graphics.LEFT|Graphics.BOTTOM);
	
						SpriteImage.resetClip(g,0,0,240,320);
						g.drawString("Bạn bị mất",120,10, Graphics.HCENTER|Graphics.TOP);
						GameData.drawOutlinedText(g,GameData.getResourceString(10),120, 280, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0x235e8);
						if(pressedAny(GameCanvas.keyFire))
						{
							game.setScreen(game.hud, (byte)1, (byte)4);
							game.hud.selected = 1;
						}
						else if(pressedAny(GameCanvas.keyBack))
						{
							game.setScreen(game.hud, (byte)1, (byte)4);
							game.hud.selected = 1;
						}
					}
			}
			return;
			
			// scrolling credits
			case 8: 
			{
						g.setClip(0,0,240,320);
						int ctstate = GameCanvas.fontHeight + 2;
						
						g.setColor(0);
						g.fillRect(0,0,240,320);
						
						g.setClip(0,30,240,260);
						
						g.setColor(0xffff00);
						
						int linf = -GameData.stepLimit / ctstate;
						
						if(linf < 0)
							linf = 0;
						int my = GameData.stepLimit + linf * ctstate;
						
						while(linf < credits.length && my < 290)
						{
							// lines are brightest in the middle of the screen
							int r = 160 - Math.abs(Math.abs(my) - 160);
	
							// At y 160, r is 160 and the value caps at 255; at y 30, r is 30,
							// which gives 120.
							int pixel = r * 3 + 30;
							if(pixel > 255) pixel = 255;
							
							g.setColor(pixel,pixel,0);
							g.setColor(0,pixel,0);
							g.drawString( credits[linf], 30, my, Graphics.LEFT|Graphics.TOP);
							
							++linf;
							my += ctstate;				
						}

						// Scrolls up one pixel per frame, and holding fire adds 4 more.
						--GameData.stepLimit;
		
						if (pressedAny(GameCanvas.keyFire))
						{	GameData.stepLimit -= 4;
		
						} else
						if (consumeAny(GameCanvas.keyBack))
						{
							clearInput();
							game.setScreen(game.input, (byte)1, (byte)8);
						}	
						// Ends once the bottom of the last line reaches y 30, the top of the clip;
						// with 10 lines of height 14 that happens at stepLimit -110.
						if(GameData.stepLimit <= 30  - (credits).length * ctstate)
						{
							clearInput();
							game.setScreen(game.input, (byte)1, (byte)8);
						}		
			}
			break;
			
			// Splash state
			case 0:
			{
					// Any pending key skips the current step; otherwise the step advances after
					// maxEnergy frames, and after the last step the logos are freed and the scene
					// changes.
					if(game.pressedKeys != 0 || ++GameData.stepLimit >= GameData.maxEnergy)
					{
						clearInput();
						GameData.stepLimit = 0;
						if(++GameData.stepCount >= GameData.difficulty)
						{
							game.logoSprites = null;

							System.gc();
							changeScene((byte)1, (byte)0);
							GameData.stepCount = 0;
							return;
						}
					}					
					GameCanvas.fillScreen(g, 0x00ffffff, null);
					// Step 0 shows the background image, and later steps draw their own logo if it
					// loaded.
					if(GameData.stepCount == 0) g.drawImage(game.backgroundImage, 120,160, Graphics.HCENTER|Graphics.VCENTER);
					if(game.logoSprites[GameData.stepCount] != null) if(GameData.stepCount != 0) game.logoSprites[GameData.stepCount].drawAt(g, 120,160, Graphics.HCENTER|Graphics.VCENTER);
			}
        	break;
		}
	}
}
