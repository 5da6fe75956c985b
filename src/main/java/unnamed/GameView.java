/*
 * Runs a full-screen game canvas whose state sits in static fields read by other classes. The
 * constructor reads the screen size and, when the platform does not double buffer, makes an
 * offscreen image; paint then draws each frame through renderFrame into that image and copies it
 * to the screen. Key events map to one bit each through keyToAction; presses set bits in the held
 * and pressed masks and releases clear held bits, while game code polls isHeld and consumePressed.
 * Size changes update the dimensions and GameLoop.frameDelay, and focus changes set
 * GameLoop.paused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * The view class handles rendering and key input.
 *
 */
public class GameView extends javax.microedition.lcdui.game.GameCanvas
{
    private static boolean debugEnabled = true; //Enable debug output

    /**
     * Starts true so that paint calls made during construction return at once; it also blocks a
     * paint from starting while another is running.
     */
    private static boolean painting = true;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Holds a letter only while its key is down: keyPressed sets it for ASCII letters, and any key
     * release sets it back to 0.
     */
    public static char lastTypedChar = (char) 0;

    private static boolean useBackBuffer;
    private static javax.microedition.lcdui.Image backBuffer;
    private static javax.microedition.lcdui.Graphics backGraphics;
    private static javax.microedition.lcdui.Graphics screenGraphics;

    // Game key bitstates
    private static int heldKeys;
    /**
     * Press bits add up between polls and stay set after release until a consume call clears them
     * all.
     */
    private static int pressedKeys;

    /**
     * Constructor
     */
    public GameView(GameLoop mid)
    {
        // Passing false keeps key events on, so keyPressed and keyReleased are called.
        super(false);

        setFullScreenMode(true);

        log("CANVAS_Init");
        painting = true;

        heldKeys = 0;
        pressedKeys = 0;

        screenWidth = getWidth();
        screenHeight = getHeight();

        log("Screen: " + screenWidth + "x" + screenHeight);

        // Without platform double buffering, frames are drawn into a screen-sized image first.
        if (!isDoubleBuffered())
        {
            log("Manual Double buffer.");
            useBackBuffer = true;
            backBuffer = javax.microedition.lcdui.Image.createImage(screenWidth, screenHeight);
            backGraphics = backBuffer.getGraphics();
        }
        else
        {
            log("Hardware Double buffer.");
            useBackBuffer = false;
            backBuffer = null;
            backGraphics = null;
        }

        System.gc();
        // Only now can paint draw.
        painting = false;
    }

    /**
     * Receives either the screen graphics or the back-buffer graphics from paint, plus
     * GameLoop.state.
     */
    public void renderFrame(Graphics g, int gameState){
        
    }
    /**
     * For debugging
     */
    public static final void log(String msg)
    {
        if (debugEnabled)
        {
            System.out.println("DEBUG: " + msg);
        }
    }

    /**
     * Converts keyboard keys to custom action codes
     */
    private static int keyToAction(int code)
    {
        // Each mapped key gets its own bit: digits 0 to 9 give 1 to 512, pound 1024, star 2048,
        // and codes -6, -7 and -8 give 131072, 262144 and 524288. Any other key falls to its game
        // action. An unmapped key gives 0, which leaves both masks unchanged.
        int retCode = 0;
        System.out.println("Key = " + code);

        switch (code)
        {
            case KEY_NUM0:
                retCode = 1;
                break;

            case KEY_NUM1:
                retCode = 2;
                break;

            case KEY_NUM2:
                retCode = 4;
                break;

            case KEY_NUM3:
                retCode = 8;
                break;

            case KEY_NUM4:
                retCode = 16;
                break;

            case KEY_NUM5:
                retCode = 32;
                break;

            case KEY_NUM6:
                retCode = 64;
                break;

            case KEY_NUM7:
                retCode = 128;
                break;

            case KEY_NUM8:
                retCode = 256;
                break;

            case KEY_NUM9:
                retCode = 512;
                break;

            case KEY_POUND:
                retCode = 1024;
                break;

            case KEY_STAR:
                retCode = 2048;
                break;

            case -6:
                retCode = 131072;
                break;

            case -7:
                retCode = 262144;
                break;

            case -8:
                retCode = 524288;
                break;

            default:
                {
                    //Otherwise let's convert to an action...
                    int action = GameLoop.canvas.getGameAction(code);
                    switch (action)
                    {
                        case Canvas.LEFT:
                            retCode = 32768;
                            break;

                        case Canvas.UP:
                            retCode = 8192;
                            break;

                        case Canvas.RIGHT:
                            retCode = 65536;
                            break;

                        case Canvas.DOWN:
                            retCode = 16384;
                            break;

                        case Canvas.FIRE:
                            retCode = 4096;
                            break;
                    }

                    break;
                }
        }

        return retCode;
    }

