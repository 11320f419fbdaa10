package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Jumper extends Entity implements MessageListener {
	public int hopHeight;
	public Sprite baseAnim;
	public Sprite bodyAnim;
	public Sprite shadowAnim;
	public int bounceOffset;
	public int currentLane;
	public int jumping;
	public int targetIndex;
	public int jumpRange;

	public int startPos;
	public int targetPos;
	public int jumpDuration;
	public boolean targetPending;
	public int jumpAccum;
	public int displayY;
	/**
	 * Keeps posY from the last three updates; the body is drawn from the oldest entry, so it
	 * trails the real position by two updates.
	 */
	public int[] recentY = new int[3];

	public boolean flipped;
	public int stunTicks;
	public int accel;
	public int brakeStep;
	public int baseSpeed;
	public int currentSpeed;

	public Jumper(GameScreen context, FrameSet sheet) {
		super(context, sheet);

		currentLane = 0;

		setPosX(0);
		// A jump to lane -1 targets -jumpRange, one third of the screen width off the left edge.
		jumpRange = context.getScreenWidth() / 3;
		baseAnim = animator;
		baseAnim.listener = this;

		bodyAnim = new Sprite();
		bodyAnim.sheet = context.buttonSoft;
		bodyAnim.setFrame(0);
		shadowAnim = new Sprite();
		shadowAnim.sheet = context.buttonFire;
		shadowAnim.setFrame(0);
	}

	public final void draw(Graphics g, int cameraX, int cameraY) {
		super.draw(g, cameraX, cameraY);
		bodyAnim.paint(g, FixedMath.toInt(this.posX) - cameraX, FixedMath
				.toInt(this.displayY));
		shadowAnim.paint(g, FixedMath.toInt(this.posX) - cameraX
				+ this.bounceOffset, FixedMath.toInt(this.posY)
				+ this.hopHeight);
	}

	public final void resetPose() {
		shadowAnim.setFrame(3);
		bodyAnim.setFrame(this.flipped ? 0 : 4);
		this.stumbled = false;
		this.currentSpeed = this.baseSpeed;
	}

	public final int getDrawX() {
		return getPixelX() + this.bounceOffset;
	}

	public final int getBodyWidth() {
		// Width and height are swapped against the animator's getters; Entity.getFrameWidth does
		// the same, so callers expect this pairing.
		return bodyAnim.getHeight();
	}

	public final int getBodyHeight() {
		return bodyAnim.getWidth();
	}

	public final int getBodyLeft() {
		return bodyAnim.toScreenX(getPixelX());
	}

	public final int getBodyTop() {
		return bodyAnim.toScreenY(getPixelY());
	}

	public final void startStun() {
		bodyAnim.setFrame(this.flipped ? 0 : 4);
		// Counts down by dt in update, so this lasts about 400 ms if dt is in milliseconds.
		this.stunTicks = 400;
	}

	public final void startJump() {
		this.velX = 0;
		this.currentLane = this.targetIndex;
		// Lane -1 parks the jumper off screen at -jumpRange; any other lane reads its x from
		// laneX, so it must be a valid index.
		setPosX(this.currentLane == -1 ? -this.jumpRange
				: context.laneX[this.currentLane]);
		// Even lanes face unflipped and odd lanes face flipped; frames are only reset when the
		// facing actually changes.
		if (this.currentLane % 2 == 0) {
			if (this.flipped) {
				bodyAnim.setFrame(1);
				baseAnim.setFrame(0);
			}
			this.flipped = false;
		} else {
			if (!this.flipped) {
				bodyAnim.setFrame(5);
				baseAnim.setFrame(0);
			}
			this.flipped = true;
		}
		this.jumping = 1;
	}

	public final void onMessage(Sprite sender, int type) {
	}

	public boolean stumbled;

	public final void jumpTo(int direction) {
		// Lanes are paired by index >> 1 (0-1, 2-3, ...). Only a jump to another pair rolls for a
		// stumble, and only from level 8 on.
		if ((context.level >= 8 && !this.stumbled)
				&& direction >> 1 != this.currentLane >> 1) {
			// The roll falls in 0..99, so the chance of a stumble rises as currentSpeed grows.
			if (context.randomGenerator.nextRandom() % 100 < this.currentSpeed)
				stumble();
			else {
				// Each jump to another pair without a stumble raises currentSpeed by 25%, e.g. 25
				// -> 31 -> 38 with integer division.
				this.currentSpeed = this.currentSpeed * 125 / 100;
			}
		}
		this.targetPending = true;
		this.startPos = getPixelX();
		this.targetPos = direction >= 0 ? context.laneX[direction]
				: -this.jumpRange;
		this.velX = (this.targetPos - this.startPos) * this.accel
				/ this.jumpRange;
		// velY is four times velX here; update overrides it with the ground clamp or zeroes it
		// once jumping is 1.
		this.velY = this.velX << 2;
		// jumping == 0 means in flight. update interpolates posX and ends the flight by calling
		// startJump once the boundary is crossed.
		this.jumping = 0;
		this.targetIndex = direction;

		if (this.targetPos > this.startPos) {
			if (!this.flipped) {
				bodyAnim.setFrame(5);
				baseAnim.setFrame(0);
			}
			this.flipped = true;
			this.bounceOffset = -11;
		} else {
			if (this.flipped) {
				bodyAnim.setFrame(1);
				baseAnim.setFrame(0);
			}
			this.bounceOffset = 17;
			this.flipped = false;
		}
	}

	public final void reset() {
		bodyAnim.setFrame(0);
		baseAnim.setFrame(0);
		shadowAnim.setFrame(0);

		this.flipped = true;

		setPosY(context.getScreenHeight());
		for (int i = 0; i < 3; i++)
			this.recentY[i] = this.posY;
		this.displayY = this.posY;

		// Flight time shrinks by 83 ms per level step and never goes below 1669 ms, e.g.
		// level 5 gives 2250 - 332 = 1918.
		this.jumpDuration = 2250 - (context.level - 1) * 83;
		if (this.jumpDuration < 1669)
			this.jumpDuration = 1669;
		// Milliseconds become fixed-point seconds, matching the dt conversion in Entity.update.
		int durationFixed = FixedMath.toFixed(this.jumpDuration) / 1000;

		this.accel = FixedMath.divide(
				FixedMath.toFixed(this.jumpRange, 0), durationFixed);
		this.brakeStep = this.accel >> 2;
		this.baseSpeed = 25;
		// At level 8 this stays 25; each step above adds 5, capped at 35. Lower levels
		// give less than 25, with no floor.
		this.baseSpeed += (context.level - 8) * 5;
		if (this.baseSpeed > 35)
			this.baseSpeed = 35;
		this.currentSpeed = this.baseSpeed;
		this.stumbled = false;
	}

	private void stumble() {
		this.stumbled = true;
		this.shadowAnim.setFrame(0);
	}

	public final void update(int dt) {
		if (this.stunTicks > 0)
			this.stunTicks -= dt;
		// Shift from the end toward the front so each value moves one slot older before slot 0 is
		// overwritten.
		for (int i = 2; i > 0; i--) {
			this.recentY[i] = this.recentY[i - 1];
		}
		this.recentY[0] = this.posY;
		super.update(dt);
		this.displayY = this.recentY[2];
		if (this.jumping == 1) {
			if (this.hopHeight < 24) {
				this.hopHeight += 3;
			}
		} else if (this.hopHeight > 0) {
			this.hopHeight -= 3;
		}
		if (this.stunTicks > 0) {
			// While stunned the body is drawn 2 pixels lower, in fixed point, than the delayed
			// position.
			this.displayY += FixedMath.toFixed(2);
		}
		bodyAnim.update(dt);
		shadowAnim.update(dt);
		int x = getPixelX();
		int boundary = this.targetIndex == -1 ? -this.jumpRange
				: context.laneX[this.targetIndex];

		if (this.jumping == 0) {

			if ((this.velX > 0 && x > boundary) || (this.velX < 0 && x < boundary)) {
				startJump();
			} 
		}

		if (context.stageType != 2) {
			// Off either screen edge the jumper is sent back to lane 0 or 5, except while
			// stageType is 2.
			if (x < -getFrameHeight() >> 1) {
				jumpTo(0);
			}
			if (x > context.getScreenWidth() + getFrameHeight()) {
				jumpTo(5);
			}
		}
		if (this.jumping == 1) {
			this.velY = 0;
		}
		int y = getPixelY();

		// Holds the y pixel between screenHeight + frameWidth/16 and screenHeight + frameWidth/4,
		// pushing back toward the band when it leaves it.
		if ((y > (context.getScreenHeight() + (getFrameWidth() >> 2)))) {
			setPosY(context.getScreenHeight() + (getFrameWidth() >> 2));
			this.velY = -this.brakeStep;
		} else if (y < (context.getScreenHeight() + (getFrameWidth() >> 4))) {
			setPosY(context.getScreenHeight() + (getFrameWidth() >> 4));
			this.velY = (this.brakeStep << 1);
		}

		if (this.jumping == 0) {
			if (this.targetPending) {
				this.targetPending = false;
				// The first in-flight update after jumpTo restarts the clock, so one flight lasts
				// jumpDuration ms from that point.
				this.jumpAccum = 0;
			}
			this.jumpAccum += dt;
			// Linear interpolation; once jumpAccum passes jumpDuration it overshoots past
			// targetPos until the boundary check ends the flight.
			int dx = this.jumpAccum * (this.targetPos - this.startPos)
					/ this.jumpDuration;
			setPosX(this.startPos + dx);
		}
	}
}
