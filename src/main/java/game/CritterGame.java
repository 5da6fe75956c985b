/*
 * Runs the critter pet game by switching on a byte state: processInput handles keys, processState
 * does per-frame work, and onStateEnter sets a state up. State 0 reads mobile numbers from the
 * phone's contacts. It then routes to state 3, where the player picks one of two preset critters,
 * or to state 10, the rooms. In the rooms the critter walks between three wrapping rooms, and a
 * slide-up menu dispatches to dress-up (15), minigames (8, 12, 13, 14), help (9) or dialogs. An
 * open DialogBox takes all input ahead of the state switch. The preset left and right critters
 * exist only from entering state 3 until entering state 10.
 */
package game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import unnamed.CardGame;
import unnamed.Card;
import unnamed.CubicEasing;
import unnamed.GameLoop;
import unnamed.GameView;
import unnamed.JewelGame;
import unnamed.MusicPlayer;
import unnamed.Timeline;
import unnamed.WordGame;

public final class CritterGame extends GameLoop {

    /**
     * The inherited canvas field holds this same object; this typed reference is used to set
     * commands on entering state 7.
     */
    private CritterCanvas screenHandler;

    /**
     * Toggled each time select is pressed while the symbol window equals the 15-symbol sequence;
     * switching it on starts track 50 and switching it off stops playback.
     */
    private static boolean cheatEnabled = false;
    /**
     * Sliding window of recent direction and digit keys pressed in state 10, one symbol per key;
     * being static, it outlives a single game instance.
     */
    private static String inputSequence = "";

    /**
     * While non-null, processInput gives every key to this dialog and skips the state handling,
     * and processState refreshes its lines every frame.
     */
    public DialogBox activeDialog;
    /**
     * Looping swing whose keyframes go 0, -3, 3, 0 over 1.6 time units; processInput restarts it
     * whenever it finishes.
     */
    public Timeline curvePath;
    /**
     * mainCritter is the player's pet; leftCritter and rightCritter are the two preset choices
     * built on entering state 3 and cleared on entering state 10.
     */
    public Critter mainCritter, leftCritter, rightCritter;
    /**
     * ContactEntry objects read in state 0, one per mobile number; null when the contacts could
     * not be read.
     */
    public static Vector contacts = null;
    /**
     * Number of entries added to contacts; left unchanged when the contact items could not be
     * listed.
     */
    public static int contactCount = 0;

    public WordGame wordGame;
    public CardGame cardGame;
    public JewelGame jewelGame;
    public MiniGameMenu miniGameMenu;
    /**
     * Built on the first entry to state 15 and set back to null on entering state 10, so each
     * visit to dress-up after a return to the rooms gets a fresh panel.
     */
    public DressUpPanel dressUpPanel = null;

    private long memoryCheckTime;
    /**
     * Once set, processInput ignores all keys and the next processState destroys the midlet.
     */
    public boolean exitRequested = false;
    GameMidlet midlet;

