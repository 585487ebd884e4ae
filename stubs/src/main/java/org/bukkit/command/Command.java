// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
