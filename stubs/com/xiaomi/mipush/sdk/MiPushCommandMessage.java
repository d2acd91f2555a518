// Stand-in for Xiaomi MiPush's MiPushCommandMessage (not served on Maven Central): the result of a command such as
// "register", with its arguments (for "register", the regId).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private String command;
    private long resultCode;
    private ArrayList<String> commandArguments = new ArrayList<>();

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = new ArrayList<>(commandArguments);
    }
}