    /**
     * Index of the help page held in lines; it is valid in both the wide and the narrow array,
     * since each holds 10 pages.
     */
    public int pageIndex;
    /**
     * Points at helpPagesWide or helpPagesNarrow, chosen by screen orientation in state 9.
     * Assigning element 0 through it overwrites that array's own first page.
     */
    public static String[] helpPages;
    private static String helpTextWide = "Swipe the screen to either left\nor right to move to a different\nroom.";
    private static String helpTextNarrow = "Swipe the screen to\neither left or right\nto move to a different\nroom.";
    private static String[] helpPagesWide = {
        "Control your critter by pressing\nthe left and right buttons.\nYou can navigate between rooms by\ngoing to the edge of the screen.",
        "There are three rooms:\n|\nLiving Room\nDining Room\nBathroom",
        "In the Living Room, you can\ncompose SMS messages that,\nwhen sent, will increase your CP.",
        "In the Bathroom, you can\nclean your Critter by giving\nit a bubble bath.",
        "In the Dining room, you can\nfeed your Critter some nice food.\nDoing so will satiate your\nCritter's appetite.",
        "When your Critter is hungry,\nit will be constantly frowning.",
        "When your Critter is dirty,\nit will have dirt splotches\nall over its body.",
        "Critter Points, or CP, will allow you\nto unlock more customization\nfeatures for your Critter.\n|\nYou can earn CP by sending SMS\nor by playing minigames.",
        "When playing minigames, your\nCritter will eventually get\nhungry and dirty, which will\nprevent you from playing more\nmini games.\n|\nFeed and give a bath to your\nCritter regularly to prevent this\nfrom happening.",
        "-About-\n|\n|\nMessage Critters\n|\n Maple Grove Studio\n|\nVersion 1.0"
    };
    private static String[] helpPagesNarrow = {
        "Control your critter\nby pressing the left\nand right buttons. You\ncan navigate between\nrooms by going to the\nedge of the screen.",
        "There are three rooms:\n|\nLiving Room\nDining Room\nBathroom",
        "In the Living Room,\nyou can compose SMS\nmessages that, when\nsent, will increase\nyour CP.",
        "In the Bathroom, you\ncan clean your Critter\nby giving it a\nbubble bath.",
        "In the Dining room, you\ncan feed your Critter\nsome nice food. Doing\nso will satiate your\nCritter's appetite.",
        "When your Critter is\nhungry, it will be\nconstantly frowning.\n",
        "When your Critter is\ndirty, it will have\ndirt splotches all\nover its body.",
        "Critter Points, or CP,\nwill allow you to\nunlock more customization\nfeatures for your Critter.\n|\nYou can earn CP by\nsending SMS or by\nplaying minigames.\n",
        "When playing minigames,\nyour Critter will\neventually get hungry\nand dirty, which will\nprevent you from playing\nmore mini games.\n|\nFeed and give a bath\nto your Critter regularly\nto prevent this from\nhappening.",
        "-About-\n|\n|\nMessage Critters\n|\n Maple Grove Studio\n|\nVersion 1.0"
    };

    /**
     * Lines of the current help page as split by loadPage, with each '|' spacer line turned into a
     * single space.
     */
    public String[] lines = null;

    /**
     * Current room, 0 to 2; walking off either edge changes it, with wraparound, through setRoom.
     */
    public static byte roomIndex = 0;

    /**
     * Selected menu slot, 0 to 5, moved with wraparound by the up and down keys while the menu is
     * open.
     */
    public static int menuIndex = 0;

    // action ids of the room menu; slot 0 depends on the current room
    public static int[] menuActions = new int[6];

    /**
     * True while a walk key is held in state 10. The first walking frame resets the critter's
     * animation, and the first frame after release returns it to state 0.
     */
    private boolean dragging;
    /**
     * Preset chosen in state 3: 2 is the left preset (gender 2) and 1 is the right preset (gender
     * 1), which is how switchCritter reads it.
     */
    public byte activeCritter;
    public boolean menuOpen;
    /**
     * Drives the vertical position of the slide-up menu; layoutMenu rebuilds its keyframes on
     * every open and every close.
     */
    public Timeline menuPath;
    /**
     * Only read here: a value above 1 picks the wider landscape layout for the preset critters in
     * state 3.
     */
    public static float screenScale;

    public int counter;

    /**
     * Set to true in the constructor. When true, the first help page is replaced by the swipe text
     * that matches the current orientation.
     */
    public boolean useWideText;

    /**
     * Builds the canvas, the two animation paths and the main critter, loads saved progress, and
     * fills the fixed menu slots.
     */
    public CritterGame(GameMidlet midlet) {
        canvas = screenHandler = new CritterCanvas(this);
        useWideText = true;
        helpPages = helpPagesWide;
        // Replaces the button-control text on page 0 with the landscape swipe text. Because both
        // names refer to one array, this changes helpPagesWide itself.
        if ( useWideText ) helpPages[0] = helpTextWide;
        memoryCheckTime = 0;

        curvePath = new Timeline();
        curvePath.setEasing(new CubicEasing());
        curvePath.addKeyframeAt(0, 0);
        curvePath.addKeyframeAt(0.4f, -3);
        curvePath.addKeyframeAt(1.2f, 3);
        curvePath.addKeyframeAt(1.6f, 0);

        menuPath = new Timeline();
        menuPath.setEasing(new CubicEasing());

        // Part and roster data are loaded before the first Critter is constructed.
        CritterParts.load();
        CritterRoster.load();
        mainCritter = new Critter();
        contacts = null;
        GameProgress.resetScore();
        GameProgress.loadGame(this);

        // The critter choice screen starts on the left preset.
        activeCritter = 2;
        this.midlet = midlet;
        dragging = false;
        menuOpen = false;
        // Slot 0 is rewritten by setRoom when the room changes; slots 1 to 5 stay fixed.
        menuActions[0] = 0;
        menuActions[1] = 3;
        menuActions[2] = 4;
        menuActions[3] = 5;
        menuActions[4] = 6;
        menuActions[5] = 7;
        counter = 0;
    }

