/*
 * Stand-in for the NetBeans MIDP components' SplashScreen, which no registry serves. It shows its
 * image and text; once it has been shown for its timeout, or on a key press, it sends
 * DISMISS_COMMAND to its CommandListener. Written from its use in briviDor.BriviDorMIDlet.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public class SplashScreen extends InfoScreen {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private int timeout;
    private Timer timer;

    public SplashScreen(Display display) {
        super(display);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected synchronized void showNotify() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                dismiss();
            }
        }, timeout);
    }

    protected void hideNotify() {
        stopTimer();
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private void dismiss() {
        if (stopTimer()) {
            fire(DISMISS_COMMAND);
        }
    }

    /** Returns whether the timer was still running, so that only one dismissal is sent. */
    private synchronized boolean stopTimer() {
        if (timer == null) {
            return false;
        }
        timer.cancel();
        timer = null;
        return true;
    }
}
