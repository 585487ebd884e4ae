// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
