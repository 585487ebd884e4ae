// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** The unit vector that the yaw and pitch (in degrees) point at. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new Vector(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + "," + y + "," + z;
    }
}
