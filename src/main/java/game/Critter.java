/*
 * Models an animated pet that wanders the screen, changes between numbered states and is drawn
 * from equipped item sprites. update() runs the per-frame state machine. It loops or ends the
 * Timeline objects, steps posX toward a random targetX, and spawns or frees FallingSprite effects.
 * paint() reads the same timelines to offset head, arms, legs and mouth frames, then layers the
 * CritterParts sprites in an order set by facing. The equipment array holds at most one Item per
 * type and is shared by equip, findItem, the draw helpers and the save format. toString and parse
 * write and read that format.
 */
package game;

import javax.microedition.lcdui.Graphics;
import unnamed.CubicEasing;
import unnamed.Card;
import unnamed.LinearEasing;
import unnamed.Bootstrap;
import unnamed.Sprite;
import unnamed.Timeline;

/**
 * Behaviour is driven by the byte state. 0 is calm, 1 walks toward targetX, 5 is the only state
 * isAirborne accepts, and 6 shows the falling food and the eating mouth. States 2, 3 and 4 pick
 * their own timelines, arm poses and mouths in update and paint.
 */
public final class Critter {
  /**
   * gender starts as MALE, and parse maps every token other than "f" to it.
   */
  private static final byte MALE = 2;
  private static final byte FEMALE = 1;

  /**
   * Pixels added to posX per update while moving. The step is 2, or 4 once any Critter is built on
   * a scaled screen.
   */
  public static int moveSpeed = 2;
  /**
   * Compared with 11 in isHungry to pick the hungry mouth. It is written and read by toString and
   * parse.
   */
  public int hunger = 0;
  /**
   * Compared with 8 in isDirty, which adds smudges to the body and tear sprites near the mouth.
   */
  public int dirt = 0;
  public static boolean paused = false;
  /**
   * update will not spawn a type 1 effect while this is 5 or more. Nothing in this class changes
   * it.
   */
  public static int effect1Count = 0;
  /**
   * update will not spawn a type 2 effect while this is 3 or more.
   */
  public static int effect2Count = 0;

  /**
   * Horizontal centre of the figure. Every sprite is placed relative to it, and update moves it
   * toward targetX.
   */
  int posX = 120;
  /**
   * Vertical base added to every sprite y. paint lowers it for a moment during the state 5 bob and
   * restores it before returning.
   */
  int posY = 240;
  /**
   * Current state, set only through changeState, parse and copy aside. It selects which timelines
   * update loops and which pose paint draws.
   */
  byte state = 0;
  byte gender = 2;

  // runtime-only state
  // -------------------------------------------------------------------------
  public boolean autoMove = true;
  // 0 = front, 1 = left, 3 = right
  private byte facing = 0;
  // animation
  private Timeline bobTimeline = new Timeline();
  /**
   * Gives a vertical jolt to the whole layout in state 5. It has the same 2.4 s length as
   * bobTimeline, so both loop together.
   */
  private Timeline shakeTimeline = new Timeline();
  /**
   * Keyframes are rebuilt per state by rebuildKeyframes. When it ends, update either loops it or
   * moves to the next state.
   */
  private Timeline stateTimeline = new Timeline();
  /**
   * Head and arm dip for state 2. One full run of 4.25 s ends that state.
   */
  private Timeline walkTimeline = new Timeline();
  /**
   * Vertical position of the food sprite in state 6. It is restarted by changeState(6).
   */
  private Timeline foodTimeline;
  /**
   * Horizontal leg swing while walking. rebuildKeyframes fills it with two 7-unit steps over 0.8
   * s.
   */
  private Timeline strideTimeline = new Timeline();
  /**
   * Leg lift that runs beside strideTimeline. Its two 5-unit lifts also span 0.8 s, so each stride
   * has a matching lift.
   */
  private Timeline liftTimeline = new Timeline();
  /**
   * Blink timer of 3 s that update loops forever. paint shows eye frame 1 while its value reads 1,
   * near 1.5 to 1.7 s.
   */
  private Timeline flashTimeline = new Timeline();
  // movement
  private boolean canAct = true;     // can walk around
  /**
   * True while posX is being stepped toward targetX. While it is set, no new random target is
   * chosen.
   */
  private boolean moving = false;
  /**
   * Destination x for the current walk. It is chosen in update as 20 plus randomInt() % 200.
   */
  private int targetX;
  /**
   * Idle delay before the next random walk. resetMovement rebuilds it with an end between 4 and 7
   * s.
   */
  private Timeline moveTimeline = new Timeline();
  // equipment
  public Item[] equipment = new Item[15];
  public int equipmentCount = 0;
  /**
   * Key for CritterRoster.pieceListFor. setPersonality re-equips from that template only when the
   * value changes.
   */
  public byte personality = 0;
  // state
  private boolean locked = false;
  /**
   * Renderer built around this Critter. update calls it last each frame, and its state byte is
   * saved, parsed and copied.
   */
  public PetRenderer animator;
  // effects
  private FallingSprite[] effects = new FallingSprite[5];
  /**
   * Effect type that update keeps spawning, one per call while a slot is free and the cap allows.
   * It is -1 for none, 1 from state 3 and 2 from state 5, and every changeState clears it first.
   */
  private int pendingEffect = -1;

