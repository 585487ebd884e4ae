package unnamed;

import org.bukkit.block.Block;

/** A block's world and coordinates; equal for the same block. */
public record CrateLocation(String world, int x, int y, int z) {

    public static CrateLocation of(Block block) {
        return new CrateLocation(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    /** Reads "world,x,y,z", the form that crate files keep. */
    public static CrateLocation parse(String text) {
        String[] parts = text.split(",");
        return new CrateLocation(parts[0].trim(), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()),
                Integer.parseInt(parts[3].trim()));
    }

    @Override
    public String toString() {
        return world + "," + x + "," + y + "," + z;
    }
}
