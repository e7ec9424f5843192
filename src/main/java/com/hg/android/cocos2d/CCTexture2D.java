/*
 * Each init method turns its source into a Bitmap and hands it to initWithData. initWithData pads
 * the bitmap to the power-of-two size as ARGB_8888 and copies its pixels out. upload then converts
 * them to the chosen format and creates the GL texture. GL names are deleted only on the GL
 * thread: dealloc just queues them, and upload deletes the queue before making a new name. A
 * context counter, bumped by contextLost, tags every name so that names from a lost context are
 * never queued or deleted. Without the director's GL10, initWithData records sizes and format but
 * creates no texture.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a bitmap: an asset image, rendered text or given pixel data. The pixels
 * are uploaded through the director's GL10 in the pixel format asked for. The texture is a power
 * of two in pixels; contentSize is the used part, in points.
 */
public class CCTexture2D extends NSObject {

	public enum Texture2DPixelFormat {
		kTexture2DPixelFormat_RGBA8888,
		kTexture2DPixelFormat_RGBA4444,
		kTexture2DPixelFormat_RGB565,
		kTexture2DPixelFormat_A8,
	}

	/**
	 * Static and shared by all textures; CCTextureCache reads it when an image is first loaded.
	 */
	private static Texture2DPixelFormat defaultAlphaPixelFormat_ = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;

	/** GL names of freed textures; deleted on the GL thread at the next upload. */
	private static final ArrayList<Integer> namesToDelete_ = new ArrayList<Integer>();
	// counts GL contexts, so a name from a lost context is never deleted in the new one
	private static int context_;

	/**
	 * The value of context_ when name_ was made; dealloc queues the name only if the two still
	 * match.
	 */
	private int nameContext_;

	private int name_;
	private int pixelsWide_;
	private int pixelsHigh_;
	private CGGeometry.CGSize size_ = CGGeometry.CGSizeMake(0, 0);
	private Texture2DPixelFormat format_;
	private boolean hasPremultipliedAlpha_;

