/*
 * Stand-in for the NetBeans MIDP components' SimpleCancellableTask, which no registry serves.
 * Running it runs its Executable and records whether that threw. Written from its use in
 * briviDor.BriviDorMIDlet and the WaitScreen stand-in.
 */
package org.netbeans.microedition.util;

public class SimpleCancellableTask implements Runnable {

    private Executable executable;
    private boolean failed;

    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    public void run() {
        failed = false;
        try {
            executable.execute();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public boolean hasFailed() {
        return failed;
    }
}
