/*
 * Stand-in for the NetBeans MIDP components' WaitScreen, which no registry serves. Each time it
 * is shown it shows its image and text and runs its task on a background thread, then sends
 * SUCCESS_COMMAND, or FAILURE_COMMAND when the task threw, to its CommandListener. Written from
 * its use in briviDor.BriviDorMIDlet.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.netbeans.microedition.util.SimpleCancellableTask;

public class WaitScreen extends InfoScreen {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);

    private SimpleCancellableTask task;

    public WaitScreen(Display display) {
        super(display);
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    protected void showNotify() {
        new Thread() {
            public void run() {
                task.run();
                fire(task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND);
            }
        }.start();
    }
}
