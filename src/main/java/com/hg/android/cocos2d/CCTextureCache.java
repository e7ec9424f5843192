/*
 * Maps each asset path to its CCTexture2D, loading and uploading the image the first time the path
 * is asked for. reloadAllTextures bumps the texture context through CCTexture2D.contextLost. It
 * then uploads every cached image again into its existing object, so sprites holding those
 * textures keep working with them.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The shared textures, one per asset path. Loading errors, such as running out of memory, reach
 * the caller, which empties the caches and retries.
 */
public class CCTextureCache extends NSObject {

	private static CCTextureCache sharedTextureCache_;

	private final HashMap<String, CCTexture2D> textures_ = new HashMap<String, CCTexture2D>();

	public static synchronized CCTextureCache sharedTextureCache() {
		if (sharedTextureCache_ == null)
			sharedTextureCache_ = new CCTextureCache();
		return sharedTextureCache_;
	}

	/** The texture of an image in the assets, loaded in the default alpha pixel format on first use. */
	public CCTexture2D addImage(String path) {
		CCTexture2D tex = textures_.get(path);
		if (tex == null) {
			tex = new CCTexture2D();
			// If loading throws, nothing is stored, so the next call for that path tries again.
			loadImage(tex, path, CCTexture2D.defaultAlphaPixelFormat());
			textures_.put(path, tex);
		}
		return tex;
	}

	public void removeAllTextures() {
		// Only drops the map's references; a texture's GL name is queued for deletion when its
		// dealloc runs.
		textures_.clear();
	}

	/** Uploads every cached image again after the GL context was lost. */
	public void reloadAllTextures() {
		CCTexture2D.contextLost();
		for (Map.Entry<String, CCTexture2D> e : textures_.entrySet())
			loadImage(e.getValue(), e.getKey(), e.getValue().pixelFormat());
	}

	private static void loadImage(CCTexture2D tex, String path, CCTexture2D.Texture2DPixelFormat format) {
		Bitmap image;
		try {
			InputStream in = ResHandler.getContext().getAssets().open(path);
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot load image " + path, e);
		}
		if (image == null)
			throw new RuntimeException("cannot decode image " + path);
		tex.initWithImage(image, format);
		// initWithImage has already uploaded the pixels, so the decoded bitmap is not needed.
		image.recycle();
	}
}