  /**
   * Builds every fixed timeline, then fills stateTimeline and strideTimeline through
   * rebuildKeyframes for the starting state 0. The renderer is created afterwards at the current
   * position.
   */
  public Critter() {
    new Bootstrap();
    // Two hops, each rising to 15 and falling back, spread over 2.4 s. paint subtracts the value
    // from posY in state 5.
    bobTimeline.setEasing(new CubicEasing());
    bobTimeline.addKeyframeAt(0, 0);
    bobTimeline.addKeyframeAt(0.2f, 0);
    bobTimeline.addKeyframeWithType(0.7f, 15, 0);
    bobTimeline.addKeyframeWithType(1.2f, 0, 1);
    bobTimeline.addKeyframeAt(1.4f, 0);
    bobTimeline.addKeyframeWithType(1.9f, 15, 0);
    bobTimeline.addKeyframeWithType(2.4f, 0, 1);

    // Two short 5-unit jolts at 0.1 s and 1.3 s, padded to 2.4 s to match bobTimeline.
    shakeTimeline.setEasing(new CubicEasing());
    shakeTimeline.addKeyframeAt(0f, 0);
    shakeTimeline.addKeyframeWithType(0.1f, 5, 0);
    shakeTimeline.addKeyframeWithType(0.2f, 0, 1);
    shakeTimeline.addKeyframeAt(1.2f, 0);
    shakeTimeline.addKeyframeWithType(1.3f, 5, 0);
    shakeTimeline.addKeyframeWithType(1.4f, 0, 1);
    shakeTimeline.addKeyframeAt(2.4f, 0);

    stateTimeline.setEasing(new CubicEasing());

    // Holds 0 until 1.25 s, dips 5 until 3.75 s, then returns by 4.25 s.
    walkTimeline.setEasing(new CubicEasing());
    walkTimeline.addKeyframeAt(0f, 0);
    walkTimeline.addKeyframeAt(1.25f, 0);
    walkTimeline.addKeyframeAt(1.75f, 5);
    walkTimeline.addKeyframeAt(3.75f, 5);
    walkTimeline.addKeyframeAt(4.25f, 0);

    strideTimeline.setEasing(new CubicEasing());
    // Only a placeholder key. rebuildKeyframes clears and refills this timeline.
    strideTimeline.addKeyframeAt(0f, 0);

    liftTimeline.setEasing(new CubicEasing());
    liftTimeline.addKeyframeAt(0f, 0);
    liftTimeline.addKeyframeAt(0.1f, 5);
    liftTimeline.addKeyframeAt(0.2f, 5);
    liftTimeline.addKeyframeAt(0.3f, 0);
    liftTimeline.addKeyframeAt(0.4f, 0);
    liftTimeline.addKeyframeAt(0.5f, 5);
    liftTimeline.addKeyframeAt(0.6f, 5);
    liftTimeline.addKeyframeAt(0.7f, 0);
    liftTimeline.addKeyframeAt(0.8f, 0);

    moveTimeline.setEasing(new CubicEasing());
    moveTimeline.addKeyframeAt(0f, 0);
    // resetMovement replaces this 5 s end with a random 4 to 7 s delay the first time movement
    // resets.
    moveTimeline.addKeyframeAt(5f, 0); // set random later

    // Linear easing makes the value reach exactly 1 only on the plateau between the 1.5 s and 1.7
    // s keys.
    flashTimeline.setEasing(new LinearEasing());
    flashTimeline.addKeyframeAt(0f, 0);
    flashTimeline.addKeyframeAt(1.5f, 1);
    flashTimeline.addKeyframeAt(1.7f, 1);
    flashTimeline.addKeyframeAt(3f, 0);

    foodTimeline = new Timeline(new CubicEasing());
    foodTimeline.addKeyframeAhead(0f, 0);
    // The food drops 150 units, over 1 s when scaled and 0.4 s otherwise.
    foodTimeline.addKeyframeAhead((CritterGame.screenScale > 1)  ? 1f : 0.4f , 150);

    rebuildKeyframes();

    animator = new PetRenderer(this, 0);
    animator.x = posX;
    animator.y = posY;
    // moveSpeed is static, so building any Critter on a scaled screen sets the speed for every
    // instance.
    if (CritterGame.screenScale > 1) moveSpeed = 4;
  }

  // =========================================================================
  // UPDATE
  // =========================================================================

  public final  void update() {
    // In state 5, the end of each 2.4 s bob either loops it or, when unlocked, returns to calm. On
    // that return, CritterParts.etc entries 6 to 12 are unloaded.
    if (isAirborne()) {
      if (bobTimeline.isFinished()) {
        bobTimeline.resetStartTime();
        if (!locked) {
          changeState((byte) 0, false);
          resetMovement();

          for (int i = 0; i < 7; i++) {
            CritterParts.etc[i + 6].unload();
          }
        }
      }
      // shakeTimeline loops separately but has the same length, so the two stay close in phase.
      if (shakeTimeline.isFinished()) {
        shakeTimeline.resetStartTime();
      } 
    }

    // Looping here keeps the blink repeating every 3 s in every state.
    if (flashTimeline.isFinished()) {
      flashTimeline.resetStartTime();
    }

    // An ended state timeline is handled by state. After eating (6) the player moves to state 4
    // and the next-move timer restarts. States 3 and 4 end and return to calm. Any other state
    // loops the timeline.
    if (stateTimeline.isFinished()) {
      if (state != 3 && state != 4) {
        if (state == 6) {
          changeState((byte) 4, false);
          moveTimeline.resetStartTime();
        } else {
          stateTimeline.resetStartTime();
        }
      } else {
        changeState((byte) 0, false);
        resetMovement();
      }
    }

    // State 2 lasts one walkTimeline run. If locked it repeats, otherwise it falls back to calm.
    if (state == 2 && walkTimeline.isFinished()) {
      walkTimeline.resetStartTime();
      if (!locked) {
        changeState((byte) 0, false);
        resetMovement();
      }
    }

    // Restarting stride and lift together every 0.8 s keeps paint's check of stride time below 0.4
    // s lined up with the lift curve.
    if (state == 1 && strideTimeline.isFinished()) {
      strideTimeline.resetStartTime();
      liftTimeline.resetStartTime();
    }

    // Steps by moveSpeed and snaps once the gap is within one step, so posX never overshoots. With
    // posX 100, targetX 103 and speed 2: the first step gives 102, then the gap of 1 snaps to 103
    // and resetMovement runs.
    if (moving) {
      int diffX = targetX - posX;
      if (Math.abs(diffX) <= moveSpeed) {
        posX = targetX;
        resetMovement();
      } else {
        posX += moveSpeed * (diffX < 0 ? -1 : 1);
      }
    }

    // A new target is drawn only once the idle timer has run out. If the draw equals posX, nothing
    // changes, and the still-finished timer makes the next update draw again.
    if (autoMove && canAct && !moving) {
      if (moveTimeline.isFinished()) {
        // If randomInt returns non-negative values, targets fall between 20 and 219.
        int newX = 20 + GameUtil.randomInt() % 200;
        targetX = newX;
        if (posX != targetX) {
          moving = true;
          // 3 marks a move to the right and 1 a move to the left. paint shifts the face and legs
          // by the same values.
          facing = (byte) ((posX < targetX) ? 3 : 1);
          changeState((byte) 1, false);
        }
      }
    }

    // remove finished effects
    for (int i = 0; i < effects.length; i++) {
      if (effects[i] != null) {
        FallingSprite effect = effects[i];        
        if (effect.mover.isFinished()) {
          effects[i].release();
          effects[i] = null;
        }
      }
    }
    // spawn the pending effect type: 1 = light, 2 = rainbow storm
    if (pendingEffect != -1) {
      boolean spawn = true;
      if (pendingEffect == 1) {
        if (effect1Count >= 5) {
          spawn = false;
        }
      } else if (pendingEffect == 2) {
        if (effect2Count >= 3) {
          spawn = false;
        }
      }

      if (spawn) {
        int emptyIndex = -1;
        for (int i = 0; i < effects.length; i++) {
          if (effects[i] == null) {
            emptyIndex = i;
            break;
          }
        }

        if (emptyIndex != -1) {
          // Type 1 effects start within about 80 px either side of posX and up to 149 px above
          // posY, for non-negative random values.
          int x = posX + (80 - GameUtil.randomInt() % 160);
          int y = posY - GameUtil.randomInt() % 150;
          if (pendingEffect == 2) {
            // Type 2 effects start 121 to 150 px above posY and 60 to 89 px to one side of posX,
            // the side chosen by a coin flip.
            y = posY - 150 + GameUtil.randomInt() % 30;
            x =  posX + (GameUtil.randomInt() % 2 == 0 ? -1 : 1  ) * (60 + GameUtil.randomInt() % 30);
          }
          effects[emptyIndex] = new FallingSprite(this, pendingEffect, x, y);
        }
      }
    }
    animator.update();
  }

