package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Entity implements MessageListener {

    /** Initial vertical speed when hopping between lanes. */
    public static final int JUMP_SPEED = -FixedMath.toFixed(50, 0);

    // Speed factor applied while a type-5 slot is active
    public static final int SLOT_SCALE = FixedMath.toFixed(1, 25);

    /* state saved and restored by swapSavedState */
    public int savedSpeedY;
    public int savedVerticalSpeed;
    public int savedStateTime;
    public int savedState;
    public int savedPosition;

    // Vertical movement flags
    public boolean moveUp;
    public boolean dropping;

    // Countdown started when the player is hit
    public boolean timerRunning;
    public int timer;

    // Indicates whether the player can move
    public boolean controlsEnabled;

    // Base vertical speed
    public int maxHeight;
    // Vertical speed when moving with the up/down keys
    public int boostSpeed;

    // Movement speed when moving between lanes
    public int fastStep;

    // Movement speed when changing columns
    public int slowStep;

    // Top position of the player
    public int topY;
    // Bottom position of the player
    public int bottomY;

    // Bitflags for keys that are held
    public int keyFlags;
    // Vector of key events
    public Vector pendingKeys = new Vector(5);

    // Slot states
    public int[] slotStates = new int[4];
    // Remaining times (in ms) for the slots
    public int[] slotTimers = new int[4];

    public int state;
    public int lane;
    public int lastLane;

    // Whether the player is powered up
    public boolean powered;

    public PlayerSprite(GameScreen screen, FrameSet frames) {
        super(screen, frames);

        //distance between columns / time: one move takes 200 ms
        fastStep = FixedMath.divide(FixedMath.toFixed(context.laneX[2] - context.laneX[1]), FixedMath.toFixed(200) / 1000);
        slowStep = FixedMath.divide(FixedMath.toFixed(context.laneX[1] - context.laneX[0]), FixedMath.toFixed(200) / 1000);

        // vertical range scaled into a speed
        maxHeight = FixedMath.multiply(FixedMath.toFixed(context.bottomBound - context.topBound), FixedMath.toFixed(1400) / 1000);
        // Two thirds of the vertical range speed. With a maxHeight of 300 the up/down key speed is
        // 200.
        boostSpeed = (maxHeight * 2) / 3;

        animator.setFrame(0);

        // This is the y used for the slot icons in drawSlots: twice the margin plus the font
        // height.
        context.slotIconY = (context.margin << 1) + context.storedFontHeight;

        this.animator.listener = this;
    }

    /** True iff the player can move */
    public final boolean canMove() {
        int slot = -1;

        // Any slot in state 1 blocks movement. The loop does not stop early, so duplicates give
        // the same result.
        for (int i = 0; i < 4; i++) {
            if (slotStates[i] == 1) {
                slot = 1;
            }
        }
        if (context.isFirstFrame) {
            return false;
        }
        /* not moving if:
         * knocked back (states 9 and 10) or a type-1 slot is active
         */
        if (state == 9 || slot == 1 || state == 10) {
            return false;
        }
        return true;
    }

    /**
     * Renders the player. While a type-1 slot is active the player flickers
     * by skipping about a quarter of the frames.
     */
    public final void draw(Graphics g, int xOffset, int yOffset) {
        if (state == 10) {
            return;
        }

        int slot = -1;
        for (int i = 0; i < 4; i++) {
            if (slotStates[i] == 1) {
                slot = 1;
            }
        }
        switch (slot) {
            case 1:
                // This happens only while a type-1 slot is active and the game is not running. A
                // random value of 75–99 out of 0–99 skips the draw, so about one frame in four is
                // hidden.
                if (context.randomGenerator.nextRandom() % 100 >= 75 && !context.menuOpen) {
                    break;
                }
                // falls through to draw
            default:
                super.draw(g, xOffset, yOffset);
                break;
        }
    }

    /**
     * Draws all the currently active slot machines and the corresponding time
     * left.
     */
    public final void drawSlots(Graphics g) {
        int slotDelta = 0;
        int slotCount = 0;

        for (int i = 0; i < 4; i++) {
            if (slotStates[i] > 1) {
                slotCount++;
            }
        }

        // The start x centres the active icons. Each takes its height plus 2 px, and the total is
        // halved after subtracting it from the width. For example, width 240, height 16 and 3
        // slots give (240 - 54) >> 1 = 93.
        context.slotIconX = context.getScreenWidth() - ((context.bulletImage.getHeight() + 2) * slotCount) >> 1;


        for (int i = 0; i < 4; i++) {
            if (slotStates[i] > 1) {

                slotDelta++;

                int height = context.bulletImage.getHeight();
                int sourceY = 0;

                // pick the icon for the slot type from the image strip
                if (slotStates[i] == 6) {
                    sourceY = 0;
                }
                if (slotStates[i] == 5) {
                    sourceY = height;
                }
                if (slotStates[i] == 2 || slotStates[i] == 3
                        || slotStates[i] == 4) {
                    sourceY = height * 2;
                }

                int x = (slotDelta - 1) * (height + 2) + context.slotIconX;

                // The clip shows one icon of the strip. Drawing the strip shifted left by sourceY
                // picks its frame.
                g.setClip(x, context.slotIconY, height, height + 4);

                g.drawImage(context.bulletImage, x - sourceY, context.slotIconY, 0);
                // The remaining time is shown in whole seconds, so 2500 ms shows as 2.
                context.drawText(g, slotTimers[i] / 1000, x, context.slotIconY + (context.bulletImage.getHeight() >> 1));
            }
        }
    }

    /** Retrieves the currently active type of slot machine */
    public final int findSlotOfType(int type) {
        int slot = 0;

        // Type 0 answers "is any slot active" by returning 2, not the slot's real type.
        if (type == 0) {
            for (int i = 0; i < 4; i++) {
                if (slotStates[i] > 0) {
                    slot = 2;
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                if (slotStates[i] == type) {
                    slot = type;
                    break;
                }
            }
        }

        return slot;
    }

    /**
     * Knocks the player back. When powered up, powers down instead and picks the
     * animation to continue with.
     */
    public final void onAction(int id, int keyCode) {
        if (powered) {
            setPowered(false);

            switch (state) {
                case 5:
                case 6:
                    setAnim(30);
                    break;
                case 7:
                case 8:
                    setAnim(30);
                    // An even lane faces the mirrored way, matching the idle facing in enterState.
                    setMirrored((lane & 1) == 0);
                    break;
                default:
                    switch (keyCode) {
                        case 7:
                        case 4:
                            setAnim(22);
                            break;
                        case 6:
                        case 5:
                            setAnim(25);
                    }
            }
            state = 11;
            return;
        }

        controlsEnabled = false;

        // Reset movement
        moveUp = false;
        dropping = false;
        animator.setFrame(33);
        // Start countdown timer
        timerRunning = true;
        timer = 1500;
        velY = (-FixedMath.toFixed(70));
        accelY = GameScreen.GRAVITY;

        // The knock-back pushes left on an even lane and right on an odd one.
        velX = (lane & 1) == 0 ? (-FixedMath.toFixed(100)) : (FixedMath.toFixed(100));

        // Id 3 gives state 10, which also hides the sprite in draw. Both 9 and 10 block canMove.
        setState(id == 3 ? 10 : 9);
    }

    /**
     * Processes key presses for movement.
     */
    public final void keyPressed(int keyCode) {
        if (!controlsEnabled) {
            return;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                keyFlags |= 1;
                break;
            case Canvas.KEY_NUM8:
            case -2:
                keyFlags |= 2;
                break;
            case Canvas.KEY_NUM4:
            case -3:
                // Bit 4 (and bit 8 below) makes a held key queue only one sidestep until it is
                // released. keyReleased clears the bit.
                if ((keyFlags & 4) == 0) {
                    keyFlags |= 4;
                    // Buffer at most three actions
                    if (pendingKeys.size() < 3) {
                        pendingKeys.addElement(new Integer(-3));
                    }
                }
                break;
            case Canvas.KEY_NUM6:
            case -4:
                if ((keyFlags & 8) == 0) {
                    keyFlags |= 8;
                    // Buffer at most three actions
                    if (pendingKeys.size() < 3) {
                        pendingKeys.addElement(new Integer(-4));
                    }
                }
                break;
            case Canvas.KEY_NUM5:
            case -5:
                keyFlags |= 0x10;
                if (moveUp) {
                    moveUp = false;
                } else if (dropping) {
                    dropping = false;
                    moveUp = false;
                    // Leaving a drop must pass the transition table. From states 5–8 idle is
                    // refused.
                    if (canEnterState(0)) {
                        setState(0);
                    }
                } else {
                    moveUp = true;
                }

                if (!moveUp && !dropping)
                {
                    context.chainValue = 0;
                    context.comboLength = 0;
                }
                break;
        }
    }

    /**
     * Processes key releases for movement.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                keyFlags &= ~1;
                break;
            case Canvas.KEY_NUM8:
            case -2:
                keyFlags &= ~2;
                break;
            case Canvas.KEY_NUM4:
            case -3:
                keyFlags &= ~4;
                break;
            case Canvas.KEY_NUM6:
            case -4:
                keyFlags &= ~8;
                break;
            case Canvas.KEY_NUM5:
            case -5:
                keyFlags &= ~0x10;
                break;
        }
    }

    /** Actions to perform when entering a state */
    private void enterState(int previous, int next) {
        // Update rectangle
        topY = getFrameTop();
        // The frame width is added to topY as the height, the same pairing used in the
        // screen-bottom checks in update.
        bottomY = topY + getFrameWidth();
        switch (previous) {
            case 3:

                if (!moveUp) {

                    context.chainValue = 0;
                    context.comboLength = 0;
                }

                break;
            case 4:
                if (!dropping) {
                    context.chainValue = 0;
                    context.comboLength = 0;
                }
                break;
        }

        // Check whether a type-5 slot is active
        int slot = -1;

        for (int i = 0; i < 4; i++) {
            if (slotStates[i] == 5) {
                slot = 5;
            }
        }
        // lastLane records the lane before the moves below change it.
        lastLane = lane;

        // Perform whatever actions to execute
        switch (next) {
            case 0:
                // Abort movement
                velX = (0);
                velY = (0);
                accelY = (0);
                animator.setFrame(0);
                setMirrored((lane & 1) == 0);
                break;
            case 1:
                // With a type-5 slot the speed is scaled twice, by SPEED_SCALE and then by
                // SLOT_SCALE. Otherwise it is scaled once by SPEED_SCALE.
                velY = (-FixedMath.multiply(slot == 5 ? FixedMath.multiply(boostSpeed, GameScreen.SPEED_SCALE) : boostSpeed, slot == 5 ? SLOT_SCALE : GameScreen.SPEED_SCALE));
                animator.setFrame(4);
                // Reset flags
                moveUp = false;
                dropping = false;
                context.chainValue = 0;
                context.comboLength = 0;
                break;
            case 2:
                velY = (FixedMath.multiply(slot == 5 ? FixedMath.multiply(boostSpeed, GameScreen.SPEED_SCALE) : boostSpeed, slot == 5 ? SLOT_SCALE : GameScreen.SPEED_SCALE));
                animator.setFrame(8);
                moveUp = false;
                dropping = false;
                context.chainValue = 0;
                context.comboLength = 0;
                break;
            case 3:
                moveUp = true;
                dropping = false;
                accelY = (0);
                animator.setFrame(12);

                velY = ((slot == 5 ? FixedMath.multiply(FixedMath.multiply(maxHeight, GameScreen.SPEED_SCALE), SLOT_SCALE) : (FixedMath.multiply(maxHeight, GameScreen.SPEED_SCALE))));
                break;
            case 4:
                moveUp = false;
                dropping = true;
                accelY = (0);
                animator.setFrame(20);
                velY = (-(slot == 5 ? FixedMath.multiply(FixedMath.multiply(maxHeight, GameScreen.SPEED_SCALE), SLOT_SCALE) : (FixedMath.multiply(maxHeight, GameScreen.SPEED_SCALE))));
                break;
            case 5:
                // The starting y is saved so that landing on the new lane restores it in update.
                savedPosition = posY;
                velX = (-(slot == 5 ? FixedMath.multiply(fastStep, SLOT_SCALE) : fastStep));
                velY = (JUMP_SPEED);
                accelY = (GameScreen.GRAVITY);
                animator.setFrame(15);
                // The lane changes when the move starts, so the crossing test in update aims at
                // the destination lane.
                lane--;

                break;
            case 6:
                savedPosition = posY;
                velX = ((slot == 5 ? FixedMath.multiply(fastStep, SLOT_SCALE) : fastStep));
                velY = (JUMP_SPEED);
                accelY = (GameScreen.GRAVITY);
                animator.setFrame(15);
                lane++;

                break;
            case 7:
                savedPosition = posY;
                velX = (-(slot == 5 ? FixedMath.multiply(slowStep, SLOT_SCALE) : slowStep));
                velY = (0);
                animator.setFrame(18);
                lane--;

                break;
            case 8:
                savedPosition = posY;
                velX = ((slot == 5 ? FixedMath.multiply(slowStep, SLOT_SCALE) : slowStep));
                velY = (0);
                animator.setFrame(18);
                lane++;
                break;
        }
        // Every state entry plays this event, including re-entering the same state.
        context.events.broadcast(109);
    }

    /** Check whether the player is currently moving vertically */
    public final boolean isMoving() {
        if (moveUp || dropping) {
            return true;
        }
        return false;
    }

    /**
     * Check whether we can enter the specified state
     *
     * @param
     * state the state to switch into
     */
    private boolean canEnterState(int state) {
        switch (this.state) {
            case 0: // Idle
                switch (state) {
                    case 1: // ControllerUp
                    case 2: // ControllerDown
                    case 3: // DirectionUp
                    case 5: // DirectionLeft
                    case 6: // DirectionRight
                    case 7: // DirectionLeftSlow
                    case 8: // DirectionRightSlow
                        return true;
                }
                break;
            case 1: // ControllerUp
                switch (state) {
                    case 0: // Idle
                    case 2: // ControllerDown
                    case 3: // DirectionUp
                    case 5: // DirectionLeft
                    case 6: // DirectionRight
                    case 7: // DirectionLeftSlow
                    case 8: // DirectionRightSlow
                        return true;
                }
                break;
            case 2: // ControllerDown
                switch (state) {
                    case 0: // Idle
                    case 1: // ControllerUp
                    case 3: // DirectionUp
                    case 5: // DirectionLeft
                    case 6: // DirectionRight
                    case 7: // DirectionLeftSlow
                    case 8: // DirectionRightSlow
                        return true;
                }
                break;
            case 3: // DirectionUp
            case 4: // DirectionDown
                switch (state) {
                    case 0: // Idle
                    case 1: // ControllerUp
                    case 2: // ControllerDown
                    case 5: // DirectionLeft
                    case 6: // DirectionRight
                    case 7: // DirectionLeftSlow
                    case 8: // DirectionRightSlow
                        return true;
                }
                break;
            // States 5–8 allow no change until the lane is reached. update forces idle there
            // directly through setState, not through this table.
            case 5: // DirectionLeft
            case 6: //DirectionRight
            case 7:// DirectionLeftSLow
            case 8:// DirectionRightSlow
                break;
        }
        return false;
    }

    /**
     * Handles a message from an animation
     *
     * @param
     * sprite the animation that sent the message
     * @param
     * type the type of event to handle
     */
    public final void onMessage(Sprite sprite, int type) {
        switch (type) {
            case 17:
            case 18:// Toggle mirroring
                sprite.setFlipX(!sprite.flipX);
                break;
        }
    }

    /** Resets the player state */
    public final void reset() {
        lane = 3;
        lastLane = 3;

        // can move again
        controlsEnabled = true;
        animator.setFrame(0);
        setMirrored(false);

        setPosX(context.laneX[lane]);
        velX = (0);
        velY = (0);
        accelX = (0);
        accelY = (0);

        // clears dpad
        keyFlags = 0;
        moveUp = false;
        dropping = false;

        // Reset slots
        addSlotItem(0);
        // Disable timer
        timerRunning = false;

        context.chainValue = 0;
        context.comboLength = 0;

        setState(0);
    }

    /** Clears control inputs. */
    public final void clearInputs() {
        keyFlags = 0;
        pendingKeys.removeAllElements();
    }

    /** Powers the player up or down */
    public final void setPowered(boolean flag) {
        powered = flag;
        if (powered) {
            // Both branches pass true: each saves the motion and stops the player for the freeze
            // that event 103 or 104 starts, and PlayScreen restores it when that freeze
            // (boostTime) runs out.
            swapSavedState(true);
            setAnim(state == 5 || state == 6 ? 31 : 28);
            // The state is set directly, bypassing enterState, so powering up starts no motion or
            // event.
            state = 11;
            context.events.broadcast(103);
        } else {
            swapSavedState(true);
            context.events.broadcast(104);
        }

    }

    /**
     * Sets the state.
     */
    private void setState(int state) {
        // enterState needs the old state, so it runs before this.state is overwritten.
        enterState(this.state, state);
        this.state = state;
    }

    /**
     * Adds a slot item to the first empty slot; a type-2 item upgrades an
     * existing type-2 slot instead. Type 0 clears all slots.
     */
    public final void addSlotItem(int slotType) {
        // Clearing an active type-5 slot plays its end event
        if (findSlotOfType(5) == 5 && slotType == 0) {
            context.events.broadcast(108);
        }

        if (slotType == 0) {
            for (int i = 0; i < 4; i++) {
                slotTimers[i] = 0;
                slotStates[i] = 0;
            }

            return;
        }

        int emptySlot = -1;

        for (int i = 0; i < 4; i++) {
            if (slotStates[i] == 0) {
                emptySlot = i;
                break;
            }
        }

        // This pass runs after the empty search, so a repeated type-2 item takes over the existing
        // slot at 2 or 3 and upgrades it; a slot at 4 is not matched, so a further item fills a
        // new slot.
        for (int i = 0; i < 4; i++) {
            if ((slotStates[i] == 2 || slotStates[i] == 3) && slotType == 2) {
                emptySlot = i;
                break;
            }
        }

        // When no slot is free the item is discarded.
        if (emptySlot >= 0) {
            switch (slotType) {
                case 2:

                    if (slotStates[emptySlot] == 0) {
                        slotStates[emptySlot] = 2;
                        slotTimers[emptySlot] = 10000;
                    } else if (slotStates[emptySlot] == 2) {
                        slotStates[emptySlot] = 3;
                        slotTimers[emptySlot] = 6000;
                    } else if (slotStates[emptySlot] == 3) {
                        slotStates[emptySlot] = 4;
                        slotTimers[emptySlot] = 4000;
                    }

                    return;
                case 5:
                    slotStates[emptySlot] = 5;
                    slotTimers[emptySlot] = 20000;
                    context.events.broadcast(106);
                    return;
                case 6:

                    slotStates[emptySlot] = 6;
                    slotTimers[emptySlot] = 5000;
                    return;
                case 1:

                    slotStates[emptySlot] = 1;
                    slotTimers[emptySlot] = 2000;
                    return;
            }
        }
    }

    /**
     * If state is true, saves the motion state and stops the player;
     * otherwise restores the saved state.
     */
    public final void swapSavedState(boolean state) {
        if (state) {
            savedSpeedY = velX;
            velX = (0);
            velY = (0);

            savedVerticalSpeed = accelY;
            accelY = (0);

            savedStateTime = getAnimIndex();
            savedState = this.state;
        } else {
            velX = savedSpeedY;

            setAnim(savedStateTime);
            this.state = savedState;

            // Only state 3 is re-entered, which makes enterState set its speed again.
            if (this.state == 3) {
                setState(this.state);
            }

            this.accelY = (savedVerticalSpeed);
        }
    }

    /**
     * Main update method. Does bounds checking against the motion constraints
     * defined by the world. Also updates state
     */
    public final void update(int frameTime) {
        if (timerRunning) {
            timer -= frameTime;

            if (timer <= 0) {
                // When the hit countdown expires the player is placed at the top bound, and
                // controls stay disabled until reset.
                setPosY(context.topBound);

                context.events.broadcast(105);
                timerRunning = false;
            }
        }


        // Do not allow movement/jumping whilst paused
        if (state != 11 && controlsEnabled) {
            // Update slot timers
            if (findSlotOfType(0) > 0) {
                for (int i = 0; i < 4; i++) {
                    // Every timer counts down because states are never negative, and an expired
                    // slot is set to 0 each frame.
                    if (slotStates[i] >= 0) {
                        slotTimers[i] -= frameTime;
                    }

                    if (slotTimers[i] <= 0) {
                        if (slotStates[i] == 5) {
                            context.events.broadcast(108);

                            // Reduce the movement to the usual speed
                            // while moving with the up/down keys
                            if (state == 1) {
                                velY = (-(FixedMath.multiply(boostSpeed, GameScreen.SPEED_SCALE)));
                            } else if (state == 2) {
                                velY = ((FixedMath.multiply(boostSpeed, GameScreen.SPEED_SCALE)));
                            }
                        }
                        slotStates[i] = 0;
                    }
                }
            }

            // Process the pending sidestep action if any
            if (pendingKeys.size() > 0) {
                switch (((Integer) pendingKeys.firstElement()).intValue()) {
                    case -4:
                        // Lanes run from 0 to 5. An even lane uses the slow column step (7/8) and
                        // an odd lane the fast lane hop (5/6), so the move type alternates with
                        // lane parity.
                        if (lane < 5) {
                            if ((lane & 1) == 0) {
                                if (canEnterState(8)) {
                                    setState(8);
                                    pendingKeys.removeElementAt(0);
                                }
                            } else {
                                if (canEnterState(6)) {
                                    setState(6);
                                    pendingKeys.removeElementAt(0);
                                }
                            }
                        } else {
                            pendingKeys.removeElementAt(0);
                        }
                        break;
                    case -3:

                        if (lane > 0) {
                            if ((lane & 1) == 0) {
                                if (canEnterState(5)) {
                                    setState(5);
                                    pendingKeys.removeElementAt(0);
                                }
                            } else {
                                if (canEnterState(7)) {
                                    setState(7);
                                    pendingKeys.removeElementAt(0);
                                }
                            }
                        } else {
                            pendingKeys.removeElementAt(0);
                        }

                        break;
                }
            }
            if ((keyFlags & 1) == 1) {
                // Moving up requires posY to be at least the top bound, and the clamp below holds
                // it there.
                if (posY >= FixedMath.toFixed(((context.topBound))) && canEnterState(1)) {
                    setState(1);
                }
            } else if ((keyFlags & 2) == 2) {
                if (getFrameTop() + getFrameWidth() < context.getScreenHeight()) {

                    if (canEnterState(2)) {
                        setState(2);
                    }
                }
            } else if (dropping) {
                // Sideways jumps are not interrupted by the drop, and a drop under way is not
                // entered again.
                if (state != 4 && state != 5 && state != 6 && state != 7 && state != 8) {
                    if (posY >= FixedMath.toFixed(((context.topBound)))) {
                        setState(4);
                    }
                }


            } else if (moveUp) {

                if (getFrameTop() + getFrameWidth() < context.getScreenHeight()) {
                    if (canEnterState(3)) {
                        setState(3);
                    }
                }
            } else {
                if (canEnterState(0)) {
                    setState(0);
                }
            }
        }

        // Remember x to detect crossing the lane position
        int oldX = posX;

        super.update(frameTime);


        if (controlsEnabled) {
            // Check for x intervals
            if (velX != 0) {
                int oldXpx = FixedMath.toInt(oldX);
                int newxpx = FixedMath.toInt(posX);
                // A product of the two signed distances is zero or negative exactly when the old
                // and new x lie on opposite sides of the lane position or on it, so the player
                // cannot overshoot the lane in a single large frame step. For example, old 98, new
                // 103 and lane at 100 give -2 * 3 = -6, which snaps to the lane.
                if ((oldXpx - context.laneX[lane]) * (newxpx - context.laneX[lane]) <= 0) {
                    // Entering idle first clears velX, velY and accelY, so the sprite stops on the
                    // frame it reaches the lane.
                    setState(0);
                    // Snapping posX back onto the lane and restoring the y saved when the move
                    // began leaves no drift left over from the jump arc once the move ends.
                    posX = FixedMath.toFixed(context.laneX[lane]);
                    posY = savedPosition;
                }
            }
            // Clamp to the top bound
            if (posY <= FixedMath.toFixed(((context.topBound)))) {
                posY = FixedMath.toFixed(((context.topBound)));
                // Reaching the top while dropping turns into rising again unless a sideways move
                // is in progress.
                if (dropping && state != 5 && state != 6 && state != 7 && state != 8) {
                    setState(3);
                }
            }
            // Clamp to the bottom bound
            if (posY >= FixedMath.toFixed(context.bottomBound)) {
                if (moveUp) {

                    int thisX = getFrameLeft();
                    int thisY = getFrameTop();
                    int thisWidth = getFrameHeight();
                    int thisHeight = getFrameWidth();

                    // Get the other hitbox
                    int thatX = context.jumper.getBodyLeft();
                    int thatY = context.jumper.getBodyTop();
                    int thatWidth = context.jumper.getBodyHeight();
                    int thatHeight = context.jumper.getBodyWidth();
                    // The other box is tested against the player's box. Hitting it while rising
                    // reverses into a drop, and the hitbox is cleared.
                    if ((thatX + thatWidth >= thisX)
                            && (thisX + thisWidth >= thatX)
                            && (thatY + thatHeight >= thisY)
                            && (thisY + thisHeight >= thatY)) {
                        setState(4);
                        context.events.broadcast(107);
                        // clear it, so that we don't detect a collision twice
                        context.jumper.startStun();
                    } else {
                        context.chainValue = 0;
                        context.comboLength = 0;
                        posY = FixedMath.toFixed(context.bottomBound);
                    }
                } else {
                    if (!dropping) {
                        context.chainValue = 0;
                        context.comboLength = 0;
                        posY = FixedMath.toFixed(context.bottomBound);
                    }
                }

                // Rising always ends at the bottom bound, whether or not there was a hit.
                moveUp = false;
            }
        }
    }
}
