package game;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Bootstrap;
import unnamed.Card;
import unnamed.GameView;

/**
 * Static helpers for random numbers, pixel transforms, resource line reading, dialog drawing and
 * hit testing.
 */
public final class GameUtil
{
	/**
	 * Color to use for graphical effects such as shadows.
	 */
	public static int shadowColor = 0x00DC7373;

	private static Random random = new Random();

	public static int randomInt()
	{
		// The bound is Integer.MAX_VALUE / 8 = 268435455, so results fall in 0..268435454.
		return random.nextInt(Integer.MAX_VALUE / 8);
	}

	public static float randomFloat()
	{
		// nextFloat already returns a value in [0, 1), so the result stays in that range.
		return Math.abs(random.nextFloat());
	}

	/**
	 * Converts an image to grayscale.
	 */
	public static Image grayscale(Image image)
	{
		Image result;

		int width = image.getWidth();
		int height = image.getHeight();

		int[] rgbImage = new int[width * height];
		image.getRGB(rgbImage, 0, width, 0, 0, width, height);

		for (int i = 0; i < rgbImage.length; i++)
		{
			// The unsigned shift keeps alpha in 0..255 without sign extension.
			int a = (rgbImage[i] >>> 24);
			int r = ((rgbImage[i] >> 16) & 0xff);
			int g = ((rgbImage[i] >> 8) & 0xff);
			int b = ((rgbImage[i]) & 0xff);

			// The weights 11 + 16 + 5 sum to 32, so shifting right by 5 divides by 32. Pure white
			// gives 255 * 32 >> 5 = 255.
			int p = (r * 11) + (g * 16) + (b * 5);
			p >>= 5;
			p &= 0xff;

			rgbImage[i] = ((a << 24) | (p << 16) | (p << 8) | (p));
		}

		result = Image.createRGBImage(rgbImage, width, height, true);

		return result;
	}

	/**
	 * Converts an image to a light gray derived from its red channel.
	 */
	public static Image tint(Image image)
	{
		Image result;

		int width = image.getWidth();
		int height = image.getHeight();

		int[] rgbImage = new int[width * height];
		image.getRGB(rgbImage, 0, width, 0, 0, width, height);

		for (int i = 0; i < rgbImage.length; i++)
		{
			int a = (rgbImage[i] >>> 24);
			int r = ((rgbImage[i] >> 16) & 0xff);

			// Maps red 0..255 onto 96..159: r = 0 gives (64 + 128) / 2 = 96, and r = 255 gives
			// (191 + 128) / 2 = 159.
			int p = (((r + 128) / 2) + 128) / 2;
			p &= 0xff;

			rgbImage[i] = ((a << 24) | (p << 16) | (p << 8) | (p));
		}

		result = Image.createRGBImage(rgbImage, width, height, true);

		return result;
	}

	public static Image flipHorizontal(Image image)
	{
		Image result;

		int width = image.getWidth();
		int height = image.getHeight();

		int[] rgbImage = new int[width * height];
		image.getRGB(rgbImage, 0, width, 0, 0, width, height);

		for (int i = 0; i < height; i++)
		{
			// Only half the width is walked, because swapping every pair twice would restore the
			// image. With an odd width the middle column stays in place.
			for (int j = 0; j < width / 2; j++)
			{
				int t = rgbImage[width * i + j];
				rgbImage[width * i + j] = rgbImage[width * i + (width - j - 1)];
				rgbImage[width * i + (width - j - 1)] = t;
			}
		}

		result = Image.createRGBImage(rgbImage, width, height, true);

		return result;
	}

	public static Image flipVertical(Image image)
	{
		Image result;

		int width = image.getWidth();
		int height = image.getHeight();

		int[] rgbImage = new int[width * height];
		image.getRGB(rgbImage, 0, width, 0, 0, width, height);

		for (int i = 0; i < width; i++)
		{
			// Only half the height is walked for the same reason as flipHorizontal.
			for (int j = 0; j < height / 2; j++)
			{
				int t = rgbImage[width * j + i];
				rgbImage[width * j + i] = rgbImage[width * (height - j - 1) + i];
				rgbImage[width * (height - j - 1) + i] = t;
			}
		}

		result = Image.createRGBImage(rgbImage, width, height, true);

		return result;
	}

