// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
