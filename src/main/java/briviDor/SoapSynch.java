/*
 * Synchronizes a local dive log with a SOAP server over ksoap2. synchronize logs in once and keeps
 * the returned session id, which each later request sends as the PHPSESSID query parameter, then
 * runs one mode of synchronizeMode. The server keeps a current dive per session: loadDive and
 * setIdDive choose it, and getDive, getDateUpdate, saveDive and getIdDive send no id, so they act
 * on that choice. Downloads go through getDive into DiveData entries and uploads through setDive,
 * and a failed request throws a RuntimeException that synchronize turns into code 2.
 */
package briviDor;

import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransport;

public class SoapSynch {
	/**
	 * Set only by setSoapServer; it stays null until a non-empty server is given, which
	 * synchronize checks first.
	 */
	private String XML_NAMESPACE;
	private String SOAP_ENDPOINT;
	/**
	 * Holds whatever the last loginRequest returned, including its FALSE or ERROR markers.
	 */
	private String session; 
	private DiveData diveData;

	public SoapSynch(DiveData diveData) {
		super();
		this.diveData = diveData;
	}

	public void setDiveData(DiveData diveData) {
		this.diveData = diveData;
	}

	/**
	 * The server text is prefixed as it stands, so it must end with its path separator: x/ gives
	 * x/server.wsdl and x/server.php. An empty string leaves any earlier server in place.
	 */
	public boolean setSoapServer(String server) {
		if (server.length() == 0)
			return false;
		this.XML_NAMESPACE = server + "server.wsdl";
		this.SOAP_ENDPOINT = server + "server.php";
		return true;
	}

	// Returns 0 on success, 1 on rejected login, 2 on connection error, 3 if no server is set.
	public int synchronize(String user_login, String user_pass, int mode) {
		if (XML_NAMESPACE == null)
			return 3;

		session = loginRequest(user_login, user_pass);

		// loginRequest gives "FALSE" for empty credentials and "ERROR" when the call throws. Any
		// other string is taken as the session id. A request that fails during synchronizeMode
		// throws, and that is a connection error too.
		if (session.equals("FALSE"))
			return 1;
		if (session.equals("ERROR"))
			return 2;
		
		try {
			// A mode that synchronizeMode does not handle does nothing and still gives 0.
			synchronizeMode(mode);
		} catch (Exception e) {
			return 2;
		}

		return 0;
	}

	/**
	 * Mode 1 replaces all local dives with the server's, 2 downloads new and newer dives, 3
	 * uploads local dives, and 4 runs 2 then 3. Errors leave as exceptions, so true comes only
	 * after the mode has completed.
	 */
	public boolean synchronizeMode(int mode) {
		switch (mode) {
		case 1:
			// The list is fetched first, so a failed call leaves the local data as it was.
			int[] arr = getList(0);

			this.diveData.deleteAll();

			// loadDive selects the dive in the server session and getDive reads that selection
			// into a new entry (-1); a dive the server will not load is skipped.
			for (int i = 0; i < arr.length; i++) {
				if (loadDive(arr[i])) {
					getDive(arr[i], -1);
				}
			}
			break;

		case 2:


			arr = getList(0);

			int id = 0;
			for (int i = 0; i < arr.length; i++) {
				

				// getIdByIdDive maps a server id to a local index and is negative when the dive is
				// not held locally.
				if ((id = this.diveData.getIdByIdDive(arr[i])) >= 0) {
					if (loadDive(arr[i])) {
						// The server time is that of the dive just loaded; the local copy is
						// overwritten in place only when it is older, so equal times cause no
						// download.
						if (this.diveData.getDateUpdate(id) < getDateUpdate()) {
							getDive(arr[i], id);
						}
					}
				} else {
					if (loadDive(arr[i])) {
						getDive(arr[i], -1);
					}
				}
			}

			break;

		case 3:
			

			DiveDataEntry de;
			// setDive changes entries but adds none, so each local entry is visited once.
			for (int i = 0; i < this.diveData.data.size(); i++) {
				de = this.diveData.getRes(i);
				// dive_id 0 marks an entry not yet on the server; such entries, and those whose id
				// the server no longer loads, are sent with id 0 as new dives.
				if (de.dive_id != 0) {
					if (loadDive(de.dive_id)) {
						if (de.getDateUpdate() > getDateUpdate()) {
							setDive(de.dive_id, i);
						}
					} else {
						setDive(0, i);
					}
				} else {
					setDive(0, i);
				}
			}

			break;

		case 4:
			synchronizeMode(2);
			synchronizeMode(3);

			break;

		}

		return true;
	}