	/**
	 * Reads a resource and returns its file contents as a string array with one
	 * line per array entry.
	 */
	public static String[] readLines(String path)
	{
		return readResourceLines(path, 70, false);
	}

	/**
	 * Reads a resource and strips out all comments that use the # delimiter
	 */
	public static String[] readLinesStripComments(String path)
	{
		return readResourceLines(path, 70, true);
	}

	/**
	 * Reads up to maxLines lines of a resource, optionally cutting off # comments.
	 * Returns null if reading fails.
	 */
	private static String[] readResourceLines(String url, int maxLines,
			boolean stripComments)
	{
		InputStream is = null;
		try
		{
			int index = 0;

			String[] lines = new String[maxLines];
			// A missing resource gives a null stream. The read below then throws, and the catch
			// turns that into null.
			is = new Bootstrap().getClass().getResourceAsStream(url);

			StringBuffer line = new StringBuffer();
			int chari = 0;
			char currentChar = ' ';

			while ((chari = is.read()) != -1)
			{
				// Each byte becomes one char, so multi-byte characters are not decoded. The trim
				// below removes the '\r' of CRLF endings.
				currentChar = (char) chari;
				if (currentChar == '\n')
				{
					String ln = line.toString();

					// Remove any comment values
					int ci;
					if (stripComments && (ci = ln.indexOf('#')) >= 0)
					{
						ln = ln.substring(0, ci);
					}

					// A resource longer than maxLines overruns the array, and the catch returns
					// null instead of a partial result.
					lines[index++] = ln.trim();
					line = new StringBuffer();
				}
				else
					line.append(currentChar);
			}

			// Pick up the last line too
			if (line.length() > 0)
			{
				String ln = line.toString();

				int ci;
				if (stripComments && (ci = ln.indexOf('#')) >= 0)
				{
					ln = ln.substring(0, ci);
				}
				lines[index++] = ln.trim();
			}

			// copy into fixed array
			String[] result = new String[index];
			for (int i = 0; i < index; i++)
			{
				result[i] = lines[i];
			}

			is.close();

			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception closing)
			{
			}
			return null;
		}
	}

	/**
	 * Reads a resource and returns its file contents as a vector with one line
	 * per array entry.
	 * 
	 * @param url
	 *            The filename
	 */
	public static Vector readLinesToVector(String url)
	{
		Vector lines = new Vector();
		try
		{
			// On failure the lines read so far are kept, so a missing resource gives an empty
			// vector.
			InputStream is = new Bootstrap().getClass().getResourceAsStream(url);

			StringBuffer line = new StringBuffer();
			int chari = 0;
			char currentChar = ' ';

			while ((chari = is.read()) != -1)
			{
				currentChar = (char) chari;

				if (currentChar == '\n')
				{
					lines.addElement(line.toString().trim());
					line = new StringBuffer();
				}
				else
				{
					line.append(currentChar);
				}
			}

			// Pick up the last line too
			if (line.length() > 0)
			{
				lines.addElement(line.toString().trim());
			}

			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * Loads resources from a file list. Returns null if the list can't be read.
	 */
	public static PaletteSprite[] loadEntries(String filename)
	{
		/*
		 * Read the resource lines into an array; comments are stripped below.
		 */
		String[] lines = readResourceLines(filename, 70, false);
		if (lines == null)
			return null;

		/*
		 * Determine how many resources are called for
		 */
		PaletteSprite[] result = new PaletteSprite[lines.length];

		// Read the lines back into the palette resource
		for (int i = 0, index = 0; i < lines.length && index < result.length; i++)
		{
			// Strip out any comments
			int ci;
			if ((ci = lines[i].indexOf('#')) >= 0)
			{
				lines[i] = lines[i].substring(0, ci).trim();
			}

			// Ignore empty lines
			if (lines[i].length() == 0)
				continue;

			// Line format is "path gender [flag [flag]]". The gender is f or m, and each flag
			// counts as true only when it is the exact text "true".
			String[] sep = Card.split(lines[i], " ");
			if (sep.length < 2)
			{
				System.out
						.println("THIS LINE IS ERRONEOUS: " + lines[i]);
				continue;
			}

			// Any gender token other than f or m leaves 0.
			byte gender = 0;
			if (sep[1].equals("f"))
				gender = 1;
			else if (sep[1].equals("m"))
				gender = 2;

			// sep[0] contains the path to the image used to load the resource

			// Determine if the resource is ready
			String url = sep[0];
			boolean ready = false;
			// Prefixes are peeled in a fixed order: "!_!", then "(n)", then "{g}". A path using
			// them in another order keeps the later ones in its url.
			if (url.startsWith("!_!"))
			{
				ready = true;
				url = url.substring("!_!".length());
			}

			// Get the code index indicator
			int codeIndex = -1;
			if (url.startsWith("("))
			{
				int markX = url.indexOf(')');
				String st = url.substring(0, markX + 1);
				url = url.substring(markX + 1);
				// For example, "(12)a.png" gives codeIndex 12 and url "a.png".
				codeIndex = Integer.parseInt(st.substring(1, st.length() - 1));
			}

			// Get the group indicator
			int group = -1;
			if (url.startsWith("{"))
			{
				int markX = url.indexOf('}');
				String gstring = url.substring(1, markX);
				url = url.substring(markX + 1);

				if (gstring.equals("h"))
				{
					group = 4;
				}
				else if (gstring.equals("b"))
				{
					group = 10;
				}
				else if (gstring.equals("e"))
				{
					group = 3;
				}
				else if (gstring.equals("hh"))
				{
					group = 14;
				}
				else if (gstring.equals("lh"))
				{
					group = 16;
				}
				else if (gstring.equals("rh"))
				{
					group = 17;
				}
				else if (gstring.equals("bh"))
				{
					// "bh" shares group 16 with "lh" but takes its code index from this entry's
					// slot in the result.
					group = 16;
					codeIndex = index;
				}
			}

			// Determine which constructor to use
			if (sep.length == 2)
			{
				result[index] = new PaletteSprite(url, gender);
			}
			else if (sep.length == 3)
			{
				result[index] = new PaletteSprite(url, gender, sep[2]
						.equals("true"));
			}
			else
			{
				result[index] = new PaletteSprite(url, gender, sep[2]
						.equals("true"), sep[3].equals("true"));
			}
			result[index].ready = ready;
			result[index].index = codeIndex;
			// A missing group stays -1 after the byte cast.
			result[index].group = (byte) group;
			index++;
		}

		// The array is sized by raw line count, so slots after the last parsed entry stay null
		// when lines were blank, commented or rejected.
		return result;
	}

	/**
	 * Randomly shuffles the characters in the given array.
	 */
	public static void shuffleChars(char[] chars)
	{
		int N = chars.length;
		char tmp;
		Random rnd = new Random();
		int[] order = new int[N];
		// Every position t is paired with a random position in 0..t, and the pairs are swapped in
		// rising order of t. An empty array does nothing.
		for (int t = (N - 1); t >= 0; --t)
		{
			order[t] = rnd.nextInt(t + 1);
		}
		for (int t = 0; t < N; ++t)
		{
			int k = order[t];
			tmp = chars[t];
			chars[t] = chars[k];
			chars[k] = tmp;
		}
	}

	/**
	 * Randomly shuffles the elems in the given vector.
	 */
	public static void shuffleVector(Vector elems)
	{
		int N = elems.size();
		Object tmp;
		Random rnd = new Random();
		int[] order = new int[N];
		for (int t = (N - 1); t >= 0; --t)
		{
			order[t] = rnd.nextInt(t + 1);
		}
		for (int t = 0; t < N; ++t)
		{
			int k = order[t];
			tmp = elems.elementAt(t);
			elems.setElementAt(elems.elementAt(k), t);
			elems.setElementAt(tmp, k);
		}
	}

	public static void drawDialogBox(Graphics g)
	{
		int sw = GameView.screenWidth;
		int sh = GameView.screenHeight;

		// The box is centered, with 30 px of margin left and right and 60 px top and bottom. On a
		// 240x320 screen it is 180x200 at (30, 60).
		int boxWidth = sw - 60;
		int boxHeight = sh - 120;

		g.setColor(0x00FFF6C3);
		g.fillRect((sw / 2) - (boxWidth / 2), (sh / 2) - (boxHeight / 2),
				boxWidth, boxHeight);
		g.setColor(0x00F87575);
		g.drawRect((sw / 2) - (boxWidth / 2), (sh / 2) - (boxHeight / 2),
				boxWidth, boxHeight);
		// The second outline sits 2 px inside the first.
		g.drawRect((sw / 2) - (boxWidth / 2) + 2, (sh / 2) - (boxHeight / 2)
				+ 2, boxWidth - 4, boxHeight - 4);
	}

	public static void drawFilledTriangleRight(Graphics g, int x, int y)
	{
		int height = 18;
		int length = height;

		// There are 18 rows with the flat edge at x + 18. Row 0 is one pixel, row 9 reaches x + 9,
		// and row 17 reaches x + 17.
		for (int i = 0; i < height; i++)
		{
			if (i <= height / 2)
				g.drawLine(x + length - i, y + i, x + length, y + i);
			else
				g.drawLine(x + i, y + i, x + length, y + i);
		}
	}

	public static void drawFilledTriangleLeft(Graphics g, int x, int y)
	{
		int height = 18;
		int length = height;

		for (int i = 0; i < height; i++)
		{
			// There are 18 rows with the flat edge at x. Row 9 is the widest, reaching x + 9.
			if (i <= height / 2)
				g.drawLine(x, y + i, x + i, y + i);
			else
				g.drawLine(x, y + i, x + length - i, y + i);
		}
	}

	/**
	 * Draws a bar with 3 segments: the left and right edges take predetermined
	 * widths. The middle portion is tiled to fill the available space.
	 * Vertical placement is adjusted by the same HCENTER and RIGHT anchor bits
	 * as horizontal placement.
	 */
	public static void drawSegmentedBar(Graphics g, int x, int y, int width,
			int anchors, PaletteSprite left, PaletteSprite middle,
			PaletteSprite right)
	{
		if (left == null || middle == null || right == null)
			return;

		if (!left.isLoaded())
			left.load();
		if (!middle.isLoaded())
			middle.load();
		if (!right.isLoaded())
			right.load();

		int realx = x;
		if ((anchors & Graphics.HCENTER) != 0)
			realx = x - (width / 2);
		else if ((anchors & Graphics.RIGHT) != 0)
			realx = x - width;

		int realy = y;
		int height = middle.frame.getHeight(); // The three sections are uniform
		// height
		if ((anchors & Graphics.HCENTER) != 0)
			realy = y - (height / 2);
		else if ((anchors & Graphics.RIGHT) != 0)
			realy = y - height;

		// Set the total bounding region
		g.setClip(realx, realy, width, height);

		// Draw the left and right bounding frames
		left.frame.draw(g, realx, realy, Graphics.TOP | Graphics.LEFT);
		// Anchored at its right edge, so the cap ends exactly at realx + width.
		right.frame.draw(g, realx + width, realy, Graphics.TOP | Graphics.RIGHT);

		// Tile the middle segment across the interim room
		int mstep = middle.frame.getWidth(); // Middle frame increments
		// This clip keeps the last partial tile from drawing over the right cap.
		g.setClip(realx + left.frame.getWidth(), realy, width - left.frame.getWidth()
				- right.frame.getWidth(), height);
		// The loop runs to the full bar end and relies on the clip to cut the overhang. It needs a
		// middle frame width above zero to advance.
		for (int mx = realx + left.frame.getWidth(); mx < realx + width; mx += mstep)
		{
			middle.frame.draw(g, mx, realy, Graphics.TOP | Graphics.LEFT);
		}

		// Reset the clip to the whole screen
		g.setClip(0, 0, CritterCanvas.screenWidth, CritterCanvas.screenHeight);
	}

	/**
	 * Scales an integer by the current screen scale
	 */
	public static int scaleByFactor(int i)
	{
		// The cast truncates toward zero: a scale of 1.5 with i = 5 gives 7.
		float f = CritterGame.screenScale * i;
		return (int) f;
	}

	/**
	 * Evaluates whether a point lies strictly inside a rectangular area.
	 */
	public static boolean isPointInRect(int x, int y, int bx, int by, int bw,
			int bh)
	{
		// Bounds are exclusive, so a point on any edge, such as x == bx, returns false.
		if (x > bx && x < bx + bw)
		{
			if (y > by && y < by + bh)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Evaluates whether a point lies strictly inside a rectangular area.
	 * The given bounds rect is assumed to be positioned in the center.
	 */
	public static boolean isPointInCenteredRect(int x, int y, int bx, int by,
			int bw, int bh)
	{
		// Half sizes use integer division: bw = 5 moves the left edge back by 2.
		return isPointInRect(x, y, bx - (bw / 2), by - (bh / 2), bw, bh);
	}
}
