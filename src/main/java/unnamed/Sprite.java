/*
 * Animates and draws one frame of a FrameSet: update spends elapsed time against per-frame
 * durations, and paint clips to the current frame and draws the sheet image, its mirrored image or
 * its spare image, shifted so only that frame shows. Flip X and flip Y exclude each other, and
 * each setter changes its flag only if the sheet has the matching image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {

	public FrameSet sheet;
	public int frame;
	public int frameTime = 0;
	public MessageListener listener = null;
	public boolean flipX = false;
	public boolean flipY = false;

	public final void update(int elapsed) {
		frameTime += elapsed;
		if (sheet != null) {
			// Find the frame to display
			while (frame < sheet.frameCount && frameTime >= sheet.frameDurations[frame]) {
				frameTime -= sheet.frameDurations[frame];
				if (listener != null) {
					listener.onMessage(this, frame);
				}
				frame = sheet.frameFlags[frame];
			}
		}
	}
	
	    public final int toScreenX(int px) {
        if (sheet == null) {
            return px;
        }
        if (flipX) {
            // When flipped, extraX is measured from the frame's right edge, so a frame 10 wide
            // with extraX 2 moves the anchor 7 pixels left.
            return px - (sheet.frameWidths[frame] - sheet.extraX[frame] - 1);
        }
        return px - sheet.extraX[frame];
    }

    public final int toScreenY(int py) {
        if (sheet == null) {
            return py;
        }        
		return py - sheet.extraY[frame];
    }

	public final void paint(Graphics g, int x, int y) {

		x = toScreenX(x);
		y = toScreenY(y);

		if (flipX) {
			g.setClip( x, y,
					sheet.frameWidths[frame],
					sheet.frameHeights[frame] );
			g.drawImage( sheet.mirroredImage, 
						x - (sheet.mirroredImage.getWidth() - sheet.offsetX[frame] - sheet.frameWidths[frame]),
						y - sheet.offsetY[frame], 
						0 ) ;
			return;
		} else if (flipY) {
			int addRot = sheet.spareImage.getHeight() - 
						sheet.frameWidths[frame];
						
			g.setClip( x, y,
					sheet.frameHeights[frame],
					sheet.frameWidths[frame] );
			g.drawImage( sheet.spareImage, 
						x,
						y - addRot + sheet.offsetX[frame], 
						0 ) ;
			return;
		}
		
		g.setClip( x, y,
					sheet.frameWidths[frame],
					sheet.frameHeights[frame] );
		g.drawImage( sheet.image, 
					x - sheet.offsetX[frame],
					y - sheet.offsetY[frame], 
					0 ) ;		
	}
	
	public final int getWidth() {
		if (sheet == null) {
			return 0;
		}
		return sheet.frameWidths[frame];
	}

	public final int getHeight() {
		if (sheet == null) {
			return 0;
		}

		return sheet.frameHeights[frame];
	}

	public final void setFlipX(boolean flipX) {
		if (sheet.mirroredImage != null) {
			this.flipX = flipX;
			if (this.flipX) {
				flipY = false;
			}
		}
	}

	public final void setFrame(int frame) {
		if (sheet == null || frame >= sheet.frameCount) {
			frame = 0;
		}
		this.frame = frame;
		frameTime = 0;
	}

	public final void setFlipY(boolean flipY) {
		if (sheet.spareImage != null) {
			this.flipY = flipY;
			if (this.flipY) {
				flipX = false;
			}
		}
	}
}