    /**
     * Sets up the given state: it builds the objects that state needs and frees the ones left over
     * from other screens. States without a case need no setup.
     */
    public final void onStateEnter(byte state) {
        switch (state) {
            case 0:
                break;
            case 3:
                // The choice screen opens with dialog 3 of type 1, so processInput handles that
                // dialog before any choice keys.
                openDialog((byte) 1, 3);
                CritterParts.etc[16].unload();
                leftCritter = new Critter();
                rightCritter = new Critter();
                leftCritter.setGender((byte) 2);
                rightCritter.setGender((byte) 1);
                // On portrait screens both presets share one centre point. On landscape screens
                // they stand side by side, farther apart when screenScale exceeds 1: x 120 and 520
                // instead of 90 and 230.
                if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                    leftCritter.setPosition(CritterCanvas.screenWidth / 2, 255);
                    rightCritter.setPosition(CritterCanvas.screenWidth / 2, 255);
                } else if ( screenScale > 1 ) {
                    leftCritter.setPosition(120, 300);
                    rightCritter.setPosition(520, 300);
                } else {
                    leftCritter.setPosition(90, 225);
                    rightCritter.setPosition(230, 225);
                }
                // The presets stand still; autoMove is turned back on for mainCritter when the
                // player leaves state 3.
                leftCritter.autoMove = false;
                rightCritter.autoMove = false;
                // Fixed outfits: seven items for the left preset and four for the right one.
                leftCritter.equip(new Item((byte) 0, (byte) 17, (byte) 0));
                leftCritter.equip(new Item((byte) 7, (byte) 23, (byte) 0));
                leftCritter.equip(new Item((byte) 8, (byte) 20, (byte) 0));
                leftCritter.equip(new Item((byte) 9, (byte) 20, (byte) 0));
                leftCritter.equip(new Item((byte) 11, (byte) 21, (byte) 0));
                leftCritter.equip(new Item((byte) 12, (byte) 4, (byte) 0));
                leftCritter.equip(new Item((byte) 13, (byte) 22, (byte) 0));
                rightCritter.equip(new Item((byte) 0, (byte) 0, (byte) 0));
                rightCritter.equip(new Item((byte) 7, (byte) 20, (byte) 0));
                rightCritter.equip(new Item((byte) 11, (byte) 19, (byte) 0));
                rightCritter.equip(new Item((byte) 13, (byte) 20, (byte) 0));
                // Applies the current activeCritter choice to the two presets' items.
                refreshCritters();
                break;

            case 7:
                screenHandler.setCommands(state);
                break;
            case 8:
                CritterParts.updateMainScreen(false);
                // A fresh minigame menu is built on each entry. Dropping all three games leaves
                // alive only the one that is later started from this menu.
                miniGameMenu = new MiniGameMenu(this);
                wordGame = null;
                cardGame = null;
                jewelGame = null;
                // Unloads etc sprites 6 to 12 for the room menu.
                for (int i = 0; i < 7; i++) {
                    CritterParts.etc[i + 6].unload();
                }
                break;

            case 9:
                loadPage(0);
                break;

            case 13:
                wordGame = new WordGame(this);
                break;

            case 12:
                cardGame = new CardGame(this);
                break;

            case 14:
                jewelGame = new JewelGame(this);
                break;

            case 15:
                // The main critter's items are released before the wardrobe loads; entering state
                // 10 attaches them again.
                mainCritter.releaseItems();
                CritterParts.updateMainScreen(false);
                CritterParts.updateWardrobe(true);
                if (dressUpPanel == null) {
                    dressUpPanel = new DressUpPanel(mainCritter, this);
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            default:
                break;
            // Entering the rooms tears down the other screens: the minigame menu, the open menu,
            // both presets and the dress-up panel. It then re-attaches the main critter's items
            // and reapplies their stats.
            case 10:
                CritterParts.etc[16].unload();
                miniGameMenu = null;
                menuOpen = false;
                CritterParts.etc[16].unload();
                if (rightCritter != null) {
                    // Only a preset whose gender differs from mainCritter has its items released;
                    // the matching one may share equipment that switchCritter copied into
                    // mainCritter.
                    if (rightCritter.gender != mainCritter.gender) {
                        rightCritter.releaseItems();
                    }
                    rightCritter = null;
                }
                if (leftCritter != null) {
                    if (leftCritter.gender != mainCritter.gender) {
                        leftCritter.releaseItems();
                    }
                    leftCritter = null;
                }
                CritterParts.updateWardrobe(false);
                dressUpPanel = null;
                mainCritter.attachItems();
                mainCritter.applyItemStats();
        }
    }

