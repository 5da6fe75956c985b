/*
 * Wraps one image resource as a Sprite that is loaded lazily and can be recoloured by swapping one
 * six-colour row of palettes for another, made grayscale, or passed through GameUtil.tint. load
 * builds the Sprite, plus flipped frame images for animated sprites, and setFrame switches between
 * those frames. Every step that rebuilds frame records in palette which row the current pixels
 * hold, so a later swap knows which colours to look for. Methods that need pixels call load first
 * while frame is null, and unload drops the images so the next use reloads from path.
 */
package game;

import javax.microedition.lcdui.Image;
import unnamed.Sprite;

public final class PaletteSprite
{
	/**
	 * Each row holds six RGB colours with no alpha; setPalette maps the k-th colour of the current
	 * row to the k-th colour of the target row, so every row needs the same length and order.
	 */
	public static final int[][] palettes = 
	{
		{9671571, 11052967, 12698049, 15066597, 15592941, 16777215}
		,{16560187, 16108544, 16109592, 16113432, 16113435, 16182819}
		,{15817255, 16736814, 15104512, 15432960, 16748303, 16225313}
		,{3913034, 6400003, 6862084, 7257860, 7522052, 9225792}
		,{944439, 949823, 34105, 36670, 564809, 1025616}
		,{10127223, 10062198, 10719870, 11443334, 12232591, 13087385}
		,{5523521, 5392191, 6049863, 6378827, 7036498, 7562328}
		,{263943, 657930, 789517, 1118482, 1447447, 1579033}
		,{4203024, 4335376, 4860946, 5386516, 5846293, 6306071}
		,{13966428, 13566048, 14418022, 15073387, 15597679, 15538042}
		,{6697105, 8520828, 9372808, 9704334, 9707918, 9644430}
		,{2897553, 854103, 1051233, 1775201, 2236001, 2499169}
		,{4203024, 12386310, 14090247, 15073288, 15600659, 15474471}
		,{10297184, 12058688, 12517443, 13369415, 14090315, 13966428}
		,{15227809, 15613584, 15616662, 15622563, 15627437, 15567288}
		,{16566073, 16306186, 16766730, 16312064, 16313411, 16314483}
		,{2468577, 701173, 2275829, 3391221, 5490677, 7721462}
		,{2897553, 33208, 36812, 40417, 1680865, 2468577}
	};
	
	private String path;
	private boolean mirrored;
	/**
	 * When set, load keeps flipped copies of the image in frames and setFrame chooses among them.
	 */
	private boolean animated;
	private boolean grayed; // whether sprite is grayscale
	// animated sprite
	private Image[] frames;
	/**
	 * Position of the displayed image in frames, or -1 while nothing is loaded; it is only used
	 * when animated.
	 */
	private int frameIndex;
	// index into the palettes array of the palette currently applied
	private int palette = 0; 
	
	/**
	* Sprite data
	*/
	public Sprite frame = null; 
	public int index = -1;
	public byte type;
	public byte group = -1;
	public boolean ready;
	
	public PaletteSprite( String path, byte type )
	{
		this.path = path;
		this.mirrored = false;
		this.animated = false;
		this.grayed = false;
		this.frames = null;
		this.frameIndex = -1;
		this.index = -1;
		this.group = -1;
		this.palette = 0;
		
		this.type = type;
		ready = false;
	}
	
	public PaletteSprite( String path, byte type, boolean mirrored )
	{
		this( path, type );
		
		this.mirrored = mirrored;
	}
	
	public PaletteSprite( String path, byte type, boolean mirrored, boolean animated )
	{
		this( path, type, mirrored );
		
		this.animated = animated;
	}
	
	public final boolean isLoaded()
	{
		if( frame != null ) return true;
		else return false;
	}
	
	/**
	* Load image into memory and reapply the current palette
	*/
	public final void load()
	{
		if( !isLoaded() )
		{
			try
			{
				Image load = Image.createImage( path );
				// Mirrored animated sprites get four frames: 0 original, 1 flipped horizontally, 2
				// flipped vertically, 3 flipped both ways; plain animated ones get only 0 and 1,
				// so setFrame must stay within that count.
				if( mirrored && animated )
				{
					frames = new Image[4];
					frames[0] = load;
					frames[1] = GameUtil.flipHorizontal( load );
					frames[2] = GameUtil.flipVertical( load );
					frames[3] = GameUtil.flipHorizontal( frames[2] );
					frameIndex = 0;
					frame = new Sprite( frames[0] );
				}
				else if( animated )
				{
					frames = new Image[2];
					frames[0] = load;
					frames[1] = GameUtil.flipHorizontal( load );
					frameIndex = 0;
					frame = new Sprite( frames[0] );
				}
				else
				{
					if( mirrored )
						load = GameUtil.flipHorizontal( load );
					frame = new Sprite( load );
				}
			}
			catch(Exception e) {}
			// A fresh image holds palette 0's colours, so palette is set to 0 before setPalette is
			// called with the old value; otherwise its palette != p guard would skip the swap. If
			// loading threw, frame is still null and setPalette does nothing.
			if( palette != 0 )
			{
				int temp = palette;
				palette = 0;
				setPalette( temp );
			}
		}
	}
	
