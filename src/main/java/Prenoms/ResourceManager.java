/*
 * Loads resources from the JAR and holds them: language files, a character table, images, font
 * images and MIDI paths. The constructor scans numbered language files for their names.
 * loadLanguage(index) then parses one of them into strings and swaps in that language's title
 * image. Images and font images load lazily through getImage and getFontImage and stay cached
 * until releaseImage clears a slot. getImageWidth and getImageHeight only read a slot, so getImage
 * must have loaded it first.
 */
package Prenoms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceManager {

    /**
     * Number of language files found; only entries 0 to fileCount-1 of fileIds and fileLabels are
     * filled.
     */
    public  int			  			  fileCount;
	/**
	 * Maps a language's position in the list to the number in its file name. If only /0.txt and
	 * /2.txt exist, this holds {0, 2, ...}. The length of 6 limits the scan to /0.txt through
	 * /5.txt.
	 */
	public byte 					  fileIds[] = new byte[6];	
	public String[]                   fileLabels = {"", "", "", "", "", ""};

	/**
	 * Slot indexes into imageNames and images, each one more than the last so they follow the
	 * array order.
	 */
	public static int emptyImageIndex = 0;
	public static int logoIndex = emptyImageIndex + 1;
	public static int splashIndex = logoIndex + 1;
	public static int softkeysIndex = splashIndex + 1;
	public static int fondIndex = softkeysIndex + 1;
	public static int titleBarIndex = fondIndex + 1;
	public static int frameIndex = titleBarIndex + 1;
	public static int searchIndex = frameIndex + 1;
	public static int optionsIndex = searchIndex + 1;
	public static int digitIndex = optionsIndex + 1;
	public static int bigTitleIndex = digitIndex + 1;
	public static int casesIndex = bigTitleIndex + 1;
	public static int babiesIndex = casesIndex + 1;
	/**
	 * The bigTitleIndex entry is only a prefix; loadLanguage appends the file number and ".png",
	 * e.g. "/titreGros_2.png".
	 */
	public 		  String[]       imageNames   = {"", "/logo_ip4u.png", "/splash.png", "/softkeys.png", "/Fond.png", "/barreTitre.png", "/cadre.png", "/recherche.png", "/options.png", "/01.png", "/titreGros_", "/cases.png", "/bebes.png"};
		
	// character equivalence table, one row per line of /charEqui.txt
	public char[][]                   charMap;
	/**
	 * A font number passed to TextRenderer selects the file here and the same slot of fontImages.
	 */
	private String  []				  fontFileNames = { "/typoCyan.png", "/typomenu.png", "/typoSelectionBleu.png", "/typoSelectionRose.png", "/typoGras.png" };
	public Image[]                    fontImages    = new Image[fontFileNames.length];

	private Image                     images[] = new Image[imageNames.length];	

	public  static int                musicIndex = 0;
	         
	/*
	 * MIDI Resource Locations
	 */
	private String[] musicFileNames = { "/GuidePrenoms.mid", "/GuidePrenoms.mmf" };

	public ResourceManager() {
		// The scan runs at construction, so fileCount and fileLabels are ready before any language
		// is loaded.
		this.fileCount   = this.loadLabelFiles();
	}
	
	
	/**
	 * Reads the language name of each numbered text file found and returns how many were found.
	 */
	private int loadLabelFiles()  {
		// Counts the files found and is also the next free slot, so found languages are packed
		// without gaps even when numbers are skipped.
		int index = 0;
		InputStream stream = null;   
		byte data[] = null;
		try {			
			for (int i = 0; i < this.fileIds.length; ++i) {
				try {				
					//  Langue
					if ( (stream = this.getClass().getResourceAsStream("/" + i + ".txt")) != null ) {
						// Only the first 25 bytes are read. The name must end with ';' inside
						// them; otherwise the label stays "" but the file is still counted.
						data = new byte[25];
						readFully(stream, data);
						String line = new String(data);
						
						//  On lit le nom
						for (int j = 0; j < line.length(); ++j) {
							if (line.charAt(j) == ';') {
								this.fileLabels[index] = line.substring(0, j);
								break;
							}
						}
						stream.close();
						this.fileIds[index] = (byte)i;
						++index;						
					}
					
				}
				catch (Exception exception)	{
					exception.printStackTrace();
				}
			}
		}
		catch(Exception exception) {
		}
		return index; 
	}
	
	
	/**
	 * Loads the character equivalence table from /charEqui.txt.
	 */
	public final void loadCharMap() {
		int          i          = 0, j = 0;
		String       sTemp      = "";		
		InputStream  stream     = null;

		// The first pass counts rows and the longest row, ignoring CR and LF. For "abc\nde" it
		// finds 2 rows of 3, because the final countLine++ counts the last row. A trailing newline
		// therefore adds one more row that stays empty.
		int countLine  = 0,
			countChar  = 0,
			tempLine   = 0;
			
		// Load the dictionary from the charEqui file	
		if ((stream = this.getClass().getResourceAsStream("/charEqui.txt")) != null) {
			try {
				while ((j = stream.read()) != -1) {
					char temp = (char)j;
					// The whole text is kept for the second pass, which fills the table.
					sTemp += temp;

					if ((temp != '\n') && (temp != '\r')) {
						if (countLine == 0) {
							countChar++;
						} else {
							tempLine++;
						}
					}

					if (temp == '\n') {
						countLine++;						
						if (tempLine > countChar) {
						countChar = tempLine;				
					}
						tempLine = 0;
					}
				}
				if (tempLine > countChar) {
					countChar = tempLine;
				}
				countLine++;
				stream.close();
			} 
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
					
		// If the file is missing or empty, charMap is left as it was. Cells beyond a short row's
		// length stay '\0'.
		if ((countLine > 0) && (countChar > 0)) {
			this.charMap = new char[countLine][countChar];
			int pos = 0;

			String extract = null; 
			for (i = 0; i < this.charMap.length; ++i) {
				try {					
					pos   = sTemp.indexOf('\n');
				
					if ( pos != -1) {
						// A '\r' before the '\n' is not part of the row.
						extract  = sTemp.substring(0, (pos > 0 && sTemp.charAt(pos - 1) == '\r') ? pos - 1 : pos);
						for (j = 0; j < extract.length(); ++j) {
							this.charMap[i][j] = extract.charAt(j);
						}
						sTemp   = sTemp.substring(pos + 1);
					}
					else {	
						for (j = 0; j < sTemp.length(); ++j) {
								this.charMap[i][j] = sTemp.charAt(j);
						}
						sTemp = null;
					}
				 }
				catch (Exception exception)	{
					exception.printStackTrace();
				}				
			} 
		}
   }
	
	/**
	 * Loads the strings of the given language and its title image.
	 */
	public final void loadLanguage(int index) {
		String       sTemp      = null;
		InputStream  stream     = null;
		byte[]       languesBuf = null;
		int          i          = 0;
		
		try	{
			// Expected layout after trim: "Name;", two separator characters, "count;", then
			// "num:text;" entries, each also followed by two separator characters. Example:
			// "Francais;\r\n3;\r\n0:Oui;" puts i at 11 ("3") and then at 15 ("0").
			stream = this.getClass().getResourceAsStream("/" + this.fileIds[index] + ".txt");
			// The file is read to its end, whatever available() says.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = stream.read(); b != -1; b = stream.read()) {
				bytes.write(b);
			}
			languesBuf = bytes.toByteArray();
			stream.close();
			stream = null;
                    
			sTemp = new String(languesBuf);
			sTemp = sTemp.trim();
                    
			i = sTemp.indexOf(";", 0);				
			i += 3;
                    
			// Each entry number must be below this count. Any exception here stops the parse at
			// the catch, so the remaining entries and the title image are skipped. Entry text
			// cannot contain ';', because it ends at the first one.
			this.strings = new String[Integer.parseInt(sTemp.substring(i, sTemp.indexOf(";", i)))];
                    
			i = sTemp.indexOf(";", i);
			i += 3;
    
			while (i < sTemp.length()) {
				int num = Integer.parseInt(sTemp.substring(i, sTemp.indexOf(":", i)));
				String str = sTemp.substring(sTemp.indexOf(":", i) + 1, sTemp.indexOf(";", i));
				this.strings[num] = str;	
				i = sTemp.indexOf(";", i);
				i += 3;							
			}	
			  	
			//  On enleve et on charge la bonne image
			this.releaseImage(bigTitleIndex);
			this.loadImageFile(this.imageNames[bigTitleIndex] + this.fileIds[index] + ".png", bigTitleIndex);				
		}
		catch (Exception exception) {
			exception.printStackTrace();
		} 
    }	
	
	/**
	 * Stays null until loadLanguage succeeds, so getString needs a loaded language.
	 */
	public String[] strings;

	/**
	 * Reads until the buffer is full or the stream ends, as one read() may return only part of a
	 * resource.
	 */
	public static void readFully(InputStream stream, byte[] buffer) throws IOException {
		// Stops early at end of stream and leaves the rest of the buffer untouched, which is zeros
		// for a new array.
		int count = 0;
		int n;
		while (count < buffer.length && (n = stream.read(buffer, count, buffer.length - count)) != -1) {
			count += n;
		}
	}

	public final String getString(int index) {
		return this.strings[index];
	}
	public final String getMidiPath(int index) {
		return this.musicFileNames[index];
	}
	
	/**
	 * Loads the image at the given index if it is not loaded yet.
	 */
	public final void loadImage(int index) {
		// A failed load is logged and leaves the slot null, so the next call tries again.
		if (this.images[index] == null)	{
			try {
				this.images[index] = Image.createImage(this.imageNames[index]);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
    }    

	/**
	 * Loads the given image file into the given slot if it is empty.
	 */
	private void loadImageFile(String filename, int index) {
		if (this.images[index] == null)	{
			try {
				this.images[index] = Image.createImage(filename);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
    }	
 
    public final void loadFontImage(int index) {
    	// -1 loads every font that is not yet loaded, as TextRenderer's constructor does.
    	if (index == -1) {
    		for (int i = 0; i < this.fontFileNames.length; i++) { 
				if (this.fontImages[i] == null) {
				try {
					this.fontImages[i] = Image.createImage(this.fontFileNames[i]);
				} catch (IOException e) {			
					e.printStackTrace();
				}		
			}    			
    		}
    	} else {
			if (this.fontImages[index] == null) {
			try {
				this.fontImages[index] = Image.createImage(this.fontFileNames[index]);
			} catch (IOException e) {			
				e.printStackTrace();
			}		
	    	}			
    	}
    }
	public final void releaseImage(int index) {
		try	{
			// Only drops the cached reference; the next getImage reloads the file.
			if (this.images[index] != null) {
				this.images[index] = null;
			}
		}
		catch (Exception exception) 
   		{
   		}
	}

	public final Image getImage(int index) {
		this.loadImage(index);
		return this.images[index];
	}

	public final Image getFontImage(int index) {
		this.loadFontImage(index);
		return this.fontImages[index];
	}

	public final int getImageWidth(int index) {
		return this.images[index].getWidth();
	}
	
	public final int getImageHeight(int index) {
		return this.images[index].getHeight();
	}
	
}
