package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** A crate: its rewards by id, in order, and the blocks that are this crate. */
public final class Crate {

    private final String id;
    private final String displayName;
    private final String previewTitle;
    private final String openingTitle;
    private final Map<String, Reward> rewards = new LinkedHashMap<>();
    private final List<CrateLocation> locations = new ArrayList<>();

    public Crate(String id, String displayName, String previewTitle, String openingTitle) {
        this.id = id;
        this.displayName = displayName;
        this.previewTitle = previewTitle;
        this.openingTitle = openingTitle;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    /** Null means the title from config. */
    public String getOpeningTitle() {
        return openingTitle;
    }

    /** The live map of reward id to reward, in order. */
    public Map<String, Reward> getRewards() {
        return rewards;
    }

    /** The live list of blocks that are this crate. */
    public List<CrateLocation> getLocations() {
        return locations;
    }

    /** The rewards that can be rolled: those with a weight above 0. */
    public List<Reward> getActiveRewards() {
        List<Reward> active = new ArrayList<>();
        for (Reward reward : rewards.values()) {
            if (reward.getWeight() > 0) {
                active.add(reward);
            }
        }
        return active;
    }

    public double getTotalWeight() {
        double total = 0;
        for (Reward reward : getActiveRewards()) {
            total += reward.getWeight();
        }
        return total;
    }

    /** The reward's percent of the total weight. */
    public double getChance(Reward reward) {
        double total = getTotalWeight();
        return total <= 0 || reward.getWeight() <= 0 ? 0 : reward.getWeight() * 100.0D / total;
    }

    /** A weighted random reward among the active ones; null when there is none. */
    public Reward rollReward() {
        List<Reward> active = getActiveRewards();
        if (active.isEmpty()) {
            return null;
        }
        double roll = ThreadLocalRandom.current().nextDouble(getTotalWeight());
        for (Reward reward : active) {
            roll -= reward.getWeight();
            if (roll < 0) {
                return reward;
            }
        }
        return active.get(active.size() - 1);
    }

    /** A roll, else any reward, else null: what the opening reel shows. */
    public Reward rollRewardOrAny() {
        Reward rolled = rollReward();
        if (rolled != null || rewards.isEmpty()) {
            return rolled;
        }
        List<Reward> all = new ArrayList<>(rewards.values());
        return all.get(ThreadLocalRandom.current().nextInt(all.size()));
    }

    /** The lowest number that is not a reward id yet. */
    public String nextRewardKey() {
        int key = 1;
        while (rewards.containsKey(String.valueOf(key))) {
            key++;
        }
        return String.valueOf(key);
    }
}
