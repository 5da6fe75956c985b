/*
 * Runs the wardrobe screen. It edits a separate avatar obtained from the player critter and writes
 * the result back to the game's main critter only when the player saves. The host drives it
 * through handleKeys or pointerPressed for input, tick for animation and paint for drawing. All
 * three share panelMode, categoryIndex, itemIndex and colorIndex, and each reads these on every
 * call. moveSelection and setCategory change the selection; applySelection and updateColorIndex
 * turn that selection into personality or equipment changes on the avatar. The screen ends through
 * game.endDressUp, with or without saveAndExit first.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.CubicEasing;
import unnamed.GameView;
import unnamed.MusicPlayer;
import unnamed.Timeline;

/**
 * Wardrobe screen that dresses a copy of the avatar. The player picks a
 * personality or single clothing items, tints and a pet, then either saves
 * the look back to the main critter or leaves without saving.
 */
public final class DressUpPanel {
    /**
     * Owning game: used to end the screen, to reach mainCritter when saving and as the argument to
     * GameProgress.saveGame.
     */
    private CritterGame game;
    /**
     * Working copy that every selection is applied to; it is drawn twice per frame, as the large
     * figure and, for the personality category, again inside the preview box.
     */
    public Critter avatar;
    /**
     * Which row has focus: 0 moves between categories, 1 moves through items of the current
     * category, 2 moves through tint swatches. Mode 2 is reachable only while usesColorSwatch() is
     * true.
     */
    private int panelMode;
    /**
     * Tint swatch index, kept in 0..17 by the modulo-18 steps in handleKeys and pointerPressed;
     * setCategory can also load it from a worn item's color.
     */
    private int colorIndex;
    private int categoryIndex;
    /**
     * Position in the current category's id list, not the part id itself; -1 means the "none"
     * entry (Bald, Topless and so on) in every category except personality.
     */
    private int itemIndex;
    /**
     * Looping offset animation that makes the arrows drift in and out; paint and pointerPressed
     * both add its current value to the arrow spread, so the hit boxes move with the drawn arrows.
     */
    private Timeline idleTimeline;
    /**
     * The order of these names fixes what each categoryIndex value means in every switch and
     * if-chain below; reordering them would break paint, moveSelection, setCategory and
     * applySelection together.
     */
    private String[] categoryNames = {"Personality", "Hair", "Eyebrows", "Top", "Bottom", "Footwear", "Accessories", "Pet"};
    /**
     * Personality ids are stored as Byte, while every other list stores Integer; the casts on
     * elementAt must match the list they read from.
     */
    private Vector personalityIds;
    private Vector hairIds;
    private Vector eyebrowIds;
    private Vector topIds;
    private Vector bottomIds;
    private Vector footwearIds;
    private Vector accessoryIds;
    private Vector petIds;
    /**
     * Only paint and pointerPressed check this flag; when it is true they return at once.
     */
    public boolean hidden = false;
    /**
     * Separate pet renderer for the preview box; its state follows the highlighted pet even when
     * that pet is locked and not applied to the avatar.
     */
    private PetRenderer petView;

    /**
     * The order of the steps matters: buildLists must fill the id lists before setCategory(0)
     * searches personalityIds for the avatar's current personality.
     */
    public DressUpPanel(Critter player, CritterGame game) {
        // Offset curve over the timeline: 0 at the start, +4 at 0.5, -4 at 1.5 and back to 0 at
        // 2.0, eased cubically. tick restarts it each time it finishes, so the arrow spread swings
        // by up to 4 pixels either way.
        this.idleTimeline = new Timeline();
        this.idleTimeline.setEasing(new CubicEasing());
        this.idleTimeline.addKeyframeAt(0.0f, 0.0f);
        this.idleTimeline.addKeyframeAt(0.5f, 4.0f);
        this.idleTimeline.addKeyframeAt(1.5f, -4.0f);
        this.idleTimeline.addKeyframeAt(2.0f, 0.0f);
        this.idleTimeline.resetStartTime();

        // Edits go to this separate avatar object; game.mainCritter is touched only in
        // saveAndExit, so leaving without saving drops all changes.
        this.avatar = player.copy();
        // autoMove is turned off and a fixed position is set so the avatar stays put on this
        // screen; paint still repositions it every frame for the current orientation.
        this.avatar.autoMove = false;
        this.avatar.posX = 245;
        this.avatar.posY = 235;
        this.game = game;
        this.panelMode = 0;
        this.colorIndex = 0;
        this.itemIndex = 0;
        this.buildLists();
        this.setCategory(0);
        this.petView = new PetRenderer(this.avatar, 0);
    }

    /**
     * Construct the lists of selectable item IDs for each category.
     * Entries are filtered by the avatar's gender.
     */
    private void buildLists() {
        // Personalities 0..20 are offered when their roster gender is 0 (any) or equal to the
        // avatar's gender; for example, an entry with gender 2 is skipped for an avatar of gender
        // 1.
        this.personalityIds = new Vector();
        for (int i = 0; i < 21; ++i) {
            byte gender = CritterRoster.genderAt(i);
            if (gender != 0) {
                if (gender != this.avatar.gender) continue;
            }
            this.personalityIds.addElement(new Byte((byte) i));
        }

        this.hairIds = new Vector();
        // Each part list keeps an index only if that sprite is ready and its type is 0 or matches
        // the avatar's gender. The same filter is repeated for brows, tops, pants, shoes and
        // accessories.
        for (int i = 0; i < CritterParts.hairs.length; ++i) {
            if (!CritterParts.hairs[i].ready
                    || CritterParts.hairs[i].type != 0
                    && this.avatar.gender != CritterParts.hairs[i].type)
                continue;
            this.hairIds.addElement(new Integer(i));
        }

        this.eyebrowIds = new Vector();
        for (int i = 0; i < CritterParts.brows.length; ++i) {
            if (!CritterParts.brows[i].ready
                    || CritterParts.brows[i].type != 0
                    && this.avatar.gender != CritterParts.brows[i].type)
                continue;
            this.eyebrowIds.addElement(new Integer(i));
        }

        this.topIds = new Vector();
        for (int i = 0; i < CritterParts.tops.length; ++i) {
            if (!CritterParts.tops[i].ready
                    || CritterParts.tops[i].type != 0
                    && this.avatar.gender != CritterParts.tops[i].type)
                continue;
            this.topIds.addElement(new Integer(i));
        }

        this.bottomIds = new Vector();
        for (int i = 0; i < CritterParts.pants.length; ++i) {
            if (!CritterParts.pants[i].ready
                    || CritterParts.pants[i].type != 0
                    && this.avatar.gender != CritterParts.pants[i].type)
                continue;
            this.bottomIds.addElement(new Integer(i));
        }

        this.footwearIds = new Vector();
        for (int i = 0; i < CritterParts.shoes.length; ++i) {
            if (!CritterParts.shoes[i].ready
                    || CritterParts.shoes[i].type != 0
                    && this.avatar.gender != CritterParts.shoes[i].type)
                continue;
            this.footwearIds.addElement(new Integer(i));
        }

        this.accessoryIds = new Vector();
        for (int i = 0; i < CritterParts.accessories.length; ++i) {
            if (!CritterParts.accessories[i].ready
                    || CritterParts.accessories[i].type != 0
                    && this.avatar.gender != CritterParts.accessories[i].type)
                continue;
            this.accessoryIds.addElement(new Integer(i));
        }

        // Pets are a fixed list of stages 0..3, so each list position equals its stage id;
        // setCategory relies on this when it uses the animator state directly as itemIndex.
        this.petIds = new Vector();
        this.petIds.addElement(new Integer(0));
        this.petIds.addElement(new Integer(1));
        this.petIds.addElement(new Integer(2));
        this.petIds.addElement(new Integer(3));
    }

