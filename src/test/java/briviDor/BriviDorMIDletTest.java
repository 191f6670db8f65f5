/*
 * Drives the MIDlet through its own screens on MicroEmulator's event thread, using the Emulator
 * helpers, and checks both what is shown and what survives a restart over the same in-memory
 * record store. Each test starts from an empty store with the menu shown. Helpers such as
 * addEntry, open and search press the commands a user would. Restart and restartRows start a fresh
 * MIDlet, so only data that was really saved can appear. The synchronization test also runs a
 * SynchServer on a local port and stops it in a finally block.
 */
package briviDor;

import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import synchserver.SynchServer;

/** What a user does, through the MIDlet's own screens and commands as MicroEmulator runs it. */
public class BriviDorMIDletTest {

    /**
     * Row indexes of the seven-row main menu as menu() selects them; they must follow the menu's
     * order, which the splash test checks by its size and its first row.
     */
    private static final int SHOW_LIST = 0, ADD_ENTRY = 1, SETTING = 2, SYNCHRONIZATION = 3, HELP = 4, INFO = 5, EXIT = 6;
    /**
     * One day in milliseconds, 86,400,000, computed in long so that multiples such as 3 * DAY and
     * the Date values built from them stay long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Replaced by restart() and by the tests that start a new instance, so every helper acts on
     * the MIDlet that is running now.
     */
    private BriviDorMIDlet midlet;

    /**
     * Deleting every store first means the add form proposes number 1 and the list starts empty;
     * waiting for the menu's title lets the splash screen pass before any command is sent.
     */
    @Before
    public void startOnEmptyStore() throws Exception {
        midlet = Emulator.startEmpty();
        Emulator.waitFor(midlet, "Menu");
    }

