/*
 * Draws the screen chrome from ResourceManager images: a tiled background, bars with a centered
 * label and an icon beside it, a dialog frame and bottom corner sprites. Sprite rectangles come
 * from FontData tables, and text goes through TextRenderer. Positions assume a 240x320 screen,
 * with x centered at 120, y centered at 160 and the bottom at 320. The static tile counts rowCount
 * and itemCount must be set before drawing; at 0 no tiles are drawn.
 */
package Prenoms;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer
{
	private TextRenderer textRenderer;
	private ResourceManager resources;

	/**
	 * Number of background tiles drawn side by side.
	 */
	public static int rowCount = 0;
	/**
	 * Number of full title-bar tiles drawn per bar.
	 */
	public static int itemCount = 0;

	public ScreenRenderer(TextRenderer tRend, ResourceManager rMgr)
	{
		this.textRenderer = tRend;
		this.resources = rMgr;
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
	{
	    g.drawImage(image, x, y, anchor);
	}

	public static final void drawRegion(Graphics g, Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
	    g.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}
	
	public final void drawBackground(Graphics g)
	{
		for (int i = 0; i < ScreenRenderer.rowCount; i++)
		{
			// Tiles run right from x=0, each shifted by the tile width; a width of 120 with
			// rowCount 2 covers 0 to 239. The getImage argument is evaluated before getImageWidth,
			// which loads the image that the width needs.
			ScreenRenderer.drawImage(g, this.resources.getImage( ResourceManager.fondIndex ), (0+(i*this.resources.getImageWidth( ResourceManager.fondIndex ))), (0), Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void drawListItem(Graphics g, int row, int labelID, int buttonID)
	{
		int yPos = 0;

		// Rows 0 to 2 take their y from panelMetrics; any other row leaves yPos at 0.
		switch (row)
		{
			case 0:
				yPos = FontData.panelMetrics[0];
				break;
			case 1:
				yPos = FontData.panelMetrics[1];
				break;
			case 2:
				yPos = FontData.panelMetrics[2];
				break;
		}
		
		// The header bar starts with its first tile cropped by panelMetrics[3] pixels on the left,
		// and the full tiles follow from where that crop ends. Example: with a width of 60 and a
		// crop of 20, a 40-wide piece sits at x=0 and the tiles start at 40, 100 and so on.
		if (row == 0) {
			ScreenRenderer.drawRegion((g), this.resources.getImage(this.resources.titleBarIndex), FontData.panelMetrics[3], (0), (this.resources.getImageWidth(this.resources.titleBarIndex)-FontData.panelMetrics[3]), (this.resources.getImageHeight(this.resources.titleBarIndex)), 0, (0), (yPos), (Graphics.LEFT|Graphics.TOP)); 
	
			for (int i = 0; i < ScreenRenderer.itemCount; i++) {
				ScreenRenderer.drawImage(g, this.resources.getImage(this.resources.titleBarIndex), (this.resources.getImageWidth(this.resources.titleBarIndex) - FontData.panelMetrics[3]+(i*this.resources.getImageWidth(this.resources.titleBarIndex))), (yPos), (Graphics.LEFT|Graphics.TOP));
			}
		} else {
			for (int i = 0; i < ScreenRenderer.itemCount; i++) {
				ScreenRenderer.drawImage((g), this.resources.getImage(this.resources.titleBarIndex), i*this.resources.getImageWidth(this.resources.titleBarIndex), (yPos), (Graphics.LEFT | Graphics.TOP));
			}
		}
		
		// The label is centered at x=120 on the bar's vertical middle (justify 2). Labels 1 and 19
		// use font 1, and all others use font 4.
		if (labelID != -1) {
			if ((labelID == 1) ||(labelID == 19)) {
				this.textRenderer.drawText(g, this.resources.getString(labelID), 120, (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2), 2, 1);
			} else {
				this.textRenderer.drawText(g, this.resources.getString(labelID), 120, (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2), 2, 4);
			}
		}
		
		// Except for 4, each icon is placed 10 px beside the label's measured half-width: after it
		// with a LEFT anchor, or before it with a RIGHT anchor for 0, 1, 10 and 11. These cases
		// call getString(labelID), so they need a valid labelID.
		if (buttonID != -1) {
			if (buttonID == 4) {
				// Icon 4 sits at the screen center with no offset from the label.
				ScreenRenderer.drawRegion((g), this.resources.getImage(this.resources.optionsIndex), FontData.buttonRects[buttonID][0], (FontData.buttonRects[buttonID][1]), (FontData.buttonRects[buttonID][2]), (FontData.buttonRects[buttonID][3]), 0, (120), (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2+1), (Graphics.LEFT|Graphics.BOTTOM));
			} else if (buttonID == 9) {
				// 27x27 frames are laid side by side in the search image; NameEntry.sequence picks
				// the frame shown.
				ScreenRenderer.drawRegion((g), this.resources.getImage(this.resources.searchIndex), (NameEntry.sequence*27), (0), (27), (27), 0, 120+TextRenderer.measureWidth(this.resources.getString(labelID),1)/2 + 10, (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2+1), (Graphics.LEFT|Graphics.BOTTOM));
			} else if ((buttonID == 10) || (buttonID == 11)){
				// The baby icons sit 22 px lower than the other icons.
				ScreenRenderer.drawRegion((g), this.resources.getImage(this.resources.babiesIndex), FontData.buttonRects[buttonID][0], (FontData.buttonRects[buttonID][1]), (FontData.buttonRects[buttonID][2]), (FontData.buttonRects[buttonID][3]), 0, 120-TextRenderer.measureWidth(this.resources.getString(labelID),1)/2 - 10, (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2+1+22), (Graphics.RIGHT|Graphics.BOTTOM));
			} else if ((buttonID == 1) || (buttonID == 0)){
				ScreenRenderer.drawRegion((g), this.resources.getImage(this.resources.optionsIndex), FontData.buttonRects[buttonID][0], (FontData.buttonRects[buttonID][1]), (FontData.buttonRects[buttonID][2]), (FontData.buttonRects[buttonID][3]), 0, 120-TextRenderer.measureWidth(this.resources.getString(labelID),1)/2 - 10, (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2+1), (Graphics.RIGHT|Graphics.BOTTOM));
			} else {
				ScreenRenderer.drawRegion((g), this.resources.getImage(this.resources.optionsIndex), FontData.buttonRects[buttonID][0], (FontData.buttonRects[buttonID][1]), (FontData.buttonRects[buttonID][2]), (FontData.buttonRects[buttonID][3]), 0, 120+TextRenderer.measureWidth(this.resources.getString(labelID),1)/2 + 10, (yPos + this.resources.getImageHeight(this.resources.titleBarIndex)/2+1), (Graphics.LEFT|Graphics.BOTTOM));
			}
		}
	}
	
	/*
	 *+ Draws the dialog frame
	 =+    g              -> Graphics
	 =+    yd             -> vertical offset of the frame from the screen center
	 =+    quitTextHeight -> height of the frame
	 */
	public final void drawDialogFrame(Graphics g, int yd, int quitTextHeight)
	{
		// Draw upper border 
		ScreenRenderer.drawRegion(g, this.resources.getImage( ResourceManager.frameIndex ), FontData.frameRects[0][0], FontData.frameRects[0][1], FontData.frameRects[0][2], FontData.frameRects[0][3], 0, 3, 160+(yd-quitTextHeight/2), Graphics.LEFT | Graphics.TOP);
		// The top-right corner uses a RIGHT anchor at x=235, mirroring the left corner at x=3. The
		// frame top is 160+yd-h/2; with yd 0 and h 100 it is at 110, and the lower corners rest on
		// 209.
		ScreenRenderer.drawRegion(g, this.resources.getImage( ResourceManager.frameIndex ), FontData.frameRects[1][0], FontData.frameRects[1][1], FontData.frameRects[1][2], FontData.frameRects[1][3], 0, 235, 160+(yd-quitTextHeight/2), Graphics.RIGHT | Graphics.TOP);
		
		// Draw lower border
		ScreenRenderer.drawRegion(g, this.resources.getImage(this.resources.frameIndex), FontData.frameRects[2][0], FontData.frameRects[2][1], FontData.frameRects[2][2], FontData.frameRects[2][3], 0, 3, 160+(yd+quitTextHeight/2-1), Graphics.LEFT | Graphics.BOTTOM);
		ScreenRenderer.drawRegion(g, this.resources.getImage(this.resources.frameIndex), FontData.frameRects[3][0], FontData.frameRects[3][1], FontData.frameRects[3][2], FontData.frameRects[3][3], 0, 235, 160+(yd+quitTextHeight/2-1), Graphics.RIGHT | Graphics.BOTTOM);

		
		// Fills the body between the top and bottom corner heights across the full width. Then it
		// fills the top and bottom strips between the corners, so no gap is left inside the frame.
		g.setColor(13, 85, 152);
		g.fillRect(3, (160+(yd-quitTextHeight/2)) + FontData.frameRects[0][3], 235-2, quitTextHeight-FontData.frameRects[2][3]-FontData.frameRects[0][3]);
		g.fillRect(3+FontData.frameRects[0][2],(160+(yd-quitTextHeight/2)), 235-2-FontData.frameRects[0][2]-FontData.frameRects[1][2], FontData.frameRects[0][3]);
		g.fillRect(3+FontData.frameRects[2][2],(160+(yd+quitTextHeight/2-FontData.frameRects[2][3])), 235-2-FontData.frameRects[2][2]-FontData.frameRects[3][2], FontData.frameRects[2][3]);
		// Lighter lines on the left edge (x=3) and the right edge (x=236) of the body.
		g.setColor(33, 118, 186);
		g.drawLine(3, (160+(yd-quitTextHeight/2)) + FontData.frameRects[0][3], 3, (160+(yd-quitTextHeight/2)) + FontData.frameRects[0][3] + (quitTextHeight-FontData.frameRects[2][3]-FontData.frameRects[0][3]));
		g.drawLine(235+1, (160+(yd-quitTextHeight/2)) + FontData.frameRects[0][3], 235+1, (160+(yd-quitTextHeight/2)) + FontData.frameRects[0][3] + (quitTextHeight-FontData.frameRects[2][3]-FontData.frameRects[0][3]));
		// A darker 4 px band at the bottom of the frame, between the lower corners.
		g.setColor(9, 61, 125);
		g.fillRect(3+FontData.frameRects[2][2],(160+(yd+quitTextHeight/2-4)), 235-2-FontData.frameRects[2][2]-FontData.frameRects[3][2], 4);
	}

	/*
	 *+ To draw corner sprites along the bottom of the game screen
	 =+    g          -> Graphics
	 =+    img        -> Image
	 =+    needTop    -> draw the left corner sprite
	 =+    needBottom -> draw the right corner sprite
	 =+    top        -> left corner sprite index
	 =+    bottom     -> right corner sprite index
	 */
	public static void drawCornerSprites(Graphics g, Image img, boolean needTop, boolean needBottom, byte top, byte bottom)
	{
	    if (needTop)
	    {
			// Anchor 0 means top-left, so y is set to 320 minus the sprite height to rest the
			// sprite on the screen bottom, 3 px from the left.
			ScreenRenderer.drawRegion(g, img, FontData.cornerRects[top][0], FontData.cornerRects[top][1], FontData.cornerRects[top][2], FontData.cornerRects[top][3], 0, 3, 320-FontData.cornerRects[top][3], 0);
	    }
	    
		if (needBottom)
	    {
			// x is chosen so the sprite's right edge sits 3 px from the 240 px edge.
			ScreenRenderer.drawRegion(g, img, FontData.cornerRects[bottom][0], FontData.cornerRects[bottom][1], FontData.cornerRects[bottom][2], FontData.cornerRects[bottom][3], 0, 240-FontData.cornerRects[bottom][2]-3, 320-FontData.cornerRects[bottom][3], 0);
	    }
	}
}
