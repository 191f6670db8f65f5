/*
 * Keeps the dive log in memory as a vector of DiveDataEntry objects and mirrors it into the record
 * store held by storage. In that store, record 1 holds the settings and each later record holds
 * one serialized entry. readFromMem rebuilds the vector and the settings from the store, while
 * saveToMem, saveDelMem and saveSettingMem write single records back. delete clears an entry's
 * record before dropping the entry. search fills filter with vector indexes of matching entries,
 * and delete renumbers those indexes so they keep pointing at the same entries. genInfoEntry and
 * the getString helpers turn an entry into labelled text through the language table in var.
 */
package briviDor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class DiveData
{
	/**
	 * Entries in display order; a vector index here is what getRes, delete, genInfoEntry and
	 * filter use, while DiveDataEntry.id is the record number in storage.
	 */
	public Vector<DiveDataEntry> data;
	/**
	 * Language strings and sync settings; genInfoEntry needs a language set first, because the
	 * yesno and neoprene arrays it reads are built by setLang.
	 */
	public DiveVariables var;

	/**
	 * Record store whose ids start at 1; readFromMem reads every id from 1 up to, but not
	 * including, getNextRecordID.
	 */
	public Storage storage;

	/**
	 * Vector indexes of the entries matched by the last search; empty means no filter, so a search
	 * with no hits also reads as unfiltered through isFilter.
	 */
	public Vector<Integer> filter;

	/**
	 * Mirrors data.size(): add raises it, delete lowers it, and readFromMem resets it to zero
	 * before refilling.
	 */
	private int dataCount;

    /**
     * Appends a blank entry with id 0, so the first saveToMem of it adds a new record rather than
     * overwriting one.
     */
    public DiveDataEntry add()
    {
        DiveDataEntry de = new DiveDataEntry();
        data.addElement(de);

        dataCount++;
        return de;
    }

    //smaze zaznam
    public boolean delete(int id)
    {
    	// The record is emptied before the entry is removed because readFromMem skips zero-length
    	// records; without this the dive would come back on the next read.
    	DiveDataEntry de = this.getRes(id);
    	saveDelMem(de);
    	de = null;
        // Every later entry shifts down by one index here, which is why the filter is renumbered
        // below.
        data.removeElementAt(id);
        dataCount--;
        // The filter holds indexes into data: the deleted one leaves it and the later ones shift
        // down with their entries.
        filter.removeElement(new Integer(id));
        for (int i = 0; i < filter.size(); i++) {
            if (filter.elementAt(i) > id) filter.setElementAt(filter.elementAt(i) - 1, i);
        }

        return true;
    }

    public boolean deleteAll()
    {
    	// Deletes from the last index down so each remaining index stays valid; going upward would
    	// skip every other entry as the vector shifts.
    	for (int i = data.size()-1; i >= 0; i--) this.delete(i);
        return true;
    }

    //vrati zaznam
    public DiveDataEntry getRes(int id) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
        return data.elementAt(id);
    }

    //vrati pocet zaznamu
    public int getDataCount() {
        return dataCount;
    }

    public DiveData() {
		super();

		data = new Vector<DiveDataEntry>();
		var = new DiveVariables();
		storage = new Storage();
		dataCount = 0;
		filter = new Vector<Integer>();
	}

    //vrati nove unikatni cislo ponoru
    public int newDiveNumber()
    {
    	// Returns one more than the largest dive number present, so gaps are never refilled:
    	// numbers 3, 7 and 5 give 8, and an empty log gives 1.
    	int max, number, val;
    	max = 0;

    	if (!data.isEmpty())
    	{
	        Enumeration elem = data.elements();
	        while (elem.hasMoreElements())
	        {
	        	val = ((DiveDataEntry)elem.nextElement()).getDiveNumber();
	        	if(max < val) max = val;
	        }

	        number=max+1;
    	}
    	else number=1;

    	return number;
    }

    //vypise informace o zaznamu
    public String genInfoEntry(int selected)
    {
    	DiveDataEntry de;

        de = this.getRes(selected);

		// Numbers go through getString(int), so a dive number of -1 prints empty; the private flag
		// and neoprene values index var.yesno (0 or 1) and var.neoprene (0 to 4), so values
		// outside those ranges throw.
		String info = var.getString("dive_number") + ": " + this.getString(de.dive_number) + "\n";
        // date, time_begin and time_end must not be null here, since their millisecond values are
        // formatted directly.
        info += var.getString("date") + ": " + this.dateToString(de.date.getTime()) + "\n";
        info += var.getString("location") + ": " + de.location + "\n";
        info += var.getString("private") + ": " + var.yesno[de.dprivate] + "\n";

        info += "\n";

        info += var.getString("time_begin") + ": " + this.timeToString(de.time_begin.getTime()) + "\n";
        info += var.getString("time_end") + ": " + this.timeToString(de.time_end.getTime()) + "\n";
        info += var.getString("air_begin") + ": " + this.getString(de.air_begin) + "\n";
        info += var.getString("air_end") + ": " + this.getString(de.air_end) + "\n";
        info += var.getString("visibility") + ": " + this.getString(de.visibility) + "\n";

        info += "\n";

        // The unit is appended only to non-empty text, so a blank depth shows " - " without "m".
        info += var.getString("max_depth") + ": " + this.getString(de.d_max, "m") + "\n";
        info += var.getString("avg_depth") + ": " + this.getString(de.d_avg, "m") + "\n";
        info += var.getString("altitude") + ": " + this.getString(de.altitude, "m n.m.") + "\n";

        info += "\n";

        info += var.getString("temp_air") + ": " + this.getString(de.t_air, "\u00B0C") + "\n";
        info += var.getString("temp_surface") + ": " + this.getString(de.t_surface, "\u00B0C") + "\n";
        info += var.getString("temp_bottom") + ": " + this.getString(de.t_bottom, "\u00B0C") + "\n";

        info += "\n";

        info += var.getString("neoprene") + ": " + var.neoprene[de.neoprene] + "\n";
        info += var.getString("weight") + ": " + this.getString(de.weight) + "\n";

        info += "\n";

        info += var.getString("instructor") + ": " + this.getString(de.instructor) + "\n";
        info += var.getString("buddy") + ": " + this.getString(de.buddy) + "\n";

        info += "\n";

        info += var.getString("note") + ": " + this.getString(de.note);

        return info;
    }

    //cislo na string, -1 jako prazdny text
    public String getString(int i)
    {
    	// -1 marks an unset number and becomes empty text; 0 still prints as "0".
    	if (i == -1) return "";
    	else return Integer.toString(i);
    }

    //text na string, prazdny jako " - "
    public String getString(String s)
    {
    	// null and "" both show as " - ".
    	if (s == null || s.length() == 0) return " - ";
    	else return s;
    }
    //text na string a prip jednotky
    public String getString(String s, String add)
    {
    	if (s == null || s.length() == 0) return " - ";
    	else return s + " " + add;
    }

    //vrati index DiveDataEntry pole id ponoru ze serveru
    public int getIdByIdDive(int id_dive)
    {
    	// Linear scan returning the first vector index whose server id matches, or -1; entries
    	// never sent keep dive_id 0, so asking for 0 finds the first such entry.
    	for(int i=0; i < data.size(); i++)
    	{
    		if(getRes(i).dive_id == id_dive) return i;
    	}

    	return -1;
    }

    //vrati cas editace
    public long getDateUpdate(int id)
    {
    	// Seconds since the epoch, because DiveDataEntry.getDateUpdate divides the milliseconds by
    	// 1000.
    	return this.getRes(id).getDateUpdate();
    }

    //nacte data z pameti
    public void readFromMem()
    {
    	int num = storage.getNumRecords();
    	int num_item = 0;
    	int next_id = storage.getNextRecordID();

    	// A resume reads the store again, so the entries read before are dropped, not doubled.
    	data.removeAllElements();
    	dataCount = 0;

        if (num !=0)
        {
        	// Walks every record id handed out so far; ids of deleted entries still exist with
        	// zero size, and the size check skips them.
        	for (int i=1; i < next_id; i++)
        	{
                try
                {
                	if(storage.getRecordSize(i) > 0)
                	{
	                	DataInputStream dis = storage.get(i);
	
	                	// Record 1 is the settings record written by saveSettingMem, read in its
	                	// four-field order: language id, login, password, server.
	                	if(i == 1)
	                	{
	                		//nastaveni
	                		var.setLang(Integer.valueOf(dis.readUTF()));
	                		var.setSynchLogin(dis.readUTF());
	                		var.setSynchPass(dis.readUTF());
	                		String synch_server = dis.readUTF();
	                		if(synch_server.compareTo("") != 1)	var.setSynchServer(synch_server);
	                	}
	                	else
	                	{
	                    	num_item++;
	                    	// Entry fields are read in exactly the order saveToMem writes them,
	                    	// each as UTF text parsed back into numbers or millisecond timestamps;
	                    	// changing one side without the other misreads every stored record.
	                    	DiveDataEntry de = add();
	
	                    	// The record id is kept so that a later saveToMem overwrites this
	                    	// record and saveDelMem clears it.
	                    	de.id = i;
	
		                    de.date_update = new Date(Long.parseLong(dis.readUTF()));
		                	de.dive_id = Integer.valueOf(dis.readUTF());
		                    de.dive_number = Integer.valueOf(dis.readUTF());
		                    de.date = new Date(Long.parseLong(dis.readUTF()));
		                    de.location = dis.readUTF();
		                    de.time_begin = new Date(Long.parseLong(dis.readUTF()));
		                    de.time_end = new Date(Long.parseLong(dis.readUTF()));
		                    de.air_begin = dis.readUTF();
		                    de.air_end = dis.readUTF();
		                    de.visibility = dis.readUTF();
		                    de.d_max = dis.readUTF();
		                    de.d_avg = dis.readUTF();
		                    de.altitude = dis.readUTF();
		                    de.t_air = dis.readUTF();
		                    de.t_surface = dis.readUTF();
		                    de.t_bottom = dis.readUTF();
		
		                    de.neoprene = Integer.valueOf(dis.readUTF());
		
		                    de.weight = dis.readUTF();
		                    de.instructor = dis.readUTF();
		                    de.buddy = dis.readUTF();
		                    de.note = dis.readUTF();
		                    // Records stored before the private flag was kept end with the note.
		                    if (dis.available() > 0) de.dprivate = Integer.valueOf(dis.readUTF());
	                	}

                    	dis.reset();
                	}
                }
                catch (Exception e)
                {
                    // A record that fails to parse is reported, and the loop goes on with the next
                    // id.
                    e.printStackTrace();
                }
        	}
        }
    }

    //zapise zaznam do pameti
    public void saveToMem(DiveDataEntry de)
    {
        DataOutputStream dos;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dos = new DataOutputStream(buffer);

        try
        {
            // Create buffer containing data to be saved
            dos.writeUTF(Long.toString(de.date_update.getTime()));
            dos.writeUTF(Integer.toString(de.dive_id));
            dos.writeUTF(Integer.toString(de.dive_number));
            dos.writeUTF(Long.toString(de.date.getTime()));
            // writeUTF throws on a null string, so every String field must be set, if only to "",
            // before saving; the exception is only printed and nothing is stored.
            dos.writeUTF(de.location);
            dos.writeUTF(Long.toString(de.time_begin.getTime()));
            dos.writeUTF(Long.toString(de.time_end.getTime()));
            dos.writeUTF(de.air_begin);
            dos.writeUTF(de.air_end);
            dos.writeUTF(de.visibility);
            dos.writeUTF(de.d_max);
            dos.writeUTF(de.d_avg);
            dos.writeUTF(de.altitude);
            dos.writeUTF(de.t_air);
            dos.writeUTF(de.t_surface);
            dos.writeUTF(de.t_bottom);

            dos.writeUTF(Integer.toString(de.neoprene));

            dos.writeUTF(de.weight);
            dos.writeUTF(de.instructor);
            dos.writeUTF(de.buddy);
            dos.writeUTF(de.note);
            // The private flag is written last, which lets readFromMem treat it as optional when a
            // record ends after the note.
            dos.writeUTF(Integer.toString(de.dprivate));

            dos.flush();

            // An id of 0 means the entry has no record yet. It then takes the id the store reports
            // as next, before the add, so a later save of the same entry overwrites the record
            // through set instead of adding again.
            if(de.id != 0) storage.set(buffer, de.id);
            else
            {
            	de.id = storage.getNextRecordID();
            	storage.add(buffer);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // close everything
            try
            {
                dos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //smaze zaznam v pameti
    public void saveDelMem(DiveDataEntry de)
    {
        DataOutputStream dos;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The stream is never written, so the record is set to zero bytes, which readFromMem
        // treats as deleted; an entry with id 0 has no record and is left alone.
        dos = new DataOutputStream(buffer);

        try
        {
        	// overwrite the record with an empty buffer
            if(de.id != 0) storage.set(buffer, de.id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // close everything
            try
            {
                dos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //ulozi nastaveni
    public void saveSettingMem()
    {
        DataOutputStream dos;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        dos = new DataOutputStream(buffer);

        try
        {
            // Create buffer containing data to be saved
            dos.writeUTF(Integer.toString(var.getLangId()));
            dos.writeUTF(var.getSynchLogin());
            dos.writeUTF(var.getSynchPass());
            dos.writeUTF(var.getSynchServer());

            // With no records in the store, the settings are added as its first record; otherwise
            // record 1 is overwritten, since readFromMem reads settings only from record 1.
            if(storage.size()==0) storage.add(buffer);
            else storage.set(buffer, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // close everything
            try
            {
                dos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //number param - cislo ktere se kontroluje
    //id param -  index zaznamu ktery nekontroluje sam sebe pri editace
    public boolean controlDiveNumber(int number, int id)
    {
    	// Returns false if another entry already uses number. id is the vector index of the entry
    	// being edited, so that entry does not clash with itself, and an index such as -1 checks
    	// every entry. For example, with numbers [4, 9] and number 9, id 1 gives true and id 0
    	// gives false.
    	if (!data.isEmpty())
    	{
	        Enumeration elem = data.elements();
	        int i = 0;
	        while (elem.hasMoreElements())
	        {
	        	if(((DiveDataEntry)elem.nextElement()).getDiveNumber() == number && i != id) return false;
	        	i++;
	        }
    	}

        return true;
    }

    //vrati cas ve formatu HH:MM
    public static String timeToString(long date)
    {
        // Uses the default time zone; 9:05 gives "09:05".
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
    }

    //vrati datum ve formatu dd.mm.rrrr
    public static String dateToString(long date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        int y = c.get(Calendar.YEAR);
        // Calendar months count from 0, hence the +1; 3 January 2010 gives "03.01.2010".
        int m = c.get(Calendar.MONTH)+1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        return (d < 10 ? "0" : "") + d + "." + (m < 10 ? "0" : "") + m + "." + (y < 10 ? "0" : "") + y;
    }

    //LOC lokalita
    //AND obdobi od
    //AND obdobi do
    public int search(String location, Date dateFrom, Date dateTo)
    {
    	// Location matches as a case-insensitive substring, and an empty location matches all.
    	// Both date bounds are inclusive and compared in milliseconds, so dateTo must reach the
    	// end of its day to include later dives that day. Returns the number of matches.
    	int count = 0;
    	DiveDataEntry de;

    	// Earlier results are cleared first, so matches from separate searches never accumulate.
    	filter.removeAllElements();

    	if (!data.isEmpty())
    	{
	        Enumeration elem = data.elements();
	        int i = 0;
	        while (elem.hasMoreElements())
	        {
	        	de = (DiveDataEntry)elem.nextElement();

	        	if((location.length() == 0 || de.location.toLowerCase().indexOf(location.toLowerCase()) >= 0) && de.date.getTime() >= dateFrom.getTime() && de.date.getTime() <= dateTo.getTime())
	        	{
	        		// The filter holds vector indexes; delete keeps them in step with data.
	        		filter.addElement(new Integer(i));
	        		count++;
	        	}
	        	i++;
	        }
    	}

    	return count;
    }

    public boolean searchReset()
    {
    	filter.removeAllElements();
    	return true;
    }
    
    public boolean isFilter()
    {
    	if(filter.isEmpty()) return false;
    	else return true;
    }
}
