/*
 * A short-lived effect sprite that moves vertically along a two-key timeline at a fixed x. It
 * keeps Critter's per-kind counters in step: the constructor increments them and release
 * decrements them, so each instance needs exactly one release. Kind 1 rises and kind 2 drops;
 * other kinds draw nothing.
 */
package game;

import javax.microedition.lcdui.Graphics;
import unnamed.CubicEasing;
import unnamed.Timeline;

/**
 * Effect sprite whose vertical position follows a two-keyframe timeline.
 */
public final class FallingSprite {

    Timeline mover;
    private int xPos;
    private int kind;
    private int variant;

    public FallingSprite(Critter p, int kind, int x, int y) {
        this.kind = kind;
        if (kind == 1) {
            Critter.effect1Count++;
        } else if (kind == 2) {
            Critter.effect2Count++;
        }
        mover = new Timeline(new CubicEasing());

        if (kind == 1) {
            // Kind 1 rises 30 to 45 px over a duration of 2 to 4.
            float duration = (2 + (GameUtil.randomFloat() * 2));
            float raise = (30 + (GameUtil.randomFloat() * 15));
            mover.addKeyframeAt(0, y);
            mover.addKeyframeWithType(duration, y - raise, 0);


        } else if (kind == 2) {
            float duration = (0.7f + (GameUtil.randomFloat() * 0.3f));
            float dropDistance = (7 + (GameUtil.randomFloat() * 4));
            // When Critter is not paused, one roll in three picks variant 3 to 6; otherwise the
            // variant is 0 to 6. Variants 3 and up shorten the drop to 1 over 0.3 and set
            // Critter.paused, which release clears.
            if (Critter.paused == false && GameUtil.randomInt() % 3 == 1) {
                variant = 3 + (GameUtil.randomInt() % 4);
            } else {
                variant = (GameUtil.randomInt() % 7);
            }

            if (variant >= 3) {
                duration = 0.3f;
                dropDistance = 1;
                Critter.paused = true;

            }
            mover.addKeyframeAt(0, y);
            mover.addKeyframeAt(duration, y + dropDistance);

        }

        mover.resetStartTime();

        xPos = x;
    }

    /**
     * Decrements particle count when done
     */
    public final void release() {
        if (kind == 1) {
            Critter.effect1Count--;

        } else if (kind == 2) {

            Critter.effect2Count--;
        }

        // Variants 3 and up clear the pause flag set in the constructor.
        if (variant >= 3) {
            Critter.paused = false;
        }
    }

    public final void paint(Graphics g) {
        int yPos = mover.currentIntValue();
        if (kind == 1) {
            PaletteSprite s = CritterParts.etc[3];
            if (!s.isLoaded()) {
                s.load();
            }

            s.frame.draw(g, xPos, yPos, Graphics.VCENTER | Graphics.HCENTER);

        } else if (kind == 2) {
            // Kind 2 picks its sprite by variant, from etc[6] through etc[12].
            PaletteSprite s = CritterParts.etc[6 + variant];
            if (!s.isLoaded()) {
                s.load();
            }
            s.frame.draw(g, xPos, yPos, Graphics.VCENTER | Graphics.HCENTER);

        }
    }
}