    /**
     * Tests that end the MIDlet themselves leave a different one, or none, current, so a second
     * exit is skipped.
     */
    @After
    public void exit() {
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.exitMIDlet();
        }
    }

    /**
     * Returns only after the event thread has shown the screens the command switched to, so the
     * next assertion sees them.
     */
    private void command(Command command, Displayable screen) throws Exception {
        Emulator.command(midlet, command, screen);
    }

    /**
     * Sets the row and fires the list's select command, which is how a menu row is chosen.
     */
    private void menu(int item) throws Exception {
        Emulator.select(midlet, midlet.getMenu(), item);
    }

    private Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Fills the add form and saves it. */
    private void addEntry(String number, String location, long date) throws Exception {
        // The form comes up with the next free number already filled, and each field is then
        // overwritten; the date is in milliseconds since the epoch, so 0 and DAY are the first two
        // days.
        menu(ADD_ENTRY);
        midlet.getDive_number().setString(number);
        midlet.getDive_location().setString(location);
        midlet.getDive_date().setDate(new Date(date));
        command(midlet.getSaveCommand(), midlet.getEdit_entry());
    }

    /**
     * Copies the list's rows from top to bottom; a search may have filtered the list, so this
     * gives what the user sees, not the whole store.
     */
    private String[] rows() {
        List list = midlet.getList();
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    /** Selects a row of the list and returns the details shown. */
    private String open(int row) throws Exception {
        Emulator.select(midlet, midlet.getList(), row);
        // Fails at once if selecting the row did not switch to the details screen.
        assertSame(midlet.getInfo_entry(), shown());
        return midlet.getInfo_entry().getString();
    }

    private void restart() throws Exception {
        midlet.exitMIDlet();
        // The new MIDlet reads the same in-memory store, so the rows it shows were really saved.
        midlet = Emulator.start();
        Emulator.waitFor(midlet, "Menu");
    }

    private String[] restartRows() throws Exception {
        restart();
        menu(SHOW_LIST);
        return rows();
    }

    /** Searches from the list and shows the alert, whose text it returns. */
    private String search(String location, long from, long to) throws Exception {
        // The search form is reached through the list's command, and the alert that follows the
        // search leads back to the filtered list.
        command(midlet.getSearchListCommand(), midlet.getList());
        midlet.getSrch_location().setString(location);
        midlet.getSrch_date_from().setDate(new Date(from));
        midlet.getSrch_date_to().setDate(new Date(to));
        command(midlet.getSearchCommand(), midlet.getSearch());
        assertSame(midlet.getAlert_search(), shown());
        return midlet.getAlert_search().getString();
    }

    /** Searches and waits for the alert's timeout to show the result. */
    private String searchAndWait(String location, long from, long to) throws Exception {
        String text = search(location, from, to);
        // Seznam is the list screen's title in the starting language; the alert switches to that
        // screen on its own.
        Emulator.waitFor(midlet, "Seznam");
        return text;
    }

    @Test
    public void startShowsTheSplashThenTheMenuInCzech() throws Exception {
        // Exits the instance that setUp started, because its splash has already passed, and
        // watches a new start from the splash onward.
        midlet.exitMIDlet();
        midlet = Emulator.start();
        Emulator.waitFor(midlet, midlet.getSplashScreen());
        assertSame(midlet.getMenu(), Emulator.waitFor(midlet, "Menu"));
        assertEquals(7, midlet.getMenu().size());
        assertEquals("Zobrazit seznam", midlet.getMenu().getString(SHOW_LIST));
    }

    @Test
    public void addEntrySavesItAndShowsTheList() throws Exception {
        menu(ADD_ENTRY);
        assertEquals("1", midlet.getDive_number().getString());
        midlet.getDive_location().setString("Blue Reef");
        // Index 1 is picked in both choice groups so that the next form can be seen resetting them
        // to index 0.
        midlet.getDive_private().setSelectedIndex(1, true);
        midlet.getDive_neoprene().setSelectedIndex(1, true);
        command(midlet.getSaveCommand(), midlet.getEdit_entry());
        assertSame(midlet.getList(), shown());
        assertArrayEquals(new String[] { "1 - Blue Reef" }, rows());
        menu(ADD_ENTRY);
        // After a save, the next form proposes one above the saved number and clears every field
        // the test changed.
        assertEquals("2", midlet.getDive_number().getString());
        assertEquals("", midlet.getDive_location().getString());
        assertEquals(0, midlet.getDive_private().getSelectedIndex());
        assertEquals(0, midlet.getDive_neoprene().getSelectedIndex());
    }

    @Test
    public void addEntryWarnsAndStoresNothingForAnEmptyLocationZeroOrATakenNumber() throws Exception {
        // Dive 4 is stored first, so the last case below reuses a number that is taken.
        addEntry("4", "Blue Reef", 0);
        // Each pair is a number and a location: an empty location, zero, an empty number, and the
        // taken 4.
        String[][] wrong = { { "5", "" }, { "0", "Wreck" }, { "", "Wreck" }, { "4", "Wreck" } };
        for (String[] entry : wrong) {
            addEntry(entry[0], entry[1], 0);
            assertSame(midlet.getAlert_edit(), shown());
            // The alert's command returns to the form with the user's text still in it, so nothing
            // typed is lost.
            command(midlet.getEditAlertCommand(), midlet.getAlert_edit());
            assertSame(midlet.getEdit_entry(), shown());
            assertEquals(entry[1], midlet.getDive_location().getString());
        }
        // Only the first entry survives a restart, so no rejected form reached the store.
        assertArrayEquals(new String[] { "4 - Blue Reef" }, restartRows());
    }

    @Test
    public void listShowsNewestFirstAndOpensTheSelectedEntry() throws Exception {
        addEntry("1", "Blue Reef", 0);
        addEntry("2", "Wreck", 0);
        // The newest entry comes first: dive 2 is row 0 though it was added second, so row 1 opens
        // dive 1.
        assertArrayEquals(new String[] { "2 - Wreck", "1 - Blue Reef" }, rows());
        assertTrue(open(1).contains("Lokalita: Blue Reef"));
    }

    @Test
    public void editFillsTheFormWithTheEntryAndSaveUpdatesIt() throws Exception {
        addEntry("1", "Blue Reef", 0);
        addEntry("2", "Wreck", 0);
        // Row 1 is dive 1, the older entry, and the edit must keep its own number.
        open(1);
        command(midlet.getEditCommand(), midlet.getInfo_entry());
        assertEquals("1", midlet.getDive_number().getString());
        assertEquals("Blue Reef", midlet.getDive_location().getString());
        midlet.getDive_location().setString("Red Reef");
        command(midlet.getSaveCommand(), midlet.getEdit_entry());
        // Saving an edit rewrites the entry in place, leaving two rows in the same order, and the
        // restart shows the change was stored.
        assertArrayEquals(new String[] { "2 - Wreck", "1 - Red Reef" }, rows());
        assertArrayEquals(new String[] { "2 - Wreck", "1 - Red Reef" }, restartRows());
    }

    @Test
    public void deleteAsksThenRemovesTheEntryFromListAndStore() throws Exception {
        addEntry("1", "Blue Reef", 0);
        addEntry("2", "Wreck", 0);
        open(0);
        command(midlet.getDelCommand(), midlet.getInfo_entry());
        // The back command on the delete alert cancels and returns to the details, with nothing
        // removed.
        command(midlet.getBackCommand(), midlet.getAlert_del());
        assertSame(midlet.getInfo_entry(), shown());
        command(midlet.getBackCommand(), midlet.getInfo_entry());
        assertSame(midlet.getList(), shown());
        open(0);
        command(midlet.getDelCommand(), midlet.getInfo_entry());
        assertSame(midlet.getAlert_del(), shown());
        // Row 0 is dive 2, the newest, so confirming the delete leaves only dive 1.
        command(midlet.getDelConfirmCommand(), midlet.getAlert_del());
        assertSame(midlet.getList(), shown());
        assertArrayEquals(new String[] { "1 - Blue Reef" }, rows());
        assertArrayEquals(new String[] { "1 - Blue Reef" }, restartRows());
    }

    @Test
    public void afterADeleteEveryRowOpensItsOwnEntryInTheListAndInASearchResult() throws Exception {
        addEntry("1", "Reef A", 0);
        addEntry("2", "Wreck", 0);
        addEntry("3", "Reef C", 0);
        addEntry("4", "Reef D", 0);
        // The lower-case search matches the three reef entries, shown as 4, 3 and 1, so row 1
        // below is Reef C.
        searchAndWait("reef", 0, DAY);
        open(1);
        command(midlet.getDelCommand(), midlet.getInfo_entry());
        command(midlet.getDelConfirmCommand(), midlet.getAlert_del());
        // After the delete, the filtered list keeps only the other two matches, and each row must
        // still open its own entry, not the one that moved into its slot.
        assertArrayEquals(new String[] { "4 - Reef D", "1 - Reef A" }, rows());
        assertTrue(open(0).contains("Reef D"));
        assertTrue(open(1).contains("Reef A"));
        command(midlet.getBackCommand(), midlet.getInfo_entry());
        command(midlet.getSearchListCommand(), midlet.getList());
        command(midlet.getSearchResetCommand(), midlet.getSearch());
        // Reset clears the filter, and in the full list row 1 must now open Wreck.
        assertArrayEquals(new String[] { "4 - Reef D", "2 - Wreck", "1 - Reef A" }, rows());
        assertTrue(open(1).contains("Wreck"));
    }

    @Test
    public void searchFindsPartOfTheLocationInTheDateRangeAndResetShowsAll() throws Exception {
        // The dates are DAY, DAY and 3 * DAY, so a range from DAY to 2 * DAY leaves out the third
        // entry.
        addEntry("1", "Blue Reef", DAY);
        addEntry("2", "Wreck", DAY);
        addEntry("3", "Red Reef", 3 * DAY);
        // REEF matches Blue Reef regardless of case, Wreck fails on location and Red Reef fails on
        // date, which leaves one entry; the alert's wording changes with the count.
        assertEquals("Nalezeno 1 záznam", searchAndWait("REEF", DAY, 2 * DAY));
        assertArrayEquals(new String[] { "1 - Blue Reef" }, rows());
        // An empty location matches every entry, so only the date range filters, leaving dives 2
        // and 1.
        assertEquals("Nalezeny 2 záznamy", searchAndWait("", 0, 2 * DAY));
        assertArrayEquals(new String[] { "2 - Wreck", "1 - Blue Reef" }, rows());
        command(midlet.getSearchListCommand(), midlet.getList());
        command(midlet.getSearchResetCommand(), midlet.getSearch());
        // Reset returns straight to the list with all three rows, without an alert.
        assertSame(midlet.getList(), shown());
        assertEquals(3, rows().length);
    }

    @Test
    public void theSearchAlertsOkShowsTheResult() throws Exception {
        addEntry("1", "Blue Reef", DAY);
        addEntry("2", "Wreck", DAY);
        search("wreck", 0, 2 * DAY);
        // The alert's command shows the result at once, without waiting for the timeout.
        command(midlet.getShowResultsCommand(), midlet.getAlert_search());
        assertSame(midlet.getList(), shown());
        assertArrayEquals(new String[] { "2 - Wreck" }, rows());
    }

    @Test
    public void settingsChangeTheLanguageOfEveryScreenAndAreKept() throws Exception {
        // The list and its search form are shown before the language changes, so the search form
        // already exists and its label must still switch.
        menu(SHOW_LIST);
        command(midlet.getSearchListCommand(), midlet.getList());
        menu(SETTING);
        // Index 0 of the language group gives the English labels asserted below.
        midlet.getSet_lang().setSelectedIndex(0, true);
        midlet.getSynchServer().setString("http://localhost:8080/");
        midlet.getSynchLogin().setString("diver");
        midlet.getSynchPass().setString("secret");
        command(midlet.getSaveSettingCommand(), midlet.getSetting());
        assertSame(midlet.getMenu(), shown());
        assertEquals("Show list", midlet.getMenu().getString(SHOW_LIST));
        assertEquals("Location", midlet.getSrch_location().getLabel());
        assertEquals("Start", midlet.getStartSynchCommand().getLabel());

        // A restart over the same store keeps the language and all three synchronization fields.
        restart();
        assertEquals("Show list", midlet.getMenu().getString(SHOW_LIST));
        menu(SETTING);
        assertEquals(0, midlet.getSet_lang().getSelectedIndex());
        assertEquals("http://localhost:8080/", midlet.getSynchServer().getString());
        assertEquals("diver", midlet.getSynchLogin().getString());
        assertEquals("secret", midlet.getSynchPass().getString());
    }

    private void settings(String server, String login, String password) throws Exception {
        menu(SETTING);
        midlet.getSynchServer().setString(server);
        midlet.getSynchLogin().setString(login);
        midlet.getSynchPass().setString(password);
        // Saving the settings form returns to the menu, from where the next helper starts.
        command(midlet.getSaveSettingCommand(), midlet.getSetting());
    }

    /** Picks the mode in the Synchronization menu and confirms it. */
    private void synchronize(int mode) throws Exception {
        menu(SYNCHRONIZATION);
        Emulator.select(midlet, midlet.getSynchronization(), mode);
        // Choosing a mode only asks for confirmation; nothing runs until the start command is
        // given on that alert.
        assertSame(midlet.getAlert_synch(), shown());
        command(midlet.getStartSynchCommand(), midlet.getAlert_synch());
    }

    @Test
    public void synchronizationConfirmsWaitsThenShowsTheListOrAnErrorAlert() throws Exception {
        // The server accepts the one account in its list, and the address is built from the port
        // it reports.
        SynchServer server = new SynchServer(0, new String[] { "demo:demo" });
        try {
            String address = "http://localhost:" + server.getPort() + "/";
            addEntry("1", "Blue Reef", 0);
            settings(address, "demo", "demo");
            synchronize(1); // save to server
            // The result arrives after the command has returned, so the test waits for the list's
            // title.
            Emulator.waitFor(midlet, "Seznam");
            addEntry("2", "Wreck", 0);
            synchronize(3); // delete local and load from server
            Emulator.waitFor(midlet, "Seznam");
            // This mode replaced the local data with the server's, so dive 2, added after the
            // upload, is gone.
            assertArrayEquals(new String[] { "1 - Blue Reef" }, rows());

            // Each row gives a server address, a password and the expected alert text: a wrong
            // password, a path the server does not serve, and no server at all.
            String[][] errors = { { address, "wrong", "Chyba - špatný login" },
                    { "http://localhost:" + server.getPort() + "/none/", "demo", "Chyba - problém s připojením" },
                    { "", "demo", "Chyba - špatný server" } };
            for (String[] error : errors) {
                settings(error[0], "demo", error[1]);
                // Created here, so that the wait below and the event thread share one alert.
                midlet.getAlert_synchError();
                synchronize(0);
                Emulator.waitFor(midlet, midlet.getAlert_synchError());
                assertEquals(error[2], midlet.getAlert_synchError().getString());
                command(midlet.getOkCommand(), midlet.getAlert_synchError());
                // The OK command on the error alert returns to the menu, ready for the next case.
                assertSame(midlet.getMenu(), shown());
            }
        } finally {
            // Runs even when an assertion fails, so no server outlives the test.
            server.stop();
        }
    }

    @Test
    public void helpAndInfoShowAndReturnToTheMenu() throws Exception {
        menu(HELP);
        assertSame(midlet.getHelp(), shown());
        // The back command on help returns to the menu; info is only checked for the name and
        // version it shows.
        command(midlet.getBackCommand(), midlet.getHelp());
        assertSame(midlet.getMenu(), shown());
        menu(INFO);
        assertSame(midlet.getInfo(), shown());
        assertTrue(midlet.getInfo().getString().contains("BriviDor 1.0"));
    }

    @Test
    public void exitFromTheMenuItemAndFromTheCommandEndsTheMIDlet() throws Exception {
        // Exit is tried as the menu's last row and as the exit command; after each the MIDlet is
        // no longer current, so @After skips it.
        midlet.getMenu().setSelectedIndex(EXIT, true);
        midlet.commandAction(List.SELECT_COMMAND, midlet.getMenu());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // A new instance is needed to try the second way.
        midlet = Emulator.start();
        Emulator.waitFor(midlet, "Menu");
        midlet.commandAction(midlet.getExitCommand(), midlet.getMenu());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aResumeReloadsTheEntriesWithoutDoublingThem() throws Exception {
        addEntry("1", "Blue Reef", 0);
        // Pausing and starting again runs startApp a second time; if it appended the stored
        // entries to those already in memory, Blue Reef would appear twice.
        midlet.pauseApp();
        midlet.startApp();
        addEntry("2", "Wreck", 0);
        assertArrayEquals(new String[] { "2 - Wreck", "1 - Blue Reef" }, rows());
    }
}
