package weltania.stopapp;

import java.util.List;

/**
 * Adds to a root launch script the live SELinux policy patch that lets apps make binder calls to
 * (and take binders from) processes started by su (librootjava's Policies). Where no supolicy
 * tool exists the line fails quietly.
 */
public class ScriptPatcher {

    public static final String[] POLICIES = {
            "appdomain supersu binder { call transfer }",
            "appdomain magisk binder { call transfer }"
    };

    public static void patch(List<String> script) {
        StringBuilder command = new StringBuilder("supolicy --live");
        for (String policy : POLICIES) {
            command.append(" \"allow ").append(policy).append('"');
        }
        command.append(" >/dev/null 2>/dev/null");
        script.add(command.toString());
    }
}
