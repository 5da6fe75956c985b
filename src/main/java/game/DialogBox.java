/*
 * A modal message dialog. The constructor picks the text for an action ID and screen orientation,
 * splits it into lines and sizes the box from the canvas. Each frame, paint draws the background
 * tiles, a centred bordered box, the vertically centred lines and the corner icons. handleInput
 * sends the confirm keys to performAction and the cancel key to dismiss, and either can close the
 * dialog through the game. Every instance rewrites the static sizes on construction and on each
 * paint, and the text is re-split only when refreshLines runs.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Card;
import unnamed.GameView;
import unnamed.Sprite;

public final class DialogBox {
    private byte mode; // 1 hides the right icon and cannot be dismissed
    private int action; // String ID for this dialog

    private String[] lines;
    /**
     * Static, so all dialogs share these sizes, and the constructor and paint overwrite them, so
     * the initial values hold only until then.
     */
    private static int boxWidth = 280;
    private static int boxHeight = 120;
    /**
     * Set to 24 when screenScale is above 1; nothing in this class sets it back to 16.
     */
    public static int lineHeight = 16;
    private int cachedScreenWidth; // screen width the lines were split for
    private CritterGame game;

    public DialogBox(byte mode, int action, CritterGame game) {
        this.mode = mode;
        this.action = action;
        this.game = game;

        // Split message into lines
        String msg = getMessage(action);
        // paint draws this array one element per row, so each newline in the message starts a new
        // row.
        lines = Card.split(msg, "\n");

        // Box size follows the screen size
        boxWidth = CritterCanvas.screenWidth - 40;
        // For example, a 320x240 canvas gives a 280x120 box.
        boxHeight = CritterCanvas.screenHeight - 120;


        if(CritterGame.screenScale > 1.0f) {
            lineHeight = 24;
        }

        cachedScreenWidth = CritterCanvas.screenWidth;
    }

    public final void refreshLines() {
        // Lines are rebuilt only when CritterCanvas.screenWidth changes. A height-only change, or a
        // change in game state the message reads, keeps the old text.
        if (cachedScreenWidth != CritterCanvas.screenWidth) {
            cachedScreenWidth = CritterCanvas.screenWidth;
            lines = null;
            // getMessage checks the orientation again, so a rotation that changes the width also
            // switches between the portrait and landscape wording.
            String msg = getMessage(action);
            lines = Card.split(msg, "\n");
        }
    }

    public final void paint(Graphics g) {
        PaletteSprite slot;
        Sprite iconButton;

        if(CritterGame.screenScale > 1.0f) {
            lineHeight = 24;
        }

        // Recomputed every frame, so the box follows the screen size even if refreshLines is never
        // called.
        boxWidth = CritterCanvas.screenWidth - 40;
        boxHeight = CritterCanvas.screenHeight - 120;

        // Background sprite tiled
        Sprite bgSprite = CritterParts.getEtc(22);
        // The 4x4 tiles of 80x60 cover only 320x240 from the origin.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                bgSprite.draw(g, i * 80, j * 60, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Dialog box (cream colored, #FFF6C3)
        g.setColor(0xFFF6C3);
        // Centres the box: on 320x240 with a 280x120 box, boxX = 160 - 140 = 20 and boxY = 120 -
        // 60 = 60.
        final int boxX = CritterCanvas.screenWidth / 2 - boxWidth / 2;
        final int boxY = CritterCanvas.screenHeight / 2 - boxHeight / 2;
        g.fillRect(boxX, boxY, boxWidth, boxHeight);

        // Dialog box border (reddish, #F87575)
        g.setColor(0xF87575);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        // The second rectangle is inset by 2 pixels on each side, which draws a double border.
        g.drawRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);

        // Message text
        g.setColor(0x000000); // Black text
        final int textStartX = CritterCanvas.screenWidth / 2;
        int textStartY = CritterCanvas.screenHeight / 2 + 5;
        // Moves the first baseline up by half the distance between the first and last baselines,
        // so the block centres on screenHeight/2 + 5. With 4 lines at 16px, 3/2*16 = 24; on a
        // 240-high screen the baselines are 101, 117, 133, 149, whose midpoint is 125. The float
        // division keeps 3/2 from truncating to 1.
        final int extraPosY = (int) ((float) (lines.length - 1) / 2.0f * (float) lineHeight);
        textStartY -= extraPosY;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], textStartX, textStartY, Graphics.BASELINE | Graphics.HCENTER);
            textStartY += lineHeight;
        }

        // Bottom-right icon, not shown in mode 1
        if (mode != 1) {
            // The slot is loaded lazily the first time it is needed, then its frame is drawn 2
            // pixels in from the bottom-right corner.
            slot = CritterParts.wardrobe[1];
            if(!slot.isLoaded()) {
                slot.load();
            }
            iconButton = slot.frame;
            iconButton.draw(g, CritterCanvas.screenWidth - 2, CritterCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Bottom-left icon
        slot = CritterParts.wardrobe[2];
        // This icon is drawn in every mode and is loaded the same lazy way, then placed 2 pixels
        // in from the bottom-left corner.
        if(!slot.isLoaded()) {
            slot.load();
        }
        iconButton = slot.frame;
        iconButton.draw(g, 2, CritterCanvas.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Either confirm code is checked before the cancel code, and the else-if means that when a
     * confirm matches, the cancel code is not checked on this call.
     */
    public final void handleInput(){
        // Confirm
        if (GameView.consumePressed(131072) ||
            GameView.consumePressed(4096)) {
            // Because of the short-circuit ||, the second confirm code is not checked when the
            // first one matches.
            performAction();
        }
        // Cancel
        else if (GameView.consumePressed(262144)) {
            dismiss();
        }
    }

    /**
     * Only actions 1, 2, 4 and 5 have side effects; 3, 6, 7 and any other ID just close the
     * dialog. closeDialog runs after every action, whatever the mode, unlike dismiss.
     */
    public final void performAction() {
        switch (action) {
            case 1: // quit
                game.exitRequested = true;
                break;
            case 2: // switch critter
                game.switchCritter();
                break;
            case 4: // open text box
                game.midlet.openTextBox();
                break;
            case 5: // mark flag and save
                // The flag index is the action ID, so this always sets flags[5] before saving.
                GameProgress.flags[action] = true;
                GameProgress.saveGame(game);
                break;
        }
        game.closeDialog();
    }

    /**
     * A mode 1 dialog ignores cancel, so only performAction can close it.
     */
    public final void dismiss() {
        if (mode != 1) {
            game.closeDialog();
        }
    }

    /**
     * Portrait is chosen only when the GameView height is greater than the width, so a square
     * screen gets the landscape wording. Each ID has a wording per orientation, wrapped with
     * explicit newlines, and any ID without a case gets a fallback message that contains the
     * number.
     */
    private String getMessage(int actionId) {
        boolean isPortrait = GameView.screenHeight > GameView.screenWidth;
        if (isPortrait) {
            switch (actionId) {
                case 1:
                    return "Your critter \nwill get lonely.\nAre you sure\nyou want to quit?";
                case 2: {
                    String critterType = "male";
                    // An activeCritter of 1 gives "female"; any other value gives "male".
                    if (game.activeCritter == 1) {
                        critterType = "female";
                    }
                    return "Are you sure \nyou want a\n" + critterType + " critter?";
                }
                case 3:
                    if (game.useWideText) {
                        return "To select your critter's\ntype, either tap\nthe critter or tap the\nleft or right button.";
                    } else {
                        return "Choose your critter\ntype by pressing\nthe left or right keys.";
                    }
                case 4:
                    return "Your network may\ncharge you for\nsending SMS messages.";
                case 5:
                    if (game.useWideText) {
                        return "Swipe the screen to either\nleft or right to move to\na different room. Access\nthe menu by tapping on\nthe menu button in the\nlower right hand corner\nof your screen.";
                    } else {
                        return "Control your critter\nby pressing the left\nand right keys.\nNavigate the menu\nby pressing the up\n and down keys.";
                    }
                case 6: {
                    boolean isHungry = game.mainCritter.isHungry();
                    boolean isDirty = game.mainCritter.isDirty();
                    // The hungry-and-dirty case is checked first, so when both are true the
                    // combined message wins over the single ones.
                    if (isHungry && isDirty) {
                        return "Your critter is too\nhungry and too dirty\nto play any more\ngames. Give it food\nin the kitchen and a\nbath in the bathroom.";
                    } else if (isHungry) {
                        return "Your critter is too\nhungry to play any\nmore games. Give it\nfood from the kitchen\nto satiate its appetite.";
                    } else if (isDirty) {
                        return "Your critter is too\ndirty to play any\nmore games. Give it\na bath to make your \ncritter squeaky clean.";
                    } else {
                        return "Something is wrong.\nYou opened an\nID_MGSCREEN_BLOCK alert,\nbut the critter isn't\nhungry or dirty.";
                    }
                }
                case 7:
                    return "Invalid length of\ncontact number.";
                default:
                    // The portrait fallback puts the ID on its own line; the landscape one keeps
                    // it on the same line.
                    return "NO STRING FOR ID =\n" + actionId;
            }
        } else {
            switch (actionId) {
                case 1:
                    return "Your critter will get lonely.\nAre you sure you want to quit?";
                case 2: {
                    String critterType = "male";
                    // Same rule as in portrait: 1 gives "female", anything else gives "male".
                    if (game.activeCritter == 1) {
                        critterType = "female";
                    }
                    return "Are you sure you want\na " + critterType + " critter?";
                }
                case 3:
                    if (game.useWideText) {
                        return "To select your critter's\ntype, either tap\nthe critter or tap the\nleft or right button.";
                    } else {
                        return "Choose your critter type by\npressing the left or right keys.";
                    }
                case 4:
                    return "Your network may charge you\nfor sending SMS messages.";
                case 5:
                    if (game.useWideText) {
                        return "Swipe the screen to either left\nor right to move to a different\nroom. Access the menu by tapping\non the menu button in the lower\nright hand corner of your screen.\n";
                    } else {
                        return "Control your critter by pressing\nthe left and right keys.\nNavigate the menu by pressing\nthe up and down keys.";
                    }
                case 6: {
                    // The critter's state is read only when the text is built, so the message
                    // shows the state at that moment.
                    boolean isHungry = game.mainCritter.isHungry();
                    boolean isDirty = game.mainCritter.isDirty();
                    if (isHungry && isDirty) {
                        return "Your critter is too hungry\nand too dirty to play\nany more games.\nGive it food in the kitchen\nand a bath in the bathroom.";
                    } else if (isHungry) {
                        return "Your critter is too hungry\nto play any more games.\nGive it food from the kitchen\nto satiate its appetite.";
                    } else if (isDirty) {
                        return "Your critter is too dirty\nto play any more games.\nGive it a bath to make your \ncritter squeaky clean.";
                    } else {
                        return "Something is wrong.\nYou opened an ID_MGSCREEN_BLOCK alert,\nbut the critter isn't\nhungry or dirty.";
                    }
                }
                case 7:
                    return "Invalid length of\ncontact number.";
                default:
                    return "NO STRING FOR ID = " + actionId;
            }
        }
    }
}
