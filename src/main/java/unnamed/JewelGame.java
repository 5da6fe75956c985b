/*
 * Runs a 6x6 match-three minigame as a small state machine: state 0 pages through instructions, 1
 * takes play input, 3 shows cleared gems, 4 waits after refilling, and 2 shows the result. update
 * takes key input, handleTouch takes taps, tickState advances timers and render draws.
 * swapSelected and tickState both feed into hasMatches, which marks runs, counts them and picks
 * the next state. The round clock is ticked only in state 1, and expiry is also checked when the
 * state 3 and 4 timers end; this leads to finishGame, and later release frees everything and hands
 * control back to the host.
 */
package unnamed;

import java.util.Random;

import game.CountdownTimer;
import game.CritterCanvas;
import game.CritterGame;
import game.GameProgress;
import game.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class JewelGame {
    /**
     * Static so drawing and touch code share the canvas size; the constructor, render and
     * handleTouch refresh it from CritterCanvas before use.
     */
    private static int screenWidth = 320;
    private static int screenHeight = 240;
    /**
     * Cell size in pixels, raised to 50 in the constructor when the screen scale exceeds 1;
     * drawBoard and the touch hit test both step by it.
     */
    private int cellWidth = 30;
    private int cellHeight = 30;
    private CritterGame host;
    /**
     * Game phase: 0 instructions, 1 playing, 2 result screen, 3 cleared gems sparkling, 4 pause
     * after refill before matches are checked again.
     */
    private byte state;
    /**
     * matchCount and gemsCleared are both raised once per run found by hasMatches, so they stay
     * equal; finishGame derives the win and the reward from them.
     */
    private int matchCount;
    private int gemsCleared;
    private boolean won;
    private int reward;
    /**
     * Only set in release, as the y coordinate the critter is moved to.
     */
    private int panelY;
    private CountdownTimer gameTimer;
    /**
     * swapTimer times the sparkle phase (state 3) and cascadeTimer the pause after refilling
     * (state 4), while gameTimer is the round clock.
     */
    private CountdownTimer swapTimer;
    private CountdownTimer cascadeTimer;
    /**
     * Indexed board[row][col], 6 by 6; Gem references are swapped between cells, and only their
     * type and cleared flag change.
     */
    private Gem[][] board;
    private String[] instructions;
    /**
     * Keyboard cursor cell; a tap on the board also moves it to the tapped cell.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Cell waiting for a swap partner, or -1 in both coordinates when nothing is selected.
     */
    private int selectedCol;
    private int selectedRow;
    /**
     * Instruction page, 1-based, ranging from 1 to pageCount.
     */
    public int page;
    public int pageCount;
    private Image bgWide;
    private Image bgTall;
    private Image boardImage;
    private Image cloudImage;
    private Image flowerImage;
    private Image pawImage;
    private Image skullImage;
    private Image starImage;
    private Image heartImage;
    private Image okButtonImage;
    private Image backButtonImage;
    private Image clockImage;
    private Image sparkle1Image;
    private Image sparkle2Image;

    /**
     * Copies the canvas size, switches to 50-pixel cells on scaled screens, then builds a fresh
     * round through initGame.
     */
    public JewelGame(CritterGame host) {
        screenWidth = CritterCanvas.screenWidth;
        screenHeight = CritterCanvas.screenHeight;
        this.host = host;
        if (CritterGame.screenScale > 1.0F) {
            this.cellWidth = 50;
            this.cellHeight = 50;
        }

        this.initGame();
    }

    private void initGame() {
        // Each round raises the critter's hunger and dirt by one and saves progress before
        // anything else is set up.
        ++this.host.mainCritter.hunger;
        ++this.host.mainCritter.dirt;
        GameProgress.saveGame(this.host);
        // State 0 must be set before generating, so hasMatches only reports matches here instead
        // of switching to the clear animation or to play.
        this.state = 0;
        this.board = new Gem[6][6];

        // Fill the board until it starts without any ready-made match.
        do {
            // setGemType also resets any cleared flag that the previous attempt's match check set.
            Random random = new Random();

            for(int row = 0; row < 6; ++row) {
                for(int col = 0; col < 6; ++col) {
                    if (this.board[row][col] == null) {
                        this.board[row][col] = new Gem();
                    }

                    this.board[row][col].setGemType(random.nextInt(6));
                }
            }
        } while(this.hasMatches());

        this.cursorCol = 0;
        this.cursorRow = 0;
        this.selectedCol = -1;
        this.selectedRow = -1;
        // The counters are reset after the loop because hasMatches already counted the runs on
        // each rejected board.
        this.gameTimer = new CountdownTimer(120000L);
        this.gameTimer.reset();
        this.swapTimer = new CountdownTimer(500L);
        this.swapTimer.reset();
        this.cascadeTimer = new CountdownTimer(500L);
        this.cascadeTimer.reset();
        this.matchCount = 0;
        this.gemsCleared = 0;
        this.won = false;
        this.reward = 0;
        this.instructions = GameUtil.readLines("/MINIGAMES/JEWELGAME/text/instructions.txt");

        try {
            this.bgWide = Image.createImage("/MINIGAMES/minigame_bg.png");
            this.bgTall = Image.createImage("/MINIGAMES/minigame_bg_l.png");
            Image.createImage("/interface/wardrobe/item_title.png");
            this.boardImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_board.png");
            this.cloudImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_cloud.png");
            this.flowerImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_flower.png");
            this.pawImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_paw.png");
            this.skullImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_skull.png");
            this.starImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_star.png");
            this.heartImage = Image.createImage("/MINIGAMES/JEWELGAME/puzzle_heart.png");
            this.okButtonImage = Image.createImage("/interface/wardrobe/ok_button.png");
            this.backButtonImage = Image.createImage("/interface/wardrobe/back_button.png");
            this.clockImage = Image.createImage("/MINIGAMES/mg_clock.png");
            this.sparkle1Image = Image.createImage("/MINIGAMES/JEWELGAME/sparkle01.png");
            this.sparkle2Image = Image.createImage("/MINIGAMES/JEWELGAME/sparkle02.png");
        } catch (Exception e) {
            System.out.println("JEWEL:loadAssets");
        }

        this.page = 1;
        // Ceiling division into pages of five lines: 12 lines give 12 / 5 = 2 plus one for the
        // remainder, so 3 pages.
        this.pageCount = this.instructions.length / 5;
        if (this.instructions.length % 5 > 0) {
            ++this.pageCount;
        }

    }

    /**
     * Handles key presses for the instructions screen, the board and the result screen; states 3
     * and 4 ignore input, so the board can't change while cleared gems are animating.
     */
    public final void update() {
        switch(this.state) {
            case 0:
                // Either start key leaves the instructions, and the clock is reset so the round
                // starts with its full time.
                if (GameView.consumePressed(4096) || GameView.consumePressed(131072)) {
                    this.gameTimer.reset();
                    this.state = 1;
                    MusicPlayer.playTrack(1, (byte)0);
                } else if (GameView.consumePressed(32768)) {
                    if (this.page > 1) {
                        --this.page;
                        MusicPlayer.playTrack(1, (byte)1);
                    }
                } else if (GameView.consumePressed(65536) && this.page < this.pageCount) {
                    ++this.page;
                    MusicPlayer.playTrack(1, (byte)1);
                }
                break;
            case 1:
                break;
            case 2:
                // Any of the three keys closes the result screen and ends the minigame through
                // release.
                if (GameView.consumePressed(4096) || GameView.consumePressed(131072) || GameView.consumePressed(262144)) {
                    this.release();
                    MusicPlayer.playTrack(1, (byte)0);
                }
                // Returns so the board input below never runs on the result screen, where release
                // may already have cleared the board.
                return;
            default:
                return;
        }

        // Board input is also checked right after the instructions screen has been handled.
        if (GameView.consumePressed(32768)) {
            // With a selection, the cursor may only move within one column of the selected cell on
            // its row: with column 3 selected, it steps 4 to 3 to 2 and stops. Without a selection
            // it wraps from column 0 to 5.
            if (this.selectedCol != -1) {
                if (this.cursorCol > this.selectedCol - 1 && this.cursorRow == this.selectedRow && this.cursorCol > 0) {
                    --this.cursorCol;
                }
            } else if (this.cursorCol > 0) {
                --this.cursorCol;
            } else {
                this.cursorCol = 5;
            }

            MusicPlayer.playTrack(1, (byte)1);
        } else if (GameView.consumePressed(65536)) {
            // Mirror of the left move: limited to one column right of the selection, otherwise
            // wrapping from 5 to 0.
            if (this.selectedCol != -1) {
                if (this.cursorCol < this.selectedCol + 1 && this.cursorRow == this.selectedRow && this.cursorCol < 5) {
                    ++this.cursorCol;
                }
            } else if (this.cursorCol < 5) {
                ++this.cursorCol;
            } else {
                this.cursorCol = 0;
            }

            MusicPlayer.playTrack(1, (byte)1);
        } else if (GameView.consumePressed(8192)) {
            // The same rule on the vertical axis: with a selection, the cursor stays in the
            // selected column and within one row of it.
            if (this.selectedRow != -1) {
                if (this.cursorRow > this.selectedRow - 1 && this.cursorCol == this.selectedCol && this.cursorRow > 0) {
                    --this.cursorRow;
                }
            } else if (this.cursorRow > 0) {
                --this.cursorRow;
            } else {
                this.cursorRow = 5;
            }

            MusicPlayer.playTrack(1, (byte)1);
        } else if (GameView.consumePressed(16384)) {
            if (this.selectedRow != -1) {
                if (this.cursorRow < this.selectedRow + 1 && this.cursorCol == this.selectedCol && this.cursorRow < 5) {
                    ++this.cursorRow;
                }
            } else if (this.cursorRow < 5) {
                ++this.cursorRow;
            } else {
                this.cursorRow = 0;
            }

            MusicPlayer.playTrack(1, (byte)1);
        } else if (GameView.consumePressed(4096)) {
            // The first press selects the cursor cell. The second swaps it with the cursor cell,
            // which the movement rules keep on the selection or one orthogonal step away, and the
            // selection is dropped whether the swap stood or was undone.
            if (this.selectedCol == -1 && this.selectedRow == -1) {
                this.selectedCol = this.cursorCol;
                this.selectedRow = this.cursorRow;
            } else if (this.selectedCol >= 0 && this.selectedRow >= 0) {
                this.swapSelected();
                this.selectedCol = -1;
                this.selectedRow = -1;
            }
        } else if (GameView.consumePressed(262144)) {
            // The back key abandons the round without a result screen or reward.
            this.release();
            MusicPlayer.playTrack(1, (byte)2);
        }

    }

    /**
     * Advances the timer for the current state; only state 1 ticks the round clock, so the clock
     * stands still while matches are cleared and refilled.
     */
    public final void tickState() {
        switch(this.state) {
            case 1:
                this.gameTimer.tick();
                if (this.gameTimer.Expired) {
                    this.finishGame();
                }
            default:
                break;
            case 3:
                this.swapTimer.tick();
                if (this.swapTimer.Expired) {
                    // An expired round ends here, before the board is refilled.
                    if (this.gameTimer.Expired) {
                        this.finishGame();
                        return;
                    }

                    // Let every cleared gem sink to the top of its column.
                    for(int col = 0; col < 6; ++col) {
                        for(int row = 5; row >= 0; --row) {
                            if (this.board[row][col].cleared) {
                                Gem clearedGem = this.board[row][col];

                                for(int above = row - 1; above >= 0; --above) {
                                    if (!this.board[above][col].cleared) {
                                        this.board[row][col] = this.board[above][col];
                                        this.board[above][col] = clearedGem;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    Random random = new Random();

                    // setGemType gives each cleared gem, now at the top, a random type and resets
                    // its cleared flag, which refills the board.
                    for(int row = 0; row < 6; ++row) {
                        for(int col = 0; col < 6; ++col) {
                            if (this.board[row][col].cleared) {
                                this.board[row][col].setGemType(random.nextInt(6));
                            }
                        }
                    }

                    // State 4 holds the refilled board for the cascade timer before matches are
                    // checked again.
                    this.state = 4;
                    this.cascadeTimer.reset();
                }
                break;
            case 4:
                this.cascadeTimer.tick();
                if (this.cascadeTimer.Expired) {
                    if (this.gameTimer.Expired) {
                        this.finishGame();
                        return;
                    }

                    // Re-checking either starts another clear (state 3) for a chain or returns to
                    // play (state 1); the result isn't used because hasMatches sets the state
                    // itself.
                    this.hasMatches();
                }
        }

    }

    /**
     * Draws the current state; states 1, 3 and 4 share drawBoard, which shows cleared cells as
     * sparkles.
     */
    public final void render(Graphics g) {
        screenWidth = CritterCanvas.screenWidth;
        screenHeight = CritterCanvas.screenHeight;
        switch(this.state) {
            case 0:
                // bgWide is used when the screen is taller than it is wide and bgTall otherwise;
                // drawBoard and the result screen use the same choice.
                if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                    g.drawImage(this.bgWide, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.bgTall, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                GameUtil.drawDialogBox(g);
                g.setColor(0);
                g.drawString("Jewel Juggle", screenWidth / 2, 40, Graphics.BASELINE | Graphics.HCENTER);
                int lineHeight = CritterGame.screenScale > 1.0F ? 30 : 20;
                // Starts two line heights above the centre, so five lines at 20 pixels run from 40
                // above the centre to 40 below.
                int textY = CritterCanvas.screenHeight / 2 - lineHeight * 4 / 2;

                for(int line = 0; line < 5; ++line) {
                    int index;
                    // Page p shows instruction lines (p-1)*5 to (p-1)*5+4, e.g. page 2 shows 5 to
                    // 9; the bounds check skips missing lines on a short last page.
                    if ((index = (this.page - 1) * 5 + line) < this.instructions.length && this.instructions[index] != null) {
                        g.drawString(this.instructions[index], screenWidth / 2, textY + lineHeight * line, Graphics.BASELINE | Graphics.HCENTER);
                    }
                }

                g.drawString("" + this.page + " of " + this.pageCount, screenWidth / 2, screenHeight - 35, Graphics.BASELINE | Graphics.HCENTER);
                g.setColor(GameUtil.shadowColor);
                // Arrows appear only where paging in that direction is possible, and handleTouch
                // activates its hit boxes under the same conditions.
                if (this.page > 1) {
                    GameUtil.drawFilledTriangleRight(g, screenWidth / 2 - 50, screenHeight - 50);
                }

                if (this.page < this.pageCount) {
                    GameUtil.drawFilledTriangleLeft(g, screenWidth / 2 + 35, screenHeight - 50);
                }

                // handleTouch tests this same OK button rectangle in states 0 and 2.
                g.drawImage(this.okButtonImage, 5, screenHeight - this.okButtonImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
            case 3:
            case 4:
                this.drawBoard(g);
                break;
            case 2:
                boolean portrait = CritterCanvas.screenHeight > CritterCanvas.screenWidth;
                if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                    g.drawImage(this.bgWide, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.bgTall, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // Critter placement matches finishGame: above the centre on scaled portrait
                // screens, below it otherwise.
                if (CritterGame.screenScale > 1.0F && portrait) {
                    this.host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 - 120);
                } else {
                    this.host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 + 60);
                }

                this.host.mainCritter.paint(g);
                g.setColor(0);
                if (this.won) {
                    g.drawString("CONGRATULATIONS!", screenWidth / 2, 30, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    g.drawString("TRY AGAIN!", screenWidth / 2, 30, Graphics.BASELINE | Graphics.HCENTER);
                }

                // Shows the reward that finishGame computed and added to the score.
                g.drawString("YOU GOT " + this.reward + "CP!", screenWidth / 2, screenHeight - 25, Graphics.BASELINE | Graphics.HCENTER);
                g.drawImage(this.okButtonImage, 5, screenHeight - this.okButtonImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
        }

    }

    private void drawBoard(Graphics g) {
        if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
            g.drawImage(this.bgWide, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.bgTall, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The board image is centred, then nudged 5 pixels left; cells start 5 (7 when scaled)
        // pixels in and 4 down. handleTouch repeats this math, so both must change together.
        int boardX = (screenWidth - this.boardImage.getWidth()) / 2 - 5;
        int boardY = (screenHeight - this.boardImage.getHeight()) / 2;
        g.drawImage(this.boardImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);
        int gridX = boardX + (5 + (CritterGame.screenScale > 1.0F ? 2 : 0));
        int gridY = boardY + 4;

        for(int row = 0; row < 6; ++row) {
            for(int col = 0; col < 6; ++col) {
                int cellX = gridX + col * this.cellWidth;
                int cellY = gridY + row * this.cellHeight;
                if (!this.board[row][col].cleared) {
                    Image image = null;
                    // gemType 0 to 5 selects one of six images, matching the nextInt(6) range used
                    // to fill the board.
                    switch(this.board[row][col].gemType) {
                        case 0:
                            image = this.cloudImage;
                            break;
                        case 1:
                            image = this.flowerImage;
                            break;
                        case 2:
                            image = this.pawImage;
                            break;
                        case 3:
                            image = this.skullImage;
                            break;
                        case 4:
                            image = this.starImage;
                            break;
                        case 5:
                            image = this.heartImage;
                            break;
                        default:
                            break;
                    }

                    g.drawImage(image, cellX + this.cellWidth / 2, cellY + this.cellHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // Cleared cells alternate between two sparkle frames.
                    Image image = null;
                    // The parity of the swap timer's elapsed value picks the frame.
                    switch((int)this.swapTimer.ElapsedTime % 2) {
                        case 0:
                            image = this.sparkle1Image;
                            break;
                        case 1:
                            image = this.sparkle2Image;
                            break;
                        default:
                            break;
                    }

                    g.drawImage(image, cellX + this.cellWidth / 2, cellY + this.cellHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }

                // The selection outline is drawn after the cursor outline, so it shows on top when
                // both are on the same cell.
                if (this.cursorCol == col && this.cursorRow == row) {
                    g.setColor(16759296);
                    // Three nested rectangles give a three-pixel-wide outline around the cell.
                    g.drawRect(cellX - 1, cellY - 1, this.cellWidth + 2, this.cellHeight + 2);
                    g.drawRect(cellX + 1, cellY + 1, this.cellWidth - 2, this.cellHeight - 2);
                    g.drawRect(cellX, cellY, this.cellWidth, this.cellHeight);
                }

                if (this.selectedCol == col && this.selectedRow == row) {
                    g.setColor(56576);
                    g.drawRect(cellX - 1, cellY - 1, this.cellWidth + 2, this.cellHeight + 2);
                    g.drawRect(cellX + 1, cellY + 1, this.cellWidth - 2, this.cellHeight - 2);
                    g.drawRect(cellX, cellY, this.cellWidth, this.cellHeight);
                }
            }
        }

        // The clock icon and the remaining time sit at the top right, further in on scaled
        // screens.
        g.drawImage(this.clockImage, screenWidth - (CritterGame.screenScale > 1.0F ? 109 : 69), 9, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        int secondsLeft = this.gameTimer.getSecondsRemaining();
        g.drawString("" + CountdownTimer.formatMinutes(secondsLeft) + ":" + CountdownTimer.formatSeconds(secondsLeft), screenWidth - (CritterGame.screenScale > 1.0F ? 90 : 60), CritterGame.screenScale > 1.0F ? 15 : 10, Graphics.TOP | Graphics.LEFT);
        // handleTouch tests this same back button rectangle in state 1.
        g.drawImage(this.backButtonImage, screenWidth - this.backButtonImage.getWidth() - 5, screenHeight - this.backButtonImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Swaps the selected gem with the one at the cursor and lets hasMatches decide: a match marks
     * the runs and moves to state 3. With no match, the state becomes 1 and the references are
     * swapped back, leaving the board unchanged. Both the selection and the cursor must be valid
     * cells.
     */
    private void swapSelected() {
        Gem temp = this.board[this.selectedRow][this.selectedCol];
        this.board[this.selectedRow][this.selectedCol] = this.board[this.cursorRow][this.cursorCol];
        this.board[this.cursorRow][this.cursorCol] = temp;
        // A swap that makes no match is undone.
        if (!this.hasMatches()) {
            temp = this.board[this.selectedRow][this.selectedCol];
            this.board[this.selectedRow][this.selectedCol] = this.board[this.cursorRow][this.cursorCol];
            this.board[this.cursorRow][this.cursorCol] = temp;
        }

    }

    /**
     * Scans each row, then each column, for runs of three or more equal types, marks their gems
     * cleared and counts each run once in both counters; one gem can be marked by both a row run
     * and a column run. Outside state 0 it also sets the next state.
     */
    private boolean hasMatches() {
        boolean found = false;

        for(int row = 0; row < 6; ++row) {
            int runLength = 0;
            int runType = -1;

            for(int col = 0; col < 6; ++col) {
                boolean endRun = false;
                int gemType = this.board[row][col].gemType;
                // A runType of -1 means the line has just started.
                if (runType == -1) {
                    runType = gemType;
                    ++runLength;
                } else {
                    if (runType == gemType) {
                        ++runLength;
                        // A run still going at the last column is closed here: col is bumped to 6,
                        // so for a run of three the marking loop covers columns 5, 4 and 3, and
                        // the outer loop then ends.
                        if (col == 5 && runLength >= 3) {
                            ++col;
                            endRun = true;
                        }
                    } else {
                        runType = gemType;
                        // The run ended on the previous cell, so marking walks back from col - 1.
                        // Either way the next run starts at length 1 with the new type.
                        if (runLength >= 3) {
                            endRun = true;
                        } else {
                            runLength = 1;
                        }
                    }

                    // Example row 2,2,2,5,1,1: at column 3 the 5 ends a run of three, so columns
                    // 2, 1 and 0 are marked and counting restarts at the 5; the final 1,1 pair
                    // never reaches three.
                    if (endRun) {
                        for(int k = 1; k <= runLength; ++k) {
                            this.board[row][col - k].cleared = true;
                        }

                        runLength = 1;
                        runType = gemType;
                        found = true;
                        ++this.matchCount;
                        ++this.gemsCleared;
                    }
                }
            }
        }

        // The same scan down each column, with row in place of col.
        for(int col = 0; col < 6; ++col) {
            int runLength = 0;
            int runType = -1;

            for(int row = 0; row < 6; ++row) {
                boolean endRun = false;
                int gemType = this.board[row][col].gemType;
                if (runType == -1) {
                    runType = gemType;
                    ++runLength;
                } else {
                    if (runType == gemType) {
                        ++runLength;
                        if (row == 5 && runLength >= 3) {
                            ++row;
                            endRun = true;
                        }
                    } else {
                        runType = gemType;
                        if (runLength >= 3) {
                            endRun = true;
                        } else {
                            runLength = 1;
                        }
                    }

                    if (endRun) {
                        for(int k = 1; k <= runLength; ++k) {
                            this.board[row - k][col].cleared = true;
                        }

                        runLength = 1;
                        runType = gemType;
                        found = true;
                        ++this.matchCount;
                        ++this.gemsCleared;
                    }
                }
            }
        }

        // In state 0 the result is only reported, so board generation can reject a board without
        // starting the animation.
        if (found) {
            if (this.state == 0) {
                return true;
            }

            // A match restarts the sparkle timer and enters state 3, where tickState sinks and
            // refills the cleared gems.
            this.swapTimer.reset();
            this.state = 3;
            MusicPlayer.playTrack(1, (byte)3);
            return true;
        } else if (this.state == 0) {
            return false;
        } else {
            // No match returns to play, which also ends a cascade chain coming from state 4.
            this.state = 1;
            return false;
        }
    }

    /**
     * Ends the round by deciding the win, posing the critter, paying the reward and switching to
     * the result screen.
     */
    private void finishGame() {
        this.won = false;
        // A win needs at least one run found during play.
        if (this.gemsCleared > 0 && this.matchCount > 0) {
            this.won = true;
        }

        boolean belowCenter = true;
        if (CritterGame.screenScale > 1.0F && CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
            belowCenter = false;
        }

        if (belowCenter) {
            this.host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 + 60);
        } else {
            this.host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 - 120);
        }

        this.host.mainCritter.reset();
        this.host.mainCritter.autoMove = false;
        if (this.won) {
            this.host.mainCritter.changeState((byte)5, true);
            MusicPlayer.playTrack(1, (byte)4);
        } else {
            this.host.mainCritter.changeState((byte)2, true);
            MusicPlayer.playTrack(1, (byte)5);
        }

        // Integer division: 25 counted runs pay 2, and fewer than 10 pay nothing, even on a win.
        this.reward = this.gemsCleared / 10;
        GameProgress.addScore(this.reward);
        this.state = 2;
    }

    /**
     * Tears the minigame down: returns the critter to free movement, drops the timers, images,
     * board and text, then sets the host to state 8. This instance can't be used afterwards, so
     * each caller returns or stops right after it.
     */
    private void release() {
        this.panelY = 240;
        this.host.mainCritter.setPosition(screenWidth / 2, this.panelY);
        this.host.mainCritter.changeState((byte)0);
        this.host.mainCritter.autoMove = true;
        this.gameTimer = null;
        this.swapTimer = null;
        this.cascadeTimer = null;
        this.bgWide = null;
        this.bgTall = null;
        this.boardImage = null;
        this.cloudImage = null;
        this.flowerImage = null;
        this.pawImage = null;
        this.skullImage = null;
        this.starImage = null;
        this.heartImage = null;
        this.okButtonImage = null;
        this.backButtonImage = null;
        this.clockImage = null;
        this.sparkle1Image = null;
        this.sparkle2Image = null;

        for(int row = 5; row >= 0; --row) {
            for(int col = 5; col >= 0; --col) {
                this.board[row][col] = null;
            }
        }

        this.board = null;

        for(int i = 0; i < this.instructions.length; ++i) {
            this.instructions[i] = null;
        }

        this.instructions = null;
        // The host is told first and cleared last, since setState needs the reference.
        this.host.setState((byte)8);
        this.host = null;
    }

    /**
     * Maps a tap to the same actions as the keys, using the positions render draws at; states 3
     * and 4 ignore taps.
     */
    public final void handleTouch(int x, int y) {
        CritterGame.logMessage("JewelGame Touched");
        screenWidth = CritterCanvas.screenWidth;
        screenHeight = CritterCanvas.screenHeight;
        switch(this.state) {
            case 0:
                // 50-by-50 hit boxes around the page arrows, active only where paging is possible.
                if (this.page > 1 && GameUtil.isPointInRect(x, y, screenWidth / 2 - 35 - 25, screenHeight - 50 - 15, 50, 50)) {
                    --this.page;
                    MusicPlayer.playTrack(1, (byte)1);
                }

                if (this.page < this.pageCount && GameUtil.isPointInRect(x, y, screenWidth / 2 + 35 - 25, screenHeight - 50 - 15, 50, 50)) {
                    ++this.page;
                    MusicPlayer.playTrack(1, (byte)1);
                }

                // Tapping OK starts play exactly as the start keys do in update.
                if (GameUtil.isPointInRect(x, y, 5, screenHeight - this.okButtonImage.getHeight() - 5, this.okButtonImage.getWidth(), this.okButtonImage.getHeight())) {
                    this.gameTimer.reset();
                    this.state = 1;
                    MusicPlayer.playTrack(1, (byte)0);
                    return;
                }
                break;
            case 1:
                // Same layout math as drawBoard; the tap is tested against every cell.
                int boardX = (screenWidth - this.boardImage.getWidth()) / 2 - 5;
                int boardY = (screenHeight - this.boardImage.getHeight()) / 2;
                int gridX = boardX + (5 + (CritterGame.screenScale > 1.0F ? 2 : 0));
                int gridY = boardY + 4;

                for(int row = 0; row < 6; ++row) {
                    for(int col = 0; col < 6; ++col) {
                        if (GameUtil.isPointInRect(x, y, gridX + col * this.cellWidth, gridY + row * this.cellHeight, this.cellWidth, this.cellHeight)) {
                            // The first tap selects a cell and moves the cursor there, and tapping
                            // the selected cell again deselects it. Tapping an orthogonal
                            // neighbour swaps through swapSelected, while any other cell is
                            // ignored and the selection stays.
                            if (this.selectedCol == -1 && this.selectedRow == -1) {
                                this.selectedCol = col;
                                this.selectedRow = row;
                                this.cursorCol = col;
                                this.cursorRow = row;
                            } else if (this.selectedCol >= 0 && this.selectedRow >= 0) {
                                if (this.selectedCol == col && this.selectedRow == row) {
                                    this.selectedCol = -1;
                                    this.selectedRow = -1;
                                    this.cursorCol = col;
                                    this.cursorRow = row;
                                } else if ((this.selectedCol + 1 == col || this.selectedCol - 1 == col) && this.selectedRow == row || (this.selectedRow + 1 == row || this.selectedRow - 1 == row) && this.selectedCol == col) {
                                    this.cursorCol = col;
                                    this.cursorRow = row;
                                    this.swapSelected();
                                    this.selectedCol = -1;
                                    this.selectedRow = -1;
                                }
                            }
                        }
                    }
                }

                if (GameUtil.isPointInRect(x, y, screenWidth - this.backButtonImage.getWidth() - 5, screenHeight - this.backButtonImage.getHeight() - 5, this.backButtonImage.getWidth(), this.backButtonImage.getHeight())) {
                    MusicPlayer.playTrack(1, (byte)0);
                    this.release();
                    // Returns straight after release, which has cleared the fields this method
                    // would otherwise read.
                    return;
                }
                break;
            case 2:
                if (GameUtil.isPointInRect(x, y, 5, screenHeight - this.okButtonImage.getHeight() - 5, this.okButtonImage.getWidth(), this.okButtonImage.getHeight())) {
                    MusicPlayer.playTrack(1, (byte)0);
                    this.release();
                    return;
                }
                break;
            default:
                break;
        }

    }
}
