/*
 * Part of the stand-in for the NetBeans MIDP components, which no registry serves: the Canvas
 * that SplashScreen and WaitScreen share. It shows an image with a text under it and hands its
 * commands to the CommandListener on the display's event thread.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class InfoScreen extends Canvas {

    private final Display display;
    private CommandListener listener;
    private Image image;
    private String text = "";

    InfoScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    /** Sends the command to the listener, as a key or soft key would, on the event thread. */
    void fire(final Command command) {
        display.callSerially(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.commandAction(command, InfoScreen.this);
                }
            }
        });
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        int y = height / 2;
        if (image != null) {
            g.drawImage(image, width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, width / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
