package game;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameLoop;
import unnamed.GameView;
import unnamed.MusicPlayer;

/**
 * Test helper: starts GameMidlet in MicroEmulator with no window, inside the test's JVM, and sends
 * it keys and taps as the phone does.
 */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static final Field pressedKeys;

	static
	{
		try
		{
			pressedKeys = GameView.class.getDeclaredField("pressedKeys");
			pressedKeys.setAccessible(true);
			// The first sound loads the synthesizer's sound bank, which takes a second: done
			// here once, so that it does not hold up the first key of a test.
			Sequencer sequencer = MidiSystem.getSequencer();
			sequencer.open();
			sequencer.close();
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	private Phone()
	{
	}

	/** Writes an address book for the PIM stand-in, one "name; number; kind" line a contact. */
	static File addressBook(String... lines) throws IOException
	{
		File file = File.createTempFile("addressbook", ".txt");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		for (String line : lines)
			out.write(line + "\n");
		out.close();
		System.setProperty("critters.addressbook", file.getPath());
		return file;
	}

	/** Starts the MIDlet as the README's start command does, with the record store in memory. */
	static CritterGame start() throws Exception
	{
		return start("memory");
	}

	/**
	 * Starts the MIDlet with the record store in memory or, for "file", on disk under the user.home
	 * that the build points at target/.
	 */
	static CritterGame start(String rms) throws Exception
	{
		stopLoop();
		// What a phone's fresh VM would hold again: the game keeps these in static fields.
		GameMidlet.TheModel = null;
		GameLoop.state = -1;
		GameProgress.flags = new boolean[8];
		CritterGame.roomIndex = 0;
		CritterGame.menuIndex = 0;
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", rms,
				"--propertiesjad", "src/main/jad/MessageCritters.jad", "--appclassloader", "system", "game.GameMidlet" });
		waitUntil(new Check() { public boolean done() { return GameLoop.state == 3 || GameLoop.state == 10; } });
		return GameMidlet.TheModel;
	}

	/**
	 * From a new game's critter choice into the room: the male critter is taken and the first-visit
	 * hint confirmed.
	 */
	static CritterGame toRoom(CritterGame game) throws Exception
	{
		waitUntil(() -> game.activeDialog != null);
		keys(FIRE, FIRE);
		waitUntil(() -> game.activeDialog != null);
		key(FIRE);
		waitUntil(() -> GameLoop.state == 10 && game.activeDialog != null);
		key(FIRE);
		waitUntil(() -> game.activeDialog == null);
		return game;
	}

	/** Ends the game loop of an earlier start: its next repaint fails and the loop returns. */
	static void stopLoop() throws Exception
	{
		if (GameMidlet.TheModel == null)
			return;
		GameLoop.canvas = null;
		Thread.sleep(300);
		// The emulator closed the last sound's player with the MIDlet; a new phone has none yet.
		Field player = MusicPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		player.set(null, null);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/**
	 * Presses and releases a key, then waits until the game loop has read it (or, for a key the
	 * current state does not read, a while), as a sound can hold a frame up.
	 */
	static void key(int code) throws Exception
	{
		display().keyPressed(code);
		display().keyReleased(code);
		long end = System.currentTimeMillis() + 500;
		while (pressedKeys.getInt(null) == 0 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		end = System.currentTimeMillis() + 2000;
		while (pressedKeys.getInt(null) != 0 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		frames(6);
	}

	static void keys(int... codes) throws Exception
	{
		for (int code : codes)
			key(code);
	}

	/** Holds a key down for the given time, as typing a letter needs. */
	static void hold(int code, long millis) throws InterruptedException
	{
		display().keyPressed(code);
		Thread.sleep(millis);
		display().keyReleased(code);
		frames(4);
	}

	/** Runs the command of the given label on the current screen, as its soft key does. */
	static void command(String label) throws Exception
	{
		Displayable screen = current();
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		for (Object command : (Vector<?>) getCommands.invoke(screen))
		{
			if (((Command) command).getLabel().equals(label))
			{
				display().commandAction((Command) command, screen);
				frames(4);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** The records of the game's save, as the record store holds them now. */
	static String[] saved()
	{
		GameLoop.openStore("messagingcritters");
		String[] records = GameLoop.readRecords();
		GameLoop.closeStore();
		return records;
	}

	/** Reads a private field of the game's own objects, to see what the screen shows. */
	static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Moves a round's clock on to its end, rather than waiting for it. */
	static void expire(Object game, String timer) throws Exception
	{
		((CountdownTimer) field(game, timer)).ElapsedTime = 1000000;
	}


	static void frames(int count) throws InterruptedException
	{
		Thread.sleep(35L * count);
	}

	interface Check
	{
		boolean done() throws Exception;
	}

	static void waitUntil(Check check) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!check.done())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
