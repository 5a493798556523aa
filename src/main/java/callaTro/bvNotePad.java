/*
 * Notepad MIDlet that stores each note as a record in the RMS store "dbNotes", holding a UTF
 * title, a long timestamp and a UTF body. It lists the titles and lets the user create, view, edit
 * and delete notes. commandAction dispatches every command, and pendingAction tells it whether the
 * shared Ok command confirms a title or closes setup. A note is located by walking a fresh record
 * enumeration up to the list's selected position. loadNotes rebuilds the list after each change,
 * and date/time format choices come from Preferences.
 */
package callaTro;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class bvNotePad extends MIDlet implements CommandListener, ResultListener {

    private Display display;
    private Command exitCommand = new Command("Exit", Command.STOP, 0);
    private Command newCommand = new Command("New", Command.SCREEN, 1);
    private Command viewCommand = new Command("View", Command.SCREEN, 1);
    private Command editCommand = new Command("Edit", Command.SCREEN, 1);
    private Command deleteCommand = new Command("Delete", Command.SCREEN, 1);
    private Command setupCommand = new Command("Setup", Command.SCREEN, 1);
    private Command aboutCommand = new Command("About", Command.HELP, 30);
    private Command cancelCommand = new Command("Cancel", Command.SCREEN, 1);
    private Command saveCommand = new Command("Save", Command.SCREEN, 1);
    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private static String noMemoryMessage = "No memory for notes!";
    private static String noNotesMessage = "No Notes!";
    private static String savedMessage = "Your notes saved!";
    private static String deletedMessage = "Notes deleted!";
    private Preferences prefs;
    private ConfirmDialog confirmDialog;
    private InfoDialog infoDialog;
    /**
     * List position chosen before a view, edit or delete. saveNote reuses it to find the record to
     * overwrite.
     */
    private int selectedIndex = 1;
    /**
     * 1 while an existing note is being edited, 0 for a new note. saveNote sets it back to 0 after
     * overwriting.
     */
    private int editMode = 0;

	protected void startApp() throws MIDletStateChangeException {
		// A null display marks the first start. A later call after pauseApp finds recordStore
		// null, reopens the store and shows the list again.
		if (display == null) {
			display = Display.getDisplay(this);

	        if (recordStore == null) openStore();

            loadNotes();
            // The splash makes itself current and switches to notesList later, so loadNotes must
            // build notesList first.
            new SplashCanvas("NotePad", display, notesList);
            try {
                // If preferences cannot be loaded, an error form with only Exit replaces the
                // splash.
                prefs = Preferences.getInstance(this);
			} catch (Exception e) {
				display.setCurrent(new Form("Error") {{
					append("An exception occurred:");
					append(e.toString());
					addCommand(exitCommand);
					setCommandListener(bvNotePad.this);
				}});
			}
		} else if (recordStore == null) {
            openStore();
            loadNotes();
            display.setCurrent(notesList);
		}
	}

	protected void pauseApp() {
		// Closing the store sets recordStore to null, which startApp checks on resume.
		closeStore();
	}

	protected volatile RecordStore recordStore = null;
    protected volatile Vector recordIds = null;
    protected volatile RecordDataInput recordInput = null;

    /**
     * Returns false when the store cannot be opened. Any store that was already open is closed
     * first, so recordStore is then null.
     */
    private boolean openStore() {
		try {
            if (recordStore != null) closeStore();
			recordStore = RecordStore.openRecordStore("dbNotes", true);
            // The reader is bound to this store, so it is replaced whenever the store is.
            recordInput = new RecordDataInput(recordStore);
            recordIds = new Vector();
			return true;
		} catch (RecordStoreException ex) {
			return false;
		}
	}

	protected void destroyApp(boolean unconditional) {
		closeStore();
        try {
            // savePrefs(false) writes only if a setting changed since loading. Errors are
            // swallowed so notifyDestroyed still runs.
            prefs.savePrefs(false);
        } catch (Exception ex) {

        }
        notifyDestroyed();

	}

	private void closeStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
			}

            // Both fields are cleared so startApp's null check knows to reopen the store.
            recordInput = null;
			recordStore = null;
		}
	}

    /**
     * Every screen in the app uses this listener, and commands are compared by identity.
     */
    public void commandAction(Command command, Displayable disp) {
        if (command == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        } else if (command == cancelCommand) {
            display.setCurrent(notesList);
        } else if (command == newCommand) {
            newNote();
        } else if (command == viewCommand) {
            viewNote();
        } else if (command == editCommand) {
            editNote();
        } else if (command == deleteCommand) {
            confirmDelete();
        } else if (command == setupCommand) {
            showSetup();
        } else if (command == saveCommand) {
            promptTitle();
        } else if (command == okCommand) {
            // pendingAction only ever holds string literals, which are interned, so the reference
            // comparison matches the value set in promptTitle.
            if(pendingAction == "getname") {
                Calendar today = Calendar.getInstance();
                noteTitle = titleBox.getString();
                noteTitle = noteTitle.trim();
                // Calendar.MONTH is zero-based, hence the +1. The day-first layout is the default.
                String dateFormat = "\n" + today.get(Calendar.DAY_OF_MONTH) + "/" +
                        (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR);
                String timeFormat = "\n" + today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE);
                // A missing preference reads as true, so day-first dates and 24-hour times apply
                // until Setup changes them.
                if(!prefs.getBoolean("DD/MM/YY", true))
                {
                    dateFormat = "\n"+ (today.get(Calendar.MONTH) + 1) + "/"
                    + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR);
                }
                if(!prefs.getBoolean("24hr", true))
                {
                    // Calendar.HOUR runs from 0 to 11, so the AM/PM suffix tells the two halves of
                    // the day apart.
                    timeFormat = "\n" + today.get(Calendar.HOUR) + ":" + today.get(Calendar.MINUTE)
                    + " " + (today.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
                }
                // An empty title becomes the date and time followed by "Note". A typed title gets
                // the date and time put in front of it. saveNote then stores either form with a
                // "Note:" prefix.
                if (noteTitle.length() == 0) {
                    titleBox.setString(dateFormat + timeFormat + "\nNote");
                    noteTitle = titleBox.getString();
                } else {
                    noteTitle = dateFormat  + timeFormat + "\n" + noteTitle;
                }
                saveNote();
            }

            else
            {
                // On the setup form, Ok only returns to the list, because each choice was already
                // written to prefs as it changed.
                if(pendingAction == "setup")
                    display.setCurrent(notesList);
            }
        } else if (command == aboutCommand) {
            AboutBox.showAbout(display, "NotePad v1.0");
        }
    }

	List notesList;
    Vector notes;
	Alert alert;
	TextBox noteBox;
	TextBox titleBox;
	String noteTitle;
	String noteBody;
    String pendingAction;

	/**
	 * Rebuilds notesList from scratch, showing each record's first UTF field in enumeration order.
	 * recordIds is refilled alongside it, but the view, edit and delete lookups walk a fresh
	 * enumeration instead of using it.
	 */
	void loadNotes() {
        notes = null;
        notes = new Vector();
        recordIds = new Vector();

        notesList = null;
        notesList = new List("Notes", List.IMPLICIT);

		try {
		  // The enumeration has no filter, no comparator and no tracking. The view, edit and
		  // delete walks open one with the same arguments to map a list index back to a record.
		  RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

          while(re.hasNextElement()) {
              int nextRec = re.nextRecordId();
              recordIds.addElement(new Integer(nextRec));
              recordInput.readRecord(nextRec);
              notesList.append(recordInput.readUTF(), null);
          }

		  re.destroy();
		} catch (Exception ex) {
		  System.out.println(ex);
		}

		notesList.addCommand(exitCommand);
        notesList.addCommand(newCommand);
		// View, Edit and Delete are offered only when at least one note exists. Otherwise a "no
		// notes" placeholder fills the list.
		if(notesList.size() > 0)
        {
            notesList.addCommand(viewCommand);
            notesList.addCommand(editCommand);
            notesList.addCommand(deleteCommand);
            notesList.addCommand(setupCommand);
            notesList.addCommand(aboutCommand);
        }
		else
        {
            notesList.addCommand(setupCommand);
            notesList.addCommand(aboutCommand);
            notesList.append("no notes", null);
        }
		notesList.setCommandListener(this);
	}

	void newNote() {
		editMode = 0;
		// Note text is limited to 256 characters.
		noteBox = new TextBox("New note:", "", 256, TextField.ANY);
		noteBox.addCommand(saveCommand);
		noteBox.addCommand(cancelCommand);
		noteBox.setCommandListener(this);
		display.setCurrent(noteBox);
	}

	void confirmDelete() {
        // An empty recordIds means there are no records, so the "no notes" placeholder row cannot
        // start a delete.
        if(recordIds.size() == 0) return;
        selectedIndex = notesList.getSelectedIndex();
        // The dialog's result comes back through onResult, which deletes only when pendingAction
        // is "del".
        pendingAction = "del";
        confirmDialog = new ConfirmDialog(display, "Sure delete?");
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

	/**
	 * Walks the enumeration to position selectedIndex and deletes that record, then rebuilds the
	 * list. The loop bound from getNextRecordID is at least the record count, because record IDs
	 * start at 1 and are not reused.
	 */
	void performDelete() {
        try {
			int nextRec = recordStore.getNextRecordID();
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            for(int j=0; j < nextRec; j++)
            {
               int recId = re.nextRecordId();
               if(j == selectedIndex){
                    recordInput.readRecord(recId);
                    recordStore.deleteRecord(recId);
                    break;
               }
            }
            re.destroy();
        } catch (Exception ex) {
            System.out.println(ex);
        }
        loadNotes();
    }

    void viewNote() {
		if(recordIds.size() == 0) return;
        selectedIndex = notesList.getSelectedIndex();
        try {
			int nextRec = recordStore.getNextRecordID();
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            for(int j=0; j < nextRec; j++)
            {
               int recId = re.nextRecordId();
               if(j == selectedIndex){
                    recordInput.readRecord(recId);
                    break;
               }
            }
            // Reads the title, skips the timestamp and reads the body, in the order saveNote wrote
            // them. The alert stays up until the user dismisses it.
            alert = new Alert(recordInput.readUTF());
            recordInput.readLong();
            alert.setString(recordInput.readUTF());
            re.destroy();
        } catch (Exception ex) {
            System.out.println(ex);
            // Any failure, including a failed read, shows an error alert instead.
            alert = new Alert("NotePad", noNotesMessage, null, AlertType.ERROR);
        }

		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	void editNote() {
		if(recordIds.size() == 0) return;
        // Tells saveNote to overwrite the record at selectedIndex rather than add a new one.
        editMode = 1;
        selectedIndex = notesList.getSelectedIndex();
        try {
			int nextRec = recordStore.getNextRecordID();
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            for(int j=0; j < nextRec; j++)
            {
               int recId = re.nextRecordId();
               if(j == selectedIndex){
                    recordInput.readRecord(recId);
                    break;
               }
            }
            // The stored title keeps its "Note:" prefix, and the text box title adds another
            // "Note:" in front of it.
            noteTitle = recordInput.readUTF();
            recordInput.readLong();
            noteBody = recordInput.readUTF();
            re.destroy();
        } catch (Exception ex) {
            System.out.println(ex);
        }
    	noteBox = new TextBox("Note:" + noteTitle, noteBody, 256, TextField.ANY);
		noteBox.addCommand(saveCommand);
		noteBox.addCommand(cancelCommand);
		noteBox.setCommandListener(this);
		display.setCurrent(noteBox);
    }

	void promptTitle() {
        // New and edited notes are both saved through this title prompt. Ok then lands in the
        // "getname" branch of commandAction.
        pendingAction = "getname";
		// Titles typed here are capped at 32 characters.
		titleBox = new TextBox("Note title:", "", 32, TextField.ANY);
		titleBox.addCommand(okCommand);
		titleBox.setCommandListener(this);
		display.setCurrent(titleBox);
	}

	/**
	 * Serialises the note as the UTF string "Note:" plus the title, the current time in
	 * milliseconds, and then the UTF body. This is the layout viewNote and editNote read back.
	 */
	void saveNote() {
		try {
            int nextRec = recordStore.getNextRecordID();
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Date now = new Date();

            noteBody = noteBox.getString();
            dos.writeUTF("Note:" + noteTitle);
            dos.writeLong(now.getTime());
            dos.writeUTF(noteBody);
            dos.flush();

			byte[] record = baos.toByteArray();

			// In edit mode, the record at list position selectedIndex is overwritten in place.
			// Otherwise the note is added as a new record.
			if(editMode == 1) {
               for(int j=0; j < nextRec; j++)
               {
                    int recId = re.nextRecordId();
                    if(j == selectedIndex){
                        recordInput.readRecord(recId);
                        recordStore.setRecord(recId, record, 0, record.length);
                        break;
                    }
               }
               editMode = 0;
            }
            else
              recordStore.addRecord(record, 0, record.length);
            re.destroy();
		} catch (Exception ex) {
			// Any failure, such as a full store, shows the memory alert and returns to the list
			// without rebuilding it.
			alert = new Alert("NotePad");
			alert.setString(noMemoryMessage);
			display.setCurrent(alert, notesList);
			return;
		}

        // The list is rebuilt before the alert so that the alert's follow-up screen is the new
        // notesList.
        loadNotes();

        alert = new Alert("NotePad", savedMessage, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, notesList);

    }

    void showSetup() {
        display.setCurrent(new SetupForm());
    }

    /**
     * Setup screen with one exclusive choice per format. Each change is written straight to prefs,
     * which marks them for saving when the app is destroyed.
     */
    class SetupForm extends Form implements ItemStateListener {
        ChoiceGroup timeChoice = new ChoiceGroup("Time Format", Choice.EXCLUSIVE);
        ChoiceGroup dateChoice = new ChoiceGroup("Date Format", Choice.EXCLUSIVE);

        SetupForm() {
            super("Setup");
            addCommand(okCommand);
            setItemStateListener(this);
            setCommandListener(bvNotePad.this);

            timeChoice.append("24hr", null);
            timeChoice.append("12hr", null);
            // In both groups, index 0 is the option that matches the default value of true.
            if(prefs.getBoolean("24hr", true))
                timeChoice.setSelectedIndex(0, true);
            else
                timeChoice.setSelectedIndex(1, true);

            append(timeChoice);

            dateChoice.append("DD/MM/YY", null);
            dateChoice.append("MM/DD/YY", null);

            if(prefs.getBoolean("DD/MM/YY", true))
                dateChoice.setSelectedIndex(0, true);
            else
                dateChoice.setSelectedIndex(1, true);

            append(dateChoice);

            // Makes the shared Ok command return to the list instead of saving a note.
            pendingAction = "setup";
        }

        public void itemStateChanged(Item item) {
		  if (item == timeChoice) {
              int i = timeChoice.getSelectedIndex();
                  // The first option maps to true, matching the keys read when a note's title is
                  // built.
                  prefs.setBoolean("24hr", i == 0);
          }

          if (item == dateChoice) {
              int i = dateChoice.getSelectedIndex();
                  prefs.setBoolean("DD/MM/YY", i == 0);
          }
		}
    }

    /**
     * Confirming a delete removes the note and shows "Deleted!". Any other result from the confirm
     * dialog shows "Canceled!", and closing either info dialog returns to the list.
     */
    public void onResult(BaseDialog source, int result) {
        if(source == confirmDialog)
        {
            if(result == 0)
            {
                if(pendingAction == "del")
                {
                   // The delete runs before the info dialog opens, so the list is already rebuilt
                   // by the time the message appears.
                   performDelete();
                   infoDialog = new InfoDialog(display, "Deleted!");
                   infoDialog.show();
                   // Setting the listener after show() still works, because the listener is only
                   // read on dismiss.
                   infoDialog.setListener(this);
                }
            }
            else
            {
                infoDialog = new InfoDialog(display, "Canceled!");
                infoDialog.show();
                infoDialog.setListener(this);
            }
        }
        else
        {
         // The info dialog restores the list object that was current when it opened, which may
         // predate loadNotes. Switching to notesList here shows the rebuilt list.
         if(source == infoDialog)
             display.setCurrent(notesList);
        }
    }
}
