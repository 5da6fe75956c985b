/*
 * Runs a timed unscramble-the-word minigame with three screens: paged instructions, a puzzle of
 * shuffled letter tiles the player swaps back into order, and a results screen. update() applies
 * key input for the current state, tick() advances the timers, paint() draws the current state,
 * and pointerPressed() applies touches to the same state machine. Each solved word adds one point
 * and starts a one-second pause, after which the next word loads, until the sixty-second round
 * timer runs out. Then finishRound() records the score, and releaseResources() drops every
 * reference and hands control back to the host.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CountdownTimer;
import game.CritterCanvas;
import game.CritterGame;
import game.GameProgress;
import game.GameUtil;

public final class WordGame
{
	//screen attributes
	private static int screenWidth = 320;
	/**
	 * Static dimensions are refreshed from CritterCanvas in the constructor, paint() and
	 * pointerPressed(), so layout and hit tests follow the current canvas size.
	 */
	private static int screenHeight = 240;
	
	//sizing
	private static int fontSize = 35;
	

	//state constants
	private static final int TITLE_STATE		 = 0;
	private static final int	PUZZLE_STATE		 = 1;
	private static final int	RESULTS_STATE		 = 2;
	
	/**
	 * Short pause after a solved word: update() has no case for it, so keys do nothing while
	 * tick() runs both timers, and paint() draws it like the puzzle.
	 */
	private static final int TICK_STATE			 = 3;
	
	
	//text attributes
	private String[] instructionLines;
	
	/**
	 * page is 1-based; pageCount is the number of five-line instruction pages, derived in the
	 * constructor.
	 */
	public int page;         
    public int pageCount;
    
	private CritterGame host;

	//puzzle data
	private Vector words;
	private Assets puzzle;
	/**
	 * cursor is the highlighted tile index; selected is the index of the first tile picked for a
	 * swap, or -1 when none is picked.
	 */
	private int cursor;
	private int selected;
	/**
	 * Position of the next word in the shuffled list; loadNextWord() wraps it back to 0 after the
	 * last word.
	 */
	private int wordIndex;
	
	/**
	 * roundTimer limits the round to 60000 ms; tickTimer times the 1000 ms pause after each solved
	 * word.
	 */
	private CountdownTimer roundTimer;
	private CountdownTimer tickTimer;
	
	//game state and score
	private int state;
	private int score;  //total correct words of session
	/**
	 * Copy of score taken when the round ends, shown on the results screen and passed to
	 * GameProgress.
	 */
	private int finalScore;
	private boolean won;
	
	private int resultY;

	//UI
	private Image backgroundImage;
	private Image backgroundLandscapeImage;
	private Image wordBackImage;
	private Image tileImage;
	private Image selectImage;
	private Image titleImage;
	private Image okImage;
	private Image backImage;

	private Image clockImage;

	//constructor
	public WordGame(CritterGame gameJ2ME)
	{
		// Entering the game raises the critter's hunger and dirt by one and saves progress before
		// any game data is loaded.
		screenWidth = CritterCanvas.screenWidth;
		screenHeight = CritterCanvas.screenHeight;
		
		this.host = gameJ2ME;
		
		if(CritterGame.screenScale > 1)
			fontSize = 54;

		//game state and score
		host.mainCritter.hunger += 1;
		host.mainCritter.dirt += 1;
		
		GameProgress.saveGame(host);
		
		this.state = TITLE_STATE;

		//puzzle data
		words = GameUtil.readLinesToVector("/MINIGAMES/WORDRACER/dict.txt");
		// Shuffling gives each session a random word order, which loadNextWord() then walks
		// through in sequence.
		GameUtil.shuffleVector(words);
		
		cursor = 0;
		selected = -1;
		wordIndex = 0;

		score = 0;
		
		roundTimer = new CountdownTimer(60000L);
		roundTimer.reset();
		
		tickTimer = new CountdownTimer(1000L);
		tickTimer.reset();
		
		// Only the word list is needed to build the first puzzle, so it can be loaded before the
		// images.
		loadNextWord();
		
		
		
		//UI stuff
		loadAssets();
		won = false;
		
		page = 1;
		// Rounds up to whole pages, e.g. 12 instruction lines give 12 / 5 = 2 plus 1 for the
		// remainder, so 3 pages; loadAssets() must have set instructionLines first.
		pageCount = instructionLines.length / 5;
        if(instructionLines.length % 5 > 0)
        	pageCount += 1;
	}

	private void loadAssets()
	{

		
		instructionLines = GameUtil.readLines("/MINIGAMES/WORDRACER/text/instructions.txt");
		
		// If one image fails to load, the remaining images in this block are not loaded and stay
		// null; only a console message is printed.
		try
		{
			backgroundImage = Image.createImage("/MINIGAMES/minigame_bg.png");
			backgroundLandscapeImage = Image.createImage("/MINIGAMES/minigame_bg_l.png");
			wordBackImage = Image.createImage("/MINIGAMES/WORDRACER/images/word_back.png");
			tileImage = Image.createImage("/MINIGAMES/WORDRACER/images/word_tile.png");
			selectImage = Image.createImage("/MINIGAMES/WORDRACER/images/word_select.png");
			titleImage = Image.createImage("/interface/wardrobe/item_title.png");
			okImage = Image.createImage("/interface/wardrobe/ok_button.png");
			backImage = Image.createImage("/interface/wardrobe/back_button.png");
			clockImage = Image.createImage("/MINIGAMES/mg_clock.png");
		}
		catch(Exception e)
		{
			System.out.println("WORDGAME:loadAssets");
		}
	}

	//update methods
	public final void update()
	{
		switch(state)
		{
			case TITLE_STATE:
				updateTitleState();
                break;
				
			case PUZZLE_STATE:
				updatePuzzleState();
				break;
				
			case RESULTS_STATE:
				updateResultsState();
			break;
		}
	}
	
	/**
	 * The round timer advances only in the puzzle and pause states, so time spent on the
	 * instructions or results does not count.
	 */
	public final void tick()
	{
		switch(state)
		{
			case TICK_STATE:
				updateTickState();
			break;
				
			case PUZZLE_STATE:
				updateRoundTimer();
			break;
		}
	}
	

	//state methods
	private final void updateTitleState()
	{
        // Starting from the instructions resets roundTimer, so the round gets its full minute
        // however long the player read.
        if(GameView.consumePressed(4096) || GameView.consumePressed(131072))
        {
        	
        	roundTimer.reset();
		
        	state = PUZZLE_STATE;
			MusicPlayer.playTrack(1, (byte) 0);
        }
        else if(GameView.consumePressed(32768))
        {
        	if(page > 1)
        	{
                page--;
    			MusicPlayer.playTrack(1, (byte) 1);
        	}
        }
        else if(GameView.consumePressed(65536))
        {
        	if(page < pageCount)
        	{
                page++;
    			MusicPlayer.playTrack(1, (byte) 1);
        	}
        }
	}

	private final void updatePuzzleState()
	{
		// A typed letter is matched by searching right of the cursor first, then leftward from it,
		// and the found tile is swapped into the cursor's place. For example, with letters t,c,a
		// and the cursor at 0, typing a finds index 2, and swap(0,2) gives a,c,t.
		char val = Character.toLowerCase(GameView.lastTypedChar);
		boolean swapped = false;

		if(val >= 'a' && val <= 'z')
		{
			selected = cursor;

			for(int i = selected + 1; i < puzzle.letters.length; i++)
			{
				if(puzzle.letters[i] == val)
				{
					cursor = i;
					swapped = true;

					break;
				}
			}

			if(swapped == false)
				for(int i = selected - 1; i >= 0; i--)
					if(puzzle.letters[i] == val)
					{
						cursor = i;
						swapped = true;
						
						break;
					}

			//now we swap :)
			if(swapped)
			{				
				puzzle.swap(selected, cursor);
	
				if(puzzle.isSolved())
				{
					addScore(1);
					
					tickTimer.reset();
					state = TICK_STATE;
					MusicPlayer.playTrack(1, (byte) 3);
				}
			}

			// The cursor returns to the position the letter was typed into, and any pending
			// selection is cleared, whether or not a match was found.
			cursor = selected;
			selected = -1;
		}

		// Arrow, select and exit keys are read only on frames where no typed letter caused a swap.
		if(swapped == false)
		{
			if(GameView.consumePressed(32768))
			{
				// Keeps the cursor within 0 to letters.length - 1.
				if(cursor > 0)
					cursor--;
				else
					cursor = 0;
				
				MusicPlayer.playTrack(1, (byte) 1);
			}
			else if(GameView.consumePressed(65536))
			{
				if(cursor < puzzle.letters.length - 1)
					cursor++;
				else
					cursor = puzzle.letters.length - 1;
				
				MusicPlayer.playTrack(1, (byte) 1);
			}
			else if(GameView.consumePressed(4096))
			{
				// The first press marks the tile under the cursor; the second swaps the marked
				// tile with the cursor tile and then checks for a solve.
				if(selected == -1)
					selected = cursor;
				else if(selected >= 0)
				{
					puzzle.swap(selected, cursor);
					selected = -1;
					
					if(puzzle.isSolved())
					{
						addScore(1);
						
						tickTimer.reset();
						state = TICK_STATE;
						MusicPlayer.playTrack(1, (byte) 3);
					}
				}
			}
			else if(GameView.consumePressed(262144))
			{
				// Key 262144 leaves the game directly, without a results screen.
				releaseResources();
    			MusicPlayer.playTrack(1, (byte) 2);
			}
		}
	}

	private final void updateResultsState()
	{
        if(GameView.consumePressed(4096) || GameView.consumePressed(131072) || GameView.consumePressed(262144))
        {
			releaseResources();
			MusicPlayer.playTrack(1, (byte) 0);
        }
	}

	private final void updateRoundTimer()
	{
		roundTimer.tick();
		
		if(roundTimer.Expired)
		{
			finishRound();
		}
	}
	
	/**
	 * During the pause both timers run. When the pause ends, the round finishes if its time ran
	 * out meanwhile; otherwise the next word loads and play resumes.
	 */
	private final void updateTickState()
	{
		tickTimer.tick();
		roundTimer.tick();
		
		if(tickTimer.Expired)
		{
			if(roundTimer.Expired)
			{
				finishRound();
			}
			else
			{
				tickTimer.reset();
				loadNextWord();

				state = PUZZLE_STATE;
			}
		}
	}
	

	public final void paint(Graphics g)
	{
		screenWidth = CritterCanvas.screenWidth;
		screenHeight = CritterCanvas.screenHeight;
		
		// Portrait (height greater than width) uses the tall background, otherwise the landscape
		// one.
		if(CritterCanvas.screenHeight > CritterCanvas.screenWidth)
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(backgroundLandscapeImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		switch(state)
		{
			case TITLE_STATE:
				drawTitleState(g);
				break;

			case PUZZLE_STATE:
				drawPuzzleState(g);
				break;
				
			case RESULTS_STATE:
				drawResultsState(g);
				break;
				
			// The pause state reuses the puzzle drawing, so the solved word stays visible for its
			// second on screen.
			case TICK_STATE:
				drawPuzzleState(g);
		}
	}

    private final void drawTitleState(Graphics g)
	{
    	if(CritterCanvas.screenHeight > CritterCanvas.screenWidth)
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(backgroundLandscapeImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    	
    	GameUtil.drawDialogBox(g);
		
		
        g.setColor(0x000000);
		g.drawString("Word Winder", screenWidth / 2, 40,Graphics.BASELINE|Graphics.HCENTER);
		
        //text render
        
        int lineSize = 20;
        
        if (CritterGame.screenScale > 1.0f) {
			lineSize = 30;
		}
        
        
        // Centres about four line heights vertically, e.g. height 240 and lineSize 20 give 120 -
        // 40 = 80, with lines at 80, 100, 120, 140 and 160.
        int lineY = CritterCanvas.screenHeight / 2 - lineSize*4 /2;
           int line = 0;
       
			for(int i = 0; i < 5; i++)
			{
		        line = (page - 1) * 5 + i;
	             
	              if(line < instructionLines.length)
			         if(instructionLines[line] != null)
			        	 g.drawString(instructionLines[line], screenWidth / 2, lineY + lineSize * i, Graphics.BASELINE|Graphics.HCENTER);
			}

			   
            g.drawString("" + page + " of " + pageCount, screenWidth / 2, screenHeight - 35,Graphics.BASELINE|Graphics.HCENTER);
            
            
            
            
            
            //buttons
    		g.setColor(GameUtil.shadowColor);

    		// Page markers are drawn only when a previous or next page exists; pointerPressed()
    		// tests 50 by 50 boxes around these positions.
    		if(page > 1)
    			GameUtil.drawFilledTriangleRight(g, screenWidth / 2 - 35 - 15, screenHeight - 50);

			if(page < pageCount)
				GameUtil.drawFilledTriangleLeft(g, screenWidth / 2 + 35, screenHeight - 50);

			//ok button
			g.drawImage(okImage, 5, screenHeight - okImage.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
    		
	}
    
	private final void drawPuzzleState(Graphics g)
	{
		int dialogX = (int)(screenWidth * 0.5);
		int dialogY = (int)(screenHeight * 0.5);
		g.drawImage(wordBackImage, dialogX, dialogY-5, Graphics.VCENTER | Graphics.HCENTER);
		
		// Tiles are spaced fontSize + 4 apart and centred. With 5 letters and fontSize 35, sizeX =
		// 39 * 4 = 156 and posX = 160 - 78 = 82 on a 320-wide screen, giving tile centres at 82,
		// 121, 160, 199 and 238.
		int sizeX = (fontSize+4) * (puzzle.answer.length - 1);
		int offsetX = sizeX / 2;

		int posX = screenWidth / 2 - offsetX;
		
		int posY = screenHeight / 2 - 20;
		
		if (CritterGame.screenScale > 1.0f) {
			posY = screenHeight / 2 - 32;
		}
		
		for(int i = 0, l = puzzle.letters.length; i < l; i++)
		{
			int px = posX + (fontSize+4) * i;
			int py = posY;

			// The letter on the tile marked for swapping is drawn green; the cursor tile gets the
			// selection frame on top.
			if(selected == i)
				g.setColor(0x00dd00);
			else
				g.setColor(0x000000);

			g.drawImage(tileImage, px, py, Graphics.TOP | Graphics.HCENTER);
			g.drawChar(puzzle.letters[i], px, py + tileImage.getHeight() - 12, Graphics.BASELINE | Graphics.HCENTER);
			if(i == cursor)
				g.drawImage(selectImage, px - 1, py - 1, Graphics.TOP | Graphics.HCENTER);
		}
		
		
		g.drawImage(clockImage, screenWidth - (CritterGame.screenScale > 1.0f?109:69), 9, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x000000);
		int seconds = roundTimer.getSecondsRemaining();
		// Remaining whole seconds are split into a minutes:seconds label by CountdownTimer's
		// helpers.
		String timerText = CountdownTimer.formatMinutes(seconds) + ":" + CountdownTimer.formatSeconds(seconds);
		
		g.drawString(timerText, screenWidth - (CritterGame.screenScale > 1.0f?90:60), (CritterGame.screenScale > 1.0f?15: 10), Graphics.TOP | Graphics.LEFT);

		int scoreY = screenHeight - titleImage.getHeight();
		int txtY = screenHeight - (CritterGame.screenScale > 1.0f?37:25);
		
		int centerX;
		int centerY;
		int turnX;
		// In landscape the SCORE label sits left of centre and the score box right of it; in
		// portrait both are centred, with the label above the box.
		if (screenWidth > screenHeight) {
			centerX = screenWidth/2 - (CritterGame.screenScale > 1.0f?100:65);
			centerY = screenHeight - (CritterGame.screenScale > 1.0f?35:25);
			turnX = screenWidth/2 + 30;
		}
		else {
			centerX = screenWidth/2;
			centerY = screenHeight - (CritterGame.screenScale > 1.0f?72:50);
			turnX = screenWidth/2;
		}
		
		g.drawString("SCORE:", centerX, centerY, Graphics.TOP |Graphics.HCENTER);
	
		g.drawImage(titleImage, turnX, scoreY, Graphics.TOP |Graphics.HCENTER);
		g.drawString("" + score + "", turnX, txtY, Graphics.TOP |Graphics.HCENTER);
		
			
		//back button
		g.drawImage(backImage, screenWidth - backImage.getWidth() - 5, screenHeight -backImage.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
	}

	private final void drawResultsState(Graphics g)
	{
		if(CritterCanvas.screenHeight > CritterCanvas.screenWidth)
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		else
			g.drawImage(backgroundLandscapeImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		// Same critter placement as finishRound(), applied again on each paint so the critter
		// stays put on the results screen.
		if (CritterGame.screenScale > 1.0f && CritterCanvas.screenHeight > CritterCanvas.screenWidth)
			host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 - 120);
		else
			host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 + 60);
		
		host.mainCritter.paint(g);
		
        g.setColor(0x000000);
		if(won)
			g.drawString("CONGRATULATIONS!", screenWidth / 2, 30, Graphics.BASELINE | Graphics.HCENTER);
		else
			g.drawString("TRY AGAIN!", screenWidth / 2, 30, Graphics.BASELINE | Graphics.HCENTER);
        
        g.drawString("YOU GOT " + finalScore + "CP!", screenWidth / 2, screenHeight - 25, Graphics.BASELINE | Graphics.HCENTER);
		
		g.drawImage(okImage, 5, screenHeight - okImage.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
	}

	//logic
	private void loadNextWord()
	{
		if(puzzle != null)
			puzzle = null;
		
		// Requires the dictionary to hold at least one line; wordIndex wraps to 0 after the last
		// word.
		String word = (String)words.elementAt(wordIndex);
		
		wordIndex++;
		if(wordIndex == words.size())
			wordIndex = 0;

		puzzle = new Assets();
		puzzle.answer = word.toCharArray();
		puzzle.letters = word.toCharArray();
		
		
		// Reshuffles until the letters differ from the answer, so a puzzle never starts already
		// solved.
		do
		{
			GameUtil.shuffleChars(puzzle.letters);
		}
		while(puzzle.isSolved());
	}

	/**
	 * Each call adds exactly one point; every caller passes 1.
	 */
	private void addScore(int amount)
	{
		score++;
	}

	/**
	 * A round counts as won if at least one word was solved. The critter is reset, stops
	 * auto-moving, and takes state 5 with track 4 on a win or state 2 with track 5 otherwise,
	 * before the score is recorded and the results screen shown.
	 */
	private void finishRound()
	{
		won = false;
		
		if(score > 0)
		{
			won = true;
		}

		resultY = 240;
		
		if (CritterGame.screenScale > 1.0f && CritterCanvas.screenHeight > CritterCanvas.screenWidth)
			host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 - 120);
		else
			host.mainCritter.setPosition(screenWidth / 2, CritterCanvas.screenHeight / 2 + 60);
		
		host.mainCritter.reset();
		host.mainCritter.autoMove = false;
		
		if(won)
		{
			host.mainCritter.changeState((byte) 5, true);
			MusicPlayer.playTrack(1, (byte) 4);
		}
		else
		{
			host.mainCritter.changeState((byte) 2, true);
			MusicPlayer.playTrack(1, (byte) 5);
		}
		
		finalScore = score;
		
		GameProgress.addScore(finalScore);
		
		state = RESULTS_STATE;
	}

	/**
	 * Returns the critter to the horizontal centre at y 240 with auto-move on, drops the images,
	 * timers, puzzle, words and instruction text, then switches the host to state 8 and forgets
	 * it. After this the object must not be updated, painted or touched, because those fields are
	 * null.
	 */
	private void releaseResources()
	{
		resultY = 240;
		host.mainCritter.setPosition(screenWidth / 2, resultY);
		host.mainCritter.changeState((byte) 0);
		host.mainCritter.autoMove = true;
		
		backgroundImage = null;
		backgroundLandscapeImage = null;
		wordBackImage = null;
		tileImage = null;
		selectImage = null;
		titleImage = null;
		okImage = null;
		backImage = null;
		roundTimer = null;
		tickTimer = null;
		puzzle = null;
		words.removeAllElements();
		words = null;
		
		for(int i = 0; i < instructionLines.length; i++)
			instructionLines[i] = null;
		
		instructionLines = null;
		
		host.setState((byte) 8);
		host = null;
	}
	
	/**
	 * Hit areas mirror the positions used when drawing; in the title state each arrow and the OK
	 * button are tested separately on the same touch.
	 */
	public final void pointerPressed(int x, int y)
	{		
		CritterGame.logMessage("WordGame Touched");
		
		screenWidth = CritterCanvas.screenWidth;
		screenHeight = CritterCanvas.screenHeight;
		switch(state)
		{
			
		case TITLE_STATE:
		
	        //left arrow
			if(page > 1 && GameUtil.isPointInRect(x, y, screenWidth / 2 - 35 - 25, screenHeight - 50 - 15, 50, 50))
	        {
	            page--;
	            MusicPlayer.playTrack(1, (byte) 1);
	        }

	        //right arrow
			if(page < pageCount && GameUtil.isPointInRect(x, y, screenWidth / 2 + 35 - 25, screenHeight - 50 - 15, 50, 50))
	        {
	            page++;
	            MusicPlayer.playTrack(1, (byte) 1);
	        }
	    		
			//ok button
			if(GameUtil.isPointInRect(x, y, 5, screenHeight - okImage.getHeight() - 5, okImage.getWidth(), okImage.getHeight()))
			{
	        	roundTimer.reset();
				
				state = PUZZLE_STATE;
				MusicPlayer.playTrack(1, (byte) 0);		
			}
			
	        break;
		
		case PUZZLE_STATE:
			int sizeX = (fontSize+4) * (puzzle.answer.length - 1);
			int offsetX = sizeX / 2;
	
			int posX = screenWidth / 2 - offsetX;
			
			int posY = screenHeight / 2 - 20;
			
			if (CritterGame.screenScale > 1.0f) {
				posY = screenHeight / 2 - 32;
			}
	
			for(int i = 0, l = puzzle.letters.length; i < l; i++)
			{
				int px = posX + (fontSize+4) * i;
				// Tiles are drawn anchored at their top, so py moves to the tile's vertical middle
				// to match the centred hit test, while px is already the horizontal centre.
				int py = posY + tileImage.getHeight()/2;
	
				if(GameUtil.isPointInCenteredRect(x, y, px, py, tileImage.getWidth(), tileImage.getHeight()))
				{
					// A touched tile becomes the cursor and then follows the same mark-then-swap
					// rule as the select key.
					cursor = i;
					
					if(selected == -1)
						selected = cursor;
					else if(selected >= 0)
					{
						puzzle.swap(selected, cursor);
						selected = -1;
						
						if(puzzle.isSolved())
						{
							addScore(1);
							
							tickTimer.reset();
							state = TICK_STATE;
							MusicPlayer.playTrack(1, (byte) 3);
						}
					}
				}
			}
	
			//back button
			if(GameUtil.isPointInRect(x, y, screenWidth - backImage.getWidth() - 5, screenHeight - backImage.getHeight() - 5, backImage.getWidth(), backImage.getHeight()))
			{
				MusicPlayer.playTrack(1, (byte) 2);		
				releaseResources();
			}
	
			break;
		
        case RESULTS_STATE:
			
        	// Only the OK button leaves the results screen by touch.
        	if(GameUtil.isPointInRect(x, y, 5, screenHeight - okImage.getHeight() - 5, okImage.getWidth(), okImage.getHeight()))
			{
				MusicPlayer.playTrack(1, (byte) 0);
				releaseResources();
			}
			
			break;
		}
	}
}
