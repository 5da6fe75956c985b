/*
 * Draws and handles touch input for every screen of the critter game, choosing what to do from the
 * numeric state that CritterGame holds. renderFrame paints the current state and then any open
 * dialog on top. pointerPressed routes taps to hit tests that mirror the drawn layout, and
 * pointerReleased turns a long horizontal drag into a room, page or help-page change. A press
 * records the swipe start and resets a countdown that renderFrame ticks each frame, so a release
 * only counts as a swipe while that countdown runs. setCommands swaps the soft-key commands for a
 * state, and commandAction acts on them.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.GameView;
import unnamed.MusicPlayer;

public final class CritterCanvas extends GameView implements CommandListener {

    private CritterGame game;
    private Command composeCommand;
    private Command exitCommand;
    private Command backCommand;
    public String message;

    /**
     * Swipe tracking is shared by pointerPressed, pointerReleased and renderFrame. swiping stays
     * true from a press until the release or until swipeTimer expires, and the start point is
     * fixed at the first press of that span.
     */
    private CountdownTimer swipeTimer;
    private boolean swiping;
    private int swipeStartX;
    private int swipeStartY;

    public CritterCanvas(CritterGame game) {
        super(game);
        this.game = game;
        sizeChanged(getWidth(), getHeight());
        message = "";
        // The three commands are only created here; setCommands decides which are attached in each
        // state.
        composeCommand = new Command("Compose", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        backCommand = new Command("Back to Main", Command.BACK, 1);
        setCommandListener(this);

        // While a swipe is active, this timer is ticked once per painted frame at the end of
        // renderFrame.
        swipeTimer = new CountdownTimer(1000);
        swiping = false;
        swipeStartX = 0;
        swipeStartY = 0;

        // Preload the default critter images
        try {
            // The created images are not kept. If any resource fails, the remaining ones are
            // skipped and only a marker line is printed, so construction still succeeds.
            Image.createImage("/Critter_Body/Female/female_head.png");
            Image.createImage("/Critter_Body/Female/female_body.png");
            Image.createImage("/Critter_Body/Female/left_arm.png");
            Image.createImage("/Critter_Body/Female/right_arm.png");
            Image.createImage("/Critter_Body/Female/left_leg.png");
            Image.createImage("/Critter_Body/Female/right_leg.png");
            Image.createImage("/Critter_Body/Female/face_smp.png");

        } catch (Exception e) {
            System.out.println("GAMECANVAS:initResources");
        }
    }

    /**
     * Paints one frame for the given state. Each sprite is loaded on first use (isLoaded, then
     * load) before its frame is read. An active dialog is painted after the state's content so it
     * covers it.
     */
    public final void renderFrame(Graphics g, int state) {

        // Returning here also skips the swipe timer tick at the end, so a swipe started before a
        // pause does not time out while paused.
        if (game.paused) { // master kill switch.
            return;
        }

        PaletteSprite s;
        switch (state) {

            case 0:
                // The full-screen background is sprite 16 when the screen is taller than wide, and
                // 26 otherwise.
                int imgIndex = 26;
                if (screenHeight > screenWidth) {
                    imgIndex = 16;
                }
                CritterParts.getEtc(imgIndex).draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                if (screenHeight > screenWidth) {
                    CritterParts.getEtc(0).draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    CritterParts.getEtc(23).draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                }


                // In portrait only the selected critter is centred at y 255, and the other is
                // moved to x 3000. In landscape both stand side by side at fixed spots: x 160 and
                // 480 at y 300 on scaled screens, x 90 and 230 at y 225 otherwise.
                // pointerPressed's landscape hit boxes are built from the positions set here.
                if (screenHeight > screenWidth) {
                    if (game.activeCritter == 2) {
                        game.leftCritter.setPosition(screenWidth / 2, 255);
                        game.rightCritter.setPosition(3000, 255);
                    } else {
                        game.leftCritter.setPosition(3000, 255);
                        game.rightCritter.setPosition(screenWidth / 2, 255);
                    }
                } else {
                    if (CritterGame.screenScale > 1) {
                        game.leftCritter.setPosition(160, 300);
                        game.rightCritter.setPosition(160 * 3, 300);
                    } else {
                        game.leftCritter.setPosition(90, 225);
                        game.rightCritter.setPosition(230, 225);
                    }
                }


                game.leftCritter.paint(g);
                game.rightCritter.paint(g);

                s = CritterParts.wardrobe[3];
                PaletteSprite s2 = CritterParts.etc[15];

                if (!s2.isLoaded()) {
                    s2.load();
                }
                if (!s.isLoaded()) {
                    s.load();
                }

                // Figure out relative positioning
                int baseYOffset = 14 + s.frame.getHeight() + game.curvePath.currentIntValue();

                PaletteSprite arrow = CritterParts.wardrobe[6];
                if (!arrow.isLoaded()) {
                    arrow.load();
                }
                int widthOffset = game.curvePath.currentIntValue();

                // A header sprite sits over each critter with its top at y 7. The labels below are
                // placed at half its height plus 12.
                s.frame.draw(g, game.leftCritter.posX, 7, Graphics.TOP | Graphics.HCENTER);
                s.frame.draw(g, game.rightCritter.posX, 7, Graphics.TOP | Graphics.HCENTER);

                // The colour set here stays in effect for the "Male" label, so that label turns
                // red when this side is selected. In portrait the arrow, frame 1, is drawn near
                // the right edge, inset by the marker width and the curve value. In landscape the
                // marker is drawn under the left critter.
                if (game.activeCritter == 2) {
                    g.setColor(0xff0000);
                    if (screenHeight > screenWidth) {
                        arrow.setFrame(1);
                        arrow.frame.draw(g, screenWidth - s2.frame.getWidth() - widthOffset, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        s2.frame.draw(g, game.leftCritter.posX, baseYOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    g.setColor(0x000000);
                }

                g.drawString("Male", game.leftCritter.posX, 7 + (s.frame.getHeight() / 2) + 5, Graphics.BASELINE | Graphics.HCENTER);

                // The right side follows the same pattern. Frame 0 of the arrow is drawn near the
                // left edge in portrait, and the marker goes under the right critter in landscape.
                if (game.activeCritter == 1) {
                    g.setColor(0xff0000);
                    if (screenHeight > screenWidth) {
                        arrow.setFrame(0);
                        arrow.frame.draw(g, s2.frame.getWidth() + widthOffset, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        s2.frame.draw(g, game.rightCritter.posX, baseYOffset, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    g.setColor(0x000000);
                }

                g.drawString("Female", game.rightCritter.posX, 7 + (s.frame.getHeight() / 2) + 5, Graphics.BASELINE | Graphics.HCENTER);


                // The bottom-right button only appears once progress is loaded, which matches the
                // same check in pointerPressed that makes it tappable.
                if (GameProgress.isLoaded()) {
                    PaletteSprite smallButtonSlot = CritterParts.wardrobe[1];
                    if (!smallButtonSlot.isLoaded()) {
                        smallButtonSlot.load();
                    }
                    smallButtonSlot.frame.draw(g, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                }

                PaletteSprite helpButtonSlot = CritterParts.wardrobe[2];
                if (!helpButtonSlot.isLoaded()) {
                    helpButtonSlot.load();
                }
                helpButtonSlot.frame.draw(g, 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 7:
                // This screen is a plain white page with a centred label. setCommands gives state
                // 7 only the Exit command.
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());

                g.setColor(0x000000);
                g.drawString("Main Menu", screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 8:
                game.miniGameMenu.render(g);
                break;
            case 9:

                paintSelector(g);
                break;
            case 10:

                if (screenHeight < screenWidth) {
                    // roomIndex stays in 0..2 through the swipe arithmetic. Landscape backgrounds
                    // start at sprite 23, portrait at 0.
                    CritterParts.getEtc(23 + CritterGame.roomIndex).draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    CritterParts.getEtc(CritterGame.roomIndex).draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // Room 0 shows an extra sprite for personality 20 or 12. Whenever the personality
                // does not match, that sprite is unloaded.
                if (CritterGame.roomIndex == 0) {
                    if (game.mainCritter.personality == 20) {
                        s = CritterParts.etc[4];
                        if (!s.isLoaded()) {
                            s.load();
                        }

                        s.frame.draw(g, 47 * 4, 47 * 4, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        CritterParts.etc[4].unload();
                    }
                    if (game.mainCritter.personality == 12) {
                        s = CritterParts.etc[5];
                        if (!s.isLoaded()) {
                            s.load();
                        }

                        s.frame.draw(g, 47 * 4, 47 * 4, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        CritterParts.etc[5].unload();
                    }
                }

                // The critter is painted first and then its animator, so the animator's output
                // lands on top.
                game.mainCritter.paint(g);
                game.mainCritter.animator.render(g);

                // These are the icon pitch and right inset for the menu column; scaled screens use
                // 47 and 23 instead of 30 and 19. handleTap repeats this layout, so any change
                // here must also be made there.
                int numIcons = 30;
                int iconSep = 19;
                boolean hd = (CritterGame.screenScale > 1) ? true : false;

                if (hd) {
                    numIcons = 47;
                    iconSep = 23;
                }

                // After menuOpen turns false, the column is still drawn until menuPath finishes,
                // which lets the closing animation play. handleTap only hit-tests the icons while
                // menuOpen is true.
                if (game.menuOpen || !game.menuPath.isFinished()) {
                    int xOffset = getWidth() - 2 - iconSep;
                    int yOffset = getHeight() - 2 - 14 - numIcons;
                    PaletteSprite menuButton = CritterParts.mainScreen[0];
                    if (!menuButton.isLoaded()) {
                        menuButton.load();
                    }
                    // At rest, the icons stack upward from the last one. On a 320 px tall unscaled
                    // screen, yOffset is 320 - 2 - 14 - 30 = 274, so the last icon sits at y 274
                    // and the one before it at 244.
                    for (int i = CritterGame.menuActions.length - 1; i >= 0; i--) {
                        int menuHeight = yOffset - (numIcons) * ((CritterGame.menuActions.length - 1) - i);
                        // During an animation window of 0.6 plus 0.1 per extra icon of menuPath
                        // elapsed time (0.9 for four actions), icon i samples menuPath at elapsed
                        // time minus 0.1·i, clamped at 0. This staggers the icons so that higher
                        // indices start later. On scaled screens the result is shifted up by 102.
                        if (game.menuPath.elapsedTime() <= 0.6f + ((CritterGame.menuActions.length - 1) * 0.1f)) {
                            float animValue = game.menuPath.elapsedTime() - (0.1f * i);
                            if (animValue < 0) {
                                animValue = 0;
                            }
                            menuHeight = game.menuPath.valueAtInt(animValue) + numIcons * i - ((hd) ? (30 * 3 + 12) : (0));
                        }
                        menuButton.frame.draw(g, xOffset, menuHeight, Graphics.VCENTER | Graphics.HCENTER);
                        if (CritterGame.menuIndex == i) {
                            PaletteSprite selectedButton = CritterParts.mainScreen[1];
                            if (!selectedButton.isLoaded()) {
                                selectedButton.load();
                            }
                            selectedButton.frame.draw(g, xOffset, menuHeight, Graphics.VCENTER | Graphics.HCENTER);
                        }
                        // The icon sprite index is 2 plus the action code, skipping sprites 0 and
                        // 1, which are the button and its highlight. Action 6 uses the next sprite
                        // when gender is 2. Action 7 always moves up one, to sprite 10, so it
                        // steps past that alternate slot at 9.
                        int which = 2 + CritterGame.menuActions[i];
                        if (CritterGame.menuActions[i] == 6 && game.mainCritter.gender == 2) {
                            which++;
                        }
                        if (CritterGame.menuActions[i] == 7) {
                            which++;
                        }

                        s = CritterParts.mainScreen[which];
                        if (!s.isLoaded()) {
                            s.load();
                        }
                        s.frame.draw(g, xOffset, menuHeight, Graphics.VCENTER | Graphics.HCENTER);

                    }
                }

                s = CritterParts.etc[13];
                if (!s.isLoaded()) {
                    s.load();
                }
                s.frame.draw(g, screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
                g.setColor(0x000000);
                // The first two terms cancel, so the baseline is 2 + half the badge height + 10 on
                // scaled screens, or + 7 otherwise. For example, a 30 px badge on an unscaled
                // screen gives 2 + 15 + 7 = 24.
                int yOffset = (screenHeight - 2 - 2) - (screenHeight - 2 - 2) + (2) + (s.frame.getHeight() / 2) + ((CritterGame.screenScale > 1) ? 10 : 7);
                // The score text starts 30 px right of the badge's left edge, or 60 px on scaled
                // screens.
                int xOffset = (screenWidth - 2) - s.frame.getWidth() + ((CritterGame.screenScale > 1) ? 60 : 30);
                g.drawString("" + GameProgress.score, xOffset, yOffset, Graphics.BASELINE | Graphics.LEFT);

                // The menu button is 60 px wide, or 70 on scaled screens; handleTap's toggle hit
                // box uses the same width.
                int buttonWidth = 60 + ((CritterGame.screenScale > 1) ? 10 : 0);
                int extraVOffset = (CritterGame.screenScale > 1) ? 12 : 7;
                CritterParts.drawMenuButton(g, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, buttonWidth);
                g.setColor(0x000000);
                g.drawString("MENU", screenWidth - 2 - (buttonWidth / 2), screenHeight - 2 - extraVOffset, Graphics.BASELINE | Graphics.HCENTER);
                break;
            case 12:
                game.cardGame.paint(g);
                break;
            case 13:
                game.wordGame.paint(g);
                break;
            case 14:
                game.jewelGame.render(g);
                break;
            case 15:
                if (game.dressUpPanel != null) {
                    game.dressUpPanel.paint(g);
                }
                break;
            default:
                break;
        }

        if (game.activeDialog != null) {
            game.activeDialog.paint(g);
        }
        // The swipe ends on its own once swipeTimer expires, and pointerReleased ignores any
        // release that comes after that.
        if (swiping) {

            swipeTimer.tick();
            log("swipeTimer");
            if (swipeTimer.Expired) {
                swiping = false;
                log("stop!!!!");
            }
        }

    }

    /**
     * Commands are compared by identity with the instances created in the constructor. Back sends
     * the game to state 7.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == composeCommand) {
            game.midlet.openTextBox();
        } else if (c == exitCommand) {
            game.midlet.destroyApp(true);
        } else if (c == backCommand) {
            game.setState((byte) 7);
        }
    }

    private void paintSelector(Graphics g) {

        if (CritterGame.screenScale > 1) {
            // This writes a shared static, so the larger line height stays set after this screen
            // is left.
            DialogBox.lineHeight = 24;
        }

        // fills page
        g.setColor(0xFFF6C3);
        g.fillRect(0, 0, getWidth(), getHeight());

        // The outline is drawn twice: once at the canvas edge and once inset by 2 px.
        g.setColor(0xF87575);
        g.drawRect(0, 0, getWidth(), getHeight());

        int borderThickness = 2;
        g.drawRect(borderThickness, borderThickness, getWidth() - (borderThickness * 2), getHeight() - (borderThickness * 2));

        g.setColor(0x000000);
        int startPosY = screenHeight / 2;

        startPosY += 5;

        String[] lines = game.lines;

        if (lines != null) {
            // The block of lines is centred on screenHeight/2 + 5. With three lines, lineHeight 24
            // and a 320 px screen, the baselines fall at 141, 165 and 189. A null array skips the
            // text.
            int startY = startPosY - (int) (((lines.length - 1) / 2.0f) * DialogBox.lineHeight);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], screenWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY = startY + DialogBox.lineHeight;
            }
        }

        // draw the page count at the bottom center
        g.drawString((game.pageIndex + 1) + " of " + CritterGame.helpPages.length, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

        // The two triangles sit by the page count and mark the page-turn areas that pointerPressed
        // tests in state 9.
        GameUtil.drawFilledTriangleRight(g, getWidth() / 2 - 63, getHeight() - 20);
        GameUtil.drawFilledTriangleLeft(g, getWidth() / 2 + 48, getHeight() - 20);


        PaletteSprite s = CritterParts.wardrobe[1];
        if (!s.isLoaded()) {
            s.load();
        }
        // This bottom-right button is treated by pointerPressed as a return to state 10.
        s.frame.draw(g, screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void setCommands(byte state) {
        // All three commands are removed first so none carry over from the previous state. States
        // other than 7, 10 and 12 end up with no commands.
        removeCommand(exitCommand);
        removeCommand(composeCommand);
        removeCommand(backCommand);

        switch (state) {
            case 7:
                addCommand(exitCommand);
                break;
            case 10:
            case 12:
                addCommand(composeCommand);
                addCommand(backCommand);
                break;
        }
    }

    /**
     * Ends a swipe started in <code>pointerPressed()</code> and applies it to
     * the current state.
     */
    public final void pointerReleased(int clickX, int clickY) {
        // game.counter is cleared on every release, whether or not a swipe was active.
        game.counter = 0;
        byte state = CritterGame.state;
        if (swiping) {
            swiping = false;
            // Distances are end minus start, so a positive dist means a rightward drag.
            float dist = clickX;
            dist -= swipeStartX;
            float yDist = clickY;
            yDist -= swipeStartY;

            // The total drag length must exceed 100 px, and the direction is then taken from the
            // horizontal part alone, beyond ±75. A drag from (200,150) to (80,160) gives dist -120
            // and a length of about 120.4, so it counts as a leftward swipe. A mostly vertical 120
            // px drag passes the length check but changes nothing.
            double finalDist = Math.sqrt(dist * dist + yDist * yDist);

            if (finalDist > 100) {
                log("swipe acknowledged!");
            } else {
                log("swipe too short");
                return;
            }

            // In state 10 with the menu open, the else branch finds no case for state 10, so room
            // swipes are ignored while the menu is open.
            if (!game.menuOpen && state == 10) {
                if (dist > 75) {
                    log("swipe to the right!");
                    // (roomIndex + 2) % 3 steps back one room with wrap-around, so 0 becomes 2.
                    // The leftward case below steps forward, so 2 becomes 0.
                    CritterGame.setRoom((byte) ((CritterGame.roomIndex + 2) % 3));
                    return;
                }
                if (dist < -75) {
                    log("swipe to the right!");
                    CritterGame.setRoom((byte) ((CritterGame.roomIndex + 1) % 3));
                    return;
                }

            } else {
                switch (state) {
                    // Mini-game pages are 1-based and clamp at 1 and pageCount with no wrap. The
                    // sound plays only when the page actually changes.
                    case 12:
                        if (dist > 75) {
                            if (game.cardGame.page > 1) {
                                game.cardGame.page--;
                                MusicPlayer.playTrack(1, (byte) 1);
                            }
                        } else if (dist < -75) {
                            if (game.cardGame.page < game.cardGame.pageCount) {
                                game.cardGame.page++;
                                MusicPlayer.playTrack(1, (byte) 1);
                            }
                        }
                        break;
                    case 13:

                        if (dist > 75) {
                            if (game.wordGame.page > 1) {
                                game.wordGame.page--;
                                MusicPlayer.playTrack(1, (byte) 1);
                            }
                        } else if (dist < -75) {
                            if (game.wordGame.page < game.wordGame.pageCount) {
                                game.wordGame.page++;
                                MusicPlayer.playTrack(1, (byte) 1);
                            }
                        }
                        break;
                    case 14:

                        if (dist > 75) {
                            if (game.jewelGame.page > 1) {
                                game.jewelGame.page--;
                                MusicPlayer.playTrack(1, (byte) 1);
                            }
                        } else if (dist < -75) {
                            if (game.jewelGame.page < game.jewelGame.pageCount) {
                                game.jewelGame.page++;
                                MusicPlayer.playTrack(1, (byte) 1);
                            }
                        }
                        break;
                    case 9:

                        if (dist > 75) {
                            MusicPlayer.playTrack(1, (byte) 1);
                            // Help pages wrap in both directions. Adding the length before
                            // subtracting keeps the index non-negative, so page 0 of 5 goes back
                            // to 4.
                            game.loadPage((game.pageIndex + CritterGame.helpPages.length - 1) % CritterGame.helpPages.length);
                        }
                        if (dist < -75) {
                            MusicPlayer.playTrack(1, (byte) 1);
                            game.pageIndex = (game.pageIndex + 1) % CritterGame.helpPages.length;
                            game.loadPage(game.pageIndex);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A press both starts swipe tracking and is handled as a tap for the current state, so the
     * first touch of a swipe can also hit a button.
     */
    public final void pointerPressed(int clickX, int clickY) {

        byte state = CritterGame.state;
        // A press while a swipe is already running keeps the original start point and does not
        // reset the timer.
        if (!swiping) {
            swipeStartX = clickX;
            swipeStartY = clickY;
            swiping = true;
            swipeTimer.reset();
            log("swipeStart");
        }
        log("state:" + state);
        switch (state) {
            case 0:

                break;
            case 3:

                // The sprite must be loaded here because the hit box is built from its frame size.
                // The box matches the bottom-right anchored drawing in renderFrame.
                if (GameProgress.isLoaded()) {
                    PaletteSprite smallButtonSlot = CritterParts.wardrobe[1];

                    if (!smallButtonSlot.isLoaded()) {
                        smallButtonSlot.load();
                    }
                    if (GameUtil.isPointInRect(clickX, clickY, screenWidth - 2 - smallButtonSlot.frame.getWidth(), screenHeight - 2 - smallButtonSlot.frame.getHeight(), smallButtonSlot.frame.getWidth(), smallButtonSlot.frame.getHeight())) {
                        // When a dialog is open, this tap dismisses it instead of moving to state
                        // 10.
                        if (game.activeDialog != null) {
                            game.activeDialog.dismiss();
                        } else if (GameProgress.isLoaded()) {
                            game.setState((byte) 10);
                            game.mainCritter.autoMove = true;
                        }
                    }
                }

                PaletteSprite helpButtonSlot = CritterParts.wardrobe[2];
                if (!helpButtonSlot.isLoaded()) {
                    helpButtonSlot.load();
                }

                // The help button at bottom-left opens dialog 0 when no dialog is open; otherwise
                // it runs the open dialog's action.
                if (GameUtil.isPointInRect(clickX, clickY, 2, screenHeight - 2 - helpButtonSlot.frame.getHeight(), helpButtonSlot.frame.getWidth(), helpButtonSlot.frame.getHeight())) {
                    if (game.activeDialog == null) {
                        // show help dialog
                        MusicPlayer.playTrack(1, (byte) 0);
                        game.openDialog((byte) 0, 2);
                    } else {
                        game.activeDialog.performAction();
                    }
                }



                // Handle left/right clicks
                if (screenHeight > screenWidth) {
                    // The portrait hit boxes are centred where renderFrame draws the arrows, using
                    // the current curvePath value, so they follow the animation. The right-side
                    // box selects critter 1 and the left-side box selects critter 2.
                    PaletteSprite s = CritterParts.wardrobe[6];
                    if (!s.isLoaded()) {
                        s.load();
                    }
                    int widthOffset = game.curvePath.currentIntValue();
                    if (GameUtil.isPointInCenteredRect(clickX, clickY, screenWidth - s.frame.getWidth() - widthOffset, screenHeight / 2, s.frame.getWidth(), s.frame.getHeight())) {
                        MusicPlayer.playTrack(1, (byte) 1);
                        if (game.activeCritter != 1) {
                            game.activeCritter = 1;
                            game.refreshCritters();
                        }
                    } else if (GameUtil.isPointInCenteredRect(clickX, clickY, s.frame.getWidth() + widthOffset, screenHeight / 2, s.frame.getWidth(), s.frame.getHeight())) {
                        MusicPlayer.playTrack(1, (byte) 1);
                        if (game.activeCritter != 2) {
                            game.activeCritter = 2;
                            game.refreshCritters();
                        }
                    }
                } else {
                    // Check for click on left critter
                    if (GameUtil.isPointInRect(clickX, clickY, game.leftCritter.posX - 100, game.leftCritter.posY - 200, 200, 200)) {
                        // The landscape box tested above spans 100 px on each side of the
                        // critter's x and 200 px up from its y. refreshCritters runs only when the
                        // selection actually changes.
                        MusicPlayer.playTrack(1, (byte) 1);
                        if (game.activeCritter != 2) {
                            game.activeCritter = 2;
                            game.refreshCritters();
                        }
                    } else if (GameUtil.isPointInRect(clickX, clickY, game.rightCritter.posX - 100, game.rightCritter.posY - 200, 200, 200)) {
                        MusicPlayer.playTrack(1, (byte) 1);
                        if (game.activeCritter != 1) {
                            game.activeCritter = 1;
                            game.refreshCritters();
                        }
                    }
                }
                break;
            case 7:

                break;
            case 8:
                game.miniGameMenu.handlePointer(clickX, clickY);
                break;
            case 9:

                // The left tap box is 50 by 50, with its left edge at width/2 - 60 and its top at
                // height - 65; the right box starts at width/2 + 10. The two boxes do not overlap,
                // so one tap turns at most one page.
                if (GameUtil.isPointInRect(clickX, clickY, screenWidth / 2 - (50 / 2) - 35, screenHeight - 50 - 15, 50, 50)) {
                    // this is the left arrow
                    MusicPlayer.playTrack(1, (byte) 1);
                    game.loadPage((game.pageIndex + CritterGame.helpPages.length - 1) % CritterGame.helpPages.length);
                }
                if (GameUtil.isPointInRect(clickX, clickY, (screenWidth / 2) + 35 - (50 / 2), screenHeight - 50 - 15, 50, 50)) {
                    // this is the right arrow
                    MusicPlayer.playTrack(1, (byte) 1);
                    game.pageIndex = (game.pageIndex + 1) % CritterGame.helpPages.length;
                    game.loadPage(game.pageIndex);
                }

                PaletteSprite s = CritterParts.wardrobe[1];
                if (!s.isLoaded()) {
                    s.load();
                }
                if (GameUtil.isPointInRect(clickX, clickY, screenWidth - 2 - s.frame.getWidth(), screenHeight - 2 - s.frame.getHeight(), s.frame.getWidth(), s.frame.getHeight())) {
                    // Tapping the bottom-right button leaves help and returns to state 10.
                    game.setState((byte) 10);
                }
                break;
            case 10:

                handleTap(clickX, clickY);
                break;
            case 12:

                game.cardGame.pointerPressed(clickX, clickY);
                break;
            case 13:
                game.wordGame.pointerPressed(clickX, clickY);
                break;
            case 14:
                game.jewelGame.handleTouch(clickX, clickY);
                break;
            case 15:
                if (game.dressUpPanel != null) {
                    game.dressUpPanel.pointerPressed(clickX, clickY);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Handles taps in state 10. An open dialog captures every tap: only its two bottom buttons
     * react, and the early return keeps the menu and room from seeing the tap.
     */
    private void handleTap(int clickX, int clickY) {
        if (game.activeDialog != null) {
            PaletteSprite s = CritterParts.wardrobe[1];
            if (!s.isLoaded()) {
                s.load();
            }
            if (GameUtil.isPointInRect(clickX, clickY, screenWidth - 2 - s.frame.getWidth(), screenHeight - 2 - s.frame.getHeight(), s.frame.getWidth(), s.frame.getHeight())) {
                game.activeDialog.dismiss();
            }

            s = CritterParts.wardrobe[2];
            if (!s.isLoaded()) {
                s.load();
            }
            if (GameUtil.isPointInRect(clickX, clickY, 2, screenHeight - 2 - s.frame.getHeight(), s.frame.getWidth(), s.frame.getHeight())) {
                game.activeDialog.performAction();
            }

            return;
        }

        if (game.menuOpen) {
            int numIcons = 30;
            int iconSep = 19;
            boolean hd = (CritterGame.screenScale > 1) ? true : false;

            if (hd) {
                numIcons = 47;
                iconSep = 23;
            }

            int xOffset = getWidth() - 2 - iconSep;
            int yOffset = getHeight() - 2 - 14 - numIcons;
            PaletteSprite menuButton = CritterParts.mainScreen[0];
            if (!menuButton.isLoaded()) {
                menuButton.load();
            }
            // This must match renderFrame's menu layout exactly so taps land on the icons as
            // drawn, including mid-animation. Scanning from the last icon, the first one hit
            // becomes menuIndex and its action runs at once.
            for (int i = CritterGame.menuActions.length - 1; i >= 0; i--) {
                int menuHeight = yOffset - (numIcons) * ((CritterGame.menuActions.length - 1) - i);
                if (game.menuPath.elapsedTime() <= 0.6f + ((CritterGame.menuActions.length - 1) * 0.1f)) {
                    float animValue = game.menuPath.elapsedTime() - (0.1f * i);
                    if (animValue < 0) {
                        animValue = 0;
                    }
                    menuHeight = game.menuPath.valueAtInt(animValue) + numIcons * i - ((hd) ? (30 * 3 + 12) : (0));
                }
                if (GameUtil.isPointInCenteredRect(clickX, clickY, xOffset, menuHeight, menuButton.frame.getWidth(), menuButton.frame.getHeight())) {
                    CritterGame.menuIndex = i;
                    game.performSelectedAction();
                    return;
                }
            }
        }

        // The menu toggle box starts buttonSize + 2 px from the right edge. On an unscaled screen
        // it covers x from width - 62 to width, and y from height - 46 for 109 px.
        int buttonSize = 60 + ((CritterGame.screenScale > 1) ? 10 : 0);

        int extraVOffset = (CritterGame.screenScale > 1) ? 12 : 7;
        if (GameUtil.isPointInRect(clickX, clickY, screenWidth - 2 - buttonSize, screenHeight - 2 - extraVOffset - 37, buttonSize + 2, 2 + extraVOffset + 100)) {
            // The new open state is passed to layoutMenu, and renderFrame keeps drawing the column
            // until menuPath finishes.
            game.menuOpen = !game.menuOpen;
            game.layoutMenu(game.menuOpen);
            MusicPlayer.playTrack(1, (byte) 2);
        }
    }
}