	public String loginRequest(String strLogin, String strPass) {
		// This local variable shadows the field; synchronize stores the returned text there.
		String session = "";
		if (strLogin.length() == 0 || strPass.length() == 0)
			return "FALSE";

		HttpTransport transport = new HttpTransport(SOAP_ENDPOINT);
		
		try {
            SoapObject request = new SoapObject(XML_NAMESPACE, "login");
            request.addProperty("login", strLogin);
            request.addProperty("pass", strPass);

            SoapSerializationEnvelope envelope =  
            		new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;

            transport.call(null, envelope);
            
            session = envelope.getResult().toString();
    		
		} catch (Exception e) {
			return "ERROR";
		}

		return session;

	}

	public Object sendRequestGet(String method) {
		return sendRequest(method, "", false);
	}

	public Object sendRequestSet(String method, String value) {
		return sendRequest(method, value, true);
	}

	public Object sendRequest(String method, String value, boolean arg) {

		// The session id rides in the URL, so each request joins the server session opened by
		// login.
		HttpTransport transport = new HttpTransport(SOAP_ENDPOINT + "?PHPSESSID=" + session);

		try {


            SoapObject request = new SoapObject(XML_NAMESPACE, method);
            // Only set-style calls carry an argument, always named var and sent as text.
            if(arg) request.addProperty("var", value);

            SoapSerializationEnvelope envelope =  
            		new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;

            transport.call(null, envelope);

            // The raw result is given back; callers cast it to Vector for lists and dives or read
            // its text.
            return envelope.getResult();
			
		} catch (Exception e) {
			// Errors are thrown on, so that no caller takes the error text for an answer.
			throw new RuntimeException("ERROR:" + e);
		}

	}

	/**
	 * Sends every field of one entry in a single setDive call; setDive in this class calls
	 * setIdDive before it and saveDive after.
	 */
	public Object sendRequestsetDive(DiveDataEntry de) {
		HttpTransport transport = new HttpTransport(SOAP_ENDPOINT + "?PHPSESSID=" + session);

		try {
            SoapObject request = new SoapObject(XML_NAMESPACE, "setDive");

            request.addProperty("dive_number", String.valueOf(de.dive_number));
            request.addProperty("private", String.valueOf(de.dprivate));
            // Dates go as whole seconds since the epoch: 1,500 ms is sent as 1. A null date throws
            // here and becomes the RuntimeException below.
            request.addProperty("date", String.valueOf(de.date.getTime() / 1000));
            request.addProperty("location", de.location);
            request.addProperty("time_begin", String.valueOf(de.time_begin.getTime() / 1000));
            request.addProperty("time_end", String.valueOf(de.time_end.getTime() / 1000));
            request.addProperty("air_begin", de.air_begin);
            request.addProperty("air_end", de.air_end);
            request.addProperty("visibility", de.visibility);
            request.addProperty("d_max", de.d_max);
            request.addProperty("d_avg", de.d_avg);
            request.addProperty("altitude", de.altitude);
            request.addProperty("t_air", de.t_air);
            request.addProperty("t_surface", de.t_surface);
            request.addProperty("t_bottom", de.t_bottom);
            request.addProperty("in_neoprene", String.valueOf(de.neoprene));
            request.addProperty("weight", de.weight);
            request.addProperty("instructor", de.instructor);
            request.addProperty("buddy", de.buddy);
            request.addProperty("note", de.note);
            request.addProperty("date_update", String.valueOf(de.date_update.getTime() / 1000));

            SoapSerializationEnvelope envelope =  
            		new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = request;

            transport.call(null, envelope);

            return envelope.getResult();
			
		} catch (Exception e) {
			throw new RuntimeException("ERROR:" + e);
		}

	}

