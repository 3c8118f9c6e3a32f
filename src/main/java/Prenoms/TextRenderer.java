/*
 * Draws bitmap-font text. Each character maps through FontData.glyphData to a rectangle in the
 * chosen font's image, held by ResourceManager. drawText splits the text on '\n' into the lines
 * field, places each line by a justify mode one below another, then clears the field. measureWidth
 * gives the pixel width that centering and right alignment rely on. The constructor loads all font
 * images up front.
 */
package Prenoms;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
	private ResourceManager resources;

	public TextRenderer(ResourceManager rMgr)
	{
		this.resources = rMgr;
		this.resources.loadFontImage(-1);
	}

	/**
	 * Draw Text
	 */
	public final void drawText(Graphics g, String text, int x, int y, int justify, int font)
	{
		// Always starts from the first line.
		this.drawText(g, text, x, y, justify, font, 0);
	}
	
	private void drawText(Graphics g, String text, int x, int y, int justify, int font, int pageStart)
	{
		this.splitLines(text);
		int lastLine = 0;
		// With pageStart 0, at most the first 10 lines are drawn; 12 lines give lastLine 10.
		lastLine = this.lines.length - pageStart > 10 ? 10 : this.lines.length;
		
		for (int i = pageStart; i < lastLine; i++)
		{
			// Each line drops by the font height plus 5; with a height of 12, lines sit at y,
			// y+17, y+34.
			int yPos = ((i-pageStart)*((TextRenderer.getFontHeight(font))+5)) ;
			// drawGlyphs treats its y as the glyph bottom. Justify 0 centers on x with y as the
			// bottom; 1 centers with y as the top; 2 centers on y both ways. Justify 3
			// right-aligns to end at x; 4 and 5 left-align with y as the top or middle; any other
			// value left-aligns with y as the bottom.
			if (justify == 1)
			{
				this.drawCentered(g, this.lines[i], x, (y + TextRenderer.getFontHeight(font))+yPos, font);
			}
			else if (justify == 2)
			{
				this.drawCentered(g, this.lines[i], x, (y + (TextRenderer.getFontHeight(font)>>1))+yPos, font);
			}
			else if (justify == 0)
			{
				this.drawCentered(g, this.lines[i], x, (y)+yPos, font);
			}
			else if (justify == 3)
			{
				this.drawGlyphs(g, this.lines[i], x - TextRenderer.measureWidth(this.lines[i], font), (y)+yPos, font);
			}
			else if (justify == 4)
			{
				this.drawGlyphs(g, this.lines[i], x, (y + TextRenderer.getFontHeight(font))+yPos, font);
			}
			else if (justify == 5)
			{
				this.drawGlyphs(g, this.lines[i], x, (y + (TextRenderer.getFontHeight(font)>>1))+yPos, font);
			}
			else
			{
				this.drawGlyphs(g, this.lines[i], x, (y)+yPos, font);
			}
		}
		
		// lines only lives for one call and is rebuilt by the next.
		this.lines = null;
	}
	
	/**
	 * split string in various strings seperated by \n
	 */
	private void splitLines(String text)
	{
		// The line count is the number of '\n' plus 1, so "" gives one empty line and a trailing
		// '\n' gives an empty last line.
		int numLines = TextRenderer.countLines(text);
		int startChar = 0;
		int end;
		this.lines = new String[numLines];
		if (numLines > 1)
		{
			for (int i = 0; i < this.lines.length-1; i++)
			{
				// A line ends at '\n', less the '\r' of a CR LF break, e.g. "ab\r\ncd" gives "ab"
				// and "cd".
				end = text.indexOf("\n", startChar);
				if (end > startChar && text.charAt(end-1) == '\r') end--;
				this.lines[i] = text.substring(startChar, end);
				// The next line starts after the '\n' itself, which also skips a trimmed '\r'.
				startChar = text.indexOf("\n", startChar);
				startChar++;
			}
			this.lines[numLines-1] = text.substring(startChar, text.length());
		}
		else
		{
			this.lines[0] = text;
		}
	}
	
	/**
	 * Splits the same way as splitLines but returns a new array and leaves the lines field
	 * untouched.
	 */
	public final String[] splitText(String text)
	{
		int numLines = TextRenderer.countLines(text);
		int startChar = 0;
		int end;
		String[] lines = new String[numLines];
		if (numLines > 1)
		{
			for (int i = 0; i < lines.length-1; i++)
			{
				end = text.indexOf("\n", startChar);
				if (end > startChar && text.charAt(end-1) == '\r') end--;
				lines[i] = text.substring(startChar, end);
				startChar = text.indexOf("\n", startChar);
				startChar++;
			}
			lines[numLines-1] = text.substring(startChar, text.length());
		}
		else
		{
			lines[0] = text;
		}
		return lines;
	}
	
	/**
	 * count lines
	 */
	private static int countLines(String text)
	{
		int numLines = 1;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == '\n')
			{
				numLines++;
			}
		}
		return numLines;
	}
	private String[] lines;
	
	private void drawCentered(Graphics g, String str, int x, int y, int font)
	{
		// Shifts left by half the width; a 50 px string at x=120 starts at 95.
		x -= (TextRenderer.measureWidth(str, font)) >> 1;
		this.drawGlyphs(g, str, x, y, font);
	}
	
	private void drawGlyphs(Graphics g, String str, int x, int y, int font)
	{
		int glyphIndex;
		
		// Glyphs are drawn with a top-left anchor, so the bottom y is converted to the top.
		y -= TextRenderer.getFontHeight(font);
		
		// The current clip is saved here and set back after the glyphs.
		int clipX      = g.getClipX(),
			clipY      = g.getClipY(),
			clipWidth  = g.getClipWidth(),
			clipHeight = g.getClipHeight();
			
			

		if((x < (clipX)) &&
		   (x < clipX  + clipWidth) &&
		   (y >= clipY) &&
		   (y <= clipY + clipHeight) &&
		   ( 
			 (y < (g.getClipY())) || (y > g.getClipY() + g.getClipHeight() )
		   )
		   )
		{
			return;
		}
		
		
		// y is fixed for the whole line, so the range test either draws the whole line or none of
		// it.
		for (int i = 0; (i < str.length()) && (y < 320) && (y > ((-TextRenderer.getFontHeight(font)))); i++)
		{
			// The glyph table starts at the space character, 0x20. Characters below it, and
			// characters with no glyph in this font, are skipped without moving x.
			glyphIndex = str.charAt(i) - 0x20;

			if ((glyphIndex < 0) || (FontData.glyphData[glyphIndex][font] == null))
				continue;
			
			// A space only advances by its width, with no drawing and no 1 px gap.
			if (glyphIndex == 0)
			{
				x += FontData.glyphData[glyphIndex][font][2];
				continue;
			}
			
			try
			{
				TextRenderer.drawGlyph(this.resources.getFontImage(font),
									FontData.glyphData[glyphIndex][font][0],           // x
									FontData.glyphData[glyphIndex][font][1],           // y
									FontData.glyphData[glyphIndex][font][2],           // width
									TextRenderer.getFontHeight(font),    // height
									0, // transform
									x,                                               // target x
									y,                                               // target y
									0, // anchor
									g);
			} catch (Exception e)
			{
			  e.printStackTrace();
			}
			
			// Each drawn glyph advances by its width plus a 1 px gap.
			x += FontData.glyphData[glyphIndex][font][2] + 1;
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Sums the glyph widths, adding a 1 px gap after each non-space glyph except the last. "ab"
	 * with widths 5 and 6 gives 12. A character with no glyph throws, and the exception is logged
	 * and adds nothing.
	 */
	public static int measureWidth(String str, int font)
	{
		int width = 0;
		int glyphIndex;

		for (int i = 0; i < str.length(); i++)
		{
			try
			{
				glyphIndex = str.charAt(i) - 0x20;
				if (glyphIndex >= 0)
				{
					if ((glyphIndex > 0) && (i < str.length()-1))
					{
						width += FontData.glyphData[glyphIndex][font][2] + 1;
					}
					else
					{
						width += FontData.glyphData[glyphIndex][font][2];
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return width;
	}
	
	public static int getFontHeight(int font)
	{
		return FontData.fontHeights[font];
	}

	private static void drawGlyph(Image img, int x, int y, int width, int height, int transform, int dx, int dy, int anchor, Graphics gc)
	{
		gc.drawRegion(img, x, y, width, height, transform, dx, dy, anchor);
	}
}
