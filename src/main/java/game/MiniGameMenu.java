package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.GameView;

/**
 * Menu of three mini-games: option 0, 1 and 2 lead to states 12, 13 and 14, and back leads to
 * state 10.
 */
public final class MiniGameMenu
{
	// screen size
	private static int screenWidth = 320;
	private static int screenHeight = 240;
	
	// the game instance
	private CritterGame game;
	
	// bg image
	private Image bgPortrait;
	private Image bgLandscape;
	
	// title image
	private Image titleImage;
	
	// back button
	private Image backButton;
	private Image okButton;
	
	// information on the selected option
	private int selected = 0;
	private int optionCount = 3;
	
	// constructor
	public MiniGameMenu( CritterGame g )
	{
		// set screen width and height equal to global values
		MiniGameMenu.screenWidth = CritterCanvas.screenWidth;
		MiniGameMenu.screenHeight = CritterCanvas.screenHeight;
		
		// store a reference to the game instance
		game = g;
		
		// load the assets
		// A failed load skips the remaining images and only logs.
		try
		{  
			this.bgPortrait = Image.createImage( "/MINIGAMES/minigame_bg.png" );  
			this.bgLandscape = Image.createImage( "/MINIGAMES/minigame_bg_l.png" );
			this.titleImage = Image.createImage( "/interface/wardrobe/item_title.png" );
			this.backButton = Image.createImage( "/interface/wardrobe/back_button.png" );
			this.okButton = Image.createImage( "/interface/wardrobe/ok_button.png" );
		}
		catch( Exception e ) { System.out.println( "MGSELECT:loadAssets" ); }
		
		// set current selection and option count
		this.selected = 0;
		this.optionCount = 3;
	}
	
	// releases the menu images
	private void releaseImages()
	{
		// images
		bgPortrait = null;
		bgLandscape = null;
		titleImage = null;
		backButton = null;
		okButton = null;
	}
	
	public final void update()
	{
		// check for scrolling
		if( GameView.consumePressed( 8192 ) )
		{
			if( this.selected > 0 )
			{
				--this.selected;
			}
			
			return;
		}
		else if( GameView.consumePressed( 16384 ) )
		{
			if( this.selected < this.optionCount-1 )
			{
				++this.selected;
			}
			
			return;
		}
		else if( GameView.consumePressed( 4096 ) || GameView.consumePressed( 131072 ) )
		{
			// Critters that are dirty or hungry get a dialog instead of entering a game.
			if( !game.mainCritter.isDirty() && !game.mainCritter.isHungry() )
				confirmSelection();
			else
				game.activeDialog = new DialogBox( (byte)1, 6, game );
			return;
		}
		
		// back button
		if( GameView.consumePressed( 262144 ) )
		{
			// release and set state
			releaseImages();
			game.setState( (byte)10 );
		}
	}
	
	private void confirmSelection()
	{
		if( selected == 0 )
		{
			releaseImages();
			game.setState( (byte)12 );
		}
		else if( selected == 1 )
		{
			releaseImages();
			game.setState( (byte)13 );
		}
		else if( selected == 2 )
		{
			releaseImages();
			game.setState( (byte)14 );
		}
	}
	