    // Keys: leave without saving, save and leave, switch panel, step within the panel, apply an unlocked personality
    public final void handleKeys() {
        // Keys are tested in a fixed order and the method returns after the first one consumed, so
        // one call handles at most one action. This key leaves without saving; the next one saves
        // first.
        if (GameView.consumePressed(262144)) {
            MusicPlayer.playTrack(1, (byte) 2);
            this.game.endDressUp();
            return;
        }
        if (GameView.consumePressed(131072)) {
            MusicPlayer.playTrack(1, (byte) 0);
            this.saveAndExit();
            this.game.endDressUp();
            return;
        }
        // With a swatch strip the focus cycles through all three modes (0→1→2→0); without one it
        // toggles between category and item.
        if (GameView.consumePressed(16384)) {
            if (this.usesColorSwatch()) {
                this.panelMode = (this.panelMode + 1) % 3;
            } else {
                this.panelMode = (this.panelMode + 1) % 2;
            }
            MusicPlayer.playTrack(1, (byte) 1);
            return;
        }
        // Stepping backward adds 2 modulo 3, for example 0→2→1→0. Without swatches there are only
        // two modes, so forward and backward both toggle.
        if (GameView.consumePressed(8192)) {
            if (this.usesColorSwatch()) {
                this.panelMode = (this.panelMode + 2) % 3;
            } else {
                this.panelMode = (this.panelMode + 1) % 2;
            }
            MusicPlayer.playTrack(1, (byte) 1);
            return;
        }
        // One step forward in whichever row has focus; in category mode it wraps, so from "Pet"
        // (7) it returns to "Personality" (0).
        if (GameView.consumePressed(65536)) {
            if (this.panelMode == 2) {
                // Example: colorIndex 17 becomes (17+1)%18 = 0. The new tint is then pushed onto
                // the equipped item.
                this.colorIndex = (this.colorIndex + 1) % 18;
                this.updateColorIndex();
            } else if (this.panelMode == 1) {
                this.moveSelection(1);
            } else if (this.panelMode == 0) {
                this.setCategory((this.categoryIndex + 1) % this.categoryNames.length);
            }
            MusicPlayer.playTrack(1, (byte) 1);
            return;
        }
        if (GameView.consumePressed(32768)) {
            if (this.panelMode == 2) {
                // Adding 17 modulo 18 steps back without going negative: 0 becomes 17 and 5
                // becomes 4.
                this.colorIndex = (this.colorIndex + 17) % 18;
                this.updateColorIndex();
            } else if (this.panelMode == 1) {
                this.moveSelection(-1);
            } else if (this.panelMode == 0) {
                this.setCategory((this.categoryIndex - 1 + this.categoryNames.length) % this.categoryNames.length);
            }
            MusicPlayer.playTrack(1, (byte) 1);
            return;
        }
        // The confirm key acts only in item mode and only for personalities. It re-applies the
        // highlighted personality when GameProgress.canReachLevel allows it; every other category
        // falls to the default case and nothing is applied.
        if (GameView.consumePressed(4096) && this.panelMode == 1) {
            boolean hasAccess = false;
            switch (this.categoryIndex) {
                case 0: {
                    byte personality = ((Byte) this.personalityIds.elementAt(this.itemIndex)).byteValue();
                    hasAccess = GameProgress.canReachLevel(personality);
                    break;
                }
                default:
                    hasAccess = false;
            }
            if (hasAccess) {
                this.applySelection();
            }
        }
    }

    /**
     * Advances the avatar's own animation each frame and restarts the arrow timeline when it ends,
     * so the arrow drift loops.
     */
    public final void tick() {
        this.avatar.update();
        if (this.idleTimeline.isFinished()) {
            this.idleTimeline.resetStartTime();
        }
    }

