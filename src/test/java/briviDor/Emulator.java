package briviDor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet in MicroEmulator without a window, as its Headless launcher does, with the
 * record store in memory. One emulator serves every test; its store lives as long as it does.
 */
class Emulator {

    private static Common common;

    /** Starts a new BriviDorMIDlet over the store as the earlier ones left it. */
    static BriviDorMIDlet start() {
        boot();
        common.initMIDlet(true);
        return (BriviDorMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts a new BriviDorMIDlet over an empty store. */
    static BriviDorMIDlet startEmpty() throws Exception {
        emptyStores();
        return start();
    }

    /** Deletes every record store, so that what is opened next starts empty. */
    static void emptyStores() throws Exception {
        boot();
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    private static void boot() {
        if (common == null) {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            final FontManager fontManager = new J2SEFontManager();
            EmulatorContext context = new EmulatorContext() {
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            common = new Common(context);
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                    BriviDorMIDlet.class.getName())),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
    }

    /** Gives the command to the MIDlet as a key press does; see onEventThread. */
    static void command(final BriviDorMIDlet midlet, final Command command, final Displayable screen) throws Exception {
        onEventThread(midlet, new Runnable() {
            public void run() {
                midlet.commandAction(command, screen);
            }
        });
    }

    /** Selects a row of the list as the select key does; see onEventThread. */
    static void select(final BriviDorMIDlet midlet, final List list, final int row) throws Exception {
        onEventThread(midlet, new Runnable() {
            public void run() {
                list.setSelectedIndex(row, true);
                midlet.commandAction(List.SELECT_COMMAND, list);
            }
        });
    }

    /**
     * Runs the action on the display's event thread, where the host delivers keys and commands,
     * and returns once the screens it switched to are shown. What it threw is thrown here.
     */
    private static void onEventThread(BriviDorMIDlet midlet, final Runnable action) throws Exception {
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        final Display display = Display.getDisplay(midlet);
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                // Queued behind the screens that the action showed.
                display.callSerially(new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not answer");
        }
        if (thrown[0] instanceof Exception) {
            throw (Exception) thrown[0];
        } else if (thrown[0] != null) {
            throw (Error) thrown[0];
        }
    }

    /**
     * Waits up to five seconds for the screen, or a screen of that title, to become current, and
     * fails if none does.
     */
    static Displayable waitFor(BriviDorMIDlet midlet, Object screenOrTitle) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        for (int i = 0; i < 100; i++) {
            Displayable shown = display.getCurrent();
            if (shown != null && (shown == screenOrTitle || screenOrTitle.equals(shown.getTitle()))) {
                return shown;
            }
            Thread.sleep(50);
        }
        Displayable shown = display.getCurrent();
        throw new AssertionError("expected " + screenOrTitle + " but " + (shown == null ? "nothing" : shown.getTitle()) + " is shown");
    }
}
