/*
 * Holds the screen size chosen from a table of 33 device profiles and draws the two soft-key
 * labels in a band at the bottom of the screen. setScreenIndex picks the profile and copies its
 * width and height into screenWidth and screenHeight, which other classes read for layout; until
 * it is called both are 0. The profile's active flag swaps the left and right labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenSoftKeys
{

	/**
	 * Defaults used until the soft-key image is loaded, which replaces them with its own size.
	 */
	private static int softKeyWidth=55;
	private static int softKeyHeight=22;

	/**
	 * Width and height per profile index; index 13 gives 208 by 208.
	 */
	private static final int screenSizes[][]=new int[][]{
		{240,320},{240,320},{240,320},{240,320},{240,320},
		{176,205},{176,204},{176,204},{176,204},
		{128,149},{128,116},{240,320},{240,320},{208,208},{208,208},
		{176,208},{176,208},
		{128,160},{128,128},{128,128},{240,320},{240,320},
		{240,320},{176,220},{128,160},{128,128},{128,127},{240,320},{176,220},
		{128,160},{128,140},{240,262},{176,208}};

	private static final int keyModeTable[]=new int[33];

	/**
	 * One flag per profile; indexes 3 and 6 to 10 are 1, which swaps the soft-key sides.
	 */
	private static final int softKeyActiveFlags[]=new int[]
	{
		0,0,0,1,0,0,
		1,1,1,1,1,
		0,0,0,0,0,
		0,0,0,0,0,
		0,0,0,0,
		0,0,0,0,
		0,0,0,0
	};

	private static Image softKeyImage=null;
	public static int screenWidth=0;
	public static int screenHeight=0;

	/**
	 * Profile index; 11 is a 240 by 320 entry, but the sizes are only copied when setScreenIndex
	 * runs.
	 */
	private static int screenIndex=11;

	/**
	 * Each label is drawn only when its looked-up string is neither null nor empty. The clip is
	 * left set to the soft-key band when the method returns.
	 */
	public static final void drawSoftKeys(Graphics g, int leftTextId, int rightTextId) {
		String leftText=ResourceLoader.lookupString(leftTextId);
		String rightText=ResourceLoader.lookupString(rightTextId);
		if(getActiveFlag()==1)
		{
			String swap = leftText;
			leftText = rightText;
			rightText = swap;
		} // end if

		// Loaded once, on first use.
		if(softKeyImage==null)
		{
			softKeyImage=ResourceLoader.loadImage("/minonor/res/picture/system/soft.png");
			softKeyWidth=softKeyImage.getWidth();
			softKeyHeight=softKeyImage.getHeight();
		} // end if

		g.setClip(0,screenHeight-softKeyHeight,screenWidth,softKeyHeight);
		g.setColor(0xFFFFFF);
		TextRenderer.colorState=0;
		if(leftText!=null&&!leftText.equals(""))
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0,screenHeight-softKeyHeight,softKeyWidth-softKeyImage.getWidth(),softKeyHeight);
			// Anchor 20 is TOP|LEFT.
			Frame.drawRegion(g,softKeyImage,0,0,softKeyImage.getWidth(),softKeyImage.getHeight(),2,softKeyWidth-softKeyImage.getWidth(),screenHeight-softKeyHeight,20);

			// Labels are centred on each key, 2 pixels below the middle of the band.
			TextRenderer.drawText(g,leftText,softKeyWidth/2,(screenHeight-softKeyHeight/2)+2,3);
		} // end if

		if(rightText!=null&&!rightText.equals(""))
		{
			g.setColor(0xFFFFFF);
			g.fillRect(screenWidth-softKeyWidth+softKeyImage.getWidth(),screenHeight-softKeyHeight,softKeyWidth-softKeyImage.getWidth(),softKeyHeight);
			g.drawImage(softKeyImage,screenWidth-softKeyWidth,screenHeight-softKeyHeight,20);
			TextRenderer.drawText(g,rightText,screenWidth-(softKeyWidth/2),(screenHeight-softKeyHeight/2)+2,3);
		} // end if
	} // end of method drawSoftKeys(Graphics g, int leftTextId, int rightTextId)

	/**
	 * The index must be 0 to 32, matching the size of both tables.
	 */
	public static final void setScreenIndex(int i)
	{
		screenIndex=i;
		applyScreenSize();
	} // end of method setScreenIndex(int i)

	public static final boolean isKeyModeOn()
	{
		return ScreenSoftKeys.getKeyMode()==1;
	} // end of method isKeyModeOn()

        private static final int getKeyMode()
        {
                return keyModeTable[screenIndex];
        } // end of method getKeyMode()

	private static final void applyScreenSize()
	{
		screenWidth=screenSizes[screenIndex][0];
		screenHeight=screenSizes[screenIndex][1];
	} // end of method applyScreenSize()

	public static final int getActiveFlag() {
		return softKeyActiveFlags[screenIndex];
	} // end of method getActiveFlag()

} // end of class ScreenSoftKeys