	/** The format used for images loaded from now on. */
	public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat format) {
		defaultAlphaPixelFormat_ = format;
	}

	public static Texture2DPixelFormat defaultAlphaPixelFormat() {
		return defaultAlphaPixelFormat_;
	}

	/** An image in the given format; its size in points follows the content scale. */
	void initWithImage(Bitmap image, Texture2DPixelFormat format) {
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Example: a 300x200 image at scale 2 gets a 512x256 texture and a content size of 150x100
		// points.
		initWithData(image, format, nextPOT(image.getWidth()), nextPOT(image.getHeight()),
				CGGeometry.CGSizeMake(image.getWidth() / scale, image.getHeight() / scale));
	}

	/**
	 * Uploads the bitmap at once, so the caller may recycle it afterwards. A bitmap smaller than
	 * pixelsWide x pixelsHigh sits in the top-left corner of the texture.
	 */
	public void initWithData(Bitmap data, Texture2DPixelFormat pixelFormat, int pixelsWide, int pixelsHigh,
			CGGeometry.CGSize contentSize) {
		format_ = pixelFormat;
		pixelsWide_ = pixelsWide;
		pixelsHigh_ = pixelsHigh;
		size_ = CGGeometry.CGSizeMake(contentSize.width, contentSize.height);
		// Android bitmaps hold premultiplied colour; an alpha-only texture takes its colour from the node.
		hasPremultipliedAlpha_ = pixelFormat != Texture2DPixelFormat.kTexture2DPixelFormat_A8;

		GL10 gl = CCDrawingPrimitives.gl();
		if (gl == null)
			return;
		Bitmap full = data;
		// The image is drawn at 0,0 on a transparent ARGB_8888 bitmap, so copyPixelsToBuffer
		// yields four bytes per pixel in R,G,B,A order, exactly pixelsWide x pixelsHigh of them.
		if (data.getWidth() != pixelsWide || data.getHeight() != pixelsHigh || data.getConfig() != Bitmap.Config.ARGB_8888) {
			full = Bitmap.createBitmap(pixelsWide, pixelsHigh, Bitmap.Config.ARGB_8888);
			new Canvas(full).drawBitmap(data, 0, 0, null);
		}
		ByteBuffer rgba = ByteBuffer.allocateDirect(pixelsWide * pixelsHigh * 4);
		full.copyPixelsToBuffer(rgba);
		// Only the padded copy is recycled here; the bitmap passed in is left to the caller.
		if (full != data)
			full.recycle();
		upload(gl, rgba);
	}

	/** One line of text, sized to the text. The font size is in points. */
	public void initWithString(String str, Typeface fontName, int fontSize) {
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		TextPaint paint = textPaint(fontName, fontSize * scale);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float w = (float) Math.ceil(paint.measureText(str));
		// Example: ascent -20 and descent 5 give a height of 25, and the baseline is drawn at y 20
		// so nothing is clipped above it.
		float h = (float) Math.ceil(fm.descent - fm.ascent);
		// At least 1x1, so an empty string still makes a valid bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) w), Math.max(1, (int) h), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(str, 0, -fm.ascent, paint);
		initText(bitmap, CGGeometry.CGSizeMake(w / scale, h / scale));
	}

	/** Text wrapped into a box of the given size in points, with the given alignment. */
	public void initWithString(String str, CGGeometry.CGSize dimensions, Paint.Align alignment, Typeface fontName,
			int fontSize) {
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		int w = Math.max(1, (int) Math.ceil(dimensions.width * scale));
		int h = Math.max(1, (int) Math.ceil(dimensions.height * scale));
		// LEFT maps to normal alignment and RIGHT to opposite; any other value centres the text.
		Layout.Alignment a = alignment == Paint.Align.LEFT ? Layout.Alignment.ALIGN_NORMAL
				: alignment == Paint.Align.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
		// Lines wrap at the box width in pixels, and text below the box height falls outside the
		// bitmap.
		StaticLayout layout = new StaticLayout(str, textPaint(fontName, fontSize * scale), w, a, 1, 0, false);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		initText(bitmap, CGGeometry.CGSizeMake(dimensions.width, dimensions.height));
	}

	private static TextPaint textPaint(Typeface fontName, float size) {
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTypeface(fontName);
		paint.setTextSize(size);
		// Opaque white, so only the alpha channel carries the glyphs.
		paint.setColor(0xffffffff);
		return paint;
	}

	// Text is kept as alpha only; the label's colour tints it.
	private void initText(Bitmap bitmap, CGGeometry.CGSize contentSize) {
		initWithData(bitmap, Texture2DPixelFormat.kTexture2DPixelFormat_A8, nextPOT(bitmap.getWidth()),
				nextPOT(bitmap.getHeight()), contentSize);
		// initWithData has already copied the pixels out, so the bitmap is no longer needed.
		bitmap.recycle();
	}

	private void upload(GL10 gl, ByteBuffer rgba) {
		// Pending deletions happen here because upload runs only when a GL10 is at hand.
		deletePending(gl);
		int count = pixelsWide_ * pixelsHigh_;
		rgba.position(0);
		ByteBuffer pixels = rgba;
		int format = GL10.GL_RGBA, type = GL10.GL_UNSIGNED_BYTE;
		if (format_ == Texture2DPixelFormat.kTexture2DPixelFormat_A8) {
			pixels = ByteBuffer.allocateDirect(count);
			for (int i = 0; i < count; i++)
				pixels.put(rgba.get(i * 4 + 3));
			format = GL10.GL_ALPHA;
		} else if (format_ != Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888) {
			boolean is565 = format_ == Texture2DPixelFormat.kTexture2DPixelFormat_RGB565;
			// Native order, so each putShort writes bytes that GL reads as one unsigned short.
			pixels = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder());
			for (int i = 0; i < count; i++) {
				int r = rgba.get(i * 4) & 0xff, g = rgba.get(i * 4 + 1) & 0xff;
				int b = rgba.get(i * 4 + 2) & 0xff, a = rgba.get(i * 4 + 3) & 0xff;
				// Packs each pixel into 16 bits by keeping the high bits of each channel. Example:
				// r 255, g 128, b 0, a 255 gives 0xFC00 as 565 and 0xF80F as 4444.
				pixels.putShort((short) (is565 ? ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)
						: ((r >> 4) << 12) | ((g >> 4) << 8) | ((b >> 4) << 4) | (a >> 4)));
			}
			format = is565 ? GL10.GL_RGB : GL10.GL_RGBA;
			type = is565 ? GL10.GL_UNSIGNED_SHORT_5_6_5 : GL10.GL_UNSIGNED_SHORT_4_4_4_4;
		}
		pixels.position(0);

		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		name_ = names[0];
		nameContext_ = context_;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name_);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Rows of A8 or 16-bit data in narrow textures can be 1 or 2 bytes long, which the default
		// 4-byte alignment would misread.
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, pixelsWide_, pixelsHigh_, 0, format, type, pixels);
	}

	private static void deletePending(GL10 gl) {
		synchronized (namesToDelete_) {
			for (int name : namesToDelete_)
				gl.glDeleteTextures(1, new int[] { name }, 0);
			namesToDelete_.clear();
		}
	}

	/** After a lost context all old names are gone; none of them may be deleted in the new one. */
	static void contextLost() {
		synchronized (namesToDelete_) {
			context_++;
			// Names from the old context are dropped from the queue without being deleted.
			namesToDelete_.clear();
		}
	}

	/**
	 * Returns the smallest power of two not below x. Example: 300 gives 512, 512 stays 512, and 0
	 * or 1 give 1.
	 */
	static int nextPOT(int x) {
		int pot = 1;
		while (pot < x)
			pot <<= 1;
		return pot;
	}

	public int name() {
		return name_;
	}

	public int pixelsWide() {
		return pixelsWide_;
	}

	public int pixelsHigh() {
		return pixelsHigh_;
	}

	/** The used area in points. */
	public CGGeometry.CGSize contentSize() {
		return size_;
	}

	public boolean hasPremultipliedAlpha() {
		return hasPremultipliedAlpha_;
	}

	public Texture2DPixelFormat pixelFormat() {
		return format_;
	}

	/** Frees the GL texture; the name is deleted on the GL thread at the next upload. */
	@Override
	public void dealloc() {
		synchronized (namesToDelete_) {
			// A name of 0 means nothing was uploaded.
			if (name_ != 0 && nameContext_ == context_)
				namesToDelete_.add(name_);
		}
		// name_ becomes 0, so a second call, such as the one from finalize, queues nothing.
		name_ = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		dealloc();
		super.finalize();
	}
}