    // Draws the backdrop, the avatar, the selected item (with lock and price when locked), the category tab, arrows, tint swatches, CP counter and softkey icons
    public final void paint(Graphics graphics) {
        // When hidden, nothing is drawn at all, including the background.
        if (this.hidden) return;

        // Horizontal centre of the category tab, preview box and swatches: 200 on scaled landscape
        // screens, 152 on scaled portrait screens and 91 when not scaled. pointerPressed repeats
        // this formula so taps line up with the drawing.
        int panelX = CritterGame.screenScale > 1.0f ? (CritterCanvas.screenHeight < CritterCanvas.screenWidth ? 200 : 152) : 91;
        // Base distance of the arrows from panelX, for example 75 + 4 = 79 at the timeline's peak.
        int arrowOffset = 75 + this.idleTimeline.currentIntValue();
        // Despite its name this is an index into CritterParts.wardrobe: 0 selects the portrait
        // background and 26 selects the background used otherwise.
        int panelWidth = CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 0 : 26;
        PaletteSprite bg = CritterParts.wardrobe[panelWidth];
        if (!bg.isLoaded()) {
            bg.load();
        }
        bg.frame.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The large avatar is moved every frame to a spot chosen by scale and orientation, because
        // the personality preview below also moves it and the screen may change orientation.
        if (CritterGame.screenScale > 1.0f) {
            if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                this.avatar.setPosition(260, 310);
            } else {
                this.avatar.setPosition(490, 230);
            }
        } else {
            if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                this.avatar.setPosition(175, 290);
            } else {
                this.avatar.posX = 245;
                this.avatar.posY = 235;
            }
        }
        this.avatar.paint(graphics);

        PaletteSprite categoryTab = CritterParts.wardrobe[3];
        // The preview box sits 2 pixels under the category tab, which itself starts at y=7; on
        // portrait screens the box is pulled up 20 pixels. For example, a tab 40 pixels high gives
        // 7+40+2 = 49 in landscape and 29 in portrait.
        int previewTop = 7 + categoryTab.frame.getHeight() + 2 - (CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 20 : 0);
        PaletteSprite previewBoxSprite = CritterParts.wardrobe[4];
        if (!previewBoxSprite.isLoaded()) {
            previewBoxSprite.load();
        }
        previewBoxSprite.frame.draw(graphics, panelX, previewTop, Graphics.TOP | Graphics.HCENTER);

        int backdropW = previewBoxSprite.frame.getWidth();
        int backdropH = previewBoxSprite.frame.getHeight();
        int backdropY = previewTop;
        int backdropX = panelX;
        Graphics g = graphics;
        boolean trunkOffsetFlag = CritterGame.screenScale > 1.0f;

        // Clip to the preview box and draw the selected item; locked items get a lock icon and price
        g.setClip(backdropX - backdropW / 2 + 5, backdropY + 5, backdropW - 10, backdropH - 10);

        // Each case draws the highlighted entry inside a clip inset 5 pixels from the preview
        // box's edges, so oversized sprites are cut off at the box. Locked entries also get the
        // lock icon and a price from GameProgress.
        switch (this.categoryIndex) {
            case 0: { // personality
                // An unlocked personality is previewed by moving the shared avatar into the box,
                // painting it and putting it back at its saved position, so the large figure keeps
                // its place on the next frame.
                byte personality = ((Byte) this.personalityIds.elementAt(this.itemIndex)).byteValue();
                if (GameProgress.canReachLevel(personality)) {
                    int savedX = this.avatar.posX;
                    int savedY = this.avatar.posY;
                    if (CritterGame.screenScale > 1.0f) {
                        if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                            this.avatar.setPosition(153, 60);
                        } else {
                            this.avatar.setPosition(200, 260);
                        }
                    } else {
                        this.avatar.setPosition(90, CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 170 : 225);
                    }
                    this.avatar.paint(g);
                    this.avatar.setPosition(savedX, savedY);
                } else {
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    // A locked personality shows only the lock and its level cost; the avatar is
                    // not drawn in the box.
                    this.drawPrice(g, GameProgress.levelCost(((Byte) this.personalityIds.elementAt(this.itemIndex)).byteValue()), backdropX, backdropY, backdropH);
                }
                // The clip is cleared here, before the name is drawn, because the name sits 5
                // pixels below the box and would otherwise be clipped away; the other cases clear
                // it after the switch.
                g.setClip(0, 0, CritterCanvas.screenWidth, CritterCanvas.screenHeight);
                String personalityName = CritterRoster.nameAt(personality);
                g.setColor(0);
                // In portrait a tab sprite is drawn behind the name, raised by a quarter of its
                // height on scaled screens or a fifth otherwise, so the text stays readable.
                if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                    PaletteSprite nameBg = CritterParts.wardrobe[3];
                    if (!nameBg.isLoaded()) {
                        nameBg.load();
                    }
                    nameBg.frame.draw(g, backdropX, backdropY + backdropH + 5 - nameBg.frame.getHeight() / (trunkOffsetFlag ? 4 : 5), Graphics.TOP | Graphics.HCENTER);
                }
                g.drawString(personalityName, backdropX, backdropY + backdropH + 5, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 1: { // hair
                // The -1 position shows a text label for "nothing worn" instead of a sprite, and
                // loads no sprite.
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    g.drawString("Bald", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int hairId = (Integer) this.hairIds.elementAt(this.itemIndex);
                PaletteSprite hairSprite = CritterParts.hairs[hairId];
                if (!hairSprite.isLoaded()) {
                    hairSprite.load();
                }
                // The hair unlock test and the price both use the list position, not the hair id;
                // moveSelection uses the same index, so the lock shown here matches the lock
                // applied there.
                if (GameProgress.meetsThreshold(this.itemIndex)) {
                    hairSprite.frame.draw(g, backdropX, backdropY + backdropH / 2 + 25, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // A locked hair calls bake() on its sprite before drawing it and before the
                    // lock and price are drawn on top.
                    hairSprite.bake();
                    hairSprite.frame.draw(g, backdropX, backdropY + backdropH / 2 + 25, Graphics.VCENTER | Graphics.HCENTER);
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.thresholdAt(this.itemIndex), backdropX, backdropY, backdropH);
                }
                break;
            }
            case 2: { // eyebrows
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    g.drawString("Nobrow", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int browId = (Integer) this.eyebrowIds.elementAt(this.itemIndex);
                PaletteSprite browSprite = CritterParts.brows[browId];
                if (!browSprite.isLoaded()) {
                    browSprite.load();
                }
                // A brow is drawn at the same spot whether or not it is locked; only the lock icon
                // and price are added when canAffordCommon fails.
                if (GameProgress.canAffordCommon(this.itemIndex)) {
                    browSprite.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    browSprite.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.tableValue((byte) 1, this.itemIndex), backdropX, backdropY, backdropH);
                }
                break;
            }
            case 3: { // top
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    g.drawString("Topless", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int topId = (Integer) this.topIds.elementAt(this.itemIndex);
                PaletteSprite topSprite = CritterParts.tops[topId];
                if (!topSprite.isLoaded()) {
                    topSprite.load();
                }
                // The tint is clamped to 0 if negative and applied to both the top and its sleeve
                // sprite, so the preview uses the swatch currently highlighted.
                byte tint = (byte) this.colorIndex;
                if (tint < 0) {
                    tint = 0;
                }
                topSprite.setPalette(tint);
                boolean canAfford = GameProgress.canAffordCheap(this.itemIndex);
                topSprite.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                // Sleeve pieces sit 40 pixels left and right of centre on scaled screens and 25
                // otherwise; frame 0 is drawn on the left and frame 1 on the right.
                int sleeveX = trunkOffsetFlag ? 40 : 25;
                int sleeveY = trunkOffsetFlag ? 9 : 0;
                // A top's index field names its sleeve sprite; -1 means the top has no separate
                // sleeves.
                if (topSprite.index != -1) {
                    PaletteSprite sleeves = CritterParts.sleeves[topSprite.index];
                    if (!sleeves.isLoaded()) {
                        sleeves.load();
                    }
                    sleeves.setPalette(tint);
                    sleeves.setFrame(0);
                    sleeves.frame.draw(g, backdropX - sleeveX, backdropY + backdropH / 2 - 20 - sleeveY, Graphics.TOP | Graphics.HCENTER);
                    sleeves.setFrame(1);
                    sleeves.frame.draw(g, backdropX + sleeveX, backdropY + backdropH / 2 - 20 - sleeveY, Graphics.TOP | Graphics.HCENTER);
                }
                if (!canAfford) {
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.tableValue((byte) 7, this.itemIndex), backdropX, backdropY, backdropH);
                }
                break;
            }
            case 4: { // bottom (pants)
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    g.drawString("None", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int pantsId = (Integer) this.bottomIds.elementAt(this.itemIndex);
                PaletteSprite pantsSprite = CritterParts.pants[pantsId];
                if (!pantsSprite.isLoaded()) {
                    pantsSprite.load();
                }
                byte tint = (byte) this.colorIndex;
                if (tint < 0) {
                    tint = 0;
                }
                pantsSprite.setPalette(tint);
                // The leg pieces are drawn before the pants body, so the body covers where they
                // overlap; this order is the reverse of the top, whose sleeves go on after it.
                int legLeftX = trunkOffsetFlag ? 26 : 15;
                int legLeftY = trunkOffsetFlag ? 9 : 13;
                if (pantsSprite.index != -1) {
                    PaletteSprite pantLegs = CritterParts.pantLegs[pantsSprite.index];
                    if (!pantLegs.isLoaded()) {
                        pantLegs.load();
                    }
                    pantLegs.setPalette(tint);
                    pantLegs.setFrame(0);
                    pantLegs.frame.draw(g, backdropX - legLeftX, backdropY + backdropH / 2 + legLeftY, Graphics.TOP | Graphics.HCENTER);
                    pantLegs.setFrame(1);
                    pantLegs.frame.draw(g, backdropX + legLeftX, backdropY + backdropH / 2 + legLeftY, Graphics.TOP | Graphics.HCENTER);
                }
                pantsSprite.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                boolean canAfford = GameProgress.canAffordMedium(this.itemIndex);
                if (!canAfford) {
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.tableValue((byte) 11, this.itemIndex), backdropX, backdropY, backdropH);
                }
                break;
            }
            case 5: { // footwear
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    // Unlike the other "none" labels, this one sits on the box's exact vertical
                    // centre without the +5 offset.
                    g.drawString("Barefeet", backdropX, backdropY + backdropH / 2, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int shoeId = (Integer) this.footwearIds.elementAt(this.itemIndex);
                PaletteSprite shoeSprite = CritterParts.shoes[shoeId];
                if (!shoeSprite.isLoaded()) {
                    shoeSprite.load();
                }
                byte tint = (byte) this.colorIndex;
                if (tint < 0) {
                    tint = 0;
                }
                shoeSprite.setPalette(tint);
                shoeSprite.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                boolean canAfford = GameProgress.canAffordRare(this.itemIndex);
                if (!canAfford) {
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.tableValue((byte) 13, this.itemIndex), backdropX, backdropY, backdropH);
                }
                break;
            }
            case 6: { // accessories
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    g.drawString("No Bling", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int accId = (Integer) this.accessoryIds.elementAt(this.itemIndex);
                PaletteSprite accSprite = CritterParts.accessories[accId];
                if (!accSprite.isLoaded()) {
                    accSprite.load();
                }
                int shadowOffset = 0;
                // Accessory frames exactly 220 pixels high are drawn 60 pixels lower; the lock
                // icon is still centred on the box.
                if (accSprite.frame.getHeight() == 220) {
                    shadowOffset += 60;
                }
                boolean canAfford = GameProgress.canAffordUncommon(this.itemIndex);
                if (!canAfford) {
                    accSprite.bake();
                    accSprite.frame.draw(g, backdropX, backdropY + backdropH / 2 + shadowOffset, Graphics.VCENTER | Graphics.HCENTER);
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.tableValue((byte) 10, this.itemIndex), backdropX, backdropY, backdropH);
                } else {
                    accSprite.frame.draw(g, backdropX, backdropY + backdropH / 2 + shadowOffset, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
            case 7: { // pets
                if (this.itemIndex == -1) {
                    g.setColor(0);
                    g.drawString("Petless", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                }
                int petStageId = (Integer) this.petIds.elementAt(this.itemIndex);
                // Stage 0 is shown as "Petless" even though it is a real list entry; any other
                // stage is drawn by petView, positioned by scale and orientation.
                if (petStageId == 0) {
                    g.setColor(0);
                    g.drawString("Petless", backdropX, backdropY + backdropH / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    this.petView.x = backdropX - (CritterGame.screenScale > 1.0f ? 5 : 0);
                    // Example: on a scaled portrait screen with a 200-pixel box starting at y=29,
                    // the pet sits at 29+200-30-320 = -121 before petView applies its own
                    // placement.
                    this.petView.y = backdropY + backdropH - 30 - (CritterCanvas.screenHeight > CritterCanvas.screenWidth ? (CritterGame.screenScale > 1.0f ? 320 : 30) : (CritterGame.screenScale > 1.0f ? 120 : 0));
                    this.petView.render(g);
                }
                // The lock is checked for every stage, stage 0 included; the price comes from
                // GameProgress.stageScores at the list position, which equals the stage id here.
                boolean stageLocked = !GameProgress.isStageUnlocked(petStageId);
                if (stageLocked) {
                    PaletteSprite lockIcon = CritterParts.wardrobe[5];
                    if (!lockIcon.isLoaded()) {
                        lockIcon.load();
                    }
                    lockIcon.frame.draw(g, backdropX, backdropY + backdropH / 2, Graphics.VCENTER | Graphics.HCENTER);
                    this.drawPrice(g, GameProgress.stageScores[this.itemIndex], backdropX, backdropY, backdropH);
                }
                break;
            }
        }

        // Reset clip - draw left/right arrows for item scrolling - category title + arrows - color swatch grid - coin counter + softkey icons
        g.setClip(0, 0, CritterCanvas.screenWidth, CritterCanvas.screenHeight);
        // Item mode gets arrows beside the preview box. The subtraction widens the spread by 40 on
        // scaled screens and narrows it by 8 otherwise; for example 79 becomes 119 or 71.
        if (this.panelMode == 1) {
            arrowOffset -= CritterGame.screenScale > 1.0f ? -40 : 8;
            int arrowY = backdropY + previewBoxSprite.frame.getHeight() / 2;
            PaletteSprite arrowSprite = CritterParts.wardrobe[6];
            arrowSprite.setFrame(0);
            arrowSprite.frame.draw(graphics, panelX - arrowOffset, arrowY, Graphics.VCENTER | Graphics.HCENTER);
            arrowSprite.setFrame(1);
            arrowSprite.frame.draw(graphics, panelX + arrowOffset, arrowY, Graphics.VCENTER | Graphics.HCENTER);
        }

        if (!categoryTab.isLoaded()) {
            categoryTab.load();
        }
        categoryTab.frame.draw(graphics, panelX, 7, Graphics.TOP | Graphics.HCENTER);
        String categoryName = this.categoryNames[this.categoryIndex];
        graphics.setColor(0);
        graphics.drawString(categoryName, panelX, 7 + categoryTab.frame.getHeight() / 2 + 5, Graphics.BASELINE | Graphics.HCENTER);
        // Category mode gets arrows beside the tab, pushed 20 pixels further out on scaled
        // screens. The tab and its name are drawn in every mode.
        if (this.panelMode == 0) {
            int arrowY = 7 + categoryTab.frame.getHeight() / 2;
            int leftX = arrowOffset + (CritterGame.screenScale > 1.0f ? 20 : 0);
            PaletteSprite arrowSprite = CritterParts.wardrobe[6];
            arrowSprite.setFrame(0);
            arrowSprite.frame.draw(graphics, panelX - leftX, arrowY, Graphics.VCENTER | Graphics.HCENTER);
            arrowSprite.setFrame(1);
            arrowSprite.frame.draw(graphics, panelX + leftX, arrowY, Graphics.VCENTER | Graphics.HCENTER);
        }

        // One swatch per palette is laid out in rows of 6 (portrait) or 9 (landscape), starting 2
        // pixels below the preview box; each row is one swatch height plus 1 pixel lower than the
        // one above.
        if (this.usesColorSwatch()) {
            int cols = CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 6 : 9;
            for (int i = 0; i < PaletteSprite.palettes.length; ++i) {
                PaletteSprite swatchBg = CritterParts.wardrobe[i + 8];
                int rowTop = backdropY + previewBoxSprite.frame.getHeight() + 2;
                int rowY = rowTop + (1 + swatchBg.frame.getHeight()) * (i / cols);
                int swatchY = rowY + swatchBg.frame.getHeight() / 2;
                // Columns are placed around panelX starting 4 slots to the left. With 9 columns
                // and 20-pixel swatches, i=0 lands at panelX-84 and i=8 at panelX+84; i=9 starts
                // the next row back at panelX-84.
                int swatchX = panelX + (i % cols - 4) * (swatchBg.frame.getWidth() + 1);
                swatchBg.frame.draw(graphics, swatchX, swatchY, Graphics.VCENTER | Graphics.HCENTER);
                if (this.colorIndex == i) {
                    boolean blink = true;
                    // The cursor on the current swatch stays steady unless the swatch row has
                    // focus; then it shows only in alternate 400 ms intervals of the system clock,
                    // so it blinks.
                    if (this.panelMode == 2) {
                        long ms = System.currentTimeMillis();
                        blink = ms / 400L % 2L != 0L;
                    }
                    if (blink) {
                        PaletteSprite cursor = CritterParts.wardrobe[7];
                        cursor.frame.draw(graphics, swatchX, swatchY, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
            }
        }

        // Coin counter: right-aligned at the top-right corner in landscape. In portrait it moves
        // to the left edge at 60% of the screen height plus the icon's height, for example 192 + h
        // on a 320-pixel-high screen.
        PaletteSprite coinIcon = CritterParts.etc[13];
        if (!coinIcon.isLoaded()) {
            coinIcon.load();
        }
        int coinX = CritterCanvas.screenWidth - 2;
        int coinY = 2;
        if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
            coinX = 2 + coinIcon.frame.getWidth() + 1;
            coinY = (int) ((double) CritterCanvas.screenHeight * 0.6) + coinIcon.frame.getHeight();
        }
        coinIcon.frame.draw(graphics, coinX, coinY, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0);
        int textY = coinY + coinIcon.frame.getHeight() / 2 + (CritterGame.screenScale > 1.0f ? 10 : 7);
        int textX = coinX - coinIcon.frame.getWidth();
        int offset = CritterGame.screenScale > 1.0f ? 60 : 30;
        // The score is drawn to the right of the icon, 60 pixels in on scaled screens or 30
        // otherwise, measured from the icon's left edge.
        graphics.drawString(new StringBuffer().append("").append(GameProgress.score).toString(), textX + offset, textY, Graphics.BASELINE | Graphics.LEFT);

        PaletteSprite fireIcon = CritterParts.wardrobe[1];
        if (!fireIcon.isLoaded()) {
            fireIcon.load();
        }
        // The two softkey icons sit 2 pixels in from the bottom corners; pointerPressed hit-tests
        // the same rectangles.
        fireIcon.frame.draw(graphics, CritterCanvas.screenWidth - 2, CritterCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        PaletteSprite homeIcon = CritterParts.wardrobe[2];
        if (!homeIcon.isLoaded()) {
            homeIcon.load();
        }
        homeIcon.frame.draw(graphics, 2, CritterCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Paint a "price" tag at the lower-center of the preview box.
     *
     * @param graphics   current graphics context
     * @param price      cost in CP
     * @param x          center X of preview box
     * @param y          top Y of preview box
     * @param boxHeight  height of preview box
     */
    private static void drawPrice(Graphics graphics, int price, int x, int y, int boxHeight) {
        // The text is bottom-anchored 4 pixels above the box's lower edge, for example "150 CP"
        // centred on x.
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append(price).append(" CP").toString(), x, y + boxHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Move the currently selected item index by one step in the category's list.
     * Locked items are shown but not applied to the avatar.
     *
     * @param direction -1 = previous, 1 = next
     */
    private void moveSelection(int direction) {
        // For the clothing categories the selection walks a cycle that includes the "none" entry
        // at -1; personality and pet lists wrap without one. A locked entry still becomes the
        // highlighted item so it can be previewed with its price, but it is not applied.
        Vector ids = null;
        PaletteSprite[] sprites = null;
        PaletteSprite[] parts = null;

        // Personalities wrap modulo the list size, so stepping back from 0 reaches the last entry.
        // Only reachable ones are applied to the avatar.
        if (this.categoryIndex == 0) {
            this.itemIndex = (this.itemIndex + direction + this.personalityIds.size())
                    % this.personalityIds.size();
            byte personality = ((Byte) this.personalityIds.elementAt(this.itemIndex)).byteValue();
            if (GameProgress.canReachLevel(personality)) {
                this.avatar.setPersonality(personality);
            }
            return;
        }

        // Pets wrap modulo 4. The avatar's pet changes only when the stage is unlocked, but
        // petView always follows, so a locked pet can still be previewed.
        if (this.categoryIndex == 7) {
            this.itemIndex = (this.itemIndex + direction + this.petIds.size()) % this.petIds.size();
            int stageId = ((Integer) this.petIds.elementAt(this.itemIndex)).intValue();
            if (GameProgress.isStageUnlocked(stageId)) {
                this.avatar.animator.resetSprites();
                this.avatar.animator.state = stageId;
            }
            this.petView.state = stageId;
            return;
        }

        // ids selects the filtered list and sprites the matching part array; parts is set only for
        // tops (sleeves) and bottoms (legs), whose extra pieces are loaded and unloaded alongside.
        if (this.categoryIndex == 1) {
            ids = this.hairIds;
            sprites = CritterParts.hairs;
        } else if (this.categoryIndex == 2) {
            ids = this.eyebrowIds;
            sprites = CritterParts.brows;
        } else if (this.categoryIndex == 3) {
            ids = this.topIds;
            sprites = CritterParts.tops;
            parts = CritterParts.sleeves;
        } else if (this.categoryIndex == 4) {
            ids = this.bottomIds;
            sprites = CritterParts.pants;
            parts = CritterParts.pantLegs;
        } else if (this.categoryIndex == 5) {
            ids = this.footwearIds;
            sprites = CritterParts.shoes;
        } else if (this.categoryIndex == 6) {
            ids = this.accessoryIds;
            sprites = CritterParts.accessories;
        }

        if (ids == null) return;

        int newIndex;
        // Worked cycle with 3 items, going forward: -1 → 0 → 1 → 2 → -1. Going backward from -1
        // gives 2, and from 0 gives -1 because 0 + (-1) is -1.
        if (this.itemIndex == -1) {
            newIndex = direction < 0 ? ids.size() - 1 : 0;
        } else {
            newIndex = this.itemIndex + direction;
            if (newIndex >= ids.size()) {
                newIndex = -1;
            }
        }
        if (newIndex >= ids.size()) {
            newIndex = -1;
        }

        // The unlock rule differs per category and is checked at the list position; -1 ("none") is
        // always allowed.
        boolean unlocked = true;
        if (newIndex >= 0) {
            if (this.categoryIndex == 1) {
                unlocked = GameProgress.meetsThreshold(newIndex);
            } else if (this.categoryIndex == 3) {
                unlocked = GameProgress.canAffordCheap(newIndex);
            } else if (this.categoryIndex == 4) {
                unlocked = GameProgress.canAffordMedium(newIndex);
            } else if (this.categoryIndex == 5) {
                unlocked = GameProgress.canAffordRare(newIndex);
            } else if (this.categoryIndex == 6) {
                unlocked = GameProgress.canAffordUncommon(newIndex);
            } else if (this.categoryIndex == 2) {
                unlocked = GameProgress.canAffordCommon(newIndex);
            }
        }

        // Release the previous selection's sprites and load the new selection's
        if (this.itemIndex != -1) {
            // This must run while itemIndex still holds the old position: the previous sprite, and
            // its sleeve or leg part, is unloaded before the new one is loaded.
            int prevId = ((Integer) ids.elementAt(this.itemIndex)).intValue();
            sprites[prevId].unload();
            if (parts != null) {
                int sleeveIdx = sprites[prevId].index;
                if (sleeveIdx != -1) {
                    parts[sleeveIdx].unload();
                }
            }
        }

        if (newIndex != -1) {
            int newId = ((Integer) ids.elementAt(newIndex)).intValue();
            sprites[newId].load();
            if (parts != null) {
                int sleeveIdx = sprites[newId].index;
                if (sleeveIdx != -1) {
                    parts[sleeveIdx].load();
                }
            }
        }

        // itemIndex is updated before applySelection because applySelection reads it to pick what
        // to equip.
        this.itemIndex = newIndex;
        if (unlocked) {
            this.applySelection();
        }
    }

    /**
     * Jump to the given category and highlight the player's currently worn item.
     *
     * @param category index into categoryNames[]
     */
    private void setCategory(int category) {
        // Sets itemIndex to match what the avatar currently wears, so the preview opens on the
        // worn item; -1 is used whenever nothing matches.
        this.categoryIndex = category;

        if (category == 0) {
            // If the avatar's personality is not in the gender-filtered list, the selection falls
            // back to entry 0 and the avatar's personality is cleared to 0.
            if (this.avatar.personality > 0) {
                int foundIdx = -1;
                for (int i = 0; i < this.personalityIds.size(); ++i) {
                    byte pid = ((Byte) this.personalityIds.elementAt(i)).byteValue();
                    if (pid == this.avatar.personality) {
                        foundIdx = i;
                        break;
                    }
                }
                if (foundIdx != -1) {
                    this.itemIndex = foundIdx;
                } else {
                    this.itemIndex = 0;
                    this.avatar.setPersonality((byte) 0);
                }
            } else {
                this.itemIndex = 0;
            }
            return;
        }

        if (category == 2) {
            // While a personality is active, the clothing categories open on "none" instead of
            // searching the avatar's slots.
            if (this.avatar.personality > 0) {
                this.itemIndex = -1;
            } else {
                // The search compares part ids against the list contents; a worn id that the list
                // filtered out also leaves itemIndex at -1.
                Item worn = this.avatar.findItem((byte) 1);
                if (worn != null) {
                    this.itemIndex = -1;
                    for (int i = 0; i < this.eyebrowIds.size(); ++i) {
                        int bid = ((Integer) this.eyebrowIds.elementAt(i)).intValue();
                        if (bid == worn.id) {
                            this.itemIndex = i;
                            break;
                        }
                    }
                } else {
                    this.itemIndex = -1;
                }
            }
            return;
        }

        if (category == 1) {
            if (this.avatar.personality > 0) {
                this.itemIndex = -1;
            } else {
                Item worn = this.avatar.findItem((byte) 0);
                if (worn != null) {
                    this.itemIndex = -1;
                    for (int i = 0; i < this.hairIds.size(); ++i) {
                        int hid = ((Integer) this.hairIds.elementAt(i)).intValue();
                        if (hid == worn.id) {
                            this.itemIndex = i;
                            break;
                        }
                    }
                } else {
                    this.itemIndex = -1;
                }
            }
            return;
        }

        if (category == 3) {
            if (this.avatar.personality > 0) {
                this.itemIndex = -1;
            } else {
                Item worn = this.avatar.findItem((byte) 7);
                if (worn != null) {
                    this.itemIndex = -1;
                    for (int i = 0; i < this.topIds.size(); ++i) {
                        int tid = ((Integer) this.topIds.elementAt(i)).intValue();
                        if (tid == worn.id) {
                            this.itemIndex = i;
                            break;
                        }
                    }
                    // Tops, bottoms and footwear also load the worn item's color into colorIndex,
                    // so the highlighted swatch matches the garment.
                    this.colorIndex = worn.color;
                } else {
                    this.itemIndex = -1;
                }
            }
            return;
        }

        if (category == 4) {
            if (this.avatar.personality > 0) {
                this.itemIndex = -1;
            } else {
                Item worn = this.avatar.findItem((byte) 11);
                if (worn != null) {
                    this.itemIndex = -1;
                    for (int i = 0; i < this.bottomIds.size(); ++i) {
                        int bid = ((Integer) this.bottomIds.elementAt(i)).intValue();
                        if (bid == worn.id) {
                            this.itemIndex = i;
                            break;
                        }
                    }
                    this.colorIndex = worn.color;
                } else {
                    this.itemIndex = -1;
                }
            }
            return;
        }

        if (category == 5) {
            if (this.avatar.personality > 0) {
                this.itemIndex = -1;
            } else {
                Item worn = this.avatar.findItem((byte) 13);
                if (worn != null) {
                    this.itemIndex = -1;
                    for (int i = 0; i < this.footwearIds.size(); ++i) {
                        int sid = ((Integer) this.footwearIds.elementAt(i)).intValue();
                        if (sid == worn.id) {
                            this.itemIndex = i;
                            break;
                        }
                    }
                    this.colorIndex = worn.color;
                } else {
                    this.itemIndex = -1;
                }
            }
            return;
        }

        if (category == 6) {
            if (this.avatar.personality > 0) {
                this.itemIndex = -1;
            } else {
                // Six accessory slots are checked in order 4, 10, 3, 16, 17, 14, and each hit
                // overwrites worn, so when several are filled the last one found decides the
                // highlight.
                byte worn = -1;
                Item item;
                if ((item = this.avatar.findItem((byte) 4)) != null) {
                    worn = item.id;
                }
                if ((item = this.avatar.findItem((byte) 10)) != null) {
                    worn = item.id;
                }
                if ((item = this.avatar.findItem((byte) 3)) != null) {
                    worn = item.id;
                }
                if ((item = this.avatar.findItem((byte) 16)) != null) {
                    worn = item.id;
                }
                if ((item = this.avatar.findItem((byte) 17)) != null) {
                    worn = item.id;
                }
                if ((item = this.avatar.findItem((byte) 14)) != null) {
                    worn = item.id;
                }
                if (worn != -1) {
                    this.itemIndex = -1;
                    for (int i = 0; i < this.accessoryIds.size(); ++i) {
                        int aid = ((Integer) this.accessoryIds.elementAt(i)).intValue();
                        if (aid == worn) {
                            this.itemIndex = i;
                            break;
                        }
                    }
                } else {
                    this.itemIndex = -1;
                }
            }
            return;
        }

        if (category == 7) {
            // Uses the stage id directly as the list position, which works because petIds holds
            // 0..3 in order.
            this.itemIndex = this.avatar.animator.state;
            this.petView.state = this.avatar.animator.state;
        }
    }

    /** Apply the currently highlighted item to the avatar via equip/unequip. */
    private void applySelection() {
        // Turns the highlighted entry into avatar changes. Every clothing case first clears an
        // active personality, then equips or unequips by slot; callers check locks before calling.
        switch (this.categoryIndex) {
            case 0: {
                byte personality = ((Byte) this.personalityIds.elementAt(this.itemIndex)).byteValue();
                this.avatar.setPersonality(personality);
                return;
            }
            // Slot 0 holds hair. The -1 entry unequips it; otherwise a new Item with color 0 is
            // equipped.
            case 1: {
                if (this.avatar.personality > 0) {
                    this.avatar.setPersonality((byte) 0);
                }
                if (this.itemIndex == -1) {
                    this.avatar.unequip((byte) 0);
                } else {
                    int itemId = (Integer) this.hairIds.elementAt(this.itemIndex);
                    Item item = new Item((byte) 0, (byte) itemId, (byte) 0);
                    this.avatar.equip(item);
                }
                return;
            }
            case 2: {
                if (this.avatar.personality > 0) {
                    this.avatar.setPersonality((byte) 0);
                }
                if (this.itemIndex == -1) {
                    this.avatar.unequip((byte) 1);
                } else {
                    int itemId = (Integer) this.eyebrowIds.elementAt(this.itemIndex);
                    Item item = new Item((byte) 1, (byte) itemId, (byte) 0);
                    this.avatar.equip(item);
                }
                return;
            }
            // The top goes in slot 7 and its sleeves in slots 8 and 9, all with the same clamped
            // color. A top without sleeves (index -1) clears 8 and 9 so sleeves from a previous
            // top do not stay.
            case 3: {
                if (this.avatar.personality > 0) {
                    this.avatar.setPersonality((byte) 0);
                }
                byte color = (byte) this.colorIndex;
                if (color < 0) {
                    color = 0;
                }
                if (this.itemIndex == -1) {
                    this.avatar.unequip((byte) 7);
                    this.avatar.unequip((byte) 8);
                    this.avatar.unequip((byte) 9);
                } else {
                    int itemId = (Integer) this.topIds.elementAt(this.itemIndex);
                    Item item = new Item((byte) 7, (byte) itemId, color);
                    this.avatar.equip(item);
                    PaletteSprite top = CritterParts.tops[itemId];
                    if (top.index != -1) {
                        Item sleeveL = new Item((byte) 8, (byte) top.index, color);
                        Item sleeveR = new Item((byte) 9, (byte) top.index, color);
                        this.avatar.equip(sleeveL);
                        this.avatar.equip(sleeveR);
                    } else {
                        this.avatar.unequip((byte) 8);
                        this.avatar.unequip((byte) 9);
                    }
                }
                return;
            }
            // Bottoms use slot 11 for the body and slot 12 for the legs; the legs are cleared when
            // the new pants have no leg sprite.
            case 4: {
                if (this.avatar.personality > 0) {
                    this.avatar.setPersonality((byte) 0);
                }
                byte color = (byte) this.colorIndex;
                if (color < 0) {
                    color = 0;
                }
                if (this.itemIndex == -1) {
                    this.avatar.unequip((byte) 11);
                    this.avatar.unequip((byte) 12);
                } else {
                    int itemId = (Integer) this.bottomIds.elementAt(this.itemIndex);
                    Item item = new Item((byte) 11, (byte) itemId, color);
                    this.avatar.equip(item);
                    PaletteSprite bottom = CritterParts.pants[itemId];
                    if (bottom.index != -1) {
                        Item leg = new Item((byte) 12, (byte) bottom.index, color);
                        this.avatar.equip(leg);
                    } else {
                        this.avatar.unequip((byte) 12);
                    }
                }
                return;
            }
            case 5: {
                if (this.avatar.personality > 0) {
                    this.avatar.setPersonality((byte) 0);
                }
                byte color = (byte) this.colorIndex;
                if (color < 0) {
                    color = 0;
                }
                if (this.itemIndex == -1) {
                    this.avatar.unequip((byte) 13);
                } else {
                    int itemId = (Integer) this.footwearIds.elementAt(this.itemIndex);
                    Item item = new Item((byte) 13, (byte) itemId, color);
                    this.avatar.equip(item);
                }
                return;
            }
            // All six accessory slots are emptied first, so at most one accessory is worn after
            // this. A group of -1 leaves the avatar with no accessory.
            case 6: {
                if (this.avatar.personality > 0) {
                    this.avatar.setPersonality((byte) 0);
                }
                this.avatar.unequip((byte) 10);
                this.avatar.unequip((byte) 3);
                this.avatar.unequip((byte) 4);
                this.avatar.unequip((byte) 16);
                this.avatar.unequip((byte) 17);
                this.avatar.unequip((byte) 14);
                if (this.itemIndex != -1) {
                    int itemId = (Integer) this.accessoryIds.elementAt(this.itemIndex);
                    PaletteSprite acc = CritterParts.accessories[itemId];
                    // The accessory's group is used as its slot. Group 16 with an index other than
                    // -1 equips the same id into both slot 16 and slot 17.
                    if (acc.group != -1) {
                        if (acc.group != 16) {
                            Item item = new Item(acc.group, (byte) itemId, (byte) 0);
                            this.avatar.equip(item);
                        } else if (acc.index == -1) {
                            Item item = new Item(acc.group, (byte) itemId, (byte) 0);
                            this.avatar.equip(item);
                        } else {
                            Item armband = new Item((byte) 16, (byte) itemId, (byte) 0);
                            this.avatar.equip(armband);
                            Item armbandBack = new Item((byte) 17, (byte) itemId, (byte) 0);
                            this.avatar.equip(armbandBack);
                        }
                    }
                }
                return;
            }
            case 7: {
                // The pet case sets the animator state without calling resetSprites, unlike
                // moveSelection.
                int stageId = (Integer) this.petIds.elementAt(this.itemIndex);
                this.avatar.animator.state = stageId;
                return;
            }
        }
    }

    /** Apply the newly picked color swatch to the equipped item of the current category. */
    private void updateColorIndex() {
        // Recolors only items already on the avatar. It does nothing while a personality is active
        // or while "none" is highlighted; categories without swatches are ignored.
        Item item;
        if (this.categoryIndex == 3) {
            if (this.avatar.personality > 0) return;
            // The top's sleeve slots 8 and 9 are recolored with it, so all three pieces keep one
            // tint.
            if (this.itemIndex >= 0 && (item = this.avatar.findItem((byte) 7)) != null) {
                item.color = (byte) this.colorIndex;
                Item sleeveL = this.avatar.findItem((byte) 8);
                if (sleeveL != null) {
                    sleeveL.color = (byte) this.colorIndex;
                }
                Item sleeveR = this.avatar.findItem((byte) 9);
                if (sleeveR != null) {
                    sleeveR.color = (byte) this.colorIndex;
                }
            }
        } else if (this.categoryIndex == 4) {
            if (this.avatar.personality > 0) return;
            if (this.itemIndex >= 0 && (item = this.avatar.findItem((byte) 11)) != null) {
                item.color = (byte) this.colorIndex;
                Item legs = this.avatar.findItem((byte) 12);
                if (legs != null) {
                    legs.color = (byte) this.colorIndex;
                }
            }
        } else if (this.categoryIndex == 5) {
            if (this.avatar.personality > 0) return;
            if (this.itemIndex >= 0) {
                item = this.avatar.findItem((byte) 13);
                if (item != null) {
                    item.color = (byte) this.colorIndex;
                }
            }
        }
    }

    /**
     * Copy the avatar's look and pet onto the main critter and save the game.
     * If the avatar has a personality, only the personality is copied;
     * otherwise all individual equipment slots are copied over.
     */
    private void saveAndExit() {
        // A personality is copied on its own; otherwise the main critter's personality is cleared,
        // all its equipment removed, and a copy of each avatar item equipped in order.
        if (this.avatar.personality > 0) {
            this.game.mainCritter.setPersonality(this.avatar.personality);
        } else {
            this.game.mainCritter.setPersonality((byte) 0);
            this.game.mainCritter.unequipAll();
            for (int i = 0; i < this.avatar.equipmentCount; ++i) {
                this.game.mainCritter.equip(this.avatar.equipment[i].copy());
            }
        }
        // The pet stage is copied in both branches, and then the game is saved.
        this.game.mainCritter.animator.state = this.avatar.animator.state;
        GameProgress.saveGame(this.game);
    }

    /**
     * Report whether the current category uses the color swatch strip
     * (only top, bottom, and shoes have swappable palettes).
     */
    private boolean usesColorSwatch() {
        // True for categories 3, 4 and 5 (top, bottom, footwear), which are the categories
        // updateColorIndex handles.
        return this.categoryIndex == 4 || this.categoryIndex == 3 || this.categoryIndex == 5;
    }

    /**
     * Handle touch interaction: arrow buttons, category panel, preview box,
     * swatch grid, and softkey icons.
     *
     * @param x screen pixel x
     * @param y screen pixel y
     */
    public final void pointerPressed(int x, int y) {
        // The message is logged on every touch, even when the panel is hidden.
        CritterGame.logMessage("CardGame Touched");
        if (this.hidden) {
            return;
        }

        // The layout values repeat the ones in paint, so a change to the drawing positions must be
        // made in both places or taps will miss what is drawn.
        int panelX = CritterGame.screenScale > 1.0f
                ? (CritterCanvas.screenHeight < CritterCanvas.screenWidth ? 200 : 152) : 91;
        int arrowSpread = 75 + this.idleTimeline.currentIntValue();

        PaletteSprite categoryTab = CritterParts.wardrobe[3];
        PaletteSprite previewPanel = CritterParts.wardrobe[4];
        int previewY = 7 + categoryTab.frame.getHeight() + 2
                - (CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 20 : 0);

        // Tests run in a fixed order and the first hit returns: arrows for the current mode, then
        // the tab, the preview box, the swatches and finally the softkeys. Arrows that overlap the
        // box therefore win.
        if (this.panelMode == 1) {
            // Left / right chevron arrows on the item preview
            int arrowOffset = arrowSpread - (CritterGame.screenScale > 1.0f ? -40 : 8);
            int arrowY = previewY + previewPanel.frame.getHeight() / 2;
            PaletteSprite arrowSprite = CritterParts.wardrobe[6];
            // The hit area is a square 1.5 times the arrow's width, centred on the arrow; for
            // example a 20-pixel arrow gets a 30×30 box starting 15 pixels left of and above its
            // centre.
            int arrowW = (int) ((float) arrowSprite.frame.getWidth() * 1.5f);

            if (GameUtil.isPointInRect(x, y, panelX - arrowOffset - arrowW / 2,
                    arrowY - arrowW / 2, arrowW, arrowW)) {
                this.moveSelection(-1);
                MusicPlayer.playTrack(1, (byte) 1);
                return;
            }
            if (GameUtil.isPointInRect(x, y, panelX + arrowOffset - arrowW / 2,
                    arrowY - arrowW / 2, arrowW, arrowW)) {
                this.moveSelection(1);
                MusicPlayer.playTrack(1, (byte) 1);
                return;
            }
        }

        if (this.panelMode == 0) {
            // Left / right arrows beside the category tab
            int arrowOffset = arrowSpread + (CritterGame.screenScale > 1.0f ? 20 : 0);
            int arrowY = 7 + categoryTab.frame.getHeight() / 2;
            PaletteSprite arrowSprite = CritterParts.wardrobe[6];
            int arrowW = (int) ((float) arrowSprite.frame.getWidth() * 1.5f);

            if (GameUtil.isPointInRect(x, y, panelX - arrowOffset - arrowW / 2,
                    arrowY - arrowW / 2, arrowW, arrowW)) {
                this.setCategory((this.categoryIndex - 1 + this.categoryNames.length)
                        % this.categoryNames.length);
                MusicPlayer.playTrack(1, (byte) 1);
                return;
            }
            if (GameUtil.isPointInRect(x, y, panelX + arrowOffset - arrowW / 2,
                    arrowY - arrowW / 2, arrowW, arrowW)) {
                // Adding the length before the modulo gives the same result as (categoryIndex + 1)
                // % length, so the right arrow wraps from 7 to 0.
                this.setCategory((this.categoryIndex + 1 + this.categoryNames.length)
                        % this.categoryNames.length);
                MusicPlayer.playTrack(1, (byte) 1);
                return;
            }
        }

        // Tap category label to enter category mode
        if (!categoryTab.isLoaded()) {
            categoryTab.load();
        }
        // A tap on the tab or on the preview box only changes focus; it never steps a selection.
        if (GameUtil.isPointInRect(x, y, panelX - categoryTab.frame.getWidth() / 2, 7,
                categoryTab.frame.getWidth(), categoryTab.frame.getHeight())) {
            this.panelMode = 0;
            MusicPlayer.playTrack(1, (byte) 1);
            return;
        }

        // Tap preview box to enter item selection mode
        if (!previewPanel.isLoaded()) {
            previewPanel.load();
        }
        if (GameUtil.isPointInRect(x, y, panelX - previewPanel.frame.getWidth() / 2,
                previewY, previewPanel.frame.getWidth(), previewPanel.frame.getHeight())) {
            this.panelMode = 1;
            MusicPlayer.playTrack(1, (byte) 1);
            return;
        }

        // Tap a color swatch to select it
        if (this.usesColorSwatch()) {
            // Swatch squares use the same grid as paint, with the swatch width used for both sides
            // of each square.
            int cols = CritterCanvas.screenHeight > CritterCanvas.screenWidth ? 6 : 9;
            for (int i = 0; i < PaletteSprite.palettes.length; ++i) {
                PaletteSprite swatchBg = CritterParts.wardrobe[i + 8];
                int rowTop = previewY + previewPanel.frame.getHeight() + 2;
                int rowY = rowTop + (1 + swatchBg.frame.getHeight()) * (i / cols);
                int swatchY = rowY + swatchBg.frame.getHeight() / 2;
                int swatchX = panelX + (i % cols - 4) * (swatchBg.frame.getWidth() + 1);
                int swatchSize = swatchBg.frame.getWidth();

                if (GameUtil.isPointInRect(x, y, swatchX - swatchSize / 2,
                        swatchY - swatchSize / 2, swatchSize, swatchSize)) {
                    // The tapped index becomes the tint directly and is pushed onto the equipped
                    // item at once, without first entering swatch mode.
                    this.colorIndex = i % 18;
                    this.updateColorIndex();
                    MusicPlayer.playTrack(1, (byte) 1);
                    return;
                }
            }
        }

        // Bottom-right icon leaves without saving, bottom-left icon saves first
        PaletteSprite fireIcon = CritterParts.wardrobe[1];
        if (!fireIcon.isLoaded()) {
            fireIcon.load();
        }
        PaletteSprite homeIcon = CritterParts.wardrobe[2];
        if (!homeIcon.isLoaded()) {
            homeIcon.load();
        }

        // The bottom-right icon leaves without saving, the same as the first key in handleKeys;
        // the bottom-left icon saves through saveAndExit before leaving.
        if (GameUtil.isPointInRect(x, y, CritterCanvas.screenWidth - 2 - fireIcon.frame.getWidth(),
                CritterCanvas.screenHeight - 2 - fireIcon.frame.getHeight(),
                fireIcon.frame.getWidth(), fireIcon.frame.getHeight())) {
            MusicPlayer.playTrack(1, (byte) 2);
            this.game.endDressUp();
        } else if (GameUtil.isPointInRect(x, y, 2,
                CritterCanvas.screenHeight - 2 - homeIcon.frame.getHeight(),
                homeIcon.frame.getWidth(), homeIcon.frame.getHeight())) {
            MusicPlayer.playTrack(1, (byte) 0);
            this.saveAndExit();
            this.game.endDressUp();
        }
    }
}