    /**
     * Handles keys for the current state. Each state checks key masks in a fixed else-if order, so
     * at most one branch acts per call.
     */
    public final void processInput(byte state) {
        if (exitRequested) {
            return;
        }
        // Restarting the path when it finishes keeps curvePath looping for as long as input is
        // processed.
        if (curvePath.isFinished()) {
            curvePath.resetStartTime();
        }
        // A dialog takes every key, and the state switch does not run again until activeDialog is
        // cleared.
        if (activeDialog != null) {
            activeDialog.handleInput();
            return;
        }
        switch (state) {
            case 3:
                // The left-walk key picks the left preset (2) and the right-walk key the right
                // preset (1); refreshCritters runs only when the choice changes.
                if (GameView.consumePressed(32768)) {
                    MusicPlayer.playTrack(1, (byte) 1);
                    if (activeCritter != 2) {
                        activeCritter = 2;
                        refreshCritters();
                    }
                } else if (GameView.consumePressed(65536)) {
                    MusicPlayer.playTrack(1, (byte) 1);
                    if (activeCritter != 1) {
                        activeCritter = 1;
                        refreshCritters();
                    }
                } else if (GameView.consumePressed(131072) || GameView.consumePressed(4096)) {
                    MusicPlayer.playTrack(1, (byte) 0);
                    openDialog((byte) 0, 2);
                } else if (GameView.consumePressed(262144) && GameProgress.isLoaded()) {
                    setState((byte) 10);
                    mainCritter.autoMove = true;
                }
                break;

            case 7:
                if (GameView.consumeAnyPressed()) {
                    setState((byte) 10);
                }
                break;

            case 10: // 0xa
                {
                    // Set only by keys that append a symbol, so that only those keys trim the
                    // window below.
                    boolean symbolAdded = false;
                    // Held keys are checked before pressed ones. While the menu is closed, holding
                    // left or right walks the critter, and the else-if chain skips every other key
                    // for that frame.
                    if (GameView.isHeld(32768) && !menuOpen) {
                        if (!dragging) {
                            mainCritter.reset();
                        }
                        mainCritter.setFacing((byte) 1);
                        if (mainCritter.state != 1) {
                            mainCritter.changeState((byte) 1);
                        }
                        // Each frame moves the critter by twice Critter.moveSpeed; a speed of 3
                        // gives 6 units per frame.
                        mainCritter.posX -= 2 * Critter.moveSpeed;
                        dragging = true;
                        mainCritter.autoMove = false;
                        // Walking past the left eighth wraps the critter to the right
                        // seven-eighths and moves to the previous room: (roomIndex + 2) % 3 steps
                        // back one, e.g. 0 becomes 2. With a width of 240 the edge is 30 and the
                        // wrap point is 210.
                        if (mainCritter.posX < CritterCanvas.screenWidth / 8) {
                            mainCritter.posX = (CritterCanvas.screenWidth * 7) / 8;
                            mainCritter.animator.x = mainCritter.posX;
                            setRoom((byte) ((roomIndex + 2) % 3));
                        }
                    } else if (GameView.isHeld(65536) && !menuOpen) {
                        if (!dragging) {
                            mainCritter.reset();
                        }
                        mainCritter.setFacing((byte) 3);
                        if (mainCritter.state != 1) {
                            mainCritter.changeState((byte) 1);
                        }
                        mainCritter.posX += 2 * Critter.moveSpeed;
                        dragging = true;
                        mainCritter.autoMove = false;
                        // Mirror of the left edge: at or past seven-eighths the critter wraps to
                        // one-eighth and (roomIndex + 1) % 3 moves to the next room.
                        if (mainCritter.posX >= (CritterCanvas.screenWidth * 7) / 8) {
                            mainCritter.posX = CritterCanvas.screenWidth / 8;
                            setRoom((byte) ((roomIndex + 1) % 3));
                            mainCritter.animator.x = mainCritter.posX;
                        }
                    } else if (dragging && !menuOpen) {
                        mainCritter.reset();
                        mainCritter.changeState((byte) 0);
                        dragging = false;
                        mainCritter.autoMove = true;
                    } else if (GameView.consumePressed(8192)) {
                        if (menuOpen) {
                            MusicPlayer.playTrack(1, (byte) 1);
                            // Adding the length before subtracting keeps the remainder
                            // non-negative, so with six slots index 0 moves up to 5.
                            menuIndex = (menuIndex + menuActions.length - 1) % menuActions.length;
                        }
                        // The symbol is recorded whether or not the menu is open.
                        inputSequence += "U";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(16384)) {
                        if (menuOpen) {
                            MusicPlayer.playTrack(1, (byte) 1);
                            menuIndex = (menuIndex + 1) % menuActions.length;
                        }
                        inputSequence += "D";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(32768)) {
                        inputSequence += "L";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(65536)) {
                        inputSequence += "R";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(32) ||
                            GameView.consumePressed(4096)) {

                        // Select runs the highlighted action when the menu is open, then checks
                        // the symbol window whether the menu is open or not.
                        if (menuOpen) {
                            performSelectedAction();
                        }

                        if (inputSequence.equals("UUDDLRLR3104266") )
                        {
                            inputSequence = "";
                            if ( cheatEnabled ) {
                                MusicPlayer.stopPlayback();
                                cheatEnabled = false;
                            } else {
                                MusicPlayer.playTrack(50, (byte) 7);
                                cheatEnabled = true;
                            }
                        }

                    } else if (GameView.consumePressed(262144)) {
                        // The menu key flips the menu and animates it in or out to match its new
                        // state.
                        menuOpen = !menuOpen;
                        layoutMenu(menuOpen);
                        MusicPlayer.playTrack(1, (byte) 2);
                    } else if (GameView.consumePressed(256)) {
                        // Each of these masks adds one digit symbol to the window.
                        inputSequence += "8";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(4)) {
                        inputSequence += "2";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(64)) {
                        inputSequence += "6";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(16)) {
                        inputSequence += "4";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(2)) {
                        inputSequence += "1";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(512)) {
                        inputSequence += "9";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(128)) {
                        inputSequence += "7";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(8)) {
                        inputSequence += "3";
                        symbolAdded = true;
                    } else if (GameView.consumePressed(1)) {
                        inputSequence += "0";
                        symbolAdded = true;
                    }

                    // Each frame appends at most one symbol, so dropping the first character keeps
                    // a sliding window of the last 15 symbols. That is exactly the length of the
                    // sequence checked on select (8 letters plus 7 digits). Select and menu keys
                    // do not set symbolAdded, so they neither add to the window nor trim it.
                    if (symbolAdded && inputSequence.length() > 15) {
                        inputSequence = inputSequence.substring(1);
                    }
                }
                break;

            case 9: // 0x9
                // In help, the menu key returns to the rooms, and left and right page backward and
                // forward with wraparound: with 10 pages, page 0 goes back to page 9.
                if (GameView.consumePressed(262144)) {
                    setState((byte) 10);
                    return;
                }
                if (GameView.consumePressed(32768)) {
                    MusicPlayer.playTrack(1, (byte) 1);
                    loadPage((pageIndex + helpPages.length - 1) % helpPages.length);
                    return;
                }
                if (GameView.consumePressed(65536)) {
                    MusicPlayer.playTrack(1, (byte) 1);
                    // pageIndex is set here and set again inside loadPage.
                    loadPage(pageIndex = (pageIndex + 1) % helpPages.length);
                    return;
                }
                break;

            // dressUpPanel is set on entering state 15, and returning here also skips the common
            // handling below.
            case 15: // 0xf
                dressUpPanel.handleKeys();
                return;

            case 8: // 0x8
                miniGameMenu.update();
                break;

            case 13: // 0xd
                wordGame.update();
                break;

            case 12: // 0xc
                cardGame.update();
                break;

            case 14: // 0xe
                jewelGame.update();
                break;

            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
        }
    }

