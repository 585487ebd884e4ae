// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
