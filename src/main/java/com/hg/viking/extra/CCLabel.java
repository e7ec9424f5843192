/*
 * Builds text labels whose texture is sized around the text, with an optional outline drawn by a
 * second label in the outline color, added as a child at z -1 behind the main label. Factories
 * either pad a width-limited layout, take a fixed content size, or shrink the font with
 * matchString until the text fits a box. An outline label sets isOutline before its init, so its
 * size gets extra padding, and its setString draws the text at shifted offsets into an alpha-only
 * bitmap of power-of-two size. setOpacity and dealloc pass through to the children, so the outline
 * fades and is freed together with the label.
 */
package com.hg.viking.extra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;

public class CCLabel extends CCLabelTTF
{
	/**
	 * Set only on the child that draws the outline; it selects the wider padding in initWithString
	 * and the multi-draw path in setString.
	 */
	boolean isOutline;

	public static CCLabelTTF labelWithString(String string, CGGeometry.CGSize dimensions,
			Paint.Align alignment, Typeface fontName, int fontSize) {

		return labelWithStringAndSize(string, dimensions, alignment, fontName, fontSize);

	}

	/**
	 * Measures the text in pixels, with font size and width multiplied by the content scale
	 * factor, pads the result, then divides by the scale factor so that super receives point
	 * dimensions. Example with scale 2, font 10 and width 100: the text is laid out at 20 px
	 * within 200 px, a layout 40 px tall gives a height of 42, and 42 / 2 = 21 points.
	 */
	public void initWithString(String string, float width, Paint.Align alignment,
			Typeface fontName, int fontSize) {

		float scaledFontSize = fontSize * CCMacros.CC_CONTENT_SCALE_FACTOR();
		float scaledWidth = width * CCMacros.CC_CONTENT_SCALE_FACTOR();
		float h,w;
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(scaledFontSize);
		p.setTypeface(fontName);

		// Center-aligned layout that wraps at the scaled width; it is used here only to measure
		// width and height.
		StaticLayout layout = new StaticLayout(string, new TextPaint(p),
				(int) scaledWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

		// the outline needs extra room for its shifted copies
		if (isOutline) {
			h = (float) layout.getHeight() + 4;
			// The width is at least width + 2, even when the layout is narrower.
			w = Math.max(layout.getWidth() + 4, width + 2);
		} else {
			h = (float) layout.getHeight() + 2;
			w = Math.max(layout.getWidth() + 2, width + 2);
		}

		CGGeometry.CGSize dimensions = CGGeometry.CGSizeMake(w, h);
		dimensions.height /= CCMacros.CC_CONTENT_SCALE_FACTOR();
		dimensions.width /=  CCMacros.CC_CONTENT_SCALE_FACTOR();
		super.initWithString(string, dimensions, alignment, fontName, fontSize);
	}

	public static CCLabel labelWithString(String string, float width,
			Paint.Align alignment, Typeface fontName, int fontSize) {
		CCLabel label = new CCLabel();
		label.initWithString(string, width, alignment, fontName, fontSize);
		return label;
	}

	public static CCLabel labelWithString(String string, float width,
			Paint.Align alignment, Typeface fontName, int fontSize, boolean outline,
			CCTypes.ccColor3B outlineColor) {
		CCLabel label = new CCLabel();
		label.initWithString(string, width, alignment, fontName, fontSize);

		if (outline) {
			CCLabel outlineLabel;

			outlineLabel = new CCLabel();
			// isOutline must be set before initWithString so that the 4-pixel padding branch is
			// taken.
			outlineLabel.isOutline = true;
			outlineLabel.initWithString(string, width, alignment, fontName,
					fontSize);
			outlineLabel.setColor(outlineColor);
			// Places the outline child at the label's center, moved one unit left and down, so its
			// shifted copies surround the main text.
			outlineLabel.setPosition(
					label.contentSize().width / 2 - 1,
					label.contentSize().height / 2 - 1);
			// A z of -1 draws the outline behind the main label.
			label.addChild(outlineLabel, -1);
		}

		return label;
	}

	public static CCLabel labelWithStringAndSize(String string,
			CGGeometry.CGSize contentSize, Paint.Align alignment, Typeface fontName, int fontSize) {
		CCLabel label = new CCLabel();
		label.initWithString(string, contentSize, alignment, fontName, fontSize);
		return label;
	}

	public static CCLabel labelWithString(String string, CGGeometry.CGSize contentSize,
			Paint.Align alignment, Typeface fontName, int fontSize, boolean outline,
			CCTypes.ccColor3B outlineColor) {
		CCLabel label = new CCLabel();
		label.initWithString(string, contentSize, alignment, fontName, fontSize);
		CCLabel outlineLabel;
		if (outline) {
			// This unscaled layout exists only to get the text height for placing the outline
			// child vertically.
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(fontSize);
			p.setTypeface(fontName);
			StaticLayout layout = new StaticLayout(string, 
					new TextPaint(p), (int) contentSize.width, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
			outlineLabel = new CCLabel();
			outlineLabel.isOutline = true;
			outlineLabel.initWithString(string, contentSize, alignment,
					fontName, fontSize);
			outlineLabel.setColor(outlineColor);
			// The vertical position runs from the top of the content box down by half the text
			// height, minus 1.
			outlineLabel.setPosition(contentSize.width / 2 - 1,
					contentSize.height - layout.getHeight() / 2.0f - 1);
			label.addChild(outlineLabel, -1);
		}
		return label;
	}

	@Override
	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);
		// Children that implement CCRGBAProtocol, such as the outline label, get the same opacity,
		// so both fade together.
		ArrayList<CCNode> children = children();
		int count = children.size();
		for (int i = 0; i < count; i++) {
			if (children.get(i) instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) children.get(i))
						.setOpacity(anOpacity);
		}
	}

	public static CCLabel labelWithString(String string,
			Typeface fontName, int fontSize)
	{
		CCLabel label = new CCLabel();
		label.initWithString(string, fontName, fontSize);
		return label;
	}

	public static CCLabel labelWithString(String string,
			Typeface fontName, int fontSize, boolean outline,
			CCTypes.ccColor3B outlineColor) {
		CCLabel label = new CCLabel();
		label.initWithString(string, fontName, fontSize);
		CCLabel outlineLabel;

		if (outline) {
			outlineLabel = new CCLabel();
			outlineLabel.isOutline = true;
			outlineLabel
					.initWithString(string, fontName, fontSize);
			outlineLabel.setColor(outlineColor);
			outlineLabel.setPosition(
					label.contentSize().width / 2 - 1,
					label.contentSize().height / 2 - 1);
			label.addChild(outlineLabel, -1);
		}
		return label;
	}

	public static CCLabel labelWithString(String string, Typeface fontname,
			int startSize, CGGeometry.CGSize dim)
	{
		// The box dimensions are truncated to int before the fit search.
		int size = matchString(string, (int)dim.width, (int)dim.height, startSize, fontname);
		CCLabel label = new CCLabel();
		label.initWithString(string, fontname, size);
		return label;
	}

	// shrinks the font size until the text fits into maxW x maxH
	public static int matchString(String string, int maxW, int maxH, int startSize, Typeface fontname)
	{
		float endSize = startSize;
		
		TextPaint p = new TextPaint();
		p.setAntiAlias(true);
		p.setTextSize(endSize);
		p.setTypeface(fontname);
		StaticLayout layout = new StaticLayout(string, p,
				maxW, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
		
		CGGeometry.CGSize dim = CGGeometry.CGSizeMake(layout.getWidth(), layout.getHeight());
		
		if ((dim.width > maxW) || (dim.height > maxH))
		{
			endSize -= 1;
			// Each recursive call lowers the size by 1 and lays the text out again. For example,
			// if the start is 20 and the text first fits at 17, calls run at 20, 19, 18 and 17,
			// and 17 is returned.
			endSize = matchString(string, maxW, maxH, (int)endSize, fontname);
		}
		return (int)endSize;
	}
	
	public void dealloc()
	{
		// Children are removed with cleanup first, so the outline label is freed along with this
		// label.
		removeAllChildrenWithCleanup(true);
		super.dealloc();
	}
	
	public void setString(String string)
    {
        // Plain labels use the base rendering; only the outline child builds its own texture
        // below.
        if (!isOutline)
        {
        	super.setString(string);
        }
        else
        {
        	string_ = string;

        	CCTexture2D tex;

        	tex  = new CCTexture2D();
        	
        	// A new empty texture is attached first; initWithData fills it at the end.
        	setTexture(tex);

        	int width = 0;
        	int height = 0;
        	CGGeometry.CGSize dim;

        	Paint p = new Paint();

        	p.setTextSize(fontSize_);
        	p.setAntiAlias(true);
        	p.setTypeface(fontName_);

        	// With no fixed width, the text wraps at its measured width; otherwise 4 pixels are
        	// kept free for the two-pixel shifts.
        	int w = dimensions_.width == 0 ? (int)p.measureText(string) : (int)(dimensions_.width - 4);

        	StaticLayout layout = new StaticLayout(string, 
        			new TextPaint(p), w, Layout.Alignment.ALIGN_CENTER, 1, 0, true);

        	// Adds 4 pixels in both directions for the shifted copies, and is never narrower than
        	// the fixed width.
        	dim = CGGeometry.CGSizeMake(Math.max(layout.getWidth()+4, dimensions_.width), layout.getHeight()+4);

        	width = (int) dim.width;

        	// round the width up to the next power of two
        	width -= 1;

        	width |= width >> 1;
        	width |= width >> 2;
        	width |= width >> 4;
        	width |= width >> 8;
        	width |= width >> 16;

        	// Subtracting 1 first keeps exact powers unchanged. For 100, the value becomes 99, the
        	// ORs spread its top bit to give 127, and adding 1 gives 128. For 128, the value
        	// becomes 127 and the result is again 128.
        	width += 1;

        	// One line of the font, descent plus the magnitude of ascent, is the minimum height.
        	height = (int) (p.descent() + Math.abs(p.ascent()));

        	int h = (int) dim.height;

        	if (h < height) {
        		h = height;
        	}

        	// round the height up to the next power of two
        	h -= 1;

        	h |= h >> 1;
        	h |= h >> 2;
        	h |= h >> 4;
        	h |= h >> 8;
        	h |= h >> 16;

        	h += 1;

        	// Alpha-only bitmap, matching the A8 texture format passed to initWithData.
        	Bitmap bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ALPHA_8);

        	bitmap.eraseColor(0x00000000);

        	Rect r = new Rect();

        	p.getTextBounds(string_, 0, string_.length(), r);

        	Canvas canvas = new Canvas(bitmap);
        	Layout.Alignment a;
        	
        	// Maps the paint alignment to a layout alignment; CENTER and any other value center
        	// the text.
        	if (alignment_ == Paint.Align.LEFT)
        	{
        		a = Layout.Alignment.ALIGN_NORMAL;
        	}
        	else if (alignment_ == Paint.Align.RIGHT)
        	{
        		a = Layout.Alignment.ALIGN_OPPOSITE;
        	}
        	else
        	{
        		a = Layout.Alignment.ALIGN_CENTER;
        	}
        	
        	// Rebuilt with the chosen alignment at the first layout's width and with the same
        	// paint.
        	layout = new StaticLayout(string_, 
        			new TextPaint(p), layout.getWidth(), a, 1,0, true);
        	
        	// draw the text at eight surrounding offsets to form the outline
        	layout.draw(canvas);

        	canvas.translate(1, 0);
        	
        	layout.draw(canvas);

        	canvas.translate(1, 0);
        	
        	layout.draw(canvas);

        	canvas.translate(-2, 1);
        	
        	layout.draw(canvas);

        	canvas.translate(2, 0);
        	
        	layout.draw(canvas);

        	canvas.translate(-2, 1);
        	
        	layout.draw(canvas);

        	canvas.translate(1, 0);
        	
        	layout.draw(canvas);
        	
        	canvas.translate(1, 0);
        	
        	layout.draw(canvas);

        	// The power-of-two bitmap is uploaded with dim as its content size, and the texture
        	// rect is then set to the texture's content size.
        	tex.initWithData(bitmap, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, h, dim);
        	CGGeometry.CGSize s = tex.contentSize();

        	setTextureRect(CGGeometry.CGRectMake(0, 0, s.width, s.height));
        }
    }


}
