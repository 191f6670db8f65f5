/*
 * Runs SoapSynch against a SynchServer on a local port, with several DiveData objects acting as
 * phones of one account, each over its own record store. One phone uploads or loads with
 * synchronize, and another phone then shows what the server holds. The tests pin down what each
 * mode keeps, replaces or uploads by comparing update times, and which status each failure
 * returns. Before every test the stores are emptied and a fresh server is started; after it, the
 * server and every phone's store are closed.
 */
package briviDor;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import synchserver.SynchServer;

/** Synchronization through SoapSynch against the stand-in server, as two phones of one account. */
public class SoapSynchTest {

    private SynchServer server;
    private String address;
    /**
     * Every phone that is opened is listed here so that teardown closes its store, even when a
     * test fails.
     */
    private final List<DiveData> phones = new ArrayList<DiveData>();

    @Before
    public void startServer() throws Exception {
        Emulator.emptyStores();
        server = new SynchServer(0, new String[] { "demo:demo" });
        address = "http://localhost:" + server.getPort() + "/";
    }

    @After
    public void stopServerAndPhones() {
        server.stop();
        for (DiveData phone : phones) {
            phone.storage.closeStore();
        }
    }

    /** A phone's dive log, in a record store of its own, opened as startApp opens it. */
    private DiveData phone(String store) {
        DiveData phone = new DiveData();
        phone.storage.openStore(store);
        phone.readFromMem();
        // A new store gets its settings record before any dive, as startApp writes it.
        if (phone.storage.size() == 0) {
            phone.saveSettingMem();
        }
        phones.add(phone);
        return phone;
    }

    /** Adds and stores an entry, filled as the add form fills it, last updated at that second. */
    private static DiveDataEntry add(DiveData phone, int number, String location, long updated) {
        DiveDataEntry de = phone.add();
        de.dive_number = number;
        de.location = location;
        de.date = new Date(86400000L);
        de.time_begin = new Date(3600000L);
        de.time_end = new Date(7200000L);
        de.air_begin = de.air_end = de.visibility = de.d_max = de.d_avg = de.altitude = "";
        de.t_air = de.t_surface = de.t_bottom = de.weight = de.instructor = de.buddy = de.note = "";
        // The updated argument is in seconds, and getDateUpdate gives it back in seconds, so 100
        // returns 100.
        de.date_update = new Date(updated * 1000);
        phone.saveToMem(de);
        return de;
    }

    private int synchronize(DiveData phone, int mode) {
        // A new SoapSynch is made for each call; status 0 is success, 1 a rejected login, 2 a
        // failed request and 3 no server set, as the last test shows.
        SoapSynch synch = new SoapSynch(phone);
        synch.setSoapServer(address);
        return synch.synchronize("demo", "demo", mode);
    }