	/**
	 * palette and grayed are kept, so a later load reapplies the palette.
	 */
	public final void unload()
	{
		frame = null;
		frames = null;
		frameIndex = -1;
	}
	
	/**
	 * Ignored unless animated. Each call rebuilds frame from the unmodified image in frames, so
	 * the palette swap and, when grayed, the grayscale pass are redone on the new frame; idx must
	 * be a valid index into frames.
	 */
	public final void setFrame( int idx )
	{
		if( !isLoaded() ) 
		{
			load();
		}
	
		if( animated && frameIndex != idx )
		{
			frame = null;
			frame = new Sprite( frames[idx] );
			
			frameIndex = idx;
			
			if( palette != 0 )
			{
				int temp = palette;
				palette = 0;
				setPalette( temp );
			}
			if( grayed )
				bake();
		}
	}
	
	/**
	 * p must be a row index from 0 to 17; nothing happens when the sprite is not loaded or p is
	 * already applied.
	 */
	public final void setPalette( int p )
	{
		if( isLoaded() && palette != p )
		{
			int[] rgb = this.frame.getPixels();
			int width = frame.getWidth();
			int height = frame.getHeight();
			
			int a0 = palettes[palette][0];
			int b0 = palettes[p][0];
			int a1 = palettes[palette][1];
			int b1 = palettes[p][1];
			int a2 = palettes[palette][2];
			int b2 = palettes[p][2];
			int a3 = palettes[palette][3];
			int b3 = palettes[p][3];
			int a4 = palettes[palette][4];
			int b4 = palettes[p][4];
			int a5 = palettes[palette][5];
			int b5 = palettes[p][5];
			
			// Only the low 24 bits are compared and replaced, so alpha is kept, the first matching
			// colour wins and unmatched pixels stay as they are. For example, a pixel equal to
			// palettes[palette][2] with alpha FF becomes palettes[p][2] with alpha FF.
			for( int i = 0; i < rgb.length; ++i )
			{
				// if pixel is a0
				if( (rgb[i] & 0xFFFFFF) == a0 )
				{
					rgb[i] = (rgb[i] & 0xFF000000) | b0;
				}
				// else if pixel is a1
				else if( (rgb[i] & 0xFFFFFF) == a1 )
				{
					rgb[i] = (rgb[i] & 0xFF000000) | b1;
				}
				// else if pixel is a2
				else if( (rgb[i] & 0xFFFFFF) == a2 )
				{
					rgb[i] = (rgb[i] & 0xFF000000) | b2;
				}
				// else if pixel is a3
				else if( (rgb[i] & 0xFFFFFF) == a3 )
				{
					rgb[i] = (rgb[i] & 0xFF000000) | b3;
				}
				// else if pixel is a4
				else if( (rgb[i] & 0xFFFFFF) == a4 )
				{
					rgb[i] = (rgb[i] & 0xFF000000) | b4;
				}
				// else if pixel is a5
				else if( (rgb[i] & 0xFFFFFF) == a5 )
				{
					rgb[i] = (rgb[i] & 0xFF000000) | b5;
				}
			}
			// Only frame receives the new pixels; frames keeps the original images.
			frame = null;
			frame = new Sprite( rgb, width, height );
			
			palette = p;
		}
	}
	
	/**
	 * Replaces only the current frame with a grayscale copy. grayed makes setFrame repeat this,
	 * and palette returns to 0 because the old colours are gone.
	 */
	public final void bake()
	{
		if( !isLoaded() )
			load();
		if( isLoaded() )
		{
			Image g = GameUtil.grayscale( frame.toImage() );
			frame = null;
			frame = new Sprite( g );
			grayed = true;
			palette = 0;
		}
	}
	
	/**
	 * Passes every stored frame image and the current frame through GameUtil.tint and resets
	 * palette to 0; grayed is left as it was.
	 */
	public final void rotate()
	{
		if( !isLoaded() ) 
			load();
		if( isLoaded() )
		{
			if( frames != null )
				for( int i = 0; i < frames.length; ++i )
				{
					frames[i] = GameUtil.tint( frames[i] );
				}
			Image g = GameUtil.tint( frame.toImage() );
			frame = null;
			frame = new Sprite( g );
			palette = 0;
		}
	}
	
}