  // =========================================================================
  // SET - external methods
  // =========================================================================

  public final  void setFacing(byte facing) {
    this.facing = facing;
  }

  /**
   * Shortcut that always leaves the new state unlocked.
   */
  public final  void changeState(byte state) {
    changeState(state, false);
  }

  /**
   * pendingEffect is cleared before the per-state setup, so states 3 and 5 re-arm their effect on
   * every entry. The lock flag is stored last, after the keyframes are rebuilt. A state-2 timeline
   * restart happens here, so re-entering state 2 starts the walk dip from 0.
   */
  public final  void changeState(byte state, boolean locked) {
    this.state = state;
    pendingEffect = -1; // reset pending each time
    if (this.state == 2) {
      walkTimeline.resetStartTime();
    } else if (this.state == 4) {
      facing = 0;
    } else if (this.state == 5) {
      facing = 0;
      bobTimeline.resetStartTime();
      shakeTimeline.resetStartTime();
      pendingEffect = 2;
    } else if (this.state == 3) {
      pendingEffect = 1;
    } else if (this.state == 6) {
      facing = 0;
      foodTimeline.resetStartTime();
    }

    rebuildKeyframes();
    this.locked = locked;
  }

  /**
   * Refills stateTimeline only for states 0, 1, 3, 4, 5 and 6; any other state keeps the previous
   * keyframes. strideTimeline is refilled on every call. In state 1, the stride and lift
   * timelines restart together so the two stay in step.
   */
  private void rebuildKeyframes() {
    // Calm head bob of 5 units peaking at 1.75 s over 2.25 s. update loops it.
    if (state == 0) {
      stateTimeline.restart();
      stateTimeline.addKeyframeAt(0f, 0);
      stateTimeline.addKeyframeAt(1.25f, 0);
      stateTimeline.addKeyframeAt(1.75f, 5);
      stateTimeline.addKeyframeAt(2.25f, 0);
    } else if  (state == 3) {
      // Three dips to -5 over 3.6 s. State 3 is not looped, so update returns to calm when this
      // ends.
      stateTimeline.restart();
      stateTimeline.addKeyframeAt(0f, 0);
      stateTimeline.addKeyframeAt(0.6f, -5);
      stateTimeline.addKeyframeAt(1.2f, 0);
      stateTimeline.addKeyframeAt(1.8f, -5);
      stateTimeline.addKeyframeAt(2.4f, 0);
      stateTimeline.addKeyframeAt(3.0f, -5);
      stateTimeline.addKeyframeAt(3.6f, 0);
    } else if  (state == 4 || state == 5) {
      // Two rises to 10 over 2.4 s. In state 4 its end returns to calm. In state 5 update loops
      // it, and the bob decides when the state ends.
      stateTimeline.restart();
      stateTimeline.addKeyframeAt(0f, 0);
      stateTimeline.addKeyframeAt(0.6f, 10);
      stateTimeline.addKeyframeAt(1.2f, 0);
      stateTimeline.addKeyframeAt(1.8f, 10);
      stateTimeline.addKeyframeAt(2.4f, 0);
    } else if  (state == 1) {
      // Sway of ±5 over 0.8 s, the same length as the stride. paint adds it to the arm spread when
      // walking sideways.
      stateTimeline.restart();
      stateTimeline.addKeyframeAt(0f, 0);
      stateTimeline.addKeyframeAt(0.2f, -5);
      stateTimeline.addKeyframeAt(0.4f, 0);
      stateTimeline.addKeyframeAt(0.6f, 5);
      stateTimeline.addKeyframeAt(0.8f, 0);
    } else if  (state == 6) {
      // Flat 3.4 s timeline that only measures eating time. Its end moves the pet to state 4.
      stateTimeline.restart();
      stateTimeline.addKeyframeAt(0f, 0);
      stateTimeline.addKeyframeAt(3.4f, 0);
    }

    // Two steps that hold at 7, one in each half of the 0.8 s cycle. paint gives the first half to
    // one leg and the second to the other.
    strideTimeline.restart();
    strideTimeline.addKeyframeAt(0f, 0);
    strideTimeline.addKeyframeAt(0.1f, 0);
    strideTimeline.addKeyframeAt(0.2f, 7);
    strideTimeline.addKeyframeAt(0.3f, 7);
    strideTimeline.addKeyframeAt(0.4f, 0);
    strideTimeline.addKeyframeAt(0.5f, 0);
    strideTimeline.addKeyframeAt(0.6f, 7);
    strideTimeline.addKeyframeAt(0.7f, 7);
    strideTimeline.addKeyframeAt(0.8f, 0);
    if (state == 1) {
      strideTimeline.resetStartTime();
      liftTimeline.resetStartTime();
    }
  }


