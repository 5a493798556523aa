/*
 * These tests start the bvNotePad MIDlet in a headless MicroEmulator whose record store lives in
 * memory, leave the splash screen with the 5 key, and then drive the app only through the commands
 * that the current screen carries. Each step pairs an action (press, pressInMenu, select or
 * setString) with waitFor, which polls Display.getCurrent until the expected screen, title or form
 * text shows. Helpers stack: addNote wraps saveNote and dismisses its alert, and addTwoNotes uses
 * addNote and find. The midlet and display fields are set in start, which must run before every
 * test, and tests also read the midlet's notesList, recordStore and recordIds directly.
 */
package callaTro;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/** Runs NotePad in MicroEmulator headless and drives it through the commands on the screen. */
public class NotePadTest {

    /**
     * The running MIDlet, taken from MIDletBridge once Headless has started it.
     */
    private bvNotePad midlet;
    /**
     * Every helper asks this Display which screen is current.
     */
    private Display display;

    /**
     * forgetPrefs runs first so that this start reads the preferences again, as a fresh launch
     * would; the 5 key is what moves the app from the splash to the notes list.
     */
    @Before
    public void start() throws Exception {
        forgetPrefs();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "callaTro.bvNotePad"});
        midlet = (bvNotePad) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        assertTrue(waitFor(null) instanceof SplashCanvas);
        access().getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
        waitFor(midlet.notesList);
    }

    @Test
    public void startShowsEmptyList() throws Exception {
        // With no notes, the list holds one placeholder entry, so its size is 1, not 0.
        List list = (List) display.getCurrent();
        assertEquals(1, list.size());
        assertEquals("no notes", list.getString(0));
    }

    @Test
    public void newNoteIsStampedAndBlankTitleFallsBack() throws Exception {
        addNote("milk", "Shop");
        addNote("call", "   ");
        // Opening New and then cancelling must add nothing, so the count stays at 2.
        press("New");
        waitFor("New note:");
        press("Cancel");
        List list = (List) waitFor(midlet.notesList);
        assertEquals(2, list.size());
        // For day 7 of the third month, today(true) gives a newline and then 7/3/ and the year, so
        // each entry reads Note:, the date line, an h:mm time line and the title.
        String stamp = "Note:" + today(true) + "\n\\d+:\\d+\n";
        assertTrue(list.getString(find("Shop")).matches(stamp + "Shop"));
        // The blank title "   " is shown as Note, which the ending "\nNote" finds.
        assertTrue(list.getString(find("\nNote")).matches(stamp + "Note"));
        midlet.recordStore.closeRecordStore(); // a store that fails, as a full one does
        assertEquals("No memory for notes!", saveNote("tea", "Cafe"));
    }

    @Test
    public void viewShowsSelectedNote() throws Exception {
        addTwoNotes();
        assertViewed("call");
        midlet.recordStore.closeRecordStore(); // a store that fails to read
        // With the store closed, View answers with a NotePad alert instead of the note.
        press("View");
        assertEquals("No Notes!", ((Alert) waitFor("NotePad")).getString());
    }

    @Test
    public void editReplacesSelectedNote() throws Exception {
        addTwoNotes();
        // The title is read before Edit because the edit box is titled "Note:" plus the whole list
        // entry.
        String title = ((List) display.getCurrent()).getString(find("Work"));
        press("Edit");
        TextBox box = (TextBox) waitFor("Note:" + title);
        assertEquals("call", box.getString());
        box.setString("call Bob");
        press("Save");
        ((TextBox) waitFor("Note title:")).setString("Bob");
        press("Ok");
        waitFor("NotePad");
        press("OK");
        List list = (List) waitFor(midlet.notesList);
        assertEquals(2, list.size());
        // The edited note replaces Work rather than being added, so the size stays at 2.
        assertEquals(-1, find("Work"));
        select(find("Shop"));
        assertViewed("milk");
        select(find("Bob"));
        assertViewed("call Bob");
    }

    @Test
    public void editThenCancelLeavesNextNewNoteNew() throws Exception {
        addNote("milk", "Shop");
        String title = ((List) display.getCurrent()).getString(0);
        press("Edit");
        waitFor("Note:" + title);
        press("Cancel");
        waitFor(midlet.notesList);
        addNote("second", "Work");
        assertEquals(2, ((List) display.getCurrent()).size());
        assertTrue(find("Shop") >= 0);
    }

    @Test
    public void deleteAsksAndRemovesOnlySelectedNote() throws Exception {
        addTwoNotes();
        press("Delete");
        waitFor("Sure delete?");
        press("No");
        waitFor("Canceled!");
        press("OK");
        assertEquals(2, ((List) waitFor(midlet.notesList)).size());

        // Work is selected again before the delete that is confirmed.
        select(find("Work"));
        press("Delete");
        waitFor("Sure delete?");
        press("Yes");
        waitFor("Deleted!");
        press("OK");
        List list = (List) waitFor(midlet.notesList);
        assertEquals(1, list.size());
        assertTrue(list.getString(0).endsWith("\nShop"));
        // recordIds must shrink along with the visible list.
        assertEquals(1, midlet.recordIds.size());
    }

    @Test
    public void setupChangesStampFormat() throws Exception {
        chooseFormats();
        addNote("milk", "Shop");
        String title = ((List) display.getCurrent()).getString(0);
        // The title is passed as the message so that a failed match shows the entry; the second
        // choices give a month-first date and a 12-hour time with AM or PM.
        assertTrue(title, title.matches("Note:" + today(false) + "\n\\d+:\\d+ [AP]M\nShop"));
    }

    @Test
    public void aboutShowsVendorAndVersion() throws Exception {
        press("About");
        assertEquals("(C) Acme Apps\nNotePad v1.0", ((Alert) waitFor("About")).getString());
    }

    @Test
    public void exitDestroysAndKeepsSetup() throws Exception {
        chooseFormats();
        press("Exit");
        assertNull(MIDletBridge.getMIDletContext(midlet));
        forgetPrefs();
        Preferences prefs = Preferences.getInstance(midlet); // as the next start reads them
        assertFalse(prefs.getBoolean("24hr", true));
        assertFalse(prefs.getBoolean("DD/MM/YY", true));
    }

    @Test
    public void notesWorkAfterPauseAndResume() throws Exception {
        addTwoNotes();
        // Pause and resume go through MIDletAccess, as the emulator would call them.
        access().pauseApp();
        access().startApp();
        waitFor(midlet.notesList);
        select(find("Work"));
        assertViewed("call");
    }

    /** Each run of a MIDlet on a phone is a new VM, which loads Prefs again. */
    private static void forgetPrefs() throws Exception {
        // The static field is cleared so that the next getInstance builds a new object.
        Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void chooseFormats() throws Exception {
        press("Setup");
        Form form = (Form) waitFor("Setup");
        for (int i = 0; i < 2; i++) {
            ChoiceGroup choice = (ChoiceGroup) form.get(i);
            assertEquals(0, choice.getSelectedIndex());
            // setSelectedIndex called by code does not notify the form's ItemStateListener under
            // MIDP, so fireItemStateListener is invoked by reflection, as a user's change would
            // be.
            choice.setSelectedIndex(1, true);
            Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
            fire.setAccessible(true);
            fire.invoke(form, choice);
        }
        press("Ok");
        waitFor(midlet.notesList);
    }

    private void addNote(String body, String title) throws Exception {
        // Any other alert text means the save failed.
        assertEquals("Your notes saved!", saveNote(body, title));
        press("OK");
        waitFor(midlet.notesList);
    }

    /** Writes a new note and gives the text of the alert that answers its Ok. */
    private String saveNote(String body, String title) throws Exception {
        press("New");
        ((TextBox) waitFor("New note:")).setString(body);
        press("Save");
        ((TextBox) waitFor("Note title:")).setString(title);
        press("Ok");
        return ((Alert) waitFor("NotePad")).getString();
    }

    /** Adds the notes Shop (milk) and Work (call), and selects Work. */
    private void addTwoNotes() throws Exception {
        addNote("milk", "Shop");
        addNote("call", "Work");
        select(find("Work"));
    }

    private void assertViewed(String body) throws Exception {
        // The title is taken before the menu opens, because the alert that View shows carries the
        // note's entry as its title.
        String title = ((List) display.getCurrent()).getString(((List) display.getCurrent()).getSelectedIndex());
        pressInMenu("View");
        assertEquals(body, ((Alert) waitFor(title)).getString());
        press("OK");
        waitFor(midlet.notesList);
    }

    private static String today(boolean dayFirst) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; numbers are not zero-padded, which matches
        // the stamps asserted above.
        int day = now.get(Calendar.DAY_OF_MONTH), month = now.get(Calendar.MONTH) + 1;
        return "\n" + (dayFirst ? day + "/" + month : month + "/" + day) + "/" + now.get(Calendar.YEAR);
    }

    /**
     * Returns the first entry that ends with the text, or -1 if none does; endings such as
     * "\nNote" anchor on the start of a line.
     */
    private int find(String ending) {
        List list = (List) display.getCurrent();
        for (int i = 0; i < list.size(); i++)
            if (list.getString(i).endsWith(ending)) return i;
        return -1;
    }

    private void select(int index) {
        ((List) display.getCurrent()).setSelectedIndex(index, true);
    }

    private MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    /** Chooses a command of the current screen, as the user does on the phone's keys. */
    private void press(String label) throws Exception {
        Displayable current = display.getCurrent();
        // getCommands is not public, so it is reached by reflection; it gives the Vector of
        // commands added to the screen.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(current))
            if (((Command) command).getLabel().equals(label)) {
                // Sent through the display access so that the MIDlet's CommandListener receives
                // the command as if it came from a key.
                access().getDisplayAccess().commandAction((Command) command, current);
                return;
            }
        fail(label + " is not on " + name(current));
    }

    /** Chooses a command from MicroEmulator's Menu, as the user does with one that no soft key holds. */
    private void pressInMenu(String label) throws Exception {
        // Opens MicroEmulator's own menu, which waitFor finds by its title Menu.
        CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
        List menu = (List) waitFor("Menu");
        for (int i = 0; i < menu.size(); i++)
            if (menu.getString(i).equals(label)) menu.setSelectedIndex(i, true);
        // SELECT_COMMAND on the menu list acts on the entry selected just above.
        access().getDisplayAccess().commandAction(List.SELECT_COMMAND, menu);
        CountDownLatch queued = new CountDownLatch(1);
        // callSerially runs the countdown only after earlier serial events, so the await waits for
        // the choice's screen changes.
        display.callSerially(queued::countDown); // after the screens that the choice has queued
        assertTrue(queued.await(5, TimeUnit.SECONDS));
    }

    /** Waits for that screen, or the one of that title or, on an untitled form, text; null waits for any. */
    private Displayable waitFor(Object screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        Displayable current = display.getCurrent();
        // Keeps polling while nothing is shown, or while a target is given that is neither the
        // current screen itself nor equal to its name.
        while (current == null || screen != null && screen != current && !screen.equals(name(current))) {
            // Fails after 5 seconds, naming the awaited and the current screen.
            assertTrue("waiting for " + screen + " on " + name(current), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            current = display.getCurrent();
        }
        return current;
    }

    private static String name(Displayable screen) {
        // An untitled form is named by the text of its first item, taken to be a StringItem; a
        // null screen gives null.
        if (screen instanceof Form && screen.getTitle() == null)
            return ((StringItem) ((Form) screen).get(0)).getText();
        return screen == null ? null : screen.getTitle();
    }
}
