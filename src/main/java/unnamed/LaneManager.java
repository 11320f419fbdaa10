package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LaneManager {

	/*
	 * this class contains the sprite lane management system.
	 * each lane is organised into two groups:  active and
	 * inactive.  sprites start in the inactive list and
	 * are moved to the active one when they are spawned.
	 * when recycled (eg. when they get off the screen) they
	 * are returned to the inactive list.  this gives fixed
	 * size, iterateable groups of spawn-able sprites without
	 * expanding arrays / vectors.
	 */

	public GameScreen game;

	// the group lanes
	public Entity[][] lanes;
	public int[] activeCounts;
	// the free lanes
	public Entity[][] freeLanes;
	public int[] freeCounts;

	public LaneManager(GameScreen gc)
	{
		game = gc;
		int tempLane  = 5;
		freeCounts   = new int[tempLane];
		activeCounts = new int[tempLane];
		lanes      = new Entity[tempLane][];
		freeLanes  = new Entity[tempLane][];

		for (int m = 0; m < tempLane; m++)
		{
			freeCounts[m] = 0;
			activeCounts[m] = 0;
		}
	}

	public final Entity acquire(int n)
	{
		// Takes the oldest free sprite at index 0 and shifts the rest down one slot, so the free
		// list stays packed from index 0. A RuntimeException part way through is swallowed, and
		// the sprite is still returned even if the counts were not fully updated.
		if (freeCounts[n] > 0) {
			Entity temp = null;
			try {
				(temp = freeLanes[n][0]).finish();
				lanes[n][activeCounts[n]] = temp;
				freeCounts[n]--;
				for (int m = 0; m < freeCounts[n]; m++)
				{
					freeLanes[n][m] = freeLanes[n][m + 1];
				}
				activeCounts[n]++;
				}
			catch (RuntimeException e){}
			return temp;
		} else {
		 	return null;
		}
	}

	private void returnToPool(int n, Entity s)
	{
		// group holds the sprite's index in the free list at the moment it is added. This is only
		// set by the initial fill and not by recycle.
		s.group = freeCounts[n];
		freeLanes[n][freeCounts[n]] = s;
		freeCounts[n]++;
		}

	// put this guy into the freeLanes
	public final void recycle(int n, Entity s)
	{
		// Matching uses sameGroup rather than identity. The sprite is moved to the end of the free
		// list, and the active entries after it shift down one slot.
		for (int m = 0; m < activeCounts[n]; m++)
		{
			boolean same = false;
			try { same = (lanes[n][m]).sameGroup(s); }
			catch (RuntimeException e)
			{}
			if (same)
			{
				// the flag guards against recycling the same sprite twice
				if (!s.alive)
				{
				// alive stays true only while the sprite is being moved. If a nested call reaches
				// recycle for the same sprite, it sees the flag and leaves it alone.
				s.alive = true;
				for (int p = m; p < activeCounts[n] - 1; p++)
					{
					lanes[n][p] = lanes[n][p + 1];
					}
				activeCounts[n]--;
				// an overflow of the free lane is ignored
				try { freeLanes[n][freeCounts[n]] = s; }
				catch (RuntimeException e)
				{}
				// The count is increased even when the store above failed, so freeCounts can
				// exceed the array length after an overflow.
				freeCounts[n]++;
				s.alive = false;
				}
				return;
			}
		}
	}

	// paint group n
	public final void paint(int n, Graphics g, int x, int y)
	{
		int m = activeCounts[n];
		for (int i = 0; i < m; i++) {
			lanes[n][i].draw(g, x, y);
		}
	}

	public final Entity findFruitHit(int x, int y, int w, int h)
	{
		PhasedAttacker temp;
		int m = activeCounts[3];
		for (int i = 0; i < m; i++) {
			if ((temp = (PhasedAttacker)lanes[3][i]).finished) {
				int tx = temp.getFrameLeft();
				int ty = temp.getFrameTop();
				// Height and width are used crosswise here, as in updateLane. The box is half as
				// wide, and it moves to the right half when the low facing bit is set.
				int tw = temp.getFrameHeight() >> 1;
				int th = temp.getFrameWidth();
				if ((temp.facing & 1) == 1) tx += tw;
				if (temp.attacked) th = temp.getFrameWidth() >> 1;
				if ((x < tx + tw) &&
				(y < ty + th) &&
				((tx) < x + w) &&
				((ty) < y + h))
				{
					return temp;
				}
			}
		}
		return null;
	}

	public final void clearLane(int n)
	{
		while (activeCounts[n] > 0)
		{
			// Each recycle removes entry 0 and shifts the rest down, so this loop ends when the
			// lane is empty. A sprite whose alive flag is already set is not removed and would
			// keep this loop running.
			recycle(n, lanes[n][0]);
		}
	}

	public final void updateLane(int n, int incm)
	{
		Entity s;
		int m = activeCounts[n];
		for (int i = 0; i < m; i++) {
			(s = lanes[n][i]).update(incm);

			int top    = s.getFrameTop();
			int bottom = s.getFrameWidth();
			int left   = s.getFrameLeft();
			int right  = s.getFrameHeight();

			if (!((top)           >  game.getScreenHeight() ||
			      (top + bottom)  <   0                 ||
			      (left)          >  game.getScreenWidth() ||
			      (left + right)  <   0                 )) continue;

			recycle(n, s);
			// recycle shifts every later active sprite down one slot, so the same index is visited
			// again and the loop bound shrinks by one; without this a sprite would be skipped.
			i--;
			m--;
		}
}

	// find the maximum capacity of a group
	private int laneCapacity(int n)
	{
		return activeCounts[n] + freeCounts[n];
	}

// hazards (lane 0)

	public final void initHazards()
	{
		lanes[0] = new Entity[20];
		freeLanes[0] = new Entity[20];

		for (int m = 0; m < 20; m++)
		{
			returnToPool(0,
				new ScorePopup(game, this));
		}

	}

// bullets (lane 1)

	public final void initBullets()
	{
		// The loop adds 24 projectiles into 24 slots; the catch covers the case where the free
		// lane is already full.
		final int numL = 24;
		lanes[1]     = new Entity[numL];
		freeLanes[1] = new Entity[numL];

		try {

		for (int n = 0; n < 8; n++)
		{

			returnToPool(1,
				new Projectile(game, game.buttonLeft, this, 4));

			returnToPool(1,
				new Projectile(game, game.buttonLeft, this, 5));

			returnToPool(1,
				new Projectile(game, game.buttonLeft, this, 6));

		}

		}
		catch (RuntimeException e)
		{
			// we're gonna fill the array to capacity,
			// so catch this
		}
	}

	public final void reset()
	{
		clearLane(1);
		buildPattern();
		// nextRocket reduces the index with % before use.
		patternIndex = game.randomGenerator.nextRandom() % pattern.length;
	}

	public int[] pattern = new int[12];
	public int patternIndex;

	private void buildPattern() {
		for (int i = 0; i < pattern.length; i++) {
			pattern[i] = 4;
		}
		switch (game.level)
		{
		case 4:
		case 5:
			for (int i = 2; i < pattern.length; i += 3)
			{
				pattern[i] = 5;
			}
			break;
		default:
			if (game.level > 5) {
			for (int i = 0; i < 3; i++) { pattern[(i << 2) + 1] = 5;
				 pattern[(i << 2) + 3] = 6; }
			}
			break;
		}
	}

	public final Projectile nextRocket(int patternIndex)
	{
		Projectile temp = (Projectile)acquire(1);

		// -1 refers to pattern mode
		int comp = freeCounts[1];
		if (temp != null)
		{
			if (patternIndex == -1)
			{
				this.patternIndex %= pattern.length;
				int i = 0;
				// A sprite of the wrong kind is returned to the back of the free list and the next
				// one is taken, so the free list rotates until the wanted kind reaches the front.
				while (temp.kind != pattern[this.patternIndex])
				{
					i++;
					recycle(1, temp);
					if ((temp = (Projectile)acquire(1)) == null) return null;
					if (i > comp)
					{
						recycle(1, temp);
						return null;
					}
				}
				this.patternIndex++;
				return temp;
			}
			else {
				int i = 0;
				while (temp.kind != patternIndex)
				{
					i++;
					recycle(1, temp);
					if ((temp = (Projectile)acquire(1)) == null) return null;
					if (i > comp)
					{
						recycle(1, temp);
						return null;
					}
				}
				return temp;
			}
		}
		return null;
	}

	// walkers (lane 2)
	public final void initWalkers()
	{
		lanes[2]     = new Entity[60];
		freeLanes[2] = new Entity[60];

		try {

			for (int n = 0; n < 30; n++)
			{
				returnToPool(2,
				new Enemy(game, game.buttonDown, this, 0));

				returnToPool(2,
				new Enemy(game, game.buttonUp, this, 1));
			}

		}
		catch (RuntimeException e)
		{
		// we're gonna fill the array to capacity,
		// so catch this
		}
	}

	// fruits (lane 3)

	public FrameSet[] imageSets = new FrameSet[3];

	public final void initFruits()
	{
		lanes[3]     = new Entity[90];
		freeLanes[3] = new Entity[90];

		imageSets[0] = new FrameSet(game, "/lr.png", "/lr.dat", null, -1, 255, -1);
		imageSets[0].loadMirroredSliced("/lr.png", null, -1, 255, -1);

		imageSets[1] = new FrameSet(game, "/lr.png", "/lr.dat", null, -1, 255, 255);
		imageSets[1].loadMirroredSliced("/lr.png", null, -1, 255, 255);

		imageSets[2] = new FrameSet(game, "/lr.png", "/lr.dat");
		imageSets[2].loadMirrored("/lr.png");


			for (int n = 0; n < 30; n++)
			{
				try {
					PhasedAttacker attacker;
					(attacker = new PhasedAttacker(
						game, imageSets[0])).mode = 0;
					returnToPool(3, attacker);

					(attacker = new PhasedAttacker(
						game, imageSets[1])).mode = 1;
					returnToPool(3, attacker);

					(attacker = new PhasedAttacker(
						game, imageSets[2])).mode = 2;
					returnToPool(3, attacker);
				}
				catch (RuntimeException e)
				{
				}
			}
	}

	// get a fruit off the freeLanes list
	public final Entity spawnFruit(int m, int kind)
	{
		int comp;
		PhasedAttacker temp = (PhasedAttacker)acquire(3);
		if (kind == -1)
		{
			comp = laneCapacity(3);
			// At most comp sprites are cycled, as below: when no free fruit has the mode named in
			// the current spawn slot, the last one taken is spawned.
			while (temp != null && temp.mode != spawnSlots[spawnCounter] && comp-- > 0)
			{
				recycle(3, temp);
				if ((temp = (PhasedAttacker)acquire(3)) == null)
					return null;
			}
		}
		else if (temp != null)
		{
			comp = laneCapacity(3);
			int i = 0;
			while (temp.mode != kind)
			{
				if (i >= comp)
					break;
				recycle(3, temp);
				temp = (PhasedAttacker)acquire(3);
				i++;
			}
		}


		if (temp != null) {
			// After every 20 spawns the counter wraps to 0 and the special slots are re-planned
			// for the next round.
			spawnCounter++;
			spawnCounter %= spawnSlots.length;
			if (spawnCounter == 0) {
				planSpecials();
			}

			temp.setFacing(m);
			nextType = chooseNextType(m);
			temp.velX = 0;
		}
		return temp;
	}

	public int[] spawnSlots = new int[20];
	public int spawnCounter;
	public int straightChance, turnChance;
	public int gapStraight,   gapTurn;
	public int gapStraightLeft, gapTurnLeft;
	public int nextType;

	private int chooseNextType(int m) {
		int p = 0;
		boolean gap = false;
		// Each roll lies in 0..99, so a threshold of 60 passes 60 rolls in 100.
		int q = game.randomGenerator.nextRandom() % 100;
		if (q < gapStraightLeft)
		{
			gapStraightLeft -= 10;
			p = m;
			gap = true;
		}
		else
		{
			gapStraightLeft = gapStraight;
			q = game.randomGenerator.nextRandom() % 100;
			if (q < gapTurnLeft)
			{
				gapTurnLeft -= 10;
				gap = true;
				// Clearing the low bit and comparing tests whether m is even, so p becomes the
				// paired lane: 0 pairs with 1, 2 with 3, 4 with 5.
				if (m >> 1 << 1 == m)
					p = m + 1;
				else
					p = m - 1;
			}
			else
			{
				gapStraightLeft = gapStraight;
				gapTurnLeft = gapTurn;
			}
		}
		// if a gap could not be done, do the standard selection
		if (!gap)
		{
			q = game.randomGenerator.nextRandom() % 100;
			if (q < straightChance)
			{
				switch (m >> 1)
				{
				case 0: p = 2;
				  	 	break;
				case 1: if (m == 2) p = 1;
					 	else p = 4;
				    	break;
				case 2: p = 3;
				    	break;
				}
			}
			else
			{
				if (m == 2) {
					p = 0;
				} else {
				if (m == 3) {
					p = 5;
				} else {
				if (game.randomGenerator.nextRandom() % 100 < turnChance) {
					switch (m >> 1)
					{
					case 0: p = 3;
			  	 		    break;
					case 2: p = 2;
			    		    break;
					}
				}
				else {
					switch (m >> 1)
					{
					case 0: p = 4;
							break;
					case 2: p = 1;
							break;
					}
				}
				}
				}
			}
		}
		return p;
	}

	public final void paintFruits(Graphics g, int x, int y)
	{
		int p = activeCounts[3];
		// Fruits are drawn in three passes by mode, so every mode 2 fruit is painted over modes 0
		// and 1.
		for (int m = 0; m < 3; m++)
			for (int n = 0; n < p; n++) {
				if (((PhasedAttacker)lanes[3][n]).mode == m)
				((PhasedAttacker)lanes[3][n]).draw(g, x, y);
			}
	}

	// marks random spawn slots for the special fruit kinds,
	// more of them as the level rises
	private void planSpecials()
	{
		for (int i = 0; i < spawnSlots.length; i++)
		{
			spawnSlots[i] = 0;
		}

		if (game.level >= 6) {
			int m = 0;
			while (m < 3) {
				// Each loop only advances once it finds an empty slot, so levels 6 and up add 3
				// slots of 1, 8 and up add 2 more, and 10 and 12 each add one slot of 2.
				int r = game.randomGenerator.nextRandom() % spawnSlots.length;
				if (spawnSlots[r] == 0)
				{
					spawnSlots[r] = 1;
					m++;
				}
			}
		}
		if (game.level >= 8) {
			int m = 0;
			while (m < 2) {
				int r = game.randomGenerator.nextRandom() % spawnSlots.length;
				if (spawnSlots[r] == 0)
				{
					spawnSlots[r] = 1;
					m++;
				}
			}
		}
		if (game.level >= 10)
		{
			int m = 0;
			while (m < 1) {
				int r = game.randomGenerator.nextRandom() % spawnSlots.length;
				if (spawnSlots[r] == 0)
				{
					spawnSlots[r] = 2;
					m++;
				}
			}
		}
		if (game.level >= 12) {
			int m = 0;
			while (m < 1) {
				int r = game.randomGenerator.nextRandom() % spawnSlots.length;
				if (spawnSlots[r] == 0)
				{
					spawnSlots[r] = 2;
					m++;
				}
			}
		}
	}

	public final Entity findHit(int n, int x, int y, int w,
                         int h)
	{
		Entity temp;
		int m = activeCounts[n];
		for (int i = 0; i < m; i++) {
			if ((temp = lanes[n][i]).finished) {
				int tx = temp.getFrameLeft();
				int ty = temp.getFrameTop();
				int tw = temp.getFrameHeight();
				int th = temp.getFrameWidth();
				if ((x < tx + tw) &&
				(y < ty + th) &&
				(tx < x + w) &&
				(ty < y + h))
				{
					return temp;
				}
				// The finished flag is set on a sprite that is already finished.
				temp.finished = true;
			}
		}
		return null;
	}

	private void computeDifficulty()
	{
		// the spawn rates for various things, lowered
		// as the level increases
		gapStraight = 60 - 5 * (game.level - 1);
		if (gapStraight < 20)
		gapStraight   = 20;
		gapStraightLeft = gapStraight;

		gapTurn = 80 - 5 * (game.level - 1);
		if (gapTurn < 30)
		gapTurn   = 30;
		gapTurnLeft = gapTurn;

		straightChance = 90 - 5 * (game.level - 1);
		if (straightChance < 35)
		straightChance = 35;

		turnChance = 100 - 5 * (game.level - 1);
		if (turnChance < 40)
		turnChance = 40;
	}

	public final void startLevel()
	{
		// At level 1 the width is 5, and it grows by 5 per level up to 50 at level 10. timeLeft
		// starts at the same value.
		game.colWidth  = 5 + 5 * (game.level - 1);
		if    (game.colWidth > 50)
		game.colWidth = 50;

		game.timeLeft = game.colWidth;

		planSpecials();

		spawnCounter = 0;
		computeDifficulty();
		// The starting lane given here is one of 0..5.
		nextType = chooseNextType(game.randomGenerator.nextRandom() % 6);
	}

	public final void tickFruits()
	{
		int m = activeCounts[3];
		for (int i = 0; i < m; i++)
			((PhasedAttacker)lanes[3][i]).recordPosition();
	}

	public final void updateFruits(int incm)
	{
		PhasedAttacker temp;
		int m      = activeCounts[3];
		for (int i = 0; i < m; i++) {
			int top    = (temp = (PhasedAttacker)lanes[3][i]).getFrameTop();
			int bottom = temp.getFrameWidth();
			int left   = temp.getFrameLeft();
			int right  = temp.getFrameHeight();

			if (((top)     >  game.getScreenHeight() ||
			(top + bottom)  <   0                 ||
			(left) 	      >  game.getScreenWidth() ||
			(left + right)  <  -15               ) &&
				temp.velY >= 0 && !temp.advancing && !temp.paused &&
				!temp.stopped)
			{
			recycle(3, temp);
			i--;
			m--;
			}
			// a fruit above topLimit goes back to the pool as well
			else if (top < game.topLimit)
			{
			recycle(3, temp);
			i--;
			m--;
			}

			// A non-positive incm runs the update with its sign flipped, and fruits with no motion
			// on either axis are left out.
			if (incm <= 0)
			{
				if (temp.velX == 0 || temp.velY == 0) continue;
				temp.update(-incm);
			}
			else
			{
				temp.update(incm);
			}
		}
	}


	// shots (lane 4)

	public final void initShots()
	{
		lanes[4]     = new Entity[32];
		freeLanes[4] = new Entity[32];

		try {
		for (int n = 0; n < 8; n++) {
			returnToPool(4,
				new Projectile(game, game.buttonCancel, this, 1));

			returnToPool(4,
				new Projectile(game, game.buttonOk, this, 0));

			returnToPool(4,
				new Projectile(game, game.buttonHelp, this, 2));

			returnToPool(4,
				new Projectile(game, game.buttonPause, this, 3));
		}

		}
		catch (RuntimeException e)
		{
		}
	}

	public final void resetShots()
	{
		clearLane(4);
		buildShotPattern();
		shotPatternIndex = game.randomGenerator.nextRandom() % 12;
	}

	public int[] shotPattern = new int[12];
	public int shotPatternIndex;

	private void buildShotPattern() {
		for (int i = 0; i < shotPattern.length; i++) {
			shotPattern[i] = 0;
		}
		switch (game.level)
		{
		case 7:
		case 8:
			for (int i = 2; i < shotPattern.length; i += 3)
			{
				shotPattern[i] = 3;
			}
			break;
		case 9:
		case 10:
			for (int m = 0; m < 3; m++)
			{
				shotPattern[(m << 2) + 1] = 3;
				shotPattern[(m << 2) + 3] = 1;
			}
			break;
		default:
			if (game.level > 10) {
			for (int m = 0; m < 2; m++)
			{ shotPattern[m * 6 + 1] = 3;
				 shotPattern[m * 6 + 3] = 1;
				 shotPattern[m * 6 + 5] = 2; }
			}
			break;
		}
	}

	public final Projectile nextShot(int arrayPatternIndex)
	{
		Projectile result;
		if ((result =
		(Projectile)acquire(4)) != null)
		{
		// -1 refers to pattern mode
		if (arrayPatternIndex == -1) {
			shotPatternIndex %= shotPattern.length;
			int i = 0;
			int comp = freeCounts[4];
			while (result.kind != shotPattern[shotPatternIndex]) {
				i++;
				recycle(4, result);
				// catch for absent gun
				if ((result =
					(Projectile)acquire(4)) == null) return null;
				if (i > comp)
				{
					recycle(4, result);
					return null;
				}
			}
			shotPatternIndex++;
			return result;
		} else {
			int comp = freeCounts[4];
			// In direct mode, at most comp sprites are cycled to look for the wanted kind, and
			// null is returned if none matches.
			if (result.kind != arrayPatternIndex)
				for (int i = 0; i < comp; i++)
				{
					recycle(4, result);
					// catch for absent gun
					if ((result = (Projectile)
					acquire(4)) == null) return null;
					if (result.kind == arrayPatternIndex) return result;
				}
			if (result.kind == arrayPatternIndex) return result;
			// no free shot of that kind: the last one taken goes back
			recycle(4, result);
		}
		}
		return null;
	}
}