	// renders the mini-game menu
	public final void render( Graphics g )
	{
		// set screen width and height equal to global values
		MiniGameMenu.screenWidth = CritterCanvas.screenWidth;
		MiniGameMenu.screenHeight = CritterCanvas.screenHeight;
		
		if( CritterCanvas.screenHeight > CritterCanvas.screenWidth )
			g.drawImage( bgPortrait, 0, 0, Graphics.TOP | Graphics.LEFT );
		else
			g.drawImage( bgLandscape, 0, 0, Graphics.TOP | Graphics.LEFT );

		// Centres a 240-pixel layout, e.g. screenHeight 480 gives 120. The options then sit at
		// 210, 270 and 330 when yspace is 60.
		int lineHeight = (MiniGameMenu.screenHeight/2)-120;
		g.drawString( "SELECT MINI-GAME", MiniGameMenu.screenWidth/2, lineHeight + 40  , 
											Graphics.BASELINE | Graphics.HCENTER );
		
		int yspace = CritterGame.screenScale > 1.0f ? 60 : 40;
		int fontHeight = CritterGame.screenScale > 1.0f ? 7 : 5;
		for( int i = 0; i < 3; ++i )
		{
			g.drawImage( titleImage, MiniGameMenu.screenWidth/2, lineHeight + 90 +(yspace * i), 
			 													Graphics.VCENTER | Graphics.HCENTER );
		}
				
		for( int i = 0; i < 3; ++i )
		{
			// option text
			{
				g.setColor( 0 );
				
				if( i == selected )
				{
					g.setColor( 221 );
				}
				
				if( i == 0 )
				{
					g.drawString( "Card Chaos", MiniGameMenu.screenWidth/2, lineHeight + 90 + (yspace * i) 
																		+ fontHeight, 
	 														Graphics.BASELINE | Graphics.HCENTER );
				}
				else if( i == 1 )
				{
					g.drawString( "Word Winder", MiniGameMenu.screenWidth/2, lineHeight + 90 + (yspace * i) 
							+ fontHeight, 
																Graphics.BASELINE | Graphics.HCENTER );					
				}
				else if( i == 2 )
				{
					g.drawString( "Jewel Juggle", MiniGameMenu.screenWidth/2, lineHeight + 90 + (yspace * i) 
																		+ fontHeight, 
	 														Graphics.BASELINE | Graphics.HCENTER );
				}
			}
			
		}
		
		// account for dialog state
		if( game.activeDialog == null )
		{
			// back button
			g.drawImage( backButton, 
						MiniGameMenu.screenWidth - backButton.getWidth() - 10, 
						MiniGameMenu.screenHeight - backButton.getHeight() - 10, 
						Graphics.TOP | Graphics.LEFT );
		}
	}
	
	/**
	 * The first tap on an option selects it, and a second tap on the same option confirms it.
	 */
	public final void handlePointer( int x, int y )
	{
		CritterGame.logMessage("CardGame Touched");
		MiniGameMenu.screenWidth = CritterCanvas.screenWidth;
		MiniGameMenu.screenHeight = CritterCanvas.screenHeight; 
		
		int lineHeight = (MiniGameMenu.screenHeight/2)-120;
		for( int i = 0; i < 3; ++i )
		{
			int yspace = CritterGame.screenScale > 1.0f ? 60 : 40;
			// The hit area is the title image centred on the spot where render draws each option.
			if( GameUtil.isPointInCenteredRect( x, y, (MiniGameMenu.screenWidth/2), lineHeight + 90 + (yspace * i), 
												titleImage.getWidth(), titleImage.getHeight() ) )
			{
				if( selected != i )
					this.selected = i;
                else if( !game.mainCritter.isDirty() && !game.mainCritter.isHungry() )
                {
                	confirmSelection();
                	// images are released now, stop handling this touch
                	return;
                }
                else
                {
                	game.activeDialog = new DialogBox( (byte)1, 6, game );
                }
			}
			
		}
		
		// check dialog box ok button, performed only if a dialog box exists
		if( GameUtil.isPointInRect( x, y, 
				10, 
				MiniGameMenu.screenHeight - okButton.getHeight() - 10, 
				okButton.getWidth(), okButton.getHeight() ) && game.activeDialog != null )
		{
			game.activeDialog.performAction();

			return;
		}
		
		// check back button if no active dialog box exists
		if( GameUtil.isPointInRect( x, y, 
				MiniGameMenu.screenWidth - backButton.getWidth() - 10, 
				MiniGameMenu.screenHeight - backButton.getHeight() - 10, 
				backButton.getWidth(), backButton.getHeight() ) )
		{
			if( game.activeDialog != null )
				return;
			
			// release and set state
			releaseImages();
			game.setState( (byte)10 );
		}
		
	}
	
}