	/**
	 * d is sent as the var argument, and modes 1 and 2 pass 0. Each element's text must parse as
	 * an int; an empty list gives an empty array.
	 */
	public int[] getList(long d) {
		Vector v = (Vector) sendRequest("getList", String.valueOf(d), true);

		int s = v.size();
		int[] arr = new int[s];
		for (int i = 0; i < s; i++)
			arr[i] = Integer.parseInt(v.elementAt(i).toString());

		return arr;
	}

	public long getDateUpdate() {
		// Sends no id, so it gives the update time of the dive last loaded in this session.
		return Long.parseLong(sendRequestGet("getDateUpdate").toString());
	}

	public boolean loadDive(int id_dive) {
		// Only the exact text "true" counts.
		if (sendRequestSet("loadDive", String.valueOf(id_dive)).toString().equals("true"))
			return true;
		else
			return false;
	}

	public boolean saveDive() {
		if (sendRequestGet("saveDive").toString().equals("true"))
			return true;
		else
			return false;
	}

	/**
	 * Non-numeric text throws NumberFormatException, which synchronize reports as code 2.
	 */
	public int soapToInt(Object obj) {
		return Integer.parseInt(obj.toString());
	}

	public Date soapToDate(Object obj) {
		// Server times are seconds: 60 becomes a Date of 60,000 ms.
		return new Date(Long.parseLong(obj.toString()) * 1000);
	}

	public String soapToString(Object obj) {
		// The server's NULL text becomes an empty string.
		if (obj.toString().equals("NULL"))
			return "";
		else
			return String.valueOf(obj);
	}

	public String getSession() {
		return session;
	}

	/**
	 * id_dive is only stored in the entry, not sent. local_id -1 adds a new entry, and any other
	 * value overwrites the entry at that index.
	 */
	public boolean getDive(int id_dive, int local_id) {
		// The dive is fetched first, so a failed call adds no empty entry.
		Vector v = (Vector) sendRequestGet("getDive");

		DiveDataEntry de;
		if (local_id == -1)
			de = diveData.add();
		else
			de = diveData.getRes(local_id);

		de.dive_id = id_dive;

		// Fields come by position, 0 to 20, so the server's vector needs at least 21 elements or
		// elementAt throws.
		de.dive_number = soapToInt(v.elementAt(0));
		de.dprivate = soapToInt(v.elementAt(1));
		de.date = soapToDate(v.elementAt(2));
		de.location = soapToString(v.elementAt(3));
		de.time_begin = soapToDate(v.elementAt(4));
		de.time_end = soapToDate(v.elementAt(5));
		de.air_begin = soapToString(v.elementAt(6));
		de.air_end = soapToString(v.elementAt(7));
		de.visibility = soapToString(v.elementAt(8));
		de.d_max = soapToString(v.elementAt(9));
		de.d_avg = soapToString(v.elementAt(10));
		de.altitude = soapToString(v.elementAt(11));
		de.t_air = soapToString(v.elementAt(12));
		de.t_surface = soapToString(v.elementAt(13));
		de.t_bottom = soapToString(v.elementAt(14));

		de.neoprene = soapToInt(v.elementAt(15));
		de.weight = soapToString(v.elementAt(16));

		de.instructor = soapToString(v.elementAt(17));
		de.buddy = soapToString(v.elementAt(18));

		String note = soapToString(v.elementAt(19));
		// A 2,500-character note keeps its first 2,000 characters; a shorter one stays whole.
		de.note = note.substring(0, (note.length() > 2000 ? 2000 : note.length()));

		de.date_update = soapToDate(v.elementAt(20));

		diveData.saveToMem(de);

		return true;
	}

	public boolean setDive(int id_dive, int local_id) {

		// An id_dive of 0 asks the server for a new dive, and any other value names the one to
		// overwrite.
		DiveDataEntry de = diveData.getRes(local_id);

		sendRequestSet("setIdDive", String.valueOf(id_dive));

		sendRequestsetDive(de);

		// The server's id is read back only after a confirmed save, so a later sync finds this
		// entry by that id.
		if (saveDive()) {
			de.dive_id = soapToInt(sendRequestGet("getIdDive"));

			diveData.saveToMem(de);
			return true;
		} else {
			return false;
		}

	}
}
