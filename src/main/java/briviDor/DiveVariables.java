/*
 * Holds the user-interface strings for two languages together with the synchronization login,
 * password and server. setLang fills the lang table through setLangData for the chosen language
 * and then builds the neoprene, langs and yesno arrays from it. getString looks up single labels.
 * DiveData reads and writes the language id and the sync values as its settings record.
 */
package briviDor;

import java.util.Hashtable;

public class DiveVariables
{
	/**
	 * Language used when setLang gets -1; id 1 selects the Czech table in setLangData.
	 */
	private int lang_id_default = 1;

    public String programName = "BriviDor";
    public String programVersion = "1.0";
    public String programAuthor = "Karel Dvorak";

    /**
     * Built by setLangArr; these arrays stay null until setLang first loads a language.
     */
    public String neoprene[];
    public String langs[];
    public String yesno[];
    /**
     * Maps a label key to its text for the current language; it is cleared and refilled on each
     * language change.
     */
    private Hashtable<String, String> lang;

	public String www_server;
    private String synch_login;
    private String synch_pass;
    private String synch_server;

    private int lang_id;

	public DiveVariables() {
		super();

		// Defaults that readFromMem replaces once a settings record exists; the server default is
		// derived from www_server.
		www_server = "http://brividor.example";
		synch_login = "demo";
		synch_pass = "demo";
		synch_server = www_server + "/soap/";

		// -1 matches no language, so the first setLang call always loads a table.
		lang_id = -1;

		lang = new Hashtable<String, String>();
	}

    public String getSynchLogin()
    {
    	return synch_login;
    }

    public String getSynchPass()
    {
    	return synch_pass;
    }

    public String getSynchServer()
    {
    	return synch_server;
    }

    public boolean setSynchLogin(String val)
    {
    	synch_login = val;
    	return true;
    }

    public boolean setSynchPass(String val)
    {
    	synch_pass = val;
    	return true;
    }

    public boolean setSynchServer(String val)
    {
    	synch_server = val;
    	return true;
    }

    public String getString(String id) {
        // Returns null for a key missing from the table, which includes every key before setLang
        // has run.
        return lang.get(id);
    }

    public boolean setLang(int id)
    {
    	if(id == -1) id = lang_id_default;

    	// Reloading happens only on a change: the call returns true then, and false when the id is
    	// already active. lang_id is set before setLangData because setLangData picks its branch
    	// from the field, not from its parameter.
    	if(lang_id != id)
    	{
    		lang_id = id;
    		lang.clear();
    		setLangData(id);
    		setLangArr();
    		return true;
    	}
    	else return false;
    }

    public int getLangId()
    {
    	return lang_id;
    }

    /**
     * Array positions are the stored values: DiveDataEntry.neoprene indexes neoprene 0 to 4, and
     * dprivate indexes yesno with 0 for no and 1 for yes, so reordering them changes how stored
     * dives read.
     */
    private void setLangArr()
    {
    	neoprene = new String[5];
    	langs = new String[2];
    	yesno = new String[2];

    	// Each key read here must exist in both language tables, or the slot holds null.
    	neoprene[0] = lang.get("neo_3_shortly");
    	neoprene[1] = lang.get("neo_3");
    	neoprene[2] = lang.get("neo_7");
    	neoprene[3] = lang.get("neo_7_7");
    	neoprene[4] = lang.get("neo_dry");

    	langs[0] = lang.get("english");
    	langs[1] = lang.get("czech");

    	yesno[0] = lang.get("no");
    	yesno[1] = lang.get("yes");
    }

