/*
 * Renders a string into a fresh texture and shows it as a sprite covering that whole texture. Both
 * initWithString overloads set the font, size and optional box before calling setString, which
 * picks bounded or unbounded rendering by whether the dimensions are zero. reloadTextures replays
 * setString with the stored string to rebuild the texture.
 */
package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * A sprite whose texture is rendered from its string; every setString builds a new texture.
 */
public class CCLabelTTF extends CCSprite implements CCProtocols.CCLabelProtocol {

	// string to render
	protected String string_;
	// font name
	protected Typeface fontName_;
	// font size
	protected int fontSize_;
	// alignment 
	protected Paint.Align alignment_;
	// Dimensions
	protected CGGeometry.CGSize dimensions_;
	
	/**
	 * Creates a label.
	 * 
	 * @param name The typeface for the font.
	 * @param size The font size.
	 */
	public static CCLabelTTF labelWithString(String str, CGGeometry.CGSize dimensions, Paint.Align alignment,
			Typeface name, int size) {

		// Always builds a plain CCLabelTTF, whatever subclass is wanted.
		CCLabelTTF label = new CCLabelTTF();
		label.initWithString(str, dimensions, alignment, name, size);
		
		return label;
	}
	
	public static CCLabelTTF labelWithString(String str, Typeface name, int size) {

		CCLabelTTF label = new CCLabelTTF();
		label.initWithString(str, name, size);
		
		return label;
	}

	/**
	 * Plain init always throws; a label must be created through initWithString.
	 */
	public void init() {
		throw new UnsupportedOperationException("LabelInit: Use initWithString:dimensions:aligment:fontName:font instead");
	}

	/**
	 * Initializes the label.
	 * 
	 * @param name The typeface for the font.
	 * @param size The font size.
	 */
	public void initWithString(String str, CGGeometry.CGSize dimensions, Paint.Align alignment,
			Typeface name, int size) {

		// Calls the parent init directly, since this class's own init always throws.
		super.init();
		// Alignment and dimensions must be set before setString, which reads them.
		alignment_ = alignment;
		dimensions_ = dimensions;

		fontName_ = name;
		fontSize_ = size;
		
		setString(str);
	}

	public void initWithString(String str, Typeface name, int size) {


		super.init();
		// Zero dimensions make setString use the overload without dimensions or alignment, so
		// alignment_ stays unset here.
		dimensions_ = CGGeometry.CGSizeZero;
	
		fontName_ = name;
		fontSize_ = size;
		
		setString(str);
	}

	// LabelProtocol
	public void setString(String str) {
		string_ = str;
		
		CCTexture2D tex;
		// Zero dimensions select the rendering without a box or alignment, as set up by the
		// three-argument initWithString.
		if (CGGeometry.CGSizeEqualToSize(dimensions_, CGGeometry.CGSizeZero)) {
			tex = new CCTexture2D();
			tex.initWithString(str, fontName_, fontSize_);
		}
		else
		{
			tex = new CCTexture2D();
			tex.initWithString(str, dimensions_, alignment_, fontName_, fontSize_);
		}
		
		setTexture(tex);
		
		// The texture rect covers the whole content size of the new texture.
		CGGeometry.CGSize size = texture_.contentSize();
		setTextureRect(CGGeometry.CGRectMake(0, 0, size.width, size.height));
	}

	@Override
	public void reloadTextures() {
		// Re-renders the texture from the stored string, then reloads the children.
		setString(string_);
		for(CCNode n : children_) {
			n.reloadTextures();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Frees the texture when the label is collected; the null check covers a label whose
		// texture was never set.
		if(texture_!=null) {
			texture_.dealloc();
			texture_ = null;
		}
	}

	
}
