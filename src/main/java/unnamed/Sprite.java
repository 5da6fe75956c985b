package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	/**
	 * ARGB pixels row by row, with width as the row stride.
	 */
	private int[] pixels	= null;
	private int width		= -1;
	private int height		= -1;

    public Sprite() {}

    /**
     * Sprite.
     * Creates a Sprite from an image
     */
    public Sprite(Image image)
	{
		// Get image data
		this.height	= image.getHeight();
		this.width	= image.getWidth();

		// Get size of image buffer
		this.pixels	= new int[this.height * this.width];

		// Create image buffer
		image.getRGB( this.pixels, 0, this.width, 0, 0, this.width, this.height );
	}

	/**
	 * Sprite.
     * Creates a Sprite from an array of image data.
     *
     * @param data Image data
     * @param w Width in pixels
     * @param h Height in pixels
     */
	public Sprite( int [] data, int w, int h)
	{
		// Image data buffer is large enough
		if ( h * w > data.length )
		{
			throw new ArrayIndexOutOfBoundsException( "Height * Width greater than image data size" );
		}
		
		// The array is stored as given, so later changes to the caller's array show in the sprite;
		// entries past w * h are ignored.
		this.pixels = data;
		this.width	= w;
		this.height	= h;
	}

	//**************************************************************************************
	//**************************		 Abilities		******************************
	//**************************************************************************************
    /**
     * Get the Sprite's height
     *
     * @return Sprite's height in pixels
     */
      public int getHeight()
	{
		return this.height;
    }

	  /**
     * Get the Sprite's width
     *
     * @return Sprite's width in pixels
     */
	public int getWidth()
	{
		return this.width;
    }

    /**
     * Get the Sprite's image data
     *
     * @return Sprite's image data
     */
    public int[] getPixels()
	{
		return this.pixels;
    }

	/**
	 * Converts a sprite instance to an image instance
	 * @return image with the sprite's pixels and alpha
	 */
	public Image toImage()
	{
		// Alpha in the pixels is kept because processAlpha is true.
		return Image.createRGBImage( this.pixels, this.width, this.height, true);
	}

    /**
     * Draws the sprite at the given anchor point.
     */
    public boolean draw(Graphics g, int x, int y, int anchor)
	{
		// The wrap flag passed here is ignored by drawAnchored.
		return drawAnchored(g, x, y, anchor, true);
    }

    /**
     * Draws the sprite at the given anchor point.
     *
     * @param g
     * @param x screen x
     * @param y screen y
     * @param wrapHorizontal unused
     * @return always true
     */
    public boolean drawAnchored(Graphics g, int x, int y, int anchor, boolean wrapHorizontal)
    {
		if ((anchor & Graphics.HCENTER) != 0)
		{
			// Integer halving: a 15 pixel width shifts by 7. With HCENTER|VCENTER a 16 by 16
			// sprite at 100, 100 draws from 92, 92.
			x -= (this.width / 2);
		}

		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= (this.height / 2);
		}

		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= this.height;
		}

		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= this.width;
		}

		// TOP and LEFT need no shift; alpha blending is on, and rows are read with width as the
		// stride. Only the part inside the clip is passed on, as some hosts do not clip drawRGB
		// and throw for pixels off the screen.
		int left = Math.max(x, g.getClipX());
		int top = Math.max(y, g.getClipY());
		int right = Math.min(x + this.width, g.getClipX() + g.getClipWidth());
		int bottom = Math.min(y + this.height, g.getClipY() + g.getClipHeight());
		if (left < right && top < bottom)
		{
			g.drawRGB(this.pixels, (top - y) * this.width + (left - x), this.width, left, top, right - left, bottom - top, true);
		}

          return true;
    }

}
