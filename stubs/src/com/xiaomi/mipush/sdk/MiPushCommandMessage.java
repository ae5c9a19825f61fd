/*
 * Stand-in for Xiaomi push's MiPushCommandMessage (com.xiaomi.mipush.sdk), which no registry serves:
 * only the members this app calls. The result of a command such as "register": the command, its
 * result code (0 = success) and its arguments (for "register", the registration id).
 */
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    private final ArrayList<String> commandArguments;

    MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.commandArguments = new ArrayList<>(commandArguments);
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
