/*
 * A 3x3 card-swapping puzzle with a countdown. Nine Card objects built with the values 1 to 9 are
 * shuffled, and the player swaps pairs until every row, column and diagonal sums to 15. The host
 * drives it through update for keys, pointerPressed for touch, tick for the timer and paint, and
 * each of these dispatches on the state byte: instructions, then playing, then result. Both input
 * paths share selectedIndex and pickedIndex: the first confirm marks a card, and the second swaps
 * it with the current selection. finishRound scores the board and adds the reward to progress, and
 * close releases everything and hands control back to the host.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CountdownTimer;
import game.CritterCanvas;
import game.CritterGame;
import game.GameProgress;
import game.GameUtil;

public final class CardGame {

	/**
	 * Read from a resource in loadAssets and shown five lines per instruction page.
	 */
	private String[] instructionLines;
	/**
	 * page is 1-based and runs from 1 to pageCount.
	 */
	public int page, pageCount;
	/**
	 * Static, so every instance shares it; the constructor, paint and pointerPressed refresh it
	 * and its height partner from CritterCanvas before use.
	 */
	private static int screenWidth = 320;
	private static int screenHeight = 240;
	private int cardWidth = 0;
	private int cardHeight = 0;
	private int padding = 0;
	private CritterGame host;
	/**
	 * Holds one of the STATE_ constants below, and every public entry point switches on it.
	 */
	private byte state;
	private CountdownTimer timer;
	private Card[] cards;
	/**
	 * Cursor cell from 0 to 8 in row-major order, so index = column + row * 3.
	 */
	private byte selectedIndex;
	/**
	 * -1 means no card is marked; otherwise it is the cell that the next confirm swaps with
	 * selectedIndex.
	 */
	private byte pickedIndex;
	/**
	 * Counts only swaps of two different cells; see swapCards.
	 */
	private int moves;
	private boolean solved;
        private int resultY;
	private int reward;
	private static final byte STATE_INSTRUCTIONS = 0;
	private static final byte STATE_PLAYING = 1;
	private static final byte STATE_SHOW_RESULT = 2;
	private Image cardSheet;
	private Image background;
	private Image backgroundLarge;
	private Image titleImage;
	private Image okButton;
	private Image backButton;
	private Image clockIcon;

	public CardGame(final CritterGame critterGame) {
		screenWidth = CritterCanvas.screenWidth;
		screenHeight = CritterCanvas.screenHeight;
		host = critterGame;
		init();
	}

	private void init() {
		// Every launch of the minigame raises hunger and dirt and saves at once, even if the
		// player backs out.
		host.mainCritter.hunger++;
		host.mainCritter.dirt++;
		GameProgress.saveGame(host);
		state = STATE_INSTRUCTIONS;
		cards = new Card[9];
		for (int i = 0; i < 9; i++) {
			cards[i] = new Card(i + 1);
		}
		timer = new CountdownTimer(180000L);
		timer.reset();
		selectedIndex = 0;
		pickedIndex = -1;
		// Must run before cardWidth and pageCount below, which read cardSheet and
		// instructionLines.
		loadAssets();
		// reshuffle until the layout is not already solved
		do {
			scramble(cards);
		} while (isSolved());
		cardWidth = cardSheet.getWidth();
		cardHeight = cardSheet.getHeight();
		padding = 4;
		page = 1;
		// Ceiling division over five lines per page: 12 lines give 12 / 5 = 2, and the remainder
		// of 2 adds a page, so 3.
		pageCount = instructionLines.length / 5;
		if (instructionLines.length % 5 > 0) {
			pageCount++;
		}
		moves = 0;
	}

	public final void update() {
		switch (state) {
			case STATE_INSTRUCTIONS:
				// Confirm keys leave the instructions; the timer is reset here so reading time
				// never counts.
				if (GameView.consumePressed(4096) || GameView.consumePressed(131072)) {
					timer.reset();
					state = STATE_PLAYING;
					MusicPlayer.playTrack(1, (byte) 0);
				} else if (GameView.consumePressed(32768)) {
					if (page > 1) {
						page--;
						MusicPlayer.playTrack(1, (byte) 1);
					}
				} else if (GameView.consumePressed(65536) && page < pageCount) {
					page++;
					MusicPlayer.playTrack(1, (byte) 1);
				}
				break;
			case STATE_PLAYING:
				if (GameView.consumePressed(32768)) {
					if (selectedIndex > 0) {
						selectedIndex--;
					} else {
						// Left from cell 0 wraps to the last cell, 8.
						selectedIndex = 8;
					}
					MusicPlayer.playTrack(1, (byte) 1);
				} else if (GameView.consumePressed(65536)) {
					if (selectedIndex < 8) {
						selectedIndex++;
					} else {
						selectedIndex = 0;
					}
					MusicPlayer.playTrack(1, (byte) 1);
				} else if (GameView.consumePressed(8192)) {
					if (selectedIndex > 2) {
						selectedIndex -= 3;
					} else {
						// Up from the top row moves to the same column in the bottom row: cell 1
						// gives 9 - (3 - 1) = 7.
						selectedIndex = (byte) (9 - (3 - selectedIndex));
					}
					MusicPlayer.playTrack(1, (byte) 1);
				} else if (GameView.consumePressed(16384)) {
					if (selectedIndex + 3 < 9) {
						selectedIndex += 3;
					} else {
						// Down from the bottom row moves to the top row: cell 7 gives 7 + 3 - 9 =
						// 1.
						selectedIndex = (byte) (selectedIndex + 3 - 9);
					}
					MusicPlayer.playTrack(1, (byte) 1);
				} else if (GameView.consumePressed(4096)) {
					// Confirming twice on the same cell swaps a card with itself, which clears the
					// mark without counting a move.
					if (pickedIndex == -1) {
						pickedIndex = selectedIndex;
					} else if (pickedIndex >= 0) {
						swapCards();
						pickedIndex = -1;
					}
				} else if (GameView.consumePressed(262144)) {
					// Leaving mid-game skips finishRound, so no reward is added.
					close();
					MusicPlayer.playTrack(1, (byte) 2);
				}
				break;
			case STATE_SHOW_RESULT:
				if (GameView.consumePressed(4096) || GameView.consumePressed(131072)
					|| GameView.consumePressed(262144)) {
					close();
					MusicPlayer.playTrack(1, (byte) 0);
				}
				break;
		}
	}

	public final void tick() {
		switch (state) {
			case STATE_INSTRUCTIONS:
				break;
			case STATE_PLAYING:
				// The timer advances only while playing; when it expires, the round ends with
				// whatever board is showing.
				timer.tick();
				if (timer.Expired) {
					finishRound();
				}
				break;
			case STATE_SHOW_RESULT:
				break;
		}
	}

	public final void paint(final Graphics g) {
		screenWidth = CritterCanvas.screenWidth;
		screenHeight = CritterCanvas.screenHeight;
		switch (state) {
			case STATE_INSTRUCTIONS:
				// A portrait screen uses background and a landscape screen uses backgroundLarge;
				// the same rule appears in paintBoard and the result screen.
				if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
					g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(backgroundLarge, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				GameUtil.drawDialogBox(g);
				g.setColor(0x00000000);
				g.drawString("Card Chaos", screenWidth / 2, 40, Graphics.HCENTER | Graphics.BASELINE);
				int lineHeight = CritterGame.screenScale > 1.0F ? 30 : 20;
				// Centres the five lines vertically: with lineHeight 20 on a 240-high screen, the
				// first baseline is 120 - 40 = 80 and the last is 160.
				int firstLineY = CritterCanvas.screenHeight / 2 - lineHeight * 4 / 2;
				for (int i = 0; i < 5; i++) {
					int textIndex = (page - 1) * 5 + i;
					if (textIndex < instructionLines.length && instructionLines[textIndex] != null) {
						g.drawString(instructionLines[textIndex], screenWidth / 2, firstLineY + lineHeight * i,
							Graphics.HCENTER | Graphics.BASELINE);
					}
				}
				g.drawString(page + " of " + pageCount, screenWidth / 2, screenHeight - 35, Graphics.HCENTER
					| Graphics.BASELINE);
				g.setColor(GameUtil.shadowColor);
				if (page > 1) {
					GameUtil.drawFilledTriangleRight(g, screenWidth / 2 - 50, screenHeight - 50);
				}
				if (page < pageCount) {
					GameUtil.drawFilledTriangleLeft(g, screenWidth / 2 + 35, screenHeight - 50);
				}
				g.drawImage(okButton, 5, screenHeight - okButton.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
				break;
			case STATE_PLAYING:
				paintBoard(g);
				break;
			case STATE_SHOW_RESULT:
				if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
					g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(backgroundLarge, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				// Repeats the critter placement from finishRound so that it holds if the screen
				// size changes.
				if (CritterGame.screenScale > 1.0F && CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
					host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 - 120);
				} else {
					host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 + 60);
				}
				host.mainCritter.paint(g);
				g.setColor(0x00000000);
				if (solved) {
					g.drawString("CONGRATULATIONS!", screenWidth / 2, 30, Graphics.HCENTER | Graphics.BASELINE);
				} else {
					g.drawString("TRY AGAIN!", screenWidth / 2, 30, Graphics.HCENTER | Graphics.BASELINE);
				}
				g.drawString("YOU GOT " + reward + "CP!", screenWidth / 2, screenHeight - 25, Graphics.HCENTER
					| Graphics.BASELINE);
				g.drawImage(okButton, 5, screenHeight - okButton.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	private void paintBoard(Graphics g) {
		if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(backgroundLarge, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// Cards are drawn centred, so the span from the first centre to the third is only two card
		// pitches; drawX is the centre of column 0. With cardWidth 60, padding 4 and width 320:
		// boardWidth 128, drawX 96, and the centres are 96, 160 and 224.
		int boardWidth = 2 * cardWidth + 2 * padding;
                int drawX = screenWidth / 2 - boardWidth / 2;
                int boardHeight = 2 * cardHeight + 2 * padding;
		int drawY = screenHeight / 2 - boardHeight / 2;
		int cardIndex = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				g.drawImage(cardSheet, drawX + (cardWidth + padding) * j, drawY + (cardHeight + padding) * i,
					Graphics.VCENTER | Graphics.HCENTER);
				int cardDrawX = drawX + (cardWidth + padding) * j;
				// The symbol baseline sits 6 pixels below the card centre; the highlight subtracts
				// the 6 again to get the card's top-left corner.
				int cardDrawY = drawY + (cardHeight + padding) * i + 6;
				// The green mark on the picked card wins over the orange cursor when both are on
				// the same cell.
				if (pickedIndex == j + i * 3) {
					g.setColor(0x0000DD00);
					drawHighlight(g, cardDrawX - cardWidth / 2, cardDrawY - 6 - cardHeight / 2);
				} else if (j + i * 3 == selectedIndex) {
					g.setColor(0x00FFBA00);
					drawHighlight(g, cardDrawX - cardWidth / 2, cardDrawY - 6 - cardHeight / 2);
				}
				g.setColor(0x00000000);
				g.drawChar(cards[j + i * 3].symbol, cardDrawX, cardDrawY, Graphics.HCENTER | Graphics.BASELINE);
			}
		}
		g.drawImage(clockIcon, screenWidth - (CritterGame.screenScale > 1.0F ? 109 : 69), 9, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00000000);
		int secondsRemaining = timer.getSecondsRemaining();
		g.drawString(CountdownTimer.formatMinutes(secondsRemaining) + ":" + CountdownTimer.formatSeconds(secondsRemaining),
			screenWidth - (CritterGame.screenScale > 1.0F ? 90 : 60), CritterGame.screenScale > 1.0F ? 15 : 10, Graphics.TOP
				| Graphics.LEFT);
		int movesIconY = screenHeight - titleImage.getHeight();
		int movesTextY = screenHeight - (CritterGame.screenScale > 1.0F ? 37 : 25);
                int movesLabelX;
                int movesLabelY;
		int movesTextX;
		// Landscape puts the MOVES label and the counter side by side; portrait stacks them at the
		// horizontal centre.
		if (screenWidth > screenHeight) {
			movesLabelX = screenWidth / 2 - (CritterGame.screenScale > 1.0F ? 100 : 65);
			movesLabelY = screenHeight - (CritterGame.screenScale > 1.0F ? 35 : 25);
			movesTextX = screenWidth / 2 + (CritterGame.screenScale > 1.0F ? 75 : 30);
		} else {
			movesLabelX = screenWidth / 2;
			movesLabelY = screenHeight - (CritterGame.screenScale > 1.0F ? 72 : 50);
			movesTextX = screenWidth / 2;
		}
		g.drawString("MOVES:", movesLabelX, movesLabelY, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(titleImage, movesTextX, movesIconY, Graphics.TOP | Graphics.HCENTER);
		g.drawString(moves + "", movesTextX, movesTextY, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(backButton, screenWidth - backButton.getWidth() - 5, screenHeight - backButton.getHeight() - 5, Graphics.TOP
			| Graphics.LEFT);
	}

	private void drawHighlight(Graphics g, int x, int y) {
		// Three nested rectangles, at offsets -1, 0 and +1, make a border three pixels thick.
		int w = cardWidth - 2;
		int h = cardHeight - 2;
		g.drawRect(x, y, w, h);
		g.drawRect(x - 1, y - 1, w + 2, h + 2);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
	}

	private void swapCards() {
		Card tmp = cards[pickedIndex];
		cards[pickedIndex] = cards[selectedIndex];
		cards[selectedIndex] = tmp;
		// A card swapped with itself leaves the board unchanged and does not count as a move.
		if (selectedIndex != pickedIndex) {
			moves++;
		}
		// The round ends as soon as the swap completes the square, without waiting for the timer.
		if (isSolved()) {
			finishRound();
		}
	}

	// magic square: every row, column and diagonal must sum to 15
	private boolean isSolved() {
		// Rows are the cells i*3, i*3+1 and i*3+2.
		for (int i = 0; i < 3; i++) {
			if (cards[i * 3].rank + cards[i * 3 + 1].rank + cards[i * 3 + 2].rank != 15) {
				return false;
			}
		}
		for (int i = 0; i < 3; i++) {
			// Columns are the cells i, i+3 and i+6.
			if (cards[i].rank + cards[i + 3].rank + cards[i + 6].rank != 15) {
				return false;
			}
		}
		// The two diagonals are 0-4-8 and 2-4-6.
		if (cards[0].rank + cards[4].rank + cards[8].rank != 15) {
			return false;
		}
		if (cards[2].rank + cards[4].rank + cards[6].rank != 15) {
			return false;
		}
		return true;
	}

	private void finishRound() {
                resultY = 240;
		solved = false;
		// A win also needs at least one counted move.
		if (moves > 0 && isSolved()) {
			solved = true;
		}
		if (CritterGame.screenScale > 1.0F && CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
			host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 - 120);
		} else {
			host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 + 60);
		}
		// The critter is stopped from wandering so that it plays the win or lose animation in
		// place.
		host.mainCritter.reset();
                host.mainCritter.autoMove = false;
		if (solved) {
                        host.mainCritter.changeState((byte) 5, true);
			MusicPlayer.playTrack(1, (byte) 4);
		} else {
                        host.mainCritter.changeState((byte) 2, true);
			MusicPlayer.playTrack(1, (byte) 5);
		}
		reward = 0;
		// The reward depends only on the board, not on how the round ended; a timeout on an
		// unsolved board gives 0. Under 10 moves it pays 10; otherwise it drops by one per ten
		// moves, so 25 moves give 10 - 2 = 8 and 100 moves give 0.
		if (isSolved()) {
			if (moves < 10) {
				reward = 10;
			} else {
				reward = 10 - moves / 10;
			}
		}
		GameProgress.addScore(reward);
		state = STATE_SHOW_RESULT;
	}

	private void scramble(Card[] array) {
		int n = array.length;
		Random random = new Random();
		int[] randomArray = new int[n];
		// Each slot i draws a partner from 0 to i; slot 0 always draws 0.
		for (int i = n - 1; i >= 0; i--) {
			randomArray[i] = random.nextInt(i + 1);
		}
		// Slots are swapped in ascending order, each with its drawn partner at or below it.
		for (int i = 0; i < n; i++) {
			int num = randomArray[i];
			Card card = array[i];
			array[i] = array[num];
			array[num] = card;
		}
	}

	/**
	 * instructionLines is read outside the try block. If one image fails, the message is printed
	 * and that image and every later one stay null.
	 */
	private void loadAssets() {
		instructionLines = GameUtil.readLines("/MINIGAMES/CARDGAME/text/instructions.txt");
		try {
			cardSheet = Image.createImage("/MINIGAMES/CARDGAME/card.png");
			background = Image.createImage("/MINIGAMES/minigame_bg.png");
			backgroundLarge = Image.createImage("/MINIGAMES/minigame_bg_l.png");
			titleImage = Image.createImage("/interface/wardrobe/item_title.png");
			okButton = Image.createImage("/interface/wardrobe/ok_button.png");
			backButton = Image.createImage("/interface/wardrobe/back_button.png");
			clockIcon = Image.createImage("/MINIGAMES/mg_clock.png");
		} catch (Exception e) {
			System.out.println("CARDGAME:loadAssets");
		}
	}

	/**
	 * Returns the critter to its normal roaming state, drops every resource reference, and
	 * switches the host to state 8. host is null afterwards, so this object cannot run another
	 * round.
	 */
	private void close() {
                resultY = 240;
		host.mainCritter.setPosition(screenWidth / 2, resultY);
		host.mainCritter.changeState((byte) 0);
		host.mainCritter.autoMove = true;
		cardSheet = null;
		background = null;
		backgroundLarge = null;
		titleImage = null;
		okButton = null;
		backButton = null;
		clockIcon = null;
		for (int i = 2; i >= 0; i--) {
			cards[i] = null;
		}
		cards = null;
		for (int i = 0; i < instructionLines.length; i++) {
			instructionLines[i] = null;
		}
		instructionLines = null;
		host.setState((byte) 8);
		host = null;
	}

	public final void pointerPressed(int x, int y) {
		CritterGame.logMessage("CardGame Touched");
		screenWidth = CritterCanvas.screenWidth;
		screenHeight = CritterCanvas.screenHeight;
		switch (state) {
		case STATE_INSTRUCTIONS:
			// The two arrow hit boxes are 50x50 and centred near screenWidth / 2 - 35 and + 35;
			// they do not overlap, so one tap turns at most one page.
			if (page > 1 && GameUtil.isPointInRect(x, y, screenWidth / 2 - 35 - 25, screenHeight - 50 - 15, 50, 50)) {
				page--;
				MusicPlayer.playTrack(1, (byte) 1);
			}
			if (page < pageCount && GameUtil.isPointInRect(x, y, screenWidth / 2 + 35 - 25, screenHeight - 50 - 15, 50, 50)) {
				page++;
				MusicPlayer.playTrack(1, (byte) 1);
			}
			if (GameUtil.isPointInRect(x, y, 5, screenHeight - okButton.getHeight() - 5, okButton.getWidth(),
				okButton.getHeight())) {
				timer.reset();
				state = STATE_PLAYING;
				MusicPlayer.playTrack(1, (byte) 0);
			}
			break;
		case STATE_PLAYING:
                        int boardWidth = 2 * cardWidth + 2 * padding;
                        int boardTopX = screenWidth / 2 - boardWidth / 2;
                        int boardHeight = 2 * cardHeight + 2 * padding;
                        int boardTopY = screenHeight / 2 - boardHeight / 2;
                        int cardIndex = 0;
                        for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					// Uses the same centres as paintBoard, so one tap both moves the cursor and
					// picks or swaps, like a move followed by a confirm key.
					if (GameUtil.isPointInCenteredRect(x, y, boardTopX + (cardWidth + padding) * j, boardTopY
						+ (cardHeight + padding) * i, cardWidth, cardHeight)) {
						selectedIndex = (byte) (j + i * 3);
						if (pickedIndex == -1) {
							pickedIndex = selectedIndex;
						} else if (pickedIndex >= 0) {
							swapCards();
							pickedIndex = -1;
						}
						MusicPlayer.playTrack(1, (byte) 1);
					}
				}
			}
			if (GameUtil.isPointInRect(x, y, screenWidth - backButton.getWidth() - 5, screenHeight - backButton.getHeight() - 5,
				backButton.getWidth(), backButton.getHeight())) {
				close();
				MusicPlayer.playTrack(1, (byte) 2);
			}
			break;
		case STATE_SHOW_RESULT:
			if (GameUtil.isPointInRect(x, y, 5, screenHeight - okButton.getHeight() - 5, okButton.getWidth(),
				okButton.getHeight())) {
				close();
				MusicPlayer.playTrack(1, (byte) 0);
			}
			break;
		}
	}
}
