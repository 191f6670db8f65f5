/*
 * Checks DiveData without screens: before each test a store named dive is emptied, opened and
 * read, and the tests then add, delete and search entries and read them back from a reopened
 * store. They cover the settings record, how dive numbers are given and checked, and how the
 * search filter follows deletes.
 */
package briviDor;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the screens rest on: the record layout, the dive numbers and the search filter. */
public class DiveDataTest {

    private DiveData data;

    @Before
    public void openEmptyStore() throws Exception {
        Emulator.emptyStores();
        // Opening a store and then reading it is also how a test reopens the store to see what was
        // saved.
        data = open();
    }

    @After
    public void closeStore() {
        data.storage.closeStore();
    }

    private static DiveData open() {
        DiveData data = new DiveData();
        data.storage.openStore("dive");
        data.readFromMem();
        return data;
    }

    private DiveDataEntry add(int number, String location, long date) {
        // Every field gets a value that differs from a new entry's, including a non-ASCII letter
        // and markup characters in the note, so a read-back shows any field that was lost.
        DiveDataEntry de = data.add();
        de.dive_number = number;
        de.location = location;
        de.date = new Date(date);
        de.time_begin = new Date(3600000L);
        de.time_end = new Date(5400000L);
        de.date_update = new Date(1234567L);
        de.air_begin = "200";
        de.air_end = "50";
        de.visibility = "10";
        de.d_max = "18.5";
        de.d_avg = "9";
        de.altitude = "300";
        de.t_air = "22";
        de.t_surface = "19";
        de.t_bottom = "8";
        de.weight = "6";
        de.instructor = "Jana";
        de.buddy = "Petr";
        de.note = "Ž & <note>";
        de.neoprene = 4;
        de.dprivate = 1;
        de.dive_id = 12;
        data.saveToMem(de);
        return de;
    }

    @Test
    public void readFromMemReadsTheSettingsRecordAndEveryDiveButTheDeletedOnes() {
        data.var.setLang(0);
        data.var.setSynchLogin("diver");
        data.var.setSynchServer("http://localhost:8080/");
        data.saveSettingMem();
        DiveDataEntry saved = add(3, "Blue Reef", 1000);
        add(4, "Wreck", 2000);
        // Index 1 is the second entry added, Wreck, so only Blue Reef should come back.
        data.delete(1);
        data.storage.closeStore();

        data = open();
        assertEquals(0, data.var.getLangId());
        assertEquals("diver", data.var.getSynchLogin());
        assertEquals("http://localhost:8080/", data.var.getSynchServer());
        assertEquals(1, data.data.size());
        DiveDataEntry read = data.getRes(0);
        assertEquals(saved.id, read.id);
        // The whole details text of the reopened entry must equal that of the saved object;
        // date_update and dive_id are compared separately.
        assertEquals(data.genInfoEntry(0), readBackInfo(saved));
        assertEquals(saved.date_update, read.date_update);
        assertEquals(12, read.dive_id);
    }

    /** The details text of the saved entry, as it was before the store was read back. */
    private String readBackInfo(DiveDataEntry saved) {
        DiveData before = new DiveData();
        // No store is opened; language 0 matches the reopened settings, so both texts use the same
        // words.
        before.var.setLang(0);
        before.data.addElement(saved);
        return before.genInfoEntry(0);
    }

    @Test
    public void aNewDiveNumberIsOneAboveTheHighestAndANumberMayNotRepeat() {
        assertEquals(1, data.newDiveNumber());
        add(1, "A", 0);
        add(7, "B", 0);
        add(2, "C", 0);
        // The result is 8, one above the highest number, 7, not one above the count of three
        // entries.
        assertEquals(8, data.newDiveNumber());
        // With -1, a taken number fails and the free 3 passes; passing index 1, the entry holding
        // 7, allows 7, as when an edit keeps its own number.
        assertFalse(data.controlDiveNumber(7, -1));
        assertTrue(data.controlDiveNumber(7, 1));
        assertTrue(data.controlDiveNumber(3, -1));
    }

    @Test
    public void deletesKeepTheSearchFilterOnTheSameEntries() {
        add(1, "Reef A", 0);
        add(2, "Wreck", 0);
        add(3, "Reef C", 0);
        assertEquals(2, data.search("REEF", new Date(0), new Date(0)));
        data.delete(1);
        // Reef A at index 0 and Reef C at index 2 match the search; after index 1 is deleted, Reef
        // C sits at 1, and the filter's entry for it must move with it.
        assertEquals("Reef C", data.getRes(data.filter.elementAt(1)).location);
        data.deleteAll();
        add(4, "Cave", 0);
        // Deleting everything ends the filter, so an entry added afterwards is not hidden by it.
        assertFalse(data.isFilter());
    }
}
