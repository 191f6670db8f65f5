package briviDor;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

public class BriviDorMIDlet extends MIDlet implements CommandListener {

    private boolean midletPaused = false;

    private Hashtable previousDisplayables = new Hashtable();
    private Command startSynchCommand;
    private Command exitCommand;
    private Command synchCommand;
    private Command saveCommand;
    private Command cancelSynchCommand;
    private Command cancelCommand;
    private Command okCommand;
    private Command backCommand;
    private Command searchListCommand;
    private Command showResultsCommand;
    private Command searchCommand;
    private Command delConfirmCommand;
    private Command delCommand;
    private Command editCommand;
    private Command saveSettingCommand;
    private Command editAlertCommand;
    private Command searchResetCommand;
    private Command selectFileCommand;
    private Command importCommand;
    private WaitScreen waitScreen;
    private Alert alert_synch;
    private Form edit_entry;
    private List menu;
    private Alert alert_synchError;
    private Form setting;
    private ChoiceGroup set_lang;
    private SplashScreen splashScreen;
    private List list;
    private Form search;
    private TextField srch_location;
    private DateField srch_date_from;
    private DateField srch_date_to;
    private Alert alert_search;
    private Alert info;
    private Form help;
    private StringItem helpStringItem;
    private StringItem helpStringUrl;
    private Alert alert_edit;
    private TextBox info_entry;
    private Alert alert_del;
    private List synchronization;
    private SimpleCancellableTask task;
    private Image imageLoader;
    private Image imageSyn;
    private Image imageInfo;
    private Image imageHelp;
    private Image imageExit;
    private Image imageSet;
    private Image imageAddEntry;
    private Image imageList;
    private Image imageLogo;
    private StringItem save_dive;
    private TextField dive_number;
    private DateField dive_date;
    private DateField dive_time_begin;
    private DateField dive_time_end;
    private TextField dive_d_max;
    private TextField dive_location;
    private StringItem string_main;
    private ChoiceGroup dive_neoprene;
    private ChoiceGroup dive_private;
    private TextField dive_air_begin;
    private TextField dive_t_air;
    private TextField dive_air_end;
    private TextField dive_weight;
    private TextField dive_d_avg;
    private TextField dive_t_bottom;
    private TextField dive_t_surface;
    private StringItem string_depth;
    private TextField dive_visibility;
    private StringItem string_temperature;
    private TextField dive_note;
    private TextField dive_altitude;
    private TextField dive_buddy;
    private TextField dive_instructor;
    private StringItem string_synch;
    private TextField synch_login;
    private TextField synch_pass;
    private TextField synch_server;
    
    private int synch_mode = 4;//1-load from server and delete, 2-load from server, 3-save to server, 4-load and save
    private int synch_status=0;//0-ok, 1-login error, 2-connection error, 3-server error
    
    private DiveVariables var;
    private DiveData diveData;
    private int diveIdSel;
    private Vector listShow = new Vector();
    private DiveDataEntry de;

    /**
     * Goes back to whatever screen was current when the present one was last shown. If nothing was
     * recorded, the screen stays as it is.
     */
    private void switchToPreviousDisplayable() {
        Display display = getDisplay();
        Displayable currentDisplayable = display.getCurrent();
        if (currentDisplayable != null) {
            Displayable nextDisplayable = (Displayable) previousDisplayables.get(currentDisplayable);
            if (nextDisplayable != null) {
                switchDisplayable(null, nextDisplayable);
            }
        }
    }

    /**
     * var is taken from diveData, so settings changed through var are the ones saveSettingMem
     * writes.
     */
    private void initialize() {
        diveData = new DiveData();
        var = diveData.var;
    }

    public void startMIDlet() {
        switchDisplayable(null, getSplashScreen());
    }

    public void resumeMIDlet() {
    }

    /**
     * Records the current screen as the "previous" of the next one, keyed by the next screen.
     * switchToPreviousDisplayable looks it up by the screen then current. A null target records
     * nothing.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        Displayable currentDisplayable = display.getCurrent();
        // A null nextDisplayable is allowed and is used by exitMIDlet to clear the display.
        if (currentDisplayable != null && nextDisplayable != null) {
            previousDisplayables.put(nextDisplayable, currentDisplayable);
        }
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Returns an initialized instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command(var.getString("exit"), Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command object that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == alert_del) {
            if (command == backCommand) {
                switchDisplayable(null, getInfo_entry());
            } else if (command == delConfirmCommand) {
                delDataBySelId();
                switchDisplayable(null, getList());
            }
        } else if (displayable == alert_edit) {
            if (command == editAlertCommand) {
                switchDisplayable(null, getEdit_entry());
            }
        } else if (displayable == alert_search) {
            if (command == showResultsCommand) {
                // Dropping the list makes getList rebuild it under the filter that searchEntry
                // just applied.
                list=null;
                switchDisplayable(null, getList());
            }
        } else if (displayable == alert_synch) {
            if (command == cancelSynchCommand) {
                switchDisplayable(null, getSynchronization());
            } else if (command == startSynchCommand) {
                switchDisplayable(null, getWaitScreen());
            }
        } else if (displayable == alert_synchError) {
            if (command == okCommand) {
                switchDisplayable(null, getMenu());
            }
        } else if (displayable == edit_entry) {
            if (command == cancelCommand) {
                switchDisplayable(null, getList());
            } else if (command == saveCommand) {
                saveEntry();
            }
        } else if (displayable == help) {
            if (command == backCommand) {
                switchDisplayable(null, getMenu());
            }
        } else if (displayable == info_entry) {
            if (command == backCommand) {
                switchDisplayable(null, getList());
            } else if (command == delCommand) {
                switchDisplayable(null, getAlert_del());
            } else if (command == editCommand) {
                if (edit_entry!=null) {
                    // Every Item on the edit form is cached in a field, and a MIDP Item can belong
                    // to only one Form at a time. The old form must be emptied before it is
                    // dropped, or getEdit_entry would fail when it re-appends the same items to a
                    // new form.
                    edit_entry.deleteAll();
                    edit_entry=null;
                }
                // This switch must come before getDataBySelId. getEdit_entry is what creates the
                // dive_* fields that getDataBySelId writes into directly.
                switchDisplayable(null, getEdit_entry());
                getDataBySelId();
                edit_entry.setTitle(var.getString("edit_entry"));
            }
        } else if (displayable == list) {
            if (command == List.SELECT_COMMAND) {
                listAction();
            } else if (command == backCommand) {
                switchDisplayable(null, getMenu());
            } else if (command == searchListCommand) {
                switchDisplayable(null, getSearch());
            }
        } else if (displayable == menu) {
            if (command == List.SELECT_COMMAND) {
                menuAction();
            } else if (command == exitCommand) {
                exitMIDlet();
            }
        } else if (displayable == search) {
            if (command == searchCommand) {
                int num_results = searchEntry();
                // The alert is created by this call, so its text can only be set afterwards. The
                // alert closes after its 2000 ms timeout or through showResultsCommand.
                switchDisplayable(getAlert_search(), getSearch());
                alert_search.setString(searchGetResultText(num_results));
            } else if (command == searchResetCommand) {
                // The list is dropped before the reset so it is rebuilt without the filter.
                list=null;
                searchReset();
                switchDisplayable(null, getList());
            }
        } else if (displayable == setting) {
            if (command == backCommand) {
                switchToPreviousDisplayable();
            } else if (command == saveSettingCommand) {
                saveSetting();
                switchDisplayable(null, getMenu());
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getMenu());
            }
        } else if (displayable == synchronization) {
            if (command == List.SELECT_COMMAND) {
                synchronizationAction();
            } else if (command == backCommand) {
                switchDisplayable(null, getList());
            }
        } else if (displayable == waitScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                // On failure, the alert keeps the text it was created with, or the last status
                // text set below.
                switchDisplayable(null, getAlert_synchError());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                // synch_status is written by startSynchronize while the wait screen's task runs,
                // so it holds the result of the sync that just ended.
                if (synch_status==0) {
                    switchDisplayable(null, getList());
                }   else {
                    // The alert is created by this call, so its message is set afterwards.
                    switchDisplayable(null, getAlert_synchError());
                    if (synch_status==1) {
                        alert_synchError.setString(var.getString("synch_error_login"));
                    }else if (synch_status==2) {
                        alert_synchError.setString(var.getString("synch_error_connection"));
                    }else if (synch_status==3) {
                        alert_synchError.setString(var.getString("synch_error_server"));
                    }
                }
            }
        }
    }

    /**
     * Returns an initialized instance of saveCommand component.
     * @return the initialized component instance
     */
    public Command getSaveCommand() {
        if (saveCommand == null) {
            saveCommand = new Command(var.getString("save"), Command.OK, 0);
        }
        return saveCommand;
    }