    /** The phone's entries as "number location", in data order. */
    private static String entries(DiveData phone) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < phone.data.size(); i++) {
            s.append(i == 0 ? "" : ", ").append(phone.getRes(i).dive_number).append(" ").append(phone.getRes(i).location);
        }
        return s.toString();
    }

    /** What the phone's store gives a new start. */
    private String stored(DiveData phone, String store) {
        // Reopening the same store gives what a fresh start would read, not what is held in
        // memory.
        phone.storage.closeStore();
        phones.remove(phone);
        return entries(phone(store));
    }

    @Test
    public void saveToServerThenLoadOnAnotherPhoneCarriesEveryField() {
        DiveData first = phone("first");
        DiveDataEntry sent = add(first, 7, "Blue Reef", 100);
        sent.note = "cold";
        sent.neoprene = 3;
        sent.dprivate = 1;
        // This mode uploads the dive, and the server's id for it is written back into the entry.
        assertEquals(0, synchronize(first, 3));
        assertTrue(sent.dive_id > 0);

        DiveData second = phone("second");
        // Loading on an empty phone brings the dive with its id, every field and its update time.
        assertEquals(0, synchronize(second, 2));
        DiveDataEntry got = second.getRes(0);
        assertEquals(sent.dive_id, got.dive_id);
        assertEquals("7 Blue Reef", entries(second));
        assertEquals("cold", got.note);
        assertEquals(3, got.neoprene);
        assertEquals(1, got.dprivate);
        assertEquals(sent.date, got.date);
        assertEquals(sent.time_end, got.time_end);
        assertEquals(100, got.getDateUpdate());
        assertEquals("7 Blue Reef", stored(second, "second"));
    }

    @Test
    public void modeOneEmptiesTheLocalDataFirst() {
        DiveData first = phone("first");
        add(first, 1, "Server dive", 100);
        synchronize(first, 3);

        DiveData second = phone("second");
        add(second, 2, "Local dive", 100);
        // This mode drops the local dive before loading, and the drop also reaches the store.
        assertEquals(0, synchronize(second, 1));
        assertEquals("1 Server dive", entries(second));
        assertEquals("1 Server dive", stored(second, "second"));
    }

    @Test
    public void modeTwoTakesTheServerCopyOnlyWhenItIsNewer() {
        DiveData first = phone("first");
        add(first, 1, "Reef newer on server", 200);
        add(first, 2, "Wreck newer here", 100);
        synchronize(first, 3);

        DiveData second = phone("second");
        synchronize(second, 2);
        // The server copies are at 200 and 100 seconds; local times of 150 and 300 make the first
        // older, so it is replaced, and the second newer, so it is kept.
        second.getRes(0).location = "old copy";
        second.getRes(0).date_update = new Date(150 * 1000L);
        second.getRes(1).location = "new copy";
        second.getRes(1).date_update = new Date(300 * 1000L);
        assertEquals(0, synchronize(second, 2));
        assertEquals("1 Reef newer on server, 2 new copy", entries(second));
    }

    @Test
    public void modeThreeUploadsNewEntriesAndLocalCopiesThatAreNewer() {
        DiveData first = phone("first");
        DiveDataEntry older = add(first, 1, "Reef", 100);
        DiveDataEntry newer = add(first, 2, "Wreck", 100);
        synchronize(first, 3);
        DiveData second = phone("second");
        synchronize(second, 2);
        second.getRes(0).location = "Reef edited later on the server";
        second.getRes(0).date_update = new Date(300 * 1000L);
        // The server's copy of Reef is now at 300 seconds.
        synchronize(second, 3);

        // Reef at 200 is older than the server's 300 and stays unsent; Wreck at 400 is newer than
        // 100 and goes up; Cave has no server id yet and is uploaded as new.
        older.location = "Reef edited earlier here";
        older.date_update = new Date(200 * 1000L);
        newer.location = "Wreck edited here";
        newer.date_update = new Date(400 * 1000L);
        add(first, 3, "Cave", 100);
        assertEquals(0, synchronize(first, 3));
        // The Wreck upload updates its existing server dive, keeping the same id.
        assertEquals(newer.dive_id, first.getRes(1).dive_id);

        DiveData third = phone("third");
        // A new phone that loads everything shows the server's final state.
        synchronize(third, 1);
        assertEquals("1 Reef edited later on the server, 2 Wreck edited here, 3 Cave", entries(third));
    }

    @Test
    public void modeFourLoadsThenSaves() {
        DiveData first = phone("first");
        add(first, 1, "From the server", 100);
        synchronize(first, 3);

        DiveData second = phone("second");
        add(second, 2, "From this phone", 100);
        assertEquals(0, synchronize(second, 4));
        // The loaded dive follows the local one, and the save then lets the first phone pick up
        // dive 2.
        assertEquals("2 From this phone, 1 From the server", entries(second));
        assertEquals(0, synchronize(first, 2));
        assertEquals("1 From the server, 2 From this phone", entries(first));
    }

    @Test
    public void aRejectedLoginAConnectionErrorAndNoServerEachHaveTheirStatus() {
        DiveData phone = phone("phone");
        SoapSynch synch = new SoapSynch(phone);
        synch.setSoapServer(address);
        // A wrong password and an empty login both give 1.
        assertEquals(1, synch.synchronize("demo", "wrong", 3));
        assertEquals(1, synch.synchronize("", "demo", 3));
        // Every request after this login fails, as when the session has ended.
        SoapSynch expired = new SoapSynch(phone) {
            public String loginRequest(String login, String pass) {
                return "expired";
            }
        };
        expired.setSoapServer(address);
        add(phone, 1, "Local dive", 100);
        // After this login every mode fails with 2, and the local dive stays, even in mode 1.
        for (int mode = 1; mode <= 3; mode++) {
            assertEquals(2, expired.synchronize("demo", "demo", mode));
        }
        assertEquals("1 Local dive", entries(phone));
        // The line drops once a dive to download is selected.
        assertEquals(0, synch.synchronize("demo", "demo", 3));
        SoapSynch dropped = new SoapSynch(phone) {
            public boolean loadDive(int id_dive) {
                boolean loaded = super.loadDive(id_dive);
                server.stop();
                return loaded;
            }
        };
        dropped.setSoapServer(address);
        assertEquals(2, dropped.synchronize("demo", "demo", 1));
        // Mode 1 has already emptied the phone when the server stops, so the failed load leaves it
        // with no dives.
        assertEquals("", entries(phone));
        // With the server stopped, a plain upload also fails with 2.
        assertEquals(2, synch.synchronize("demo", "demo", 3));
        SoapSynch unset = new SoapSynch(phone);
        // An empty address is refused, and synchronizing without a server gives 3.
        assertFalse(unset.setSoapServer(""));
        assertEquals(3, unset.synchronize("demo", "demo", 3));
    }
}