    public void setLangData(int id)
    {
        // The branch is chosen by the lang_id field: 1 gives Czech and every other value gives
        // English.
        if(lang_id == 1) // Czech
        {
        	lang.put("english", "Anglicky");
        	lang.put("czech", "Česky");

        	lang.put("save_dive", "ULOŽIT ZÁZNAM");

            lang.put("dive_number", "Číslo ponoru");
		    lang.put("date", "Datum");
		    lang.put("location", "Lokalita");
        	lang.put("private", "Soukromý");
		    lang.put("time_begin", "Začátek");
		    lang.put("time_end", "Konec");
		    lang.put("air_begin", "Vzduch před");
		    lang.put("air_end", "Vzduch po");
		    lang.put("visibility", "Viditelnost");
		    lang.put("max_depth", "Max hloubka");
		    lang.put("avg_depth", "Průměrná hloubka");
		    lang.put("altitude", "Nadmořská výška");
		    lang.put("temp_air", "Vzduch");
		    lang.put("temp_surface", "Povrch");
		    lang.put("temp_bottom", "Dno");
		    lang.put("neoprene", "Neoprén");
		    lang.put("weight", "Závaží");
		    lang.put("instructor", "Instruktor");
		    lang.put("buddy", "Buddy");
		    lang.put("note", "Poznámka");

            lang.put("date_from", "Datum od");
            lang.put("date_to", "Datum do");

            lang.put("main_info", "Hlavní informace");
        	lang.put("depth", "Hloubka");
        	lang.put("temperature", "Teplota");

        	lang.put("add_entry", "Přidat záznam");
        	lang.put("edit_entry", "Upravit záznam");
        	lang.put("show_list", "Zobrazit seznam");
        	lang.put("setting", "Nastavení");
        	lang.put("synchronization", "Synchronizace");
        	lang.put("help", "Pomoc");
        	lang.put("info", "Info");
        	lang.put("exit", "Konec");

        	lang.put("error", "Chyba");

        	lang.put("menu", "Menu");
        	lang.put("save", "Uložit");
        	lang.put("del_confirm", "Potvrzení smazání");
        	lang.put("list", "Seznam");
        	lang.put("search", "Hledání");
        	lang.put("language", "Jazyk");

        	lang.put("reset", "Zrušit");
        	lang.put("back", "Zpět");

        	lang.put("edit", "Upravit");
        	lang.put("delete", "Smazat");

        	lang.put("start", "Spustit");
        	lang.put("cancel", "Zrušit");
        	lang.put("select", "Vybrat");

        	lang.put("yes", "Ano");
        	lang.put("no", "Ne");
        	lang.put("ok", "Ok");

        	lang.put("login", "Login");
        	lang.put("password", "Heslo");
        	lang.put("server", "Server");

        	lang.put("select_file", "Vybrat soubor >>>");

        	lang.put("del_entry_mem", "Smazat záznamy v paměti");
        	lang.put("confirm_import", "Provést import");

        	//neopreny
        	lang.put("neo_3_shortly", "3mm krátký");
        	lang.put("neo_3", "3mm");
        	lang.put("neo_7", "7mm");
        	lang.put("neo_7_7", "7mm + 7mm");
        	lang.put("neo_dry", "Suchý");

        	//synch
        	lang.put("synch_load_from_server_del", "Smazat a načíst ze serveru");
			lang.put("synch_load_from_server", "Načíst ze serveru");
			lang.put("synch_save_to_server", "Uložit na server");
			lang.put("synch_loadsave_to_server", "Obousměrně");
			lang.put("synch_start", "Opravdu chcete spustit synchronizaci?");
			lang.put("synch_process", "probíhá synchronizace...");
			lang.put("synch_error_login", "Chyba - špatný login");
			lang.put("synch_error_connection", "Chyba - problém s připojením");
			lang.put("synch_error_server", "Chyba - špatný server");

			lang.put("help_text", "Pro plnohodnotné využití aplikace, především synchronizace dat je za potřebí se zaregistrovat na webové stránce projektu. Zde také najdete více informací o aplikaci.");

			lang.put("error_edit", "Musíte vyplnit lokalitu a unikátní číslo ponoru.");
			lang.put("alert_del", "Opravdu se má záznam smazat?");

			// Separate keys hold the wording for one, a few and many results, since Czech uses
			// three forms; English repeats one word for the last two.
			lang.put("founded", "Nalezeno");
	    	lang.put("founded2", "Nalezeny");
	    	lang.put("entry1", "záznam");
	    	lang.put("entry2", "záznamy");
	    	lang.put("entryx", "záznamů");
        }
        else // English
        {
        	// The English table also has export_xml, import_xml and syn_server, which the Czech
        	// table lacks, so getString returns null for those keys while Czech is loaded.
        	lang.put("english", "English");
        	lang.put("czech", "Czech");

        	lang.put("save_dive", "SAVE DIVE");

            lang.put("dive_number", "Dive number");
		    lang.put("date", "Date");
		    lang.put("location", "Location");
        	lang.put("private", "Private");
		    lang.put("time_begin", "Time in");
		    lang.put("time_end", "Time out");
		    lang.put("air_begin", "Air before");
		    lang.put("air_end", "Air after");
		    lang.put("visibility", "Visibility");
		    lang.put("max_depth", "Max depth");
		    lang.put("avg_depth", "Avg depth");
		    lang.put("altitude", "Altitude");
		    lang.put("temp_air", "Air");
		    lang.put("temp_surface", "Surface");
		    lang.put("temp_bottom", "Bottom");
		    lang.put("neoprene", "Neoprene");
		    lang.put("weight", "Weight");
		    lang.put("instructor", "Instructor");
	        lang.put("buddy", "Buddy");
		    lang.put("note", "Note");

            lang.put("date_from", "Date from");
            lang.put("date_to", "Date to");

            lang.put("main_info", "Main informations");
        	lang.put("depth", "Depth");
        	lang.put("temperature", "Temperature");

        	lang.put("add_entry", "Add entry");
        	lang.put("edit_entry", "Edit entry");
        	lang.put("show_list", "Show list");
        	lang.put("setting", "Setting");
        	lang.put("synchronization", "Synchronization");
        	lang.put("help", "Help");
        	lang.put("info", "Info");
        	lang.put("exit", "Exit");

        	lang.put("error", "Error");

        	lang.put("menu", "Menu");
        	lang.put("save", "Save");
        	lang.put("del_confirm", "Delete confirm");
        	lang.put("list", "List");
        	lang.put("search", "Search");
        	lang.put("language", "Language");

        	lang.put("reset", "Reset");
        	lang.put("back", "Back");

        	lang.put("edit", "Edit");
        	lang.put("delete", "Delete");

        	lang.put("start", "Start");
        	lang.put("cancel", "Cancel");
        	lang.put("select", "Select");

			lang.put("export_xml", "Export XML");
			lang.put("import_xml", "Import XML");
        	lang.put("syn_server", "Synchronize with server");

        	lang.put("yes", "Yes");
        	lang.put("no", "No");
        	lang.put("ok", "Ok");

        	lang.put("login", "Login");
        	lang.put("password", "Password");
        	lang.put("server", "Server");

        	lang.put("select_file", "Select file >>>");

        	lang.put("del_entry_mem", "Delete entries in memory");
			lang.put("confirm_import", "Confirm import");

        	lang.put("neo_3_shortly", "3mm shorty");
        	lang.put("neo_3", "3mm");
        	lang.put("neo_7", "7mm");
        	lang.put("neo_7_7", "7mm + 7mm");
        	lang.put("neo_dry", "Dry suit");

			//synch
        	lang.put("synch_load_from_server_del", "Delete and load from server");
			lang.put("synch_load_from_server", "Load from server");
			lang.put("synch_save_to_server", "Save to server");
			lang.put("synch_loadsave_to_server", "Synchronize <->");
			lang.put("synch_start", "Realy start synchronization?");
			lang.put("synch_process", "synchronization in process...");
			lang.put("synch_error_login", "Error - bad login");
			lang.put("synch_error_connection", "Error - connection");
			lang.put("synch_error_server", "Error - bad server");

			lang.put("help_text", "For the full use of applications, particularly data synchronization is needed to register on the website of the project. Here you will also find more information about the application.");

			lang.put("error_edit", "You must fill location and unique dive number.");
			lang.put("alert_del", "Really delete this entry?");

			lang.put("founded", "Founded");
	    	lang.put("founded2", "Founded");
	    	lang.put("entry1", "entry");
	    	lang.put("entry2", "entries");
	    	lang.put("entryx", "entries");
        }
    }
}
