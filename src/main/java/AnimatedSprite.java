/*
 * Animates a sprite whose frame data lives in a shared SpriteData. The current action picks a list
 * of frame ids, and each frame id picks a row of drawing modules, collision boxes and points. A
 * transform code from 0 to 7 for each action flips or swaps the axes when drawing and when placing
 * boxes and points. Position is stored in fixed point with 7 fractional bits and converted to
 * screen space against the camera. setSprite must run before the frame, box, point and paint
 * methods, all of which read sprite; then setAction picks the action, stepAnimation or the
 * nextFrame methods move frameIndex, and paintAll or paintPriority draw it.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite
{
    /**
     * Position in fixed point with 7 fractional bits, so posX 1280 is pixel 10.
     */
    int posX;
    int posY;

	int  actionIndex;
	int  frameIndex;
	protected SpriteData sprite;
	
	/**
	 * Set to false by setSprite and setAction; the first stepAnimation or paint call sets it, so
	 * frame 0 stays on screen for a tick instead of being skipped.
	 */
	boolean actionStarted;
	/**
	 * Transform overrides with one byte per action, filled from each action's default in
	 * setSprite; while this is null, the default in actions[a][1] is used instead.
	 */
	byte [] transforms;
	private boolean initialized;

    public AnimatedSprite()
    {
	    sprite = null;
	    actionIndex = 0;
	    frameIndex = 0;
	    actionStarted = false;
    }

    public final int getFrame()
    {
        // An actions row holds the frame count at entry 0, the default transform at 1 and frame
        // ids from 2 on, so frameIndex 0 reads entry 2.
        return sprite.actions[actionIndex][2 + frameIndex];
    }

    // fixedPoint: box values are returned in the same 7-bit fixed-point units as the offsets
    public final int[] getCollisionBoxes(int i, boolean option, boolean fixedPoint)
    {
        int transform;
        if(transforms==null)
	        transform = sprite.actions[actionIndex][1];
		else
			transform = transforms[actionIndex];
		
        int j = getFrame();
        
		// A frame row has 3 header entries, then 4 entries per drawing module (the module count is
		// in entry 0), then 4 per collision box; with 2 modules, box 1 starts at 3 + 8 + 4 = 15.
		int idx = 3 + (sprite.frames[j][0] << 2) + (i << 2);
		
        int k = fixedPoint ? sprite.frames[j][idx] << 7 : sprite.frames[j][idx];
        int l = fixedPoint ? sprite.frames[j][(idx + 1)] << 7 : sprite.frames[j][(idx + 1)];
        int width = fixedPoint ? sprite.frames[j][(idx + 2)] << 7 : sprite.frames[j][(idx + 2)];
        int height = fixedPoint ? sprite.frames[j][(idx + 3)] << 7 : sprite.frames[j][(idx + 3)];
        int[] rs = null;
        int x = fixedPoint ? posX : posX >> 7;
        int y = fixedPoint ? posY : posY >> 7;
        
        // Codes 1 and 3 mirror vertically, 2 and 3 mirror horizontally, and 4 to 7 swap the axes
        // so width and height trade places. A mirrored box starts at -offset-size so it lands on
        // the far side of the anchor: code 2 with k 3 and width 5 at x 100 gives a left edge of
        // 92. An unknown code leaves rs null.
        switch(transform)
        {
            case 0:
            {
                rs = new int[] { k + x, l + y, width, height };
            }
            break;
            case 1:
            {
                rs = new int[] { k + x, -l - height + y, width, height };
            } 
            break;
            case 2:
            {
                rs = new int[] { -k - width + x, l + y, width, height };
            } 
            break;
            case 3:
            {
                rs = new int[] { -k - width + x, -l - height + y, width, height };
            } 
            break;
            case 4:
            {
                rs = new int[] { l + x, k + y, height, width };
            }
            break;
            case 5:
            {
                rs = new int[] { -l - height + x, k + y, height, width };
            }
            break;
            case 6:
            {
                rs = new int[] { l + x, -k - width + y, height, width };
            }
            break;
            case 7:
            {
                rs = new int[] { -l - height + x, -k - width + y, height, width };
            }
            break;
        }
        return rs;
    }

    public final int[] getPoint(int point, boolean option, boolean fixedPoint)
    {
        int transform;
        if(transforms==null)
	        transform = sprite.actions[actionIndex][1];
		else
			transform = transforms[actionIndex];

        int frame = getFrame();
        // Points come after the modules and the boxes, 2 entries each, with the box count taken
        // from entry 1 of the frame row.
        int idx = 3 + (sprite.frames[frame][0] << 2) + (sprite.frames[frame][1] << 2) + (point << 1);
        short x2 = sprite.frames[frame][idx + 0 + 0];
        short y2 = sprite.frames[frame][idx + 0 + 1];
        int x = 0;
        int y = 0;
        switch(transform)
        {
            case 0:
            {
                x = x2;
                y = y2;
            } 
            break;
            case 1:
            {
                x = x2;
				y = -y2;
            } 
            break;
            case 2:
            {
                x = -x2;
				y = y2;
            } 
            break;
            case 3:
            {
                x = -x2;
				y = -y2;
            }
            break;
            case 4:
            {
                x = y2;
				y = x2;
            }
            break;  
            case 5:
            {
				x = -y2;
				y = x2;
            } 
            break;
            case 6:
            {
				x = y2;
				y = -x2;
            } 
            break;
            case 7:
            {
                x = -y2;
				y = -x2;
            } 
            break;
	    }
        // Offsets are shifted into 7-bit fixed-point units and added to the fixed-point position,
        // so the result is always in fixed point whatever the flag says.
        return new int[]
        {
            (x << 7) + posX, (y << 7) + posY
        };
    }
    private int getFrameCount()
    {
        return sprite.actions[actionIndex][0];
    }

    public final int getScreenX()
    {
        return (posX >> 7) - GameData.cameraX;
    }

    public final int getScreenY()
    {
        // Drops the 7 fractional bits and subtracts the camera; the shake offset applies only
        // vertically.
        return (posY >> 7) - GameData.cameraY + GameData.shakeY;
    }

    public final boolean collidesWith(int cx, AnimatedSprite sprite2, int pixel)
    {
        int[] box1 = getCollisionBoxes(0, true, false);
        int[] box2 = sprite2.getCollisionBoxes(0, true, false);
        return rectsOverlap(box1[0], box1[1], box1[2], box1[3], box2[0], box2[1], box2[2], box2[3]);
    }
	
	public static boolean intersects(int[] first, int[] second)
    {
        return rectsOverlap(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
    }

    public final void setSprite(SpriteData spriteData)
    {
        sprite = spriteData;
        actionIndex = 0;
        frameIndex = 0;
        initialized = false;

		transforms = new byte[sprite.actionCount];
		actionStarted = false;
		for(int i=0;i<transforms.length;i++)
		transforms[i] = (byte)sprite.actions[i][1];
    }

    public static boolean rectsOverlap(int cx1, int cy1, int w1, int h1, int cx2, int cy2, int w2, int h2)
    {
        // Edges are inclusive, so boxes that only touch count as overlapping: x 0 with width 10
        // meets a box at x 10 because 10 <= 0 + 10.
        if (cy2 + h2 >= cy1
	    && cy2 <= cy1 + h1
	    && cx2 + w2 >= cx1
	    && cx2 <= cx1 + w1)
            return true;
        else
            return false;
    }

    public final void nextFrame(int start, int lastFrame)
    {
        // lastFrame is inclusive: with start 2 and lastFrame 4 the index runs 2, 3, 4, 2.
        frameIndex += 1;
        if(frameIndex > lastFrame)
            frameIndex = start;
    }

    public final void nextFrameLoop(int start)
    {
    	frameIndex += 1;	
        // Wraps to start once the frame count is reached, where advanceFrame wraps to 0.
        if(frameIndex >= getFrameCount())
            frameIndex = start;
    }	
	
    public final void advanceFrame()
    {
    	frameIndex += 1;	
        if(frameIndex >= getFrameCount())
            frameIndex = 0;
    }

	public final boolean stepAnimation() //return animation ended?
    {
		boolean ended = false;
        // The first call after setAction only marks the action as started; after that the index
        // stops on the last frame. A 3-frame action returns false, false, false, then true on
        // every later call.
        if(actionStarted)
		{
			if (frameIndex < getFrameCount()-1) frameIndex++;
			else ended = true;
		}
		else
			actionStarted = true;		

		return ended;
    }

    public final void paintAll(Graphics g, int dx, int dy)
    {
		int idx;
        int transform;
		
		// Painting counts as starting the action, so if a paint comes before the first step, that
		// step moves straight to frame 1.
		if(!actionStarted)
			actionStarted = true;
			
        if(transforms==null)
	        transform = sprite.actions[actionIndex][1];
		else
			transform = transforms[actionIndex];
        
		int j = getFrame();
        int k = sprite.frames[j][0];
		
		// Module data starts after the 3 header entries, and each module takes 4 entries, the same
		// layout getCollisionBoxes skips over.
		idx = 3;
        
		if(sprite.mirrored)
		{
        	for(int i = 0; i < k; i++, idx+=4)
				sprite.drawMirrored(g, dx, dy, j, transform, idx);
		}
		else
		{
        	for(int i = 0; i < k; i++, idx+=4)
            	sprite.drawNormal(g, dx, dy, j, transform, idx);
		}
    }

    // draws only the modules whose priority value is 31 or higher
    public void paintPriority(Graphics g, int dx, int dy)
    {
		int idx;
        int transform;
		int j,k;
		int priority;
		
		if(!actionStarted)
			actionStarted = true;
		
        if(transforms==null)
	        transform = sprite.actions[actionIndex][1];
		else
			transform = transforms[actionIndex];
        j = getFrame();
        k = sprite.frames[j][0];
		idx = 3;
        
		for(int i = 0; i < k; i++, idx+=4)
        {
	      // The priority is the first of the module's four entries, read as an unsigned byte.
	      if((priority = (sprite.frames[j][idx+0]&0xff)) >= 31)
			  if(sprite.mirrored)
				sprite.drawMirrored(g, dx, dy, j, transform, idx);
			  else
				sprite.drawNormal(g, dx, dy, j, transform, idx);
        }
    }
	
	public final void setAction(int actionId)
	{
		// An invalid id is logged and raises IndexOutOfBoundsException, and the current action
		// stays unchanged.
		if(actionId >= 0 && actionId < sprite.actionCount)
		{
			actionStarted = false;
        	this.actionIndex = actionId;
			frameIndex = 0;
		}
		else{
			GameData.log("actionIndex: " + actionId + "   sp.actionCount:" + sprite.actionCount);
			throw new IndexOutOfBoundsException();
		}
	}
	
	public final void setTransform(byte transform)
	{	
        // Changes only the current action, and the change lasts until setSprite reloads the
        // defaults; before any sprite is set it only logs.
        if (transforms!=null)
		{
			transforms[actionIndex] = transform;
		}
		else
			GameData.log("setTransform : " + "Can not setTransform");
	}
}