  // =========================================================================
  // PAINT
  // =========================================================================

  public final  void paint(Graphics g) {
    // posY is raised by the bob value only for this paint and restored at the end, so every draw
    // below rises together.
    int savedY = posY;
    // bob while jumping
    if (isAirborne()) {
      int k = bobTimeline.currentIntValue();
      posY = savedY - k;
    }

    // Baseline for the body bottom. It is half the screen height minus 70 on scaled portrait
    // screens, minus 100 on scaled landscape ones, or minus 150 unscaled. With height 320
    // unscaled, y is 160 − 150 = 10, and sprites land at posY + 10.
    int y = CritterCanvas.screenHeight / 2 - (CritterGame.screenScale > 1 ?  (CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 70 : 100 ) : 150);

    if (isAirborne()) {
      y += shakeTimeline.currentIntValue();
    }

    final boolean scaled = CritterGame.screenScale > 1;
    Item item;

    // head
    Sprite head = CritterParts.getHead(0);
    // headY and the eye, mouth and hair offsets below are all relative, combined with posY at draw
    // time.
    int headY = y - (scaled ? 45 : 23);
    if (state == 0) {
      headY += stateTimeline.currentIntValue();
    } else if (state == 2) {
      headY += walkTimeline.currentIntValue();
    }
    int eyesY = -(scaled ? 86 : 46);
    int lookX = 0;
    // lookX moves the eyes, brows, mouth and one head accessory toward the facing side, 10 px or
    // 20 px when scaled.
    if (facing == 3) {
      lookX = scaled ? 20 : 10;
    } else if (facing == 1) {
      lookX = -(scaled ? 20 : 10);
    }
    int mouthY = -(scaled ? 59 : 28);
    int hairY = -184 - (scaled ? 140 : 0);
    Sprite slot6Sprite = null;
    Sprite slot5Sprite = null;
    // Types 5 and 6 are drawn on opposite sides of the head by facing. Facing left puts type 5
    // behind the head and type 6 in front, shifted by lookX. Facing right reverses this. Facing
    // front draws both in front without a shift.
    if ((item = findItem((byte) 6)) != null) {
      slot6Sprite = CritterParts.getAccessoryWithColor(item.id, 1);
    }
    if ((item = findItem((byte) 5)) != null) {
      slot5Sprite = CritterParts.getAccessory(item.id);
    }
    if (facing == 1) {
      if (slot5Sprite != null) {
        slot5Sprite.draw(g, posX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
      }
    } else if (facing == 3 && slot6Sprite != null) {
      slot6Sprite.draw(g, posX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
    }
    head.draw(g, posX, posY + headY, Graphics.BOTTOM | Graphics.HCENTER);
    if (facing == 1) {
      if (slot6Sprite != null) {
        slot6Sprite.draw(g, posX + lookX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
      }
    } else if (facing == 3) {
      if (slot5Sprite != null) {
        slot5Sprite.draw(g, posX + lookX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
      }
    } else {
      if (slot5Sprite != null) {
        slot5Sprite.draw(g, posX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
      }
      if (slot6Sprite != null) {
        slot6Sprite.draw(g, posX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
      }
    }

    // eyes
    int eyes = 0;
    // The blink frame 1 can be overridden by frame 2, used in states 3 and 5.
    if (flashTimeline.currentIntValue() == 1) {
      eyes = 1;
    }
    if (state == 5 || state == 3) {
      eyes = 2;
    }
    CritterParts.getEyes(eyes).draw(g, posX + lookX, posY + headY + eyesY, Graphics.BOTTOM | Graphics.HCENTER);
    boolean showExpression = true;
    if (state == 5 || state == 3) {
      showExpression = false;
    }
    Sprite eyeItem = null;
    // The type 3 eye item is drawn even in states 3 and 5, where brows are hidden.
    if ((item = findItem((byte) 3)) != null) {
      eyeItem = CritterParts.getAccessory(item.id);
    }
    if (eyeItem != null) {
      eyeItem.draw(g, posX + lookX, posY + headY + eyesY, Graphics.BOTTOM | Graphics.HCENTER);
    }
    if (showExpression) {
      // The brow comes from the type 1 item. State 2 forces brow 0 and state 4 forces brow 9.
      // CritterParts.getBrow may return null, in which case no brow is drawn.
      byte expression = -1;
      if ((item = findItem((byte) 1)) != null) {
        expression = item.id;
      }
      if (state == 2) {
        expression = 0;
      } else if (state == 4) {
        expression = 9;
      } else if (state == 5 || state == 3) {
        expression = -1;
      }
      Sprite s;
      if (expression != -1 && (s = CritterParts.getBrow(expression)) != null) {
        s.draw(g, posX + lookX, posY + headY + eyesY, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }

    // mouth
    int mouth = 0;
    // Mouth priority, lowest to highest: the gender default (9 for MALE, else 0), the mouth item,
    // the hungry mouth 26, then the state-driven frames below.
    if (gender == 2) {
      mouth = 9;
    }
    if ((item = findItem((byte) 2)) != null) {
      mouth = item.id;
    }
    if (isHungry()) {
      mouth = 26;
    }
    if (state == 2) {
      // One mouth frame per 0.1 s of walkTimeline, capped at the third. Mouth 24, then 25, then 26
      // is held for the rest of state 2.
      int frame = (int) (walkTimeline.elapsedTime() / 0.1F);
      if (frame > 2) {
        frame = 2;
      }
      mouth = frame + 24;
    } else if (state == 4) {
      mouth = 5;
    } else if (state != 5 && state != 3) {
      if (state == 6) {
        // Eating mouth, timed by stateTimeline at one tick per 0.1 s. Before 0.4 s it shows 16,
        // then frames 15 to 18 play. After that, mouths 19, 20, 19, 21 repeat, mostly two ticks
        // each.
        int frame = (int) (stateTimeline.elapsedTime() / 0.1F);
        frame -= 4;
        if (frame > 3) {
          // The raw tick count is elapsed time over 0.1 s. Tick 10 gives frame 6, cycle (6 − 3) /
          // 2 % 4 = 1, mouth 1 + 0 + 19 = 20. Tick 13 gives frame 9, cycle 3, mouth 1 + 1 + 19 =
          // 21.
          int cycle = (frame - 3) / 2 % 4;
          mouth = cycle % 2 + cycle / 3 + 19;
        } else if (frame >= 0) {
          mouth = frame + 15;
        } else {
          mouth = 16;
        }
      }
    } else {
      // alternate two frames every 150 ms
      mouth = 22;
      if (System.currentTimeMillis() / 150L % 2L == 0L) {
        mouth++;
      }
      mouthY -= 6;
    }
    CritterParts.getMouth(mouth).draw(g, posX + lookX, posY + headY + mouthY, Graphics.BOTTOM | Graphics.HCENTER);
    // Tear sprites sit at fixed offsets from the mouth on either side. They use the same lookX so
    // they follow the face.
    if (isDirty()) {
      Sprite tear = CritterParts.getEtc(21);
      tear.draw(g, posX + lookX - 33, posY + headY + mouthY - (scaled ? 48 : 30), Graphics.HCENTER | Graphics.VCENTER);
      tear.draw(g, posX + lookX + 28, posY + headY + mouthY - (scaled ? 42 : 26), Graphics.HCENTER | Graphics.VCENTER);
    }

    // hair and hat
    int hairSide = 0;
    if (facing == 1) {
      hairSide = 1;
    }
    Item hair;
    if ((hair = findItem((byte) 0)) != null) {
      CritterParts.getHair(hair.id, hairSide).draw(g, posX, posY + headY + hairY, Graphics.TOP | Graphics.HCENTER);
    }
    Item hat;
    if ((hat = findItem((byte) 4)) != null) {
      Sprite hatSprite = CritterParts.getAccessory(hat.id);
      int hatOffset = 0;
      // Hat id 49 is drawn 20 px lower when no hair is worn or the hair id is 21 or 24.
      if (hat.id == 49 && ((hair = findItem((byte) 0)) == null || hair.id == 21 || hair.id == 24)) {
        hatOffset = 20;
      }
      if (hatSprite != null) {
        hatSprite.draw(g, posX, posY + headY + hairY + hatOffset, Graphics.TOP | Graphics.HCENTER);
      }
    }

    // limbs and body
    int legY = y + (scaled ? 36 : 22);
    Sprite leftLeg = CritterParts.getLeg(0, true);
    int leftLegX = -(scaled ? 20 : 11);
    int leftLegY = legY;
    Sprite rightLeg = CritterParts.getLeg(0, false);
    int rightLegX = scaled ? 20 : 11;
    int rightLegY = legY;
    int armSpread = scaled ? 40 : 25;
    boolean bent = false;
    // Facing sideways, both legs use the same sprite and shift toward the facing side. While
    // walking, the first 0.4 s of the stride cycle swings one leg and the rest swings the other.
    if (facing == 3) {
      // Facing right, both legs use the left-leg sprite, and the right leg moves 16 px (24 scaled)
      // right. Facing left mirrors this.
      rightLeg = leftLeg;
      rightLegX += scaled ? 24 : 16;
      if (state == 1) {
        if (strideTimeline.elapsedTime() < 0.4F) {
          leftLegX += strideTimeline.currentIntValue();
          leftLegY -= liftTimeline.currentIntValue();
        } else {
          rightLegX += strideTimeline.currentIntValue();
          rightLegY -= liftTimeline.currentIntValue();
        }
      }
    } else if (facing == 1) {
      leftLeg = rightLeg;
      leftLegX -= scaled ? 24 : 16;
      if (state == 1) {
        if (strideTimeline.elapsedTime() < 0.4F) {
          leftLegX -= strideTimeline.currentIntValue();
          leftLegY -= liftTimeline.currentIntValue();
        } else {
          rightLegX -= strideTimeline.currentIntValue();
          rightLegY -= liftTimeline.currentIntValue();
        }
      }
    }
    Sprite rightArm;
    Sprite leftArm;
    int rightArmLayer;
    int leftArmLayer;
    // States 4 and 5 use the bent arm frames and spread the arms wider (+10 and +25). Bent arms
    // also hide hand items in drawItems.
    if (state == 4) {
      rightArm = CritterParts.getArm(0, true, 3);
      leftArm = CritterParts.getArm(0, false, 2);
      armSpread += 10;
      bent = true;
      rightArmLayer = 3;
      leftArmLayer = 2;
    } else if (state == 5) {
      rightArm = CritterParts.getArm(0, true, 3);
      leftArm = CritterParts.getArm(0, false, 2);
      armSpread += 25;
      bent = true;
      rightArmLayer = 3;
      leftArmLayer = 2;
    } else {
      rightArm = CritterParts.getArm(0, true, 1);
      leftArm = CritterParts.getArm(0, false, 0);
      rightArmLayer = 1;
      leftArmLayer = 0;
    }
    // While walking sideways, the stateTimeline sway of ±5 widens and narrows both arms together.
    if (state == 1 && (facing == 1 || facing == 3)) {
      armSpread += stateTimeline.currentIntValue();
    }
    int rightArmX = armSpread;
    int armY = y - (scaled ? 100 : 60);
    // In state 3, the arms follow stateTimeline's dips to -5, so they move up by up to 5 px.
    if (state == 3) {
      armY += stateTimeline.currentIntValue();
    }
    int leftArmX = -armSpread;
    if (state == 2) {
      armY += walkTimeline.currentIntValue();
    }
    // In states 4 and 5, armY is lifted further and moves with stateTimeline, whose keyframes in
    // those states run from 0 to 10.
    if (state == 4) {
      armY = armY - (scaled ? 60 : 40) - stateTimeline.currentIntValue();
    } else if (state == 5) {
      armY = armY - (scaled ? 100 : 60) - stateTimeline.currentIntValue();
    }
    // Draw order gives depth: the far arm and the legs are drawn first, then the body, and the
    // near arm last. Which side is near follows facing.
    if (facing == 3) {
      drawItems(g, true, rightArm, posX + rightArmX, posY + armY, Graphics.TOP | Graphics.HCENTER, bent, rightArmLayer);
      drawEquipmentLayer(g, true, leftLeg, posX + leftLegX, posY + leftLegY, Graphics.BOTTOM | Graphics.LEFT);
      drawEquipmentLayer(g, true, rightLeg, posX + rightLegX, posY + rightLegY, Graphics.BOTTOM | Graphics.RIGHT);
      drawCharacter(g, posX, posY + y);
      drawItems(g, false, leftArm, posX + leftArmX, posY + armY, Graphics.TOP | Graphics.HCENTER, bent, leftArmLayer);
    } else if (facing == 1) {
      drawItems(g, false, leftArm, posX + leftArmX, posY + armY, Graphics.TOP | Graphics.HCENTER, bent, leftArmLayer);
      drawEquipmentLayer(g, false, rightLeg, posX + rightLegX, posY + rightLegY, Graphics.BOTTOM | Graphics.RIGHT);
      drawEquipmentLayer(g, false, leftLeg, posX + leftLegX, posY + leftLegY, Graphics.BOTTOM | Graphics.LEFT);
      drawCharacter(g, posX, posY + y);
      drawItems(g, true, rightArm, posX + rightArmX, posY + armY, Graphics.TOP | Graphics.HCENTER, bent, rightArmLayer);
    } else {
      drawEquipmentLayer(g, false, rightLeg, posX + rightLegX, posY + rightLegY, Graphics.BOTTOM | Graphics.RIGHT);
      drawEquipmentLayer(g, true, leftLeg, posX + leftLegX, posY + leftLegY, Graphics.BOTTOM | Graphics.LEFT);
      drawCharacter(g, posX, posY + y);
      drawItems(g, true, rightArm, posX + rightArmX, posY + armY, Graphics.TOP | Graphics.HCENTER, bent, rightArmLayer);
      drawItems(g, false, leftArm, posX + leftArmX, posY + armY, Graphics.TOP | Graphics.HCENTER, bent, leftArmLayer);
    }

    //effects
    for (int i = 0; i < effects.length; i++) {
      if (effects[i] != null) effects[i].paint(g);
    }

    // draw the food
    if (state == 6) {
      // The food's y comes straight from foodTimeline (0 to 150) plus a screen-size
      // offset, not from posY.
      int foodOffset = (CritterGame.screenScale > 1 ) ? (CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 200 : 50 ) : 0;
      Sprite e;

      // The food is drawn only while it falls. For the rest of the 3.4 s eating state it is not
      // shown.
      if (!foodTimeline.isFinished() && (e = CritterParts.getEtc(14)) != null) {
        e.draw(g, posX, foodTimeline.currentIntValue() + foodOffset, Graphics.HCENTER | Graphics.VCENTER);
      }
    }

    posY = savedY;
  }

  /**
   * The left arm carries item types 8, 16 and 15; the right carries 9, 17 and 14. Hand items (15
   * and 14) are skipped while bent.
   */
  private void drawItems(Graphics g, boolean right, Sprite armSprite, int x, int y, int anchor, boolean bent, int layer) {
    // The arm sprite comes first, then the sleeve, the type 16 or 17 accessory and the hand item,
    // all at the same point. Later layers cover earlier ones.
    armSprite.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);

    Sprite s;
    Item i;
    if (!right) {
      // layer is 0 or 1 for normal arms and 2 or 3 for bent ones. It picks the sleeve and
      // accessory frame matching the arm pose.
      if ((i = findItem((byte) 8)) != null && (s = CritterParts.getSleeve(i.id, layer)) != null) {
        s.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
      }

      if ((i = findItem((byte) 16)) != null && (s = CritterParts.getAccessoryWithColor(i.id, layer)) != null) {
        s.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
      }

      if (!bent && (i = findItem((byte) 15)) != null && (s = CritterParts.getHandItem(i.id)) != null) {
        s.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
      }
      return;
    }

    if ((i = findItem((byte) 9)) != null && (s = CritterParts.getSleeve(i.id, layer)) != null) {
      s.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    if ((i = findItem((byte) 17)) != null && (s = CritterParts.getAccessoryWithColor(i.id, layer)) != null) {
      s.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    if (!bent && (i = findItem((byte) 14)) != null && (s = CritterParts.getHandItem(i.id)) != null) {
      s.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * front selects layer 1 of the type 12 and type 13 item sprites, otherwise layer 0. Both are
   * drawn at the leg sprite's position and anchor.
   */
  private void drawEquipmentLayer(Graphics g, boolean front, Sprite legSprite, int x, int y, int anchor) {
    legSprite.draw(g, x, y, anchor);

    // Both item lookups run again for every leg drawn, so one paint scans the equipment four times
    // here.
    Item pantLegItem = findItem((byte) 12);
    Item shoeItem = findItem((byte) 13);

    if (front) {

      Sprite pantLeg = null;
      if (pantLegItem != null) pantLeg = CritterParts.getPantLeg(pantLegItem.id, 1);
      Sprite shoe = null;
      if (shoeItem != null) shoe = CritterParts.getShoe(shoeItem.id, 1);

      if (pantLeg != null) pantLeg.draw(g, x, y, anchor);

      if (shoe != null) shoe.draw(g, x, y, anchor);

    } else {      
        Sprite pantLeg = null;
        if (pantLegItem != null) pantLeg = CritterParts.getPantLeg(pantLegItem.id, 0);
        Sprite shoe = null;
        if (shoeItem != null) shoe = CritterParts.getShoe(shoeItem.id, 0);

        if (pantLeg != null) pantLeg.draw(g, x, y, anchor);
        if (shoe != null) shoe.draw(g, x, y, anchor);
      }
  }

  /**
   * Recolors worn items only when CritterParts reports that coloring is needed. The byte passed
   * to CritterParts differs from the item type, and types 8 and 9 both pass 9.
   */
  public final  void applyItemStats() {
    Item i;

    // Item types map to part bytes as 7 to 8, 11 to 10, 8 and 9 to 9, 12 to 11 and 13 to 12. Each
    // type is handled only if an item of it is worn.
    if ((i = findItem((byte) 7)) != null) {
      if (CritterParts.isPartVisible(i.id, (byte) 8)) {
        CritterParts.setPartValue(i.id, (byte) 8, i.color);
      }
    }

    if ((i = findItem((byte) 11)) != null) {
      if (CritterParts.isPartVisible(i.id, (byte) 10)) {
        CritterParts.setPartValue(i.id, (byte) 10, i.color);
      }
    }

    if ((i = findItem((byte) 8)) != null) {
      if (CritterParts.isPartVisible(i.id, (byte) 9)) {
        CritterParts.setPartValue(i.id, (byte) 9, i.color);
      }
    }

    if ((i = findItem((byte) 9)) != null) {
      if (CritterParts.isPartVisible(i.id, (byte) 9)) {
        CritterParts.setPartValue(i.id, (byte) 9, i.color);
      }
    }

    if ((i = findItem((byte) 12)) != null) {
      if (CritterParts.isPartVisible(i.id, (byte) 11)) {
        CritterParts.setPartValue(i.id, (byte) 11, i.color);
      }
    }

    if ((i = findItem((byte) 13)) != null) {
      if (CritterParts.isPartVisible(i.id, (byte) 12)) {
        CritterParts.setPartValue(i.id, (byte) 12, i.color);
      }
    }

  }

  /**
   * Draws at the body's bottom centre, in order: body, pants, top, type 10 accessory, then dirt
   * smudges. Only the top and what follows it shift with the calm bob.
   */
  private void drawCharacter(Graphics g, int x, int y) {
    final boolean scaled = CritterGame.screenScale > 1;

    Sprite body = CritterParts.getBody(0);
    Sprite top = null;
    Sprite pants = null;

    Item i = null;

    if ((i = findItem((byte) 7)) != null) {
      top = CritterParts.getTop(i.id);
    }

    if ((i = findItem((byte) 11)) != null) {
      pants = CritterParts.getPants(i.id);
    }


    body.draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    if (pants != null) pants.draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);

    if (state == 0) {
      // In the calm state, the top and everything drawn after it bob with stateTimeline scaled
      // by 2/5: a value of 5 shifts them 2 px. The body and pants are drawn before the shift and
      // stay put.
      y += (int) (stateTimeline.valueAt(stateTimeline.elapsedTime(), true) / 5.0F * 2.0F);
    }

    if (top != null) top.draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);

    Sprite accessory = null;

    if ((i = findItem((byte) 10)) != null) {
      accessory = CritterParts.getAccessory(i.id);
    }

    if (accessory != null) accessory.draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);

    // The smudges use the shifted y, so they move with the top in state 0.
    if(isDirty()) {
      Sprite s = CritterParts.getEtc(20);
      s.draw(g, x - (scaled ? 20 : 10), y - (scaled ? 60 : 33), Graphics.HCENTER | Graphics.VCENTER);
      s.draw(g, x + (scaled ? 14 : 7), y - (scaled ? 70 : 43), Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * State 5 alone turns on the bob, the shake and their loop handling in update and paint.
   */
  private boolean isAirborne() {
    return state == 5;
  }

  /**
   * Stops movement and unlocks the current state.
   */
  public final  void reset() {
    // resetMovement already unlocks through changeState(0). Setting the field again here keeps
    // reset unlocked even if that call changes.
    resetMovement();
    locked = false;
  }

  /**
   * Stops moving, goes back to the calm state and schedules the next random move.
   */
  private void resetMovement() {
    moving = false;
    // changeState(0) also clears pendingEffect and the lock flag, and rebuilds the calm keyframes.
    changeState((byte) 0); // reset the state

    moveTimeline.restart();
    moveTimeline.addKeyframeAt(0, 0);
    // The idle delay ends at 4 + randomFloat() × 3 seconds, 4 to 7 s when randomFloat is in [0,
    // 1).
    moveTimeline.addKeyframeAt(4 + (GameUtil.randomFloat() * 3 ), 0);
    moveTimeline.resetStartTime();

    facing = 0;
  }

  // -------------------------------------------------------------------------
  // equipment
  /**
   * Find and equip the equipment or replace existing one
   * @param item The equipment...
   */
  public final  void equip(Item item) {
    int slot = -1;
    // Only slots below equipmentCount are searched, stopping at the first null. A match on type
    // means the new item replaces the old one in place.
    for (int i = 0; i < equipmentCount; i++) {
      if (equipment[i] == null) break;

      if (equipment[i].type == item.type) {
        slot = i;
        break;
      }
    }

    if (slot != -1) {
      // On a swap, CritterParts is told to release the old item before the new one takes the slot.
      CritterParts.unequip(equipment[slot]);
      equipment[slot] = item;
      CritterParts.equip(item);

      System.out.println("Equipment swapped");
    } else if (equipmentCount < 14) {
      equipment[equipmentCount] = item;
      CritterParts.equip(item);
      equipmentCount++;
      System.out.println("Equipment added");
    } else {
      System.out.println("CANNOT EQUIP! ALL SLOTS ARE FULL!");
    }
    // Runs after every equip, including a refused one, so colors match the final set of items.
    applyItemStats();
  }

  /**
   * Unequips if found.
   * @param itemId The itemTypeId.
   * @return Returns equipment or null if not found.
   */
  public final  Item unequip(byte itemId) {
    int slot = -1;

    // Removal keeps the array packed by shifting later items down one slot. For [A, B, C] with B
    // removed, the result is [A, C, null] with a count of 2. CritterParts is not called here.
    for (int j = 0; j < equipmentCount; j++) {
      if (equipment[j] == null) break;
      if (equipment[j].type == itemId) {
        slot = j;
        break;
      }
    }
    Item e = null;
    if (slot != -1) {
      e = equipment[slot];

      for (int i = slot + 1; i < equipmentCount; i++) {
        equipment[i - 1] = equipment[i];
      }
      equipment[equipmentCount - 1] = null;

      equipmentCount--;
    }
    return e;
  }

  /**
   * Retreives item.
   * @param itemTypeId Item type id.
   * @return Returns equipment or null if not found.
   */
  public final  Item findItem(byte itemTypeId) {
    // Returns the first item of the type. Since equip keeps types unique, that is the only match.
    for (int j = 0; j < equipmentCount; j++) {
      if (equipment[j] == null) break;

      if (equipment[j].type == itemTypeId) {
        return equipment[j];
      }
    }
    return null;
  }

  /**
   * Resets equipment state and clears all items equiped.
   */
  public final  void unequipAll() {
    // All 15 slots are visited, not only the first equipmentCount, so nothing is left behind
    // whatever the count says.
    for (int i = 0; i < 15; i++) {
      if (equipment[i] != null) {
        CritterParts.unequip(equipment[i]);
      }
      equipment[i] = null;
    }
    equipmentCount = 0;
  }

  public final  void copyEquipmentFrom(Critter other) {
    unequipAll();
    // Each item is copied and passed through equip, so CritterParts registers the copies and
    // colors are applied.
    for (int i = 0; i < other.equipmentCount; i++) {
      equip(other.equipment[i].copy());
    }
  }

  public final  void releaseItems() {
    // The array is left untouched, so attachItems can register the same items with CritterParts
    // again.
    for (int i = 0; i < 15; i++) {
      if (equipment[i] != null) {
        CritterParts.unequip(equipment[i]);
      }
    }
  }

  public final  void attachItems() {
    for (int i = 0; i < 15; i++) {
      if (equipment[i] != null) {
        CritterParts.equip(equipment[i]);
      }
    }
  }

  public final  void refreshItems() {
    for (int i = 0; i < 15; i++) {
      if (equipment[i] != null) {
        CritterParts.useItem(equipment[i]);
      }
    }
  }

  /**
   * On a change, all equipment is cleared and rebuilt from the template. Template index i is the
   * item type, and each entry other than -1 becomes an Item with color 0. The personality is
   * stored even when no template exists, leaving the pet bare.
   */
  public final  void setPersonality(byte personality) {
    if (this.personality != personality) {
      unequipAll();
      byte[] template;

      if ( (template = CritterRoster.pieceListFor(personality)) != null) {
        for (int i = 0; i < template.length; i++) {
          if (template[i] != -1) {
            equip(new Item((byte) i, template[i], (byte) 0));
          }
        }
      } else {
        System.out.println("NO PERSONALITY DATA!!!");
      }
      this.personality = personality;
    }
  }

  public final  void setGender(byte gender) {
    // A gender change empties the equipment. No replacement items are equipped here.
    if (this.gender != gender) {
      unequipAll();
      this.gender = gender;
    }
  }

  public final  void setPosition(int posX, int posY) {
    this.posX = posX;
    this.posY = posY;
  }

  public final  boolean isHungry() {
    return hunger >= 11;
  }

  public final  boolean isDirty() {
      return dirt >= 8;
  }

  /*
   * Saving state
   */
  public final  String toString() {
    // Fields are written in the order parse reads them, separated by '|': gender, personality,
    // item count, one packed int per item, hunger, dirt, animator state. Any gender other
    // than FEMALE is written as 'm'.
    StringBuffer result = new StringBuffer();
    if (gender == FEMALE) {
      result.append('f');
    } else {
      result.append('m');
    }
    result.append('|');
    result.append("" + personality);
    result.append('|');
    result.append("" + equipmentCount);
    result.append('|');
    Item i = null;
    for (int j = 0; j < equipmentCount; j++) {
      i = equipment[j];
      // Each item is packed into one int as type << 16 | color << 8 | id. Type 7, color 2, id 5
      // gives 458752 + 512 + 5 = 459269.
      result.append("" + (i.type << 16 | i.color << 8 | i.id));
      result.append('|');
    }
    result.append('|');
    result.append("" + hunger);
    result.append('|');
    result.append("" + dirt);
    result.append('|');
    result.append("" + animator.state);
    return result.toString();
  }

  /**
   * Reads the layout written by toString. Hunger and dirt are read only if tokens remain after
   * the items, and the animator state only if one more remains; otherwise they keep their
   * defaults. Items go through equip, so a later item of the same type replaces an earlier one.
   */
  public final static Critter parse(String save) {
    Critter critter = new Critter();
    String[] fields = Card.split(save, "|");

    int index = 0;
    // Gender is decided by the first token alone. Every value other than "f" gives MALE.
    if (fields[index].equals("f")) {
      critter.gender = FEMALE;
    } else {
      critter.gender = MALE;
    }
    index++;
    critter.personality = Byte.parseByte(fields[index]);
    index++;
    int nItems = Integer.parseInt(fields[index]);
    index++;
    int packed;
    Item i;
    for (int g = 0; g < nItems; g++) {
      packed = Integer.parseInt(fields[index]);
      index++;

      i = new Item();
      // Byte casts unpack the toString layout. 459269 >> 8 is 1794, which as a byte is 2, the
      // color. The low byte 5 is the id, and 459269 >> 16 gives type 7.
      i.type = (byte) (packed >> 16);
      i.color = (byte) (packed >> 8);
      i.id = (byte) (packed);
      critter.equip(i);
    }

    if (index < fields.length) {
      critter.hunger = Integer.parseInt(fields[index]);
      index++;
      critter.dirt = Integer.parseInt(fields[index]);
      index++;
    }
    if (index < fields.length) {
      critter.animator.state = Byte.parseByte(fields[index]);
    }
    return critter;
  }

  /**
   * Copies items slot by slot, plus gender, personality, dirt and animator state. All other
   * fields keep their constructor values.
   */
  public final  Critter copy() {
    // Items are copied straight into the same slots without calling equip. The copies are not
    // registered with CritterParts here, unlike in copyEquipmentFrom.
    Critter copy = new Critter();
    copy.gender = gender;
    for (int i = 0; i < equipment.length; i++) {
      if (equipment[i] == null) continue;
      copy.equipment[i] = equipment[i].copy();
    }
    copy.equipmentCount = equipmentCount;
    copy.personality = personality;
    copy.dirt = dirt;
    copy.animator.state = animator.state;
    return copy;
  }
}
