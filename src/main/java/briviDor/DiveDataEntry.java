/*
 * Holds one dive as public fields that DiveData fills, serializes and formats; most measurements
 * are kept as text, and id links the entry to its record in storage.
 */
package briviDor;

import java.util.Date;

public class DiveDataEntry
{
	/**
	 * 0 until the entry is first stored; afterwards it is the record id in storage.
	 */
	public int id; //interni index zaznamu
	public int dive_id = 0; //id ponoru ze serveru
	public int dive_number;
	public Date date;
	public String location;

    //servis
	public Date date_update;

	public Date time_begin;
	public Date time_end;
	public String air_begin;
	public String air_end;
	public String t_air;
	public String t_surface;
	public String t_bottom;
	public String visibility;
	public String d_max;
	public String d_avg;
	public String weight;
	public String altitude;

    public int dprivate = 0;
    public int neoprene = 0;
    public String instructor;
    public String buddy;
	public String note;

	public boolean statDel = false; //stav pro  odstraneni

    public int getDiveNumber()
    {
    	return dive_number;
    }

    //vrati cas editace
    public long getDateUpdate()
    {
    	// Milliseconds divided by 1000, so 1500 ms gives 1; date_update must be set.
    	return date_update.getTime()/1000;
    }
}
