/*
 * Base for moving game objects. Position, velocity and acceleration are kept as FixedMath
 * fixed-point values; update integrates them from elapsed milliseconds and advances the Sprite.
 * draw paints the Sprite at the whole-pixel position minus the camera. Enemy and Walker override
 * update and draw and call these versions for movement and painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Entity {
	public int posX;
	public int posY;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	public int group;
	public boolean alive;
	/**
	 * Set by finish; subclasses clear it.
	 */
	public boolean finished;
	public GameScreen context;
	public Sprite animator;

	public Entity(GameScreen context, FrameSet sheet) {
		this.context = context;
		this.animator = new Sprite();
		this.animator.sheet = sheet;
		this.animator.setFrame(0);
	}

	public void finish() {
		this.finished = true;
	}

	public void draw(Graphics g, int cameraX, int cameraY) {
		if (this.animator != null)
			this.animator.paint(g, FixedMath.toInt(this.posX) - cameraX,
					FixedMath.toInt(this.posY) - cameraY);
	}

	public final boolean sameGroup(Entity other) {
		return this.group == other.group;
	}

	public final int getAnimIndex() {
		return this.animator != null ? this.animator.frame : 0;
	}

	/**
	 * Reports the animator's height, and getFrameHeight reports its width. Walker adds half of
	 * this value to getFrameTop, using it as a vertical size.
	 */
	public final int getFrameWidth() {
		return this.animator == null ? 0 : this.animator.getHeight();
	}

	public final int getFrameLeft() {
		return this.animator == null ? 0 : this.animator
				.toScreenX(FixedMath.toInt(this.posX));
	}

	public final int getFrameTop() {
		return this.animator == null ? 0 : this.animator
				.toScreenY(FixedMath.toInt(this.posY));
	}

	public final int getFrameHeight() {
		return this.animator == null ? 0 : this.animator.getWidth();
	}

	public final int getPixelX() {
		return FixedMath.toInt(this.posX);
	}

	public final int getPixelY() {
		return FixedMath.toInt(this.posY);
	}

	public final void setFrameSet(FrameSet sheet) {
		this.animator.sheet = sheet;
	}

	public final void setMirrored(boolean mirror) {
		if (this.animator != null)
			this.animator.setFlipX(mirror);
	}

	public final void setAnim(int anim) {
		if (this.animator != null)
			this.animator.setFrame(anim);
	}

	public final void setPosX(int x) {
		this.posX = FixedMath.toFixed(x);
	}

	public final void setPosY(int y) {
		this.posY = FixedMath.toFixed(y);
	}

	public void update(int dt) {
		// elapsed milliseconds as fixed-point seconds
		int delta = FixedMath.toFixed(dt) / 1000;
		int vx = FixedMath.multiply(this.velX, delta);
		this.posX += vx;
		// Position uses the old velocity plus a·t²/2, computed as accel·t² halved. Velocities
		// are updated only after both positions.
		int ay = FixedMath.multiply(this.accelY, FixedMath.twice(delta)) >> 1;
		int vy = FixedMath.multiply(this.velY, delta);
		this.posY += ay + vy;
		int ax = FixedMath.multiply(this.accelX, delta);
		// velX changes only after posX has moved, so x uses the old velocity with no
		// half-acceleration term, unlike y.
		this.velX += ax;

		ay = FixedMath.multiply(this.accelY, delta);
		this.velY += ay;
		// The Sprite gets raw milliseconds, not the fixed-point delta used for motion.
		if (this.animator != null)
			this.animator.update(dt);
	}
}
