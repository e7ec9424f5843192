/*
 * Renders a string as one sprite per character, all cut from a single texture atlas and laid out
 * using metrics parsed from a text FNT resource. Initialization reads the FNT resource twice:
 * first to find the page image name used to load the texture, then to parse glyph rectangles,
 * offsets, advances, line height and kerning into a configuration. That configuration is cached by
 * resource name in a per-instance dictionary. setString hides every child sprite, then
 * createFontChars reuses or creates sprites tagged by character index, positions them, and sets
 * the content size. The color and opacity setters store the value and push it to each child.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * <p>
 * A simple BitmapFont implementation for cocos2d. Has the following limitations:
 * </p>
 * <ul>
 * <li>Font files must only use one page; no multiple pages</li>
 * <li>Character ids must be below kBitmapFontAtlasMaxChars</li>
 * </ul>
 * 
 */
public class CCBitmapFontAtlas extends CCSpriteBatchNode implements
		CCProtocols.CCLabelProtocol, CCProtocols.CCRGBAProtocol {

	public static final int		kBitmapFontAtlasMaxChars	= 2048;

	/**
	 * Range 0 to 255; when it is 255, createFontChars leaves each sprite at the 255 it was reset
	 * to.
	 */
	int								opacity_;
	CCTypes.ccColor3B				color_;
	boolean							opacityModifyRGB_;

	/**
	 * Must be set before setString runs, because createFontChars reads line height, glyphs and
	 * kerning from it.
	 */
	CCBitmapFontConfiguration		configuration_;
	String							string_;

	/**
	 * Instance field created lazily, so parsed configurations are reused only by repeated loads on
	 * the same atlas, never shared across instances.
	 */
	NSDictionary configurations = null;
	
	@Override
	public int opacity() {
		return opacity_;
	}

	@Override
	public CCTypes.ccColor3B color() {
		return color_;
	}

	/** creates a BitmapFontAtlas with a string and a FNT file */
	public static CCBitmapFontAtlas bitmapFontAtlasWithString( String string, int fntFile ) {
		CCBitmapFontAtlas c = new CCBitmapFontAtlas();
		c.initWithString( string, fntFile );
		return c;
	}

	public static void purgeCachedData() {
	}

	/** initializes a BitmapFontAtlas with a FNT file */
	public void initWithString( String theString, int fntFile ) {
		// The texture is the drawable named after the FNT page file without its extension, and the
		// batch capacity is the initial string length.
		super.initWithFile( ResHandler.getResID( atlasNameFromFntFile( fntFile ),  "drawable"), theString.length() );

		opacity_ = 255;
		color_ = CCTypes.ccWHITE;
		contentSize_ = CGGeometry.CGSizeZero;
		opacityModifyRGB_ = textureAtlas_.texture().hasPremultipliedAlpha();
		anchorPoint_ = CGPointExtension.ccp( 0.5f, 0.5f );

		configuration_ = FNTConfigLoadFile( fntFile );
		setString( theString );
	}

	@Override
	public void dealloc() {
		super.dealloc();
	}

	/**
	 * Scans every line, so a later "page id=" line overrides an earlier one. For page id=0
	 * file="font.png", splitting on '=' gives "0 file" and the quoted name; the text before the
	 * space must be 0, and the name between the first pair of quotes is kept. Stripping from the
	 * last dot then returns "font". The value is null after an I/O error or when no page line
	 * exists.
	 */
	protected String atlasNameFromFntFile( int fntFile ) {
		InputStream in = ResHandler.getResources().openRawResource( fntFile );
		BufferedReader br = new BufferedReader( new InputStreamReader( in ));
		String propertyValue = null;
		try {
			String line;
			while ( (line = br.readLine()) != null ) {
				line = line.trim();
				// page id=<id> file="<name>"
				if ( line.startsWith( "page id=" ) ) {
					String[] value = line.split( "=" );
					int index = 0;
					propertyValue = value[++index];
					assert (Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) ) == 0) : "XXX: BitmapFontAtlas only supports 1 page";
					propertyValue = value[++index].split( "\"" )[1];
				}
			}
		} catch ( IOException e ) {
			propertyValue = null;
		} finally {
			try {
				br.close();
			} catch ( IOException e1 ) {
			}
		}
		assert propertyValue != null : "BitmapFontAtlas file could not be found";
		return propertyValue.substring( 0, propertyValue.lastIndexOf( "." ) );
	}

	protected int kerningAmountForFirst( char first, char second ) {
		final int ret = 0;
		// Packs the first character into the high 16 bits and the second into the low 16, the same
		// key parseKerningEntry stores; 'A' (65) then 'V' (86) gives 4259926.
		int key = ( first << 16 ) | ( second & 0xffff );
		// Returns 0 when the file declared no kerning or the pair has no entry. For the first
		// character, prev is (char)-1, so only an entry with first id 65535 would match.
		if( configuration_.kerningDictionary != null ) {
			tKerningHashElement element = configuration_.kerningDictionary.get( key );
			if( element != null ) {
				return element.amount;
			}
		}
		return ret;
	}

	/**
	 * Lays out the current string_ with a pen that starts at the left of the top line, moves right
	 * by each glyph's advance plus kerning, and drops one line height per newline. Each sprite is
	 * tagged with its index in the string, which is how a later call finds and reuses it. Newlines
	 * and undefined characters consume an index but get no sprite update, so a sprite left over at
	 * that tag stays hidden. The content size becomes the widest pen position by the number of
	 * lines times the line height.
	 */
	public void createFontChars() {

		int nextFontPositionX = 0;
		int nextFontPositionY = 0;
		char prev = (char) -1;
		int kerningAmount = 0;
		CGGeometry.CGSize tmpSize = CGGeometry.CGSizeZero;

		int longestLine = 0;
		int quantityOfLines = 1;

		int stringLen = string_.length();
		// count the lines first; a trailing newline does not add a line
		for( int i = 0; i < stringLen - 1; i++ ) {
			char c = string_.charAt( i );
			if( c == '\n' )
				quantityOfLines++;
		}

		int totalHeight = configuration_.commonHeight * quantityOfLines;
		// This works out to (lines - 1) * commonHeight, so the last line sits at y 0. With height
		// 32 and 2 lines, the pen starts at y 32.
		nextFontPositionY = -( configuration_.commonHeight - configuration_.commonHeight * quantityOfLines );

		for( int i = 0; i < stringLen; i++ ) {
			char c = string_.charAt( i );
			assert c < '\u0800' : "BitmapFontAtlas: character outside bounds";

			if( c == '\n' ) {
				nextFontPositionX = 0;
				nextFontPositionY -= configuration_.commonHeight;
				continue;
			}

			kerningAmount = kerningAmountForFirst( prev, c );

			ccBitmapFontDef fontDef = configuration_.bitmapFontArray[c];

			if( fontDef == null ) {
				CCMacros.CCLOGERROR( "createFontChars: Character: " + c + " Index: " + (int) c
						+ " not defined" );
				continue;
			}

			CGGeometry.CGRect rect = fontDef.rect;

			CCSprite fontChar = (CCSprite) getChildByTag( i );
			if( fontChar == null ) {
				fontChar = new CCSprite();
				fontChar.initWithBatchNode( this, rect );
				addChild( fontChar, 0, i );
				fontChar.release();
			} else {
				// reusing fonts
				fontChar.setTextureRect( rect );

				// restore to default in case they were modified
				fontChar.setVisible( true );
				fontChar.setOpacity( 255 );
			}

			// yOffset is measured down from the line top, and the position is the glyph's centre.
			// For example, with pen x 0, xoffset 1, width 10 and kerning 0, the x position is 6,
			// and an xadvance of 12 moves the pen to 12.
			float yOffset = configuration_.commonHeight - fontDef.yOffset;
			fontChar.position = CGPointExtension.ccp(
					(float) nextFontPositionX + fontDef.xOffset + (fontDef.rect.size.width * 0.5f)
							+ kerningAmount, nextFontPositionY + yOffset - rect.size.height * 0.5f );
			nextFontPositionX += configuration_.bitmapFontArray[c].xAdvance + kerningAmount;
			prev = c;
			fontChar.setOpacityModifyRGB( opacityModifyRGB_ );
			fontChar.setColor( color_ );

			if( opacity_ != 255 )
				fontChar.setOpacity( opacity_ );

			if( longestLine < nextFontPositionX )
				longestLine = nextFontPositionX;
		}

		tmpSize = CGGeometry.CGSizeMake( longestLine, totalHeight );

		this.setContentSize( tmpSize );
	}

	@Override
	public void setString( String newString ) {
		string_ = newString;

		// Hides every existing sprite so that characters beyond the new string's length stay
		// hidden; createFontChars only makes visible the sprites it reuses.
		for( CCNode node : children_ )
			node.setVisible( false );

		createFontChars();
	}

	@Override
	public void setColor( CCTypes.ccColor3B color ) {
		// Stores its own copy of the color, so later changes to the caller's object do not reach
		// the label.
		color_ = new CCTypes.ccColor3B( color );

		for( CCNode child : children_ ) {
			CCSprite l = (CCSprite) child;
			l.setColor( color_ );
		}
	}

	@Override
	public void setOpacity( int opacity ) {
		opacity_ = opacity;

		// Each child must implement the RGBA protocol because of this cast; the same holds for
		// setOpacityModifyRGB.
		for( CCNode child : children_ ) {
			CCProtocols.CCRGBAProtocol l = (CCProtocols.CCRGBAProtocol) child;
			l.setOpacity( opacity_ );
		}
	}

	@Override
	public void setOpacityModifyRGB( boolean modify ) {
		opacityModifyRGB_ = modify;

		for( CCNode child : children_ ) {
			CCProtocols.CCRGBAProtocol l = (CCProtocols.CCRGBAProtocol) child;
			l.setOpacityModifyRGB( modify );
		}
	}

	public boolean doesOpacityModifyRGB() {
		return opacityModifyRGB_;
	}

	@Override
	public void setAnchorPoint( float x, float y ) {
		// pDummy is a scratch point, so the layout is rebuilt only when the anchor really changes.
		pDummy.x = x;
		pDummy.y = y;
		if( !CGGeometry.CGPointEqualToPoint( pDummy, anchorPoint_ ) ) {
			super.setAnchorPoint( pDummy );
			createFontChars();
		}
	}

	@Override
	public void setAnchorPoint( CGGeometry.CGPoint point ) {
		setAnchorPoint( point.x, point.y );
	}

	/**
	 * The resource name is the cache key; on a miss the file is parsed once and stored for later
	 * loads on this instance.
	 */
	protected CCBitmapFontConfiguration FNTConfigLoadFile( int fntFile ) {
		String resName = ResHandler.getResources().getResourceName( fntFile );
		if( configurations == null ) {
			configurations = new NSDictionary();
		}
		CCBitmapFontConfiguration ret = (CCBitmapFontConfiguration) configurations.objectForKey( resName );
		if( ret == null ) {
			ret = CCBitmapFontConfiguration.configurationWithFNTFile( fntFile );
			configurations.setObject( resName, ret );
		}

		return ret;
	}

	protected void FNTConfigRemoveCache() {
		throw new UnsupportedOperationException("implement me");
	}

	/**
	 * Kerning entry of a character pair. The key for the
	 * hash is: (first << 16) | (second & 0xffff)
	 */
	public static class tKerningHashElement {
		public char first;
		public char second;
		public int amount;

		/**
		 * Compares only the character pair and ignores the amount.
		 */
		public static boolean targetSetEql( tKerningHashElement one, tKerningHashElement two ) {
			return one.first == two.first && one.second == two.second;
		}
	}

	static class ccBitmapFontPadding {
		public int	left;
		public int	right;
		public int	top;
		public int	bottom;
	}

	/**
	 * Font Definition
	 */
	static class ccBitmapFontDef {
		// Rect of the glyph
		public CGGeometry.CGRect	rect;
		// The X amount the image should be offset when drawing the image
		// (in pixels)
		public int		xOffset;
		// The Y amount the image should be offset when drawing the image
		// (in pixels)
		public int		yOffset;
		// The amount to move the current position after drawing the
		// character (in pixels)
		public int		xAdvance;
		// The character
		public int		charID;
	}

	/**
	 * Glyph entries stay null for ids the file never defines, and createFontChars logs and skips
	 * those. kerningDictionary stays null unless a "kernings count" line appears.
	 */
	static class CCBitmapFontConfiguration extends NSObject {

		public ccBitmapFontPadding		padding;
		public ccBitmapFontDef[]		bitmapFontArray;
		public Hashtable<Integer, tKerningHashElement>	kerningDictionary;
		public int						commonHeight;

		public CCBitmapFontConfiguration() {
			this.bitmapFontArray = new ccBitmapFontDef[kBitmapFontAtlasMaxChars];
		}

		public static CCBitmapFontConfiguration configurationWithFNTFile( int FNTfile ) {
			CCBitmapFontConfiguration c = new CCBitmapFontConfiguration();
			c.initWithFNTfile( FNTfile );
			return c;
		}

		public void initWithFNTfile( int FNTfile ) {
			parseConfigFile( FNTfile );
		}

		@Override
		public void dealloc() {
			if( kerningDictionary != null )
				kerningDictionary.clear();
		}

		/**
		 * Dispatches on the line prefix. The "chars c" test must come before "char" so the count
		 * line is not parsed as a glyph, and "info face" lines are ignored. The "kernings count"
		 * line must precede any "kerning first" line, because entries are put into the dictionary
		 * it creates. An I/O error silently ends parsing with whatever was read so far.
		 */
		private void parseConfigFile( int fntFile ) {

			InputStream in = ResHandler.getResources().openRawResource( fntFile );

			BufferedReader br = new BufferedReader( new InputStreamReader( in ));
			try {
				String line;
				while ( (line = br.readLine()) != null ) {
					line = line.trim();
					if ( line.startsWith( "info face" ) ) {
					} else if ( line.startsWith( "common lineHeight" ) ) {
						parseCommonArguments( line );
					} else if ( line.startsWith( "chars c" ) ) {
					} else if ( line.startsWith( "char" ) ) {
						ccBitmapFontDef characterDefinition = parseCharacterDefinition( line );
						bitmapFontArray[characterDefinition.charID] = characterDefinition;
					} else if ( line.startsWith( "kernings count" ) ) {
						parseKerningCapacity( line );
					} else if ( line.startsWith( "kerning first" ) ) {
						parseKerningEntry( line );
					}
				}

			} catch ( IOException e ) {
			} finally {
				try {
					br.close();
				} catch ( IOException e1 ) {
				}
			}
		}
		
		/**
		 * Splitting on '=' gives segments that each start with the previous field's value, which
		 * is read up to the first space. Fields are taken in the fixed order id, x, y, width,
		 * height, xoffset, yoffset, xadvance. Each of these values must be followed by a space, so
		 * another field must come after xadvance.
		 */
		private ccBitmapFontDef parseCharacterDefinition( String line ) {
			ccBitmapFontDef characterDefinition = new ccBitmapFontDef();
			String[] values = line.split( "=" );
			int index = 0;
			String propertyValue = values[++index];
			characterDefinition.charID = Integer.parseInt( propertyValue.substring( 0,
					propertyValue.indexOf( " " ) ) );
			assert characterDefinition.charID < kBitmapFontAtlasMaxChars : "BitmpaFontAtlas: CharID bigger than supported";
			propertyValue = values[++index];
			int originX = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			int originY = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			int sizeW = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			int sizeH = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			characterDefinition.rect = CGGeometry.CGRectMake( originX, originY, sizeW, sizeH );
			propertyValue = values[++index];
			characterDefinition.xOffset = Integer.parseInt( propertyValue.substring( 0,
					propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			characterDefinition.yOffset = Integer.parseInt( propertyValue.substring( 0,
					propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			characterDefinition.xAdvance = Integer.parseInt( propertyValue.substring( 0,
					propertyValue.indexOf( " " ) ) );
			return characterDefinition;
		}
		
		/**
		 * In the layout "common lineHeight=32 base=26 scaleW=256 scaleH=256 pages=1 packed=0",
		 * segment 1 gives the line height and segments 2 to 4 are skipped. Segment 5 holds the
		 * page count, which must be 1.
		 */
		private void parseCommonArguments( String line ) {
			String[] values = line.split( "=" );
			int index = 0;
			String propertyValue = values[++index];
			commonHeight = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			// the value after lineHeight is skipped
			index++;
			propertyValue = values[++index];
			propertyValue = values[++index];
			// page count
			propertyValue = values[++index];
			assert Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) ) == 1 : "CCBitfontAtlas: only supports 1 page";
		}
		
		/**
		 * The count may end the line, so a missing space means the rest of the segment is used.
		 * Any count other than -1, including 0, creates an empty table; the count itself sets no
		 * capacity.
		 */
		private void parseKerningCapacity( String line ) {
			assert kerningDictionary == null : "dictionary already initialized";
			String[] values = line.split( "=" );
			int index = 0;
			String propertyValue = values[++index];
			int spaceIndex = propertyValue.indexOf( " " );
			if ( spaceIndex == -1 )
				spaceIndex = propertyValue.length(); 
			int capacity = Integer.parseInt( propertyValue.substring( 0, spaceIndex ) );
			if ( capacity != -1 )
				kerningDictionary = new Hashtable<Integer, CCBitmapFontAtlas.tKerningHashElement>();
		}

		private void parseKerningEntry( String line ) {
			String[] values = line.split( "=" );
			int index = 0;
			String propertyValue = values[++index];
			int first = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			int second = Integer.parseInt( propertyValue.substring( 0, propertyValue.indexOf( " " ) ) );
			propertyValue = values[++index];
			// The amount may be the last field on the line, so the same end-of-segment fallback
			// applies; a repeated pair replaces the earlier entry under the same key.
			int spaceIndex = propertyValue.indexOf( " " );
			if ( spaceIndex == -1 )
				spaceIndex = propertyValue.length(); 
			int amount = Integer.parseInt( propertyValue.substring( 0, spaceIndex ) );
			tKerningHashElement element = new tKerningHashElement();
			element.first = (char) first;
			element.second = (char) second;
			element.amount = amount;
			int key = (first << 16) | (second & 0xffff); 
			kerningDictionary.put( key, element );
		}
	}
}
