/*
 * Base for client commands: holds a command code and target host, subclasses implement execute.
 */
package com.lt.tmsclient.cmd;

public abstract class TmsCmd {

    String cmd;

    String host;

    TmsCmd(String cmd, String host) {
        this.cmd = cmd;
        this.host = host;
    }

    public abstract void execute();
}
