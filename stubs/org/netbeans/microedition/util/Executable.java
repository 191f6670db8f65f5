/*
 * Stand-in for the NetBeans MIDP components' Executable, which no registry serves: the work that
 * a SimpleCancellableTask runs. Written from its use in briviDor.BriviDorMIDlet.
 */
package org.netbeans.microedition.util;

public interface Executable {

    void execute() throws Exception;
}