    /**
     * Check if the given mask is held.
     *
     * @param mask Bitmask to test against
     */
    public static final boolean isHeld(final int mask)
    {
        // True if any bit of the mask is held, so isHeld(8192 | 16384) is true while UP or DOWN is
        // down.
        if ((mask & heldKeys) != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Consume all pressed states.
     */
    public static final boolean consumeAnyPressed()
    {
        if (pressedKeys != 0)
        {
            pressedKeys = 0;
            return true;
        }

        return false;
    }

    /**
     * Check if the given mask is pressed, consuming all pressed states.
     *
     * @param mask Bitmask to test against
     */
    public static final boolean consumePressed(final int mask)
    {
        if ((mask & pressedKeys) != 0)
        {
            // A hit clears every pressed bit, not only those in the mask, so a later check in the
            // same poll finds nothing.
            pressedKeys = 0;
            return true;
        }

        return false;
    }

    public void paint(Graphics g)
    {
        if (painting)
        {
            return;
        }

        painting = true;

        if (useBackBuffer)
        {
            // Keeps the real screen graphics so the back buffer can be copied onto it after
            // rendering.
            screenGraphics = g;
            g = backGraphics;
        }

        renderFrame(g, GameLoop.state);

        if (useBackBuffer)
        {
            screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        painting = false;
    }

    /**
     * Event raised when the canvas is size changed.
     */
    public final void sizeChanged(int w, int h)
    {
        log("Event sizeChanged: " + w + "x" + h);

        screenWidth = w;
        screenHeight = h;

        // Frame delay depends on the screen height
        if (screenHeight < 256)
        {
            // Integer division truncates toward zero: height 128 gives 64, 208 gives 80, and 100
            // gives 64 - 5 = 59. The other branch gives 102 for 256 and 128 for 320.
            GameLoop.frameDelay = 64 + (screenHeight - 128) / 5;
        }
        else
        {
            GameLoop.frameDelay = (screenHeight << 1) / 5;
        }

        // Make a new back buffer if not double buffered
        // and if it needs to be resized.
        if (!this.isDoubleBuffered())
        {
            // A buffer is only remade when none exists or its size differs. The old one is dropped
            // before the new one is made, so both need not fit in memory at once.
            if (backBuffer != null)
            {
                if (backBuffer.getWidth() != w || backBuffer.getHeight() != h)
                {
                    backBuffer = null;
                    backGraphics = null;
                    System.gc();
                    backBuffer = Image.createImage(screenWidth, screenHeight);
                    backGraphics = backBuffer.getGraphics();
                }

            }
            else
            {
                backBuffer = null;
                backGraphics = null;
                System.gc();
                backBuffer = Image.createImage(screenWidth, screenHeight);
                backGraphics = backBuffer.getGraphics();
            }
        }
    }

    /**
     * Event raised when the canvas loses focus
     */
    protected final void hideNotify()
    {
        log("Event hideNotify.");

        GameLoop.paused = true;
        System.gc();
    }

    /**
     * Event raised when the canvas gains focus
     */
    protected final void showNotify()
    {
        log("Event showNotify.");

        GameLoop.paused = false;
        System.gc();
    }

    protected final void keyPressed(int keyCode)
    {
        // Map keycode to game codes
        int action = keyToAction(keyCode);

        // Set the bitstates
        heldKeys |= action;
        // Pressed bits stay set after release until they are consumed, so a short tap between
        // polls is not lost.
        pressedKeys |= action;

        // Only positive codes are taken as characters.
        if (keyCode > 0)
        {
            char typed = (char) keyCode;

            if (('a' <= typed && typed <= 'z') || ('A' <= typed && typed <= 'Z'))
            {
                lastTypedChar = typed;
            }
        }
    }

    protected final void keyReleased(int keyCode)
    {
        // Clear the bitstates
        heldKeys &= ~keyToAction(keyCode);

        lastTypedChar = 0;
    }

    /**
     * Pointer events are only logged.
     */
    public void pointerPressed(int x, int y)
    {
        log("Event pointerPressed at [" + x + "," + y + "]");
    }

    public void pointerReleased(int x, int y)
    {
        log("Event pointerReleased at [" + x + "," + y + "]");
    }

    public void pointerDragged(int x, int y)
    {
        log("Event pointerDragged at [" + x + "," + y + "]");
    }
}
