/*
 * Holds one sprite-sheet image plus source rectangles for each frame, read from a metadata file
 * or, with no file, a single frame covering the whole image. drawFrame cuts a frame out by
 * clipping to its size and painting the sheet shifted by the frame's offset; it reads only offsets
 * and sizes. Mirrored drawing uses mirroredImage, which loadMirrored or loadMirroredSliced must
 * set before drawFrame is called with mirrored true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 动画播放普通帧贴图
public final class FrameSet {
	public Image image;
	public int frameCount;
	public int[] offsetX;
	public int[] offsetY;
	public int[] frameWidths;
	public int[] frameHeights;
	public int[] frameDurations;
	public int[] frameFlags;
	public int[] extraX;
	public int[] extraY;
	public Image mirroredImage;
	public Image spareImage;

	public FrameSet(GameScreen context, String pngPath, String metaPath) {
		this.mirroredImage = null;
		this.spareImage = null;
		this.image = PngLoader.load(pngPath, null, false);
		loadFrames(context, metaPath);
	}

	public FrameSet(GameScreen context, String pngPath, String metaPath, Rgb[] palette, int d, int s, int a) {
		this.mirroredImage = null;
		this.spareImage = null;
		this.image = PngLoader.loadWithColors(pngPath, palette, d, s, a, false);
		loadFrames(context, metaPath);
	}

	public final void loadMirrored(String pngPath) {
		this.mirroredImage = PngLoader.loadWithColors(pngPath, null, -1, -1, -1, true);

	}

	private void loadFrames(GameScreen context, String metaPath) {
		// With no metadata, one frame spans the whole image with a 1000 ms duration and zero
		// offsets, flags and extra points.
		if (metaPath == null) {
			this.frameCount = 1;
			this.offsetX = new int[this.frameCount];
			this.offsetY = new int[this.frameCount];
			this.frameWidths = new int[this.frameCount];
			this.frameHeights = new int[this.frameCount];
			this.frameDurations = new int[this.frameCount];
			this.frameFlags = new int[this.frameCount];
			this.extraX = new int[this.frameCount];
			this.extraY = new int[this.frameCount];
			this.offsetX[0] = 0;
			this.offsetY[0] = 0;
			this.frameWidths[0] = this.image.getWidth();
			this.frameHeights[0] = this.image.getHeight();
			this.frameDurations[0] = 1000;
			this.frameFlags[0] = 0;
			this.extraX[0] = 0;
			this.extraY[0] = 0;
			return;
		}
		// Layout: a short frame count, then eight shorts per frame in the order read below.
		DataReader reader = context.settingsStore.load(metaPath);
		this.frameCount = reader.readShort();
		this.offsetX = new int[this.frameCount];
		this.offsetY = new int[this.frameCount];
		this.frameWidths = new int[this.frameCount];
		this.frameHeights = new int[this.frameCount];
		this.frameDurations = new int[this.frameCount];
		this.frameFlags = new int[this.frameCount];
		this.extraX = new int[this.frameCount];
		this.extraY = new int[this.frameCount];
		for (int i = 0; i < this.frameCount; i++) {

			this.offsetX[i] = reader.readShort();
			this.offsetY[i] = reader.readShort();
			this.frameWidths[i] = reader.readShort();
			this.frameHeights[i] = reader.readShort();
			this.frameDurations[i] = reader.readShort();
			this.frameFlags[i] = reader.readShort();
			this.extraX[i] = reader.readShort();
			this.extraY[i] = reader.readShort();
		}

		System.gc();
	}

	public final void loadMirroredSliced(String pngPath, Rgb[] palette, int d, int s, int a) {
		this.mirroredImage = PngLoader.loadWithColors(pngPath, palette, d, s, a, true);

	}

	public final void drawFrame(Graphics g, int frame, int left, int top, boolean mirrored) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// A frame index at or past frameCount falls back to frame 0.
		if (frame >= this.frameCount)
			frame = 0;
		// The clip hides neighbouring frames of the sheet; the caller's clip is saved above and
		// restored after drawing.
		g.setClip(left, top, this.frameWidths[frame], this.frameHeights[frame]);
		if (mirrored)
			g.drawImage(this.mirroredImage, left - (this.mirroredImage.getWidth() - this.offsetX[frame] - this.frameWidths[frame]), top - this.offsetY[frame], 0);
		else
			g.drawImage(this.image, left - this.offsetX[frame], top - this.offsetY[frame], 0);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

}