    /**
     * Returns an initialized instance of cancelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command(var.getString("back"), Command.CANCEL, 0);
        }
        return cancelCommand;
    }

    /**
     * Returns an initialized instance of menu component.
     * @return the initialized component instance
     */
    public List getMenu() {
        if (menu == null) {
            menu = new List(var.getString("menu"), List.IMPLICIT);
            menu.append(var.getString("show_list"), getImageList());
            menu.append(var.getString("add_entry"), getImageAddEntry());
            menu.append(var.getString("setting"), getImageSet());
            menu.append(var.getString("synchronization"), getImageSyn());
            menu.append(var.getString("help"), getImageHelp());
            menu.append(var.getString("info"), getImageInfo());
            menu.append(var.getString("exit"), getImageExit());
            menu.addCommand(getExitCommand());
            menu.setCommandListener(this);
            // The flag array must cover all seven entries, so adding a menu entry means
            // lengthening it.
            menu.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false });
        }
        return menu;
    }

    /**
     * Performs an action assigned to the selected list element in the menu component.
     */
    public void menuAction() {
        // Selection is matched by localized label, so all seven menu strings must be distinct in
        // every language.
        String selectedString = getMenu().getString(getMenu().getSelectedIndex());
        if (selectedString != null) {
            if (selectedString.equals(var.getString("show_list"))) {
                switchDisplayable(null, getList());
            } else if (selectedString.equals(var.getString("add_entry"))) {
                // This does the same as the edit path: it releases the cached items from the old
                // form so the rebuilt form can append them again.
                if (edit_entry!=null) {
                    edit_entry.deleteAll();
                    edit_entry=null;
                }
                // Building the form first guarantees that the dive_* fields exist before
                // cleanEditEntry resets them.
                switchDisplayable(null, getEdit_entry());
                cleanEditEntry();
                edit_entry.setTitle(var.getString("add_entry"));
            } else if (selectedString.equals(var.getString("setting"))) {
                switchDisplayable(null, getSetting());
            } else if (selectedString.equals(var.getString("synchronization"))) {
                switchDisplayable(null, getSynchronization());
            } else if (selectedString.equals(var.getString("help"))) {
                switchDisplayable(null, getHelp());
            } else if (selectedString.equals(var.getString("info"))) {
                switchDisplayable(getInfo(), getMenu());
            } else if (selectedString.equals(var.getString("exit"))) {
                exitMIDlet();
            }
        }
    }

    /**
     * Returns an initialized instance of setting component.
     * @return the initialized component instance
     */
    public Form getSetting() {
        if (setting == null) {
            setting = new Form(var.getString("setting"), new Item[] { getSet_lang() });
            setting.addCommand(getBackCommand());
            setting.addCommand(getSaveSettingCommand());
            setting.setCommandListener(this);
            // getSet_lang was already called by the Form constructor above, so set_lang exists.
            // getLangId must be a valid index into var.langs.
            set_lang.setSelectedIndex(var.getLangId(), true);
            setting.append(getStringSynch());
            setting.append(getSynchServer());
            setting.append(getSynchLogin());
            setting.append(getSynchPass());
            // The synch_* fields are created by the append calls above and must exist before they
            // are filled from the saved settings.
            synch_login.setString(var.getSynchLogin());
            synch_pass.setString(var.getSynchPass());
            synch_server.setString(var.getSynchServer());
        }
        return setting;
    }

    /**
     * Returns an initialized instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command(var.getString("back"), Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initialized instance of save_dive component.
     * @return the initialized component instance
     */
    public StringItem getSave_dive() {
        if (save_dive == null) {
            save_dive = new StringItem("", var.getString("save_dive"), Item.BUTTON);
            save_dive.setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_BEFORE);
            save_dive.setPreferredSize(200, -1);
        }
        return save_dive;
    }

    /**
     * Reports whether the field has any text. It also overwrites var.programAuthor with the
     * field's length.
     */
    public boolean saveValue(TextField tf) {
        var.programAuthor=Integer.toString(tf.size());
        if (tf.size()>0) {
            return true;
        }
            return false;
    }
    
    /**
     * Integer.valueOf throws NumberFormatException on empty or non-numeric text. The value is
     * auto-unboxed to int.
     */
    public int saveValueInt(TextField tf) {
        return Integer.valueOf(tf.getString());
    }
    
    /**
     * Float.valueOf throws NumberFormatException on empty or non-numeric text.
     */
    public float saveValueFloat(TextField tf) {
        return Float.valueOf(tf.getString());
    }

    /**
     * Returns an initialized instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle(var.programName);
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getImageLogo());
            splashScreen.setText("");
            // The splash screen closes after 1000 ms. Its dismissal arrives as
            // SplashScreen.DISMISS_COMMAND and is handled in commandAction, which opens the menu.
            splashScreen.setTimeout(1000);
        }
        return splashScreen;
    }

    /**
     * Returns an initialized instance of searchListCommand component.
     * @return the initialized component instance
     */
    public Command getSearchListCommand() {
        if (searchListCommand == null) {
            searchListCommand = new Command(var.getString("search"), Command.ITEM, 0);
        }
        return searchListCommand;
    }

    /**
     * Returns an initialized instance of showResultsCommand component.
     * @return the initialized component instance
     */
    public Command getShowResultsCommand() {
        if (showResultsCommand == null) {
            showResultsCommand = new Command(var.getString("ok"), Command.OK, 0);
        }
        return showResultsCommand;
    }

    /**
     * Returns an initialized instance of list component.
     * @return the initialized component instance
     */
    public List getList() {
        if (list == null) {
            list = new List(var.getString("list"), List.IMPLICIT);
            list.addCommand(getSearchListCommand());
            list.addCommand(getBackCommand());
            list.setCommandListener(this);
            // The list is still empty here, so an empty flag array matches its size of 0.
            list.setSelectedFlags(new boolean[] {  });
            
            // When a filter is active, diveData.filter holds Integer indexes into diveData.data.
            // Otherwise every index of data is listed.
            if (!diveData.data.isEmpty()) {
                listShow.removeAllElements();
                int num=0;
                int id=0;
                if (!diveData.isFilter()) {
                    num=diveData.data.size();
                } else {
                    num=diveData.filter.size();
                }
                // Walking from the last index down shows the newest entries first. With 3 entries
                // the rows are data[2], data[1], data[0].
                for (int i=num-1; i>=0; i--) {
                    if (diveData.isFilter()) {
                        id=diveData.filter.elementAt(i);
                    }   else {
                        id=i;
                    }
                    DiveDataEntry de=diveData.data.elementAt(id);
                    // Entries flagged statDel are skipped, so list row numbers and data indexes
                    // can differ. listShow keeps the two in step.
                    if (de.statDel==false) {
                        list.append(diveData.getString(de.getDiveNumber())+" - "+
                                de.location, null);
                        // listShow maps a list item to its index in diveData.data
                        listShow.addElement(new Integer(id));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Performs an action assigned to the selected list element in the list component.
     */
    public void listAction() {
        // Translates the selected row into its diveData.data index through listShow, which getList
        // fills row by row.
        diveIdSel=(Integer)listShow.elementAt(getList().getSelectedIndex());
        switchDisplayable(null, getInfo_entry());
        // The text is set after the switch because getInfo_entry creates info_entry. The TextBox
        // was created with a 10000-character limit, and longer text makes setString throw
        // IllegalArgumentException.
        info_entry.setString(diveData.genInfoEntry(diveIdSel));
    }

    /**
     * Returns an initialized instance of search component.
     * @return the initialized component instance
     */
    public Form getSearch() {
        if (search == null) {
            search = new Form(var.getString("search"), new Item[] { getSrch_location(), getSrch_date_from(), getSrch_date_to() });
            search.addCommand(getSearchCommand());
            search.addCommand(getSearchResetCommand());
            search.setCommandListener(this);
        }
        return search;
    }

    /**
     * Returns an initialized instance of alert_search component.
     * @return the initialized component instance
     */
    public Alert getAlert_search() {
        if (alert_search == null) {
            alert_search = new Alert(var.getString("search"), "", null, AlertType.CONFIRMATION);
            alert_search.addCommand(getShowResultsCommand());
            alert_search.setCommandListener(this);
            alert_search.setTimeout(2000);
        }
        return alert_search;

    }

    /**
     * Returns an initialized instance of searchCommand component.
     * @return the initialized component instance
     */
    public Command getSearchCommand() {
        if (searchCommand == null) {
            searchCommand = new Command(var.getString("search"), Command.OK, 0);
        }
        return searchCommand;
    }

    /**
     * Returns an initialized instance of help component.
     * @return the initialized component instance
     */
    public Form getHelp() {
        if (help == null) {
            help = new Form(var.getString("help"), new Item[] { getHelpStringItem(), getHelpStringUrl() });
            help.addCommand(getBackCommand());
            help.setCommandListener(this);
        }
        return help;
    }

    /**
     * Returns an initialized instance of info component.
     * @return the initialized component instance
     */
    public Alert getInfo() {
        if (info == null) {
            info = new Alert(var.getString("info"),
                             "\n"+
                             "Program: "+var.programName+" "+
                             var.programVersion+" \n"+
                             "Author: "+var.programAuthor+""
                             ,
                             null, null);
            // With Alert.FOREVER, the info alert stays until the user dismisses it, and the menu
            // then shows again.
            info.setTimeout(Alert.FOREVER);
        }
        return info;
    }

    /**
     * Returns an initialized instance of edit_entry component.
     * @return the initialized component instance
     */
    public Form getEdit_entry() {
        if (edit_entry == null) {
            edit_entry = new Form("", new Item[] {  });
            edit_entry.addCommand(getCancelCommand());
            edit_entry.addCommand(getSaveCommand());
            edit_entry.setCommandListener(this);
            edit_entry.append(getDive_number());
            edit_entry.append(getDive_date());
            edit_entry.append(getDive_location());
            edit_entry.append(getDive_private());
            edit_entry.append(getString_main());
            edit_entry.append(getDive_time_begin());
            edit_entry.append(getDive_time_end());
            edit_entry.append(getDive_air_begin());
            edit_entry.append(getDive_air_end());
            edit_entry.append(getDive_visibility());
            edit_entry.append(getString_depth());
            edit_entry.append(getDive_d_avg());
            edit_entry.append(getDive_d_max());
            edit_entry.append(getDive_altitude());
            edit_entry.append(getString_temperature());
            edit_entry.append(getDive_t_air());
            edit_entry.append(getDive_t_surface());
            edit_entry.append(getDive_t_bottom());
            edit_entry.append(getDive_neoprene());
            edit_entry.append(getDive_weight());
            edit_entry.append(getDive_instructor());
            edit_entry.append(getDive_buddy());
            edit_entry.append(getDive_note());
        }
        return edit_entry;
    }

    /**
     * Returns an initialized instance of delConfirmCommand component.
     * @return the initialized component instance
     */
    public Command getDelConfirmCommand() {
        if (delConfirmCommand == null) {
            delConfirmCommand = new Command(var.getString("ok"), Command.OK, 0);
        }
        return delConfirmCommand;
    }

    /**
     * Returns an initialized instance of alert_edit component.
     * @return the initialized component instance
     */
    public Alert getAlert_edit() {
        if (alert_edit == null) {
            alert_edit = new Alert(var.getString("error"), var.getString("error_edit"), null, AlertType.WARNING);
            alert_edit.addCommand(getEditAlertCommand());
            alert_edit.setCommandListener(this);
            // Alert.FOREVER keeps the warning up until editAlertCommand returns to the edit form.
            alert_edit.setTimeout(Alert.FOREVER);
        }
        return alert_edit;
    }

    /**
     * Returns an initialized instance of editCommand component.
     * @return the initialized component instance
     */
    public Command getEditCommand() {
        if (editCommand == null) {
            editCommand = new Command(var.getString("edit"), Command.ITEM, 1);
        }
        return editCommand;
    }

    /**
     * Returns an initialized instance of delCommand component.
     * @return the initialized component instance
     */
    public Command getDelCommand() {
        if (delCommand == null) {
            delCommand = new Command(var.getString("delete"), Command.ITEM, 2);
        }
        return delCommand;
    }

    /**
     * Returns an initialized instance of info_entry component.
     * @return the initialized component instance
     */
    public TextBox getInfo_entry() {
        if (info_entry == null) {
            // The TextBox starts with a single space and holds at most 10000 characters of entry
            // text.
            info_entry = new TextBox(var.getString("info"), " ", 10000, TextField.ANY);
            info_entry.addCommand(getBackCommand());
            info_entry.addCommand(getDelCommand());
            info_entry.addCommand(getEditCommand());
            info_entry.setCommandListener(this);
        }
        return info_entry;
    }

    /**
     * Returns an initialized instance of alert_del component.
     * @return the initialized component instance
     */
    public Alert getAlert_del() {
        if (alert_del == null) {
            alert_del = new Alert(var.getString("del_confirm"), var.getString("alert_del"), null, AlertType.CONFIRMATION);
            alert_del.addCommand(getBackCommand());
            alert_del.addCommand(getDelConfirmCommand());
            alert_del.setCommandListener(this);
            alert_del.setTimeout(Alert.FOREVER);
        }
        return alert_del;
    }

    /**
     * Returns an initialized instance of editAlertCommand component.
     * @return the initialized component instance
     */
    public Command getEditAlertCommand() {
        if (editAlertCommand == null) {
            editAlertCommand = new Command(var.getString("ok"), Command.OK, 0);
        }
        return editAlertCommand;
    }

    /**
     * Returns an initialized instance of set_lang component.
     * @return the initialized component instance
     */
    public ChoiceGroup getSet_lang() {
        if (set_lang == null) {
            set_lang = new ChoiceGroup(var.getString("language"), ChoiceGroup.POPUP);
            set_lang.setFitPolicy(ChoiceGroup.TEXT_WRAP_DEFAULT);
            set_lang.setSelectedFlags(new boolean[] {  });
            int lang_count=var.langs.length;
            for (int i=0; i<lang_count; i++) {
                set_lang.append(var.langs[i], null);
            }
        }
        return set_lang;
    }

    /**
     * Returns an initialized instance of saveSettingCommand component.
     * @return the initialized component instance
     */
    public Command getSaveSettingCommand() {
        if (saveSettingCommand == null) {
            saveSettingCommand = new Command(var.getString("save"), Command.ITEM, 0);
        }
        return saveSettingCommand;
    }

    /**
     * Returns an initialized instance of srch_location component.
     * @return the initialized component instance
     */
    public TextField getSrch_location() {
        if (srch_location == null) {
            srch_location = new TextField(var.getString("location") ,null, 255, TextField.ANY);
        }
        return srch_location;
    }

    /**
     * Returns an initialized instance of srch_date_from component.
     * @return the initialized component instance
     */
    public DateField getSrch_date_from() {
        if (srch_date_from == null) {
            srch_date_from = new DateField(var.getString("date_from"), DateField.DATE);
            // The search range defaults to today for both ends, the same as searchReset restores.
            srch_date_from.setDate(new Date(System.currentTimeMillis()));
        }
        return srch_date_from;
    }

    /**
     * Returns an initialized instance of srch_date_to component.
     * @return the initialized component instance
     */
    public DateField getSrch_date_to() {
        if (srch_date_to == null) {
            srch_date_to = new DateField(var.getString("date_to"), DateField.DATE);
            srch_date_to.setDate(new Date(System.currentTimeMillis()));
        }
        return srch_date_to;
    }

    /**
     * Returns an initialized instance of searchResetCommand component.
     * @return the initialized component instance
     */
    public Command getSearchResetCommand() {
        if (searchResetCommand == null) {
            searchResetCommand = new Command(var.getString("reset"), Command.BACK, 0);
        }
        return searchResetCommand;
    }

    /**
     * Returns an initialized instance of synchronization component.
     * @return the initialized component instance
     */
    public List getSynchronization() {
        if (synchronization == null) {
            synchronization = new List(var.getString("synchronization"), List.IMPLICIT);
            synchronization.append(var.getString("synch_loadsave_to_server"), null);
            synchronization.append(var.getString("synch_save_to_server"), null);
            synchronization.append(var.getString("synch_load_from_server"), null);
            synchronization.append(var.getString("synch_load_from_server_del"), null);
            synchronization.addCommand(getBackCommand());
            synchronization.setCommandListener(this);
            // The flag array must cover all four entries.
            synchronization.setSelectedFlags(new boolean[] { false, false, false, false });
        }
        return synchronization;
    }

    /**
     * Performs an action assigned to the selected list element in the synchronization component.
     */
    public void synchronizationAction() {
        // Items are matched by their localized labels, so the four synchronization strings must
        // differ from one another.
        String selectedString = getSynchronization().getString(getSynchronization().getSelectedIndex());
        if (selectedString != null) {
            // The list order maps to modes in reverse. Item 0 gives 4, 1 gives 3, 2 gives 2 and 3
            // gives 1.
            if (selectedString.equals(var.getString("synch_loadsave_to_server"))) {
                synch_mode = 4;
                // The confirmation alert is shown over the list. Cancel returns to this menu, and
                // Start moves to the wait screen.
                switchDisplayable(getAlert_synch(), getList());
            } else if (selectedString.equals(var.getString("synch_save_to_server"))) {
                synch_mode = 3;
                switchDisplayable(getAlert_synch(), getList());
            } else if (selectedString.equals(var.getString("synch_load_from_server"))) {
                synch_mode = 2;
                switchDisplayable(getAlert_synch(), getList());
            } else if (selectedString.equals(var.getString("synch_load_from_server_del"))) {
                synch_mode = 1;
                switchDisplayable(getAlert_synch(), getList());
            }
        }
    }

    /**
     * Returns an initialized instance of alert_synch component.
     * @return the initialized component instance
     */
    public Alert getAlert_synch() {
        if (alert_synch == null) {
            alert_synch = new Alert(var.getString("synchronization"));
            alert_synch.addCommand(getCancelSynchCommand());
            alert_synch.addCommand(getStartSynchCommand());
            alert_synch.setCommandListener(this);
            alert_synch.setTimeout(Alert.FOREVER);
            alert_synch.setString(var.getString("synch_start"));
        }
        return alert_synch;
    }

    /**
     * Returns an initialized instance of startSynchCommand component.
     * @return the initialized component instance
     */
    public Command getStartSynchCommand() {
        if (startSynchCommand == null) {
            startSynchCommand = new Command(var.getString("start"), Command.SCREEN, 0);
        }
        return startSynchCommand;
    }

    /**
     * Returns an initialized instance of cancelSynchCommand component.
     * @return the initialized component instance
     */
    public Command getCancelSynchCommand() {
        if (cancelSynchCommand == null) {
            cancelSynchCommand = new Command(var.getString("cancel"), Command.CANCEL, 0);
        }
        return cancelSynchCommand;
    }

    /**
     * Returns an initialized instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new WaitScreen(getDisplay());
            waitScreen.setTitle(var.getString("synchronization"));
            waitScreen.setCommandListener(this);
            waitScreen.setImage(getImageLoader());
            waitScreen.setText(var.getString("synch_process"));
            waitScreen.setTask(getTask());
        }
        return waitScreen;
    }

    /**
     * Returns an initialized instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command(var.getString("ok"), Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initialized instance of alert_synchError component.
     * @return the initialized component instance
     */
    public Alert getAlert_synchError() {
        if (alert_synchError == null) {
            alert_synchError = new Alert(var.getString("synchronization"), var.getString("error"), null, null);
            alert_synchError.addCommand(getOkCommand());
            alert_synchError.setCommandListener(this);
            alert_synchError.setTimeout(Alert.FOREVER);
        }
        return alert_synchError;
    }

    /**
     * Returns an initialized instance of helpStringItem component.
     * @return the initialized component instance
     */
    public StringItem getHelpStringItem() {
        if (helpStringItem == null) {
            helpStringItem = new StringItem("", var.getString("help_text"), Item.PLAIN);
        }
        return helpStringItem;
    }

    /**
     * Returns an initialized instance of helpStringUrl component.
     * @return the initialized component instance
     */
    public StringItem getHelpStringUrl() {
        if (helpStringUrl == null) {
            helpStringUrl = new StringItem("", var.www_server, Item.HYPERLINK);
        }
        return helpStringUrl;
    }

    /**
     * Returns an initialized instance of selectFileCommand component.
     * @return the initialized component instance
     */
    public Command getSelectFileCommand() {
        if (selectFileCommand == null) {
            selectFileCommand = new Command(var.getString("select"), Command.OK, 0);
        }
        return selectFileCommand;
    }

    /**
     * Returns an initialized instance of imageLogo component.
     * @return the initialized component instance
     */
    public Image getImageLogo() {
        // A missing or unreadable resource leaves the image null. List.append and SplashScreen
        // accept a null image, so the screen still builds.
        if (imageLogo == null) {
            try {
                imageLogo = Image.createImage("/logo.jpg");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageLogo;
    }

    /**
     * Returns an initialized instance of imageAddEntry component.
     * @return the initialized component instance
     */
    public Image getImageAddEntry() {
        if (imageAddEntry == null) {
            try {
                imageAddEntry = Image.createImage("/add_ent.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageAddEntry;
    }

    /**
     * Returns an initialized instance of imageList component.
     * @return the initialized component instance
     */
    public Image getImageList() {
        if (imageList == null) {
            try {
                imageList = Image.createImage("/list.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageList;
    }

    /**
     * Returns an initialized instance of imageExit component.
     * @return the initialized component instance
     */
    public Image getImageExit() {
        if (imageExit == null) {
            try {
                imageExit = Image.createImage("/exit.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageExit;
    }

    /**
     * Returns an initialized instance of imageSet component.
     * @return the initialized component instance
     */
    public Image getImageSet() {
        if (imageSet == null) {
            try {
                imageSet = Image.createImage("/set.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageSet;
    }

    /**
     * Returns an initialized instance of imageInfo component.
     * @return the initialized component instance
     */
    public Image getImageInfo() {
        if (imageInfo == null) {
            try {
                imageInfo = Image.createImage("/i.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageInfo;
    }

    /**
     * Returns an initialized instance of imageHelp component.
     * @return the initialized component instance
     */
    public Image getImageHelp() {
        if (imageHelp == null) {
            try {
                imageHelp = Image.createImage("/help.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageHelp;
    }

    /**
     * Returns an initialized instance of imageSyn component.
     * @return the initialized component instance
     */
    public Image getImageSyn() {
        if (imageSyn == null) {
            try {
                imageSyn = Image.createImage("/syn.gif");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageSyn;
    }

    /**
     * Returns an initialized instance of importCommand component.
     * @return the initialized component instance
     */
    public Command getImportCommand() {
        if (importCommand == null) {
            importCommand = new Command(var.getString("ok"), Command.OK, 0);
        }
        return importCommand;
    }

    /**
     * Returns an initialized instance of synchCommand component.
     * @return the initialized component instance
     */
    public Command getSynchCommand() {
        if (synchCommand == null) {
            synchCommand = new Command("Ok", Command.OK, 0);
        }
        return synchCommand;
    }

    /**
     * Returns an initialized instance of task component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {
            task = new SimpleCancellableTask();
            // The executable reads synch_mode only when it runs, so the task, created once, always
            // uses the latest choice made in synchronizationAction.
            task.setExecutable(new Executable() {
                public void execute() throws Exception
                {
                    startSynchronize(synch_mode);
                }
            });
        }
        return task;
    }

    /**
     * Returns an initialized instance of imageLoader component.
     * @return the initialized component instance
     */
    public Image getImageLoader() {
        if (imageLoader == null) {
            try {
                imageLoader = Image.createImage("/loader.gif");
            }
            catch (IOException e) {
            // If loading fails, the wait screen gets a null image.
            e.printStackTrace();
            }
        }
        return imageLoader;
    }

    /**
     * Returns an initialized instance of dive_number component.
     * @return the initialized component instance
     */
    public TextField getDive_number() {
        if (dive_number == null) {
            // The default number comes from diveData.newDiveNumber. Ten digits is the field limit,
            // which saveEntry must still parse as an int.
            dive_number = new TextField(var.getString("dive_number") , Integer.toString (diveData.newDiveNumber()), 10, TextField.NUMERIC);
            dive_number.setInitialInputMode("UCB_BASIC_LATIN");
        }
        return dive_number;
    }

    /**
     * Returns an initialized instance of dive_date component.
     * @return the initialized component instance
     */
    public DateField getDive_date() {
        if (dive_date == null) {
            dive_date = new DateField(var.getString("date"), DateField.DATE);
            dive_date.setDate(new Date(System.currentTimeMillis()));
        }
        return dive_date;
    }

    /**
     * Returns an initialized instance of dive_location component.
     * @return the initialized component instance
     */
    public TextField getDive_location() {
        if (dive_location == null) {
            dive_location = new TextField(var.getString("location") ,null, 255, TextField.ANY);
            dive_location.setLayout(Item.LAYOUT_DEFAULT);
        }
        return dive_location;
    }

    /**
     * Returns an initialized instance of string_main component.
     * @return the initialized component instance
     */
    public StringItem getString_main() {
        if (string_main == null) {
            string_main = new StringItem("", var.getString("main_info"), Item.PLAIN);
        }
        return string_main;
    }

    /**
     * Returns an initialized instance of dive_private component.
     * @return the initialized component instance
     */
    public ChoiceGroup getDive_private() {
        if (dive_private == null) {
            dive_private = new ChoiceGroup(var.getString("private"), ChoiceGroup.POPUP);
            dive_private .setFitPolicy(ChoiceGroup.TEXT_WRAP_DEFAULT);
            dive_private .setSelectedFlags(new boolean[] {  });
            dive_private .append(var.getString("no"), null);
            // The append order fixes the stored values: index 0 means "no" and index 1 means
            // "yes".
            dive_private .append(var.getString("yes"), null);
        }
        return dive_private;
    }

    /**
     * Returns an initialized instance of dive_time_begin component.
     * @return the initialized component instance
     */
    public DateField getDive_time_begin() {
        if (dive_time_begin == null) {
            dive_time_begin = new DateField(var.getString("time_begin"), DateField.TIME);
            dive_time_begin.setDate(new Date(System.currentTimeMillis()));
        }
        return dive_time_begin;
    }

    /**
     * Returns an initialized instance of dive_time_end component.
     * @return the initialized component instance
     */
    public DateField getDive_time_end() {
        if (dive_time_end == null) {
            dive_time_end = new DateField(var.getString("time_end"), DateField.TIME);
            dive_time_end.setDate(new Date(System.currentTimeMillis()));
        }
        return dive_time_end;
    }

    /**
     * Returns an initialized instance of dive_d_max component.
     * @return the initialized component instance
     */
    public TextField getDive_d_max() {
        if (dive_d_max == null) {
            dive_d_max = new TextField(var.getString("max_depth") ,null, 100, TextField.DECIMAL);
        }
        return dive_d_max;
    }

    /**
     * Returns an initialized instance of dive_neoprene component.
     * @return the initialized component instance
     */
    public ChoiceGroup getDive_neoprene() {
        if (dive_neoprene == null) {
            dive_neoprene = new ChoiceGroup(var.getString("neoprene"), ChoiceGroup.POPUP);
            dive_neoprene .setFitPolicy(ChoiceGroup.TEXT_WRAP_DEFAULT);
            dive_neoprene .setSelectedFlags(new boolean[] {  });
            int length=var.neoprene.length;
            // The item order follows var.neoprene, so a saved index refers to a position in that
            // array.
            for (int i=0; i<length; i++) {
                dive_neoprene .append(var.neoprene[i], null);
            }
        }
        return dive_neoprene;
    }

    /**
     * Returns an initialized instance of dive_air_begin component.
     * @return the initialized component instance
     */
    public TextField getDive_air_begin() {
        if (dive_air_begin == null) {
            dive_air_begin = new TextField(var.getString("air_begin") ,null, 100, TextField.ANY);
        }
        return dive_air_begin;
    }

    /**
     * Returns an initialized instance of dive_t_air component.
     * @return the initialized component instance
     */
    public TextField getDive_t_air() {
        if (dive_t_air == null) {
            dive_t_air = new TextField(var.getString("temp_air") ,null, 100, TextField.ANY);
        }
        return dive_t_air;
    }

    /**
     * Returns an initialized instance of dive_t_surface component.
     * @return the initialized component instance
     */
    public TextField getDive_t_surface() {
        if (dive_t_surface == null) {
            dive_t_surface = new TextField(var.getString("temp_surface") ,null, 100, TextField.ANY);
        }
        return dive_t_surface;
    }

    /**
     * Returns an initialized instance of dive_t_bottom component.
     * @return the initialized component instance
     */
    public TextField getDive_t_bottom() {
        if (dive_t_bottom == null) {
            dive_t_bottom = new TextField(var.getString("temp_bottom"),null, 100, TextField.ANY);
        }
        return dive_t_bottom;
    }

    /**
     * Returns an initialized instance of dive_d_avg component.
     * @return the initialized component instance
     */
    public TextField getDive_d_avg() {
        if (dive_d_avg == null) {
            dive_d_avg = new TextField(var.getString("avg_depth") ,null, 100, TextField.ANY);
        }
        return dive_d_avg;
    }

    /**
     * Returns an initialized instance of dive_weight component.
     * @return the initialized component instance
     */
    public TextField getDive_weight() {
        if (dive_weight == null) {
            dive_weight = new TextField(var.getString("weight"), null, 100, TextField.ANY);
        }
        return dive_weight;
    }

    /**
     * Returns an initialized instance of string_temperature component.
     * @return the initialized component instance
     */
    public StringItem getString_temperature() {
        if (string_temperature == null) {
            string_temperature = new StringItem("", var.getString("temperature"));
        }
        return string_temperature;
    }

    /**
     * Returns an initialized instance of dive_visibility component.
     * @return the initialized component instance
     */
    public TextField getDive_visibility() {
        if (dive_visibility == null) {
            dive_visibility = new TextField(var.getString("visibility"), null, 100, TextField.ANY);
        }
        return dive_visibility;
    }

    /**
     * Returns an initialized instance of string_depth component.
     * @return the initialized component instance
     */
    public StringItem getString_depth() {
        if (string_depth == null) {
            string_depth = new StringItem("", var.getString("depth"));
        }
        return string_depth;
    }

    /**
     * Returns an initialized instance of dive_air_end component.
     * @return the initialized component instance
     */
    public TextField getDive_air_end() {
        if (dive_air_end == null) {
            dive_air_end = new TextField(var.getString("air_end") ,null, 100, TextField.ANY);
        }
        return dive_air_end;
    }

    /**
     * Returns an initialized instance of dive_altitude component.
     * @return the initialized component instance
     */
    public TextField getDive_altitude() {
        if (dive_altitude == null) {
            dive_altitude = new TextField(var.getString("altitude") ,null, 100, TextField.ANY);
        }
        return dive_altitude;
    }

    /**
     * Returns an initialized instance of dive_instructor component.
     * @return the initialized component instance
     */
    public TextField getDive_instructor() {
        if (dive_instructor == null) {
            dive_instructor = new TextField(var.getString("instructor"), null, 255, TextField.ANY);
        }
        return dive_instructor;
    }

    /**
     * Returns an initialized instance of dive_buddy component.
     * @return the initialized component instance
     */
    public TextField getDive_buddy() {
        if (dive_buddy == null) {
            dive_buddy = new TextField(var.getString("buddy") ,null, 255, TextField.ANY);
        }
        return dive_buddy;
    }

    /**
     * Returns an initialized instance of dive_note component.
     * @return the initialized component instance
     */
    public TextField getDive_note() {
        if (dive_note == null) {
            dive_note = new TextField(var.getString("note") ,null, 2000, TextField.ANY);
        }
        return dive_note;
    }

    /**
     * Returns an initialized instance of string_synch component.
     * @return the initialized component instance
     */
    public StringItem getStringSynch() {
        if (string_synch == null) {
            string_synch = new StringItem("", var.getString("synchronization"));
        }
        return string_synch;
    }

    /**
     * Returns an initialized instance of synch_login component.
     * @return the initialized component instance
     */
    public TextField getSynchLogin() {
        if (synch_login == null) {
            synch_login = new TextField(var.getString("login") ,null, 255, TextField.ANY);
        }
        return synch_login;
    }

    /**
     * Returns an initialized instance of synch_pass component.
     * @return the initialized component instance
     */
    public TextField getSynchPass() {
        if (synch_pass == null) {
            // PASSWORD masks the input. The text is still kept in plain form by setSynchPass.
            synch_pass = new TextField(var.getString("password") ,null, 255, TextField.ANY | TextField.PASSWORD);
        }
        return synch_pass;
    }

    /**
     * Returns an initialized instance of synch_server component.
     * @return the initialized component instance
     */
    public TextField getSynchServer() {
        if (synch_server == null) {
            synch_server = new TextField(var.getString("server") ,null, 255, TextField.ANY);
        }
        return synch_server;
    }

    /**
     * Fills the edit form from the entry at diveIdSel, which is an index into diveData.data. The
     * edit form must already be built, because every dive_* field is used here without a null
     * check.
     */
    private void getDataBySelId() {
        de=diveData.getRes(diveIdSel);
                dive_number.setString(Integer.toString(de.getDiveNumber ()));
                dive_location.setString(de.location);
                dive_date.setDate(de.date);
                dive_air_begin.setString(de.air_begin);
                dive_air_end.setString(de.air_end);
                // The fields get fresh Date objects, so they never share the entry's own
                // time_begin and time_end instances.
                dive_time_begin.setDate(new Date(de.time_begin.getTime()));
                dive_time_end.setDate(new Date(de.time_end.getTime()));
                dive_altitude.setString(de.altitude);
                dive_visibility.setString(de.visibility);
                dive_t_air.setString(de.t_air);
                dive_t_bottom.setString(de.t_bottom);
                dive_t_surface.setString(de.t_surface);
                dive_d_max.setString(de.d_max);
                dive_d_avg.setString(de.d_avg);
                // The stored indexes must be valid for each popup. dprivate is 0 for "no" and 1
                // for "yes". neoprene indexes var.neoprene. An index out of range throws
                // IndexOutOfBoundsException.
                dive_private.setSelectedIndex(de.dprivate, true);
                dive_neoprene.setSelectedIndex(de.neoprene, true);
                dive_weight.setString(de.weight);
                dive_instructor.setString(de.instructor);
                dive_buddy.setString(de.buddy);
                dive_note.setString(de.note);
    }

    /**
     * The list is dropped so that getList rebuilds it, and listShow with it, from the data indexes
     * that the delete has shifted.
     */
    private void delDataBySelId() {
        diveData.delete(diveIdSel);
        list=null;
        // After deletion no entry is selected, so a following save would be treated as new.
        diveIdSel=-1;
    }

    /**
     * Resets the edit form for a new entry and marks the next save as an add by setting diveIdSel
     * to -1. The form must already be built.
     */
    private void cleanEditEntry() {
        diveIdSel=-1;
        dive_number.setString(diveData.getString(diveData.newDiveNumber()));
        dive_location.setString("");
        dive_air_begin.setString("");
        dive_air_end.setString("");
        dive_altitude.setString("");
        dive_visibility.setString("");
        dive_t_air.setString("");
        dive_t_bottom.setString("");
        dive_t_surface.setString("");
        dive_d_max.setString("");
        dive_d_avg.setString("");
        dive_weight.setString("");
        dive_instructor.setString("");
        dive_buddy.setString("");
        dive_note.setString("");
        // Index 0 is "no" for private and the first var.neoprene item for neoprene.
        dive_private.setSelectedIndex(0, true);
        dive_neoprene.setSelectedIndex(0,true);
        dive_date.setDate(new Date(System.currentTimeMillis()));
        // Both times start at the epoch value 0 rather than at the current time, which the getters
        // use.
        dive_time_begin.setDate(new Date(0));
        dive_time_end.setDate(new Date(0));
    }

    /**
     * Validates the form and then writes it into either a new entry or the one being edited.
     * diveIdSel == -1 means a new entry.
     */
    private void saveEntry() {
        int d_number;
        try {
            // The field is NUMERIC with up to 10 characters, so values past the int range can
            // still be typed. For example, "9999999999" overflows and lands in the catch below.
            d_number=Integer.valueOf(dive_number.getString()).intValue();
        } catch (NumberFormatException e) {
            // an empty or invalid number is rejected like 0
            d_number=0;
        }
        String d_location=dive_location.getString();
        // A dive number of 0, a number rejected by controlDiveNumber for this id, or an empty
        // location sends the user to the warning alert, and nothing is stored. Its OK command
        // returns to the still-filled edit form.
        if (d_number==0 || diveData.controlDiveNumber(d_number,diveIdSel)==false  || d_location.length()<=0) {
            switchDisplayable(null, getAlert_edit());
        }   else {
                DiveDataEntry de;
                // cleanEditEntry sets -1 for "add entry". listAction sets a real index for "edit".
                // delDataBySelId resets it to -1.
                if (diveIdSel==-1) {
                    de=diveData.add();
                } else {
                    de=diveData.getRes(diveIdSel);
                }
                // Every save, new or edited, stamps the modification time.
                de.date_update=new Date(System.currentTimeMillis());
                de.dive_number=d_number;
                de.location=d_location;
                de.date=dive_date.getDate();
                de.air_begin=dive_air_begin.getString();
                de.air_end=dive_air_end.getString();
                de.weight=dive_weight.getString();
                de.altitude=dive_altitude.getString();
                de.visibility=dive_visibility.getString();
                de.t_air=dive_t_air.getString();
                de.t_surface=dive_t_surface.getString();
                de.t_bottom=dive_t_bottom.getString();
                de.d_max=dive_d_max.getString();
                de.d_avg=dive_d_avg.getString();
                de.dprivate=dive_private.getSelectedIndex();
                de.neoprene=dive_neoprene.getSelectedIndex();
                de.instructor=dive_instructor.getString();
                de.buddy=dive_buddy.getString();
                de.note=dive_note.getString();
                de.time_begin=dive_time_begin.getDate();
                de.time_end=dive_time_end.getDate();
                diveData.saveToMem(de);
                // update list -> reload it from vector
                list=null;
                // The list is rebuilt here, so a new or renumbered entry appears in the right
                // place.
                switchDisplayable(null, getList());
        }
    }

    /**
     * Stores the synch settings and applies the language. If setLang reports a change, every
     * cached screen and command is dropped so its getter rebuilds it with strings in the new
     * language.
     */
    private void saveSetting() {
        var.setSynchLogin(synch_login.getString());
        var.setSynchPass(synch_pass.getString());
        var.setSynchServer(synch_server.getString());
        int lang_set=set_lang.getSelectedIndex();
        if (var.setLang(lang_set)) {
            // drop cached screens and commands so they are rebuilt in the new language
            save_dive = null;
            dive_number = null;
            dive_date = null;
            dive_time_begin = null;
            dive_time_end = null;
            dive_d_max = null;
            dive_location = null;
            string_main = null;
            dive_private = null;
            dive_neoprene = null;
            dive_air_begin = null;
            dive_t_air = null;
            dive_air_end = null;
            dive_weight = null;
            dive_d_avg = null;
            dive_t_bottom = null;
            dive_t_surface= null;
            string_depth = null;
            dive_visibility = null;
            string_temperature = null;
            dive_note = null;
            dive_altitude = null;
            dive_buddy = null;
            dive_instructor = null;
            string_synch = null;
            synch_login = null;
            synch_pass = null ;
            synch_server = null;
            helpStringItem = null;
            helpStringUrl = null;
            info = null;
            help = null;
            edit_entry = null;
            alert_edit = null;
            info_entry = null;
            menu = null;
            alert_del = null;
            setting = null;
            synchronization = null;
            alert_synch = null;
            alert_synchError = null;
            waitScreen = null;
            set_lang = null;
            splashScreen = null;
            list = null;
            search = null;
            srch_location = null;
            srch_date_from = null;
            srch_date_to = null;
            alert_search = null;
            exitCommand = null;
            saveCommand = null;
            cancelCommand = null;
            backCommand = null;
            searchListCommand = null;
            showResultsCommand = null;
            searchCommand = null;
            delConfirmCommand = null;
            delCommand = null;
            editCommand = null;
            saveSettingCommand = null;
            editAlertCommand = null;
            searchResetCommand = null;
            startSynchCommand = null;
            cancelSynchCommand = null;
            okCommand = null;
        }
        //save lang and sync info
        diveData.saveSettingMem();
    }

    /**
     * Passes the raw field values to diveData.search and returns its result count for the alert.
     * An empty location string is passed through as is.
     */
    private int searchEntry() {
        return diveData.search(srch_location.getString(), srch_date_from.getDate(), srch_date_to.getDate());
    }

    /**
     * Restores the defaults that the search getters set: an empty location and both dates set to
     * now. The result of diveData.searchReset is returned but ignored by commandAction.
     */
    private boolean searchReset() {
        srch_location.setString("");
        srch_date_from.setDate(new Date());
        srch_date_to.setDate(new Date());
        return diveData.searchReset();
    }

    /**
     * Picks wording by count. 1 uses "entry1". 2 uses "founded2" and "entry2". Any other count, 0
     * included, uses "founded" and "entryx". For example, 5 gives the "founded" text, then "5",
     * then the "entryx" text.
     */
    private String searchGetResultText(int num) {
        String begin;
        String end;
        if (num==2) {
            begin = var.getString("founded2");
        }   else {
            begin = var.getString("founded");
        }
        if (num==1) {
            end = var.getString("entry1");
        }  else if (num==2) {
            end = var.getString("entry2");
        }   else {
            end = var.getString("entryx");
        }
        return begin+" "+Integer.toString(num)+" "+end;
    }

    /**
     * Runs on the wait screen's task. The list is dropped first so it is rebuilt from the
     * synchronized data. The SoapSynch result becomes synch_status, the value tested in
     * commandAction. The method always returns true.
     */
    private boolean startSynchronize(int mode) {
        list=null;
        SoapSynch s=new SoapSynch(diveData);
        s.setSoapServer(var.getSynchServer());
        synch_status=s.synchronize(var.getSynchLogin(), var.getSynchPass(), mode);
        return true;
    }

    public Display getDisplay () {
        return Display.getDisplay(this);
    }

    /**
     * Clears the display first, then closes the store through destroyApp, then tells the platform
     * the MIDlet has ended.
     */
    public void exitMIDlet() {
        switchDisplayable (null, null);
        destroyApp (true);
        notifyDestroyed();
    }

    /**
     * The data and settings are read on every start, first start and resume alike, because
     * pauseApp closes the store.
     */
    public void startApp () {
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            // initialize must run before any screen getter, since they all read labels from var.
            initialize ();
            startMIDlet ();
        }
        midletPaused = false;
        diveData.storage.openStore("dive");
        diveData.readFromMem();//read data, settings etc from the record store
        // The language is applied after readFromMem, so the saved language index takes effect.
        var.setLang(var.getLangId());//just to be sure that lang was set correctly
        // An empty store means nothing has been saved yet, so default settings are written once.
        if (diveData.storage.size()==0) {
            diveData.saveSettingMem();//create initial settings for sync etc...
        }
    }

    /**
     * Closes the store while paused. startApp reopens it and reads everything back.
     */
    public void pauseApp () {
        midletPaused = true;
        diveData.storage.closeStore();
    }

    public void destroyApp (boolean unconditional) {
        diveData.storage.closeStore();
    }

}