    /**
     * Does the per-frame work: it refreshes any dialog, exits if an exit was requested, runs the
     * current state's work, then updates the critters unless dress-up is showing.
     */
    public final void processState(byte state) {
        if (activeDialog != null) {
            // The refresh runs before the exit check, so it also runs on the final frame.
            activeDialog.refreshLines();
        }
        if (exitRequested) {
            // Returns at once, so no state work or critter update follows an exit request.
            midlet.destroyApp(true);
            return;
        }

        switch (state) {
            case 0:
                // A fresh vector is made each time state 0 runs; any failure below sets contacts
                // to null instead, which marks the contacts as unavailable.
                contacts = new Vector();
                int count = 0;
                PIM pim = PIM.getInstance();

                // The labelled block lets a failure to open the list skip straight to the state
                // change, since there is no list to read or close.
                readContacts: {
                    ContactList list;
                    try {
                        list = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                    } catch (PIMException e) {
                        // JSR75 could exist but do not support this list
                        contacts = null;
                        System.out.println("Error 1");
                        break readContacts;
                    } catch (SecurityException e) {
                        // Security check to call openPIMList didn't succeed
                        contacts = null;
                        System.out.println("Error 2");
                        break readContacts;
                    }
                    if (list == null) {
                        contacts = null;
                        System.out.println("Error 3");
                    } else {

                        boolean hasName = list.isSupportedField(Contact.NAME);
                        boolean hasFormattedName = list.isSupportedField(Contact.FORMATTED_NAME);

                        // The list must support a phone field and at least one kind of name field;
                        // otherwise contacts is null.
                        if ((!hasFormattedName && !hasName) || !list.isSupportedField(Contact.TEL)) {
                            // Minimum fields not supported.
                            contacts = null;
                        } else {

                            Enumeration contactsEnum = null;
                            try {
                                contactsEnum = list.items();
                            } catch (PIMException e) {
                                contacts = null;
                                System.out.println("Error 4");
                            } catch (SecurityException e) {
                                // Security check to call items didn't succeed
                                contacts = null;
                                System.out.println("Error 5");
                            }
                            // Both conditions must hold: items() succeeded, and no earlier step
                            // set contacts to null.
                            if (contactsEnum != null && contacts != null) {

                                while (contactsEnum.hasMoreElements()) {
                                    System.out.println("In here!");
                                    Contact contact = (Contact) contactsEnum.nextElement();
                                    int numberOfTels = contact.countValues(Contact.TEL);
                                    int numOfNames;
                                    // The formatted name is preferred whenever the list supports
                                    // it, matching how the name is read below.
                                    if (hasFormattedName) {
                                        numOfNames = contact.countValues(Contact.FORMATTED_NAME);
                                    } else {
                                        numOfNames = contact.countValues(Contact.NAME);
                                    }
                                    // Contacts without a name or a number are skipped.
                                    if (numberOfTels > 0 && numOfNames > 0) {
                                        String contactName;
                                        if (hasFormattedName) {
                                            contactName = contact.getString(Contact.FORMATTED_NAME, 0);
                                        } else {
                                            String names[] = contact.getStringArray(Contact.NAME, 0);
                                            // Joins array elements 1 and 0 with a space, so an
                                            // array holding B at 0 and A at 1 gives "A B".
                                            contactName = "" + names[1] + " " + names[0];
                                        }

                                        // Each number of the contact is checked, so one contact
                                        // can add several entries, one per mobile number.
                                        for (int j = 0; j < numberOfTels; j++) {
                                            int attributes = contact.getAttributes(Contact.TEL, j);
                                            String tel = contact.getString(Contact.TEL, j);
                                            System.out.println("name = " + contactName + " -> tel num=" + tel);

                                            // Add contacts with mobile numbers to the
                                            // send to list.
                                            if (list.isSupportedAttribute(
                                                    Contact.TEL, Contact.ATTR_MOBILE)) {
                                                if ((attributes & Contact.ATTR_MOBILE) != 0) {
                                                    // This is a mobile number, add to send to
                                                    // list.
                                                    contacts.addElement(new ContactEntry(contactName, tel));
                                                    count++;
                                                }
                                            }
                                        }

                                    }
                                }
                                // This counts entries, not contacts.
                                contactCount = count;

                            }
                        }
                        // The list is closed after reading whether or not its items could be
                        // listed; a failure to close is only logged.
                        try {
                            if (list != null) {
                                list.close();
                            }
                        } catch (PIMException e) {
                            System.out.println("Error 6");
                        }

                    }
                }

                // State 0 leaves after a single pass, routing by whether saved progress was
                // loaded.
                if (GameProgress.isLoaded()) {
                    setState((byte) 10); // overworld scene
                } else {
                    setState((byte) 3); // new game
                }
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 11: // '\013'
            default:
                break;

            case 3: // '\003'
                break;

            case 9: // '\t'
                // Checked every frame, so rotating the device swaps the page set; a square screen
                // keeps the current set.
                if (CritterCanvas.screenHeight > CritterCanvas.screenWidth) {
                    if (helpPages != helpPagesNarrow) {
                        helpPages = helpPagesNarrow;
                        // As in the constructor, page 0 of the chosen array gets the swipe text
                        // for that width.
                        if ( useWideText ) helpPages[0] = helpTextNarrow;
                        // Both arrays have 10 pages, so pageIndex stays valid and the same page is
                        // shown again with the new line breaks.
                        loadPage(pageIndex);
                    }
                } else if (CritterCanvas.screenHeight < CritterCanvas.screenWidth) {
                    if (helpPages != helpPagesWide) {
                        helpPages = helpPagesWide;
                        if ( useWideText ) helpPages[0] = helpTextWide;
                        loadPage(pageIndex);
                    }
                }
                break;
            case 10: // '\n'
                // Dialog 5 opens again whenever no dialog is open, until GameProgress.flags[5] is set.
                if (activeDialog == null && !GameProgress.flags[5]) {
                    activeDialog = new DialogBox((byte) 1, 5, this);
                }
                break;

            case 13: // '\r'
                wordGame.tick();
                break;

            case 12: // '\f'
                cardGame.tick();
                break;

            case 14: // '\016'
                jewelGame.tickState();
                break;

            case 15: // '\017'
                dressUpPanel.tick();
                break;
        }
        // Critter updates pause during state 15.
        if (state != 15) {
            // The presets are updated only while they exist, between entering state 3 and entering
            // state 10.
            mainCritter.update();
            if (leftCritter != null) {
                leftCritter.update();
            }
            if (rightCritter != null) {
                rightCritter.update();
            }
        }

        if ((System.currentTimeMillis() - memoryCheckTime) > 500) {
            Runtime runtime = Runtime.getRuntime();
            runtime.totalMemory();
            runtime.freeMemory();

            memoryCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Sending runs on a new thread through SmsSender, so the game loop does not wait for the send
     * to finish.
     */
    public final void sendMessage(String recipient, String messageText) {
        (new Thread(new SmsSender(recipient, messageText, this))).start();
    }

    /**
     * On success the critter plays state 5, the score rises by 2, and progress is saved at once; a
     * failure changes nothing except the log.
     */
    public final void onSendResult(boolean sent) {
        if (sent) {
            System.out.println("Sending success!");
            mainCritter.reset();
            mainCritter.changeState((byte) 5);
            GameProgress.addScore(2);
            GameProgress.saveGame(this);
        } else {
            System.out.println("Sending failed!");
        }
    }

    /**
     * Unloads the room backgrounds (etc 0 to 2) and sets menu slot 0 to the room's own action: 0, 1
     * or 2 for rooms 0, 1 and 2. Any other room leaves slot 0 unchanged.
     */
    public static void setRoom(byte room) {
        // The backgrounds of all three rooms are unloaded, not only the background of the room
        // being left.
        for (int i = 0; i < 3; i++) {
            CritterParts.etc[i].unload();
        }
        roomIndex = room;
        if (roomIndex == 0) {
            menuActions[0] = 0;
        } else if (roomIndex == 1) {
            menuActions[0] = 1;
        } else if (roomIndex == 2) {
            menuActions[0] = 2;
        }
    }

    /**
     * Runs the action id in the selected slot. Slot 0 holds the room action (0, 1 or 2) and slots
     * 1 to 5 hold 3 to 7, so every id from 0 to 7 can be reached.
     */
    public final void performSelectedAction() {
        switch (menuActions[menuIndex]) {
            case 0:
                MusicPlayer.playTrack(1, (byte) 0);
                activeDialog = new DialogBox((byte) 0, 4, this);
                break;

            // Action 1 plays state 3 on the critter and clears its dirt; action 2 plays state 6
            // and clears its hunger.
            case 1:
                MusicPlayer.playTrack(1, (byte) 6);
                mainCritter.reset();
                mainCritter.changeState((byte) 3);
                mainCritter.dirt = 0;
                break;

            case 2:
                MusicPlayer.playTrack(1, (byte) 6);
                mainCritter.reset();
                mainCritter.changeState((byte) 6);
                mainCritter.hunger = 0;
                break;

            case 4:
                MusicPlayer.playTrack(1, (byte) 0);
                activeDialog = new DialogBox((byte) 0, 1, this);
                break;

            case 3:
                MusicPlayer.playTrack(1, (byte) 0);
                setState((byte) 15);
                break;

            case 5:
                MusicPlayer.playTrack(1, (byte) 0);
                setState((byte) 8);
                break;

            // Action 6 goes back to the critter choice screen, where the presets are built again.
            case 6:
                MusicPlayer.playTrack(1, (byte) 0);
                setState((byte) 3);
                break;

            case 7:
                MusicPlayer.playTrack(1, (byte) 0);
                setState((byte) 9);
                break;
        }
    }

    /**
     * Hides the panel and releases its avatar's items before going to state 10; entering state 10
     * then drops the panel and re-attaches mainCritter's items.
     */
    public final void endDressUp() {
        if (dressUpPanel != null) {
            dressUpPanel.hidden = true;
            if (dressUpPanel.avatar != null) {
                dressUpPanel.avatar.releaseItems();
            }
        }
        setState((byte) 10);
    }

    /**
     * Needs both presets, so it is only valid in state 3 after they are built. With choice 2 the
     * left preset's items are released and the right preset's refreshed; any other value does the
     * reverse.
     */
    public final void refreshCritters() {
        if (activeCritter == 2) {
            leftCritter.releaseItems();
            rightCritter.refreshItems();
        } else {
            rightCritter.releaseItems();
            leftCritter.refreshItems();
        }
    }

    /**
     * Replaces any open dialog; the new dialog takes input from the next processInput call.
     */
    public final void openDialog(byte type, int id) {
        activeDialog = null;
        activeDialog = new DialogBox(type, id, this);
    }

    /**
     * Clearing the dialog hands input back to the state handling.
     */
    public final void closeDialog() {
        activeDialog = null;
    }

    /**
     * Makes mainCritter a copy of the chosen preset: choice 1 takes the right preset and gender 1,
     * any other value the left preset and gender 2. Personality resets to 0, and progress is
     * marked loaded and saved before the switch to the rooms.
     */
    public final void switchCritter() {
        if (activeCritter == 1) {
            mainCritter.unequipAll();
            mainCritter.copyEquipmentFrom(rightCritter);
            mainCritter.gender = 1;
            mainCritter.posX = rightCritter.posX;
        } else {
            mainCritter.unequipAll();
            mainCritter.copyEquipmentFrom(leftCritter);
            mainCritter.gender = 2;
            mainCritter.posX = leftCritter.posX;
        }
        mainCritter.personality = 0;
        GameProgress.loaded = true;
        GameProgress.saveGame(this);
        setState((byte) 10);
        // These lines run after setState, so the critter enters the rooms moving on its own,
        // playing state 5, at y 240.
        mainCritter.autoMove = true;
        mainCritter.reset();
        mainCritter.changeState((byte) 5);
        mainCritter.posY = 240;
    }

    /**
     * Rebuilds menuPath for opening or closing. The resting top is screenHeight minus 16 minus 30
     * per slot; with six slots and a height of 320 that is 124, the overshoot point 30 higher at
     * 94, and the hidden point 340. Opening rises from 340 past 94 at 0.4 and settles at 124 at
     * 0.6; closing lifts to 94 at 0.2 and drops to 340 at 0.6.
     */
    public final void layoutMenu(boolean open) {
        menuPath.restart();
        if (open) {
            menuPath.addKeyframeAt(0, CritterCanvas.screenHeight + 20.0f);
            menuPath.addKeyframeWithType(0.4f, CritterCanvas.screenHeight - 2 - 14 - 30
                    * menuActions.length - 30, 2);
            menuPath.addKeyframeWithType(0.6f, CritterCanvas.screenHeight - 2 - 14 - 30
                    * menuActions.length, 2);
        } else {
            menuPath.addKeyframeAt(0, CritterCanvas.screenHeight - 2 - 14 - 30
                    * menuActions.length);
            menuPath.addKeyframeWithType(0.2f, CritterCanvas.screenHeight - 2 - 14 - 30
                    * menuActions.length - 30, 2);
            menuPath.addKeyframeWithType(0.6f, CritterCanvas.screenHeight + 20.0f, 2);
        }
        // The start time is reset after the keyframes are added, so the new path plays from its
        // start.
        menuPath.resetStartTime();
    }

    /**
     * Loads page i of the current array into lines, so i must be 0 to 9. Page 1 splits into five
     * lines, and its '|' line becomes a blank spacer.
     */
    public final void loadPage(int i) {
        lines = null;
        lines = Card.split(helpPages[i], "\n");
        for ( int o = 0; o < lines.length; o++ ) {
            if ( lines[o].equals("|") ) lines[o] = " ";
        }
        pageIndex = i;
    }
}
