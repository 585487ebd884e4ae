// Stand-in for the server: loads one plugin, runs its scheduler by tick, fires its events, runs its
// commands, and keeps the players and what they see. Not a game server: there is one world, and a
// block is only what a player looks at.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Acts as the server for one plugin: it loads and enables the plugin, runs its scheduled tasks
 * when tick is called, passes events to its handlers by priority and runs its commands, while
 * keeping players and a console log. Main-thread tasks run only from tick, so their delays count
 * ticks and not time.
 */
public final class StandInServer implements BukkitScheduler, PluginManager, ConsoleCommandSender {
    private final File pluginsFolder;
    private final PrintStream out;
    private final long paceMillis;
    final World world = new StandInWorld();
    private volatile long currentTick;
    private final Queue<Task> incoming = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(run -> {
        Thread thread = new Thread(run, "async task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> known = new ConcurrentHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final List<String> consoleSeen = Collections.synchronizedList(new ArrayList<>());
    private JavaPlugin plugin;

    /** @param paceMillis the real time that one tick of {@link #tick(int)} lasts (50 on a server) */
    public StandInServer(File pluginsFolder, PrintStream out, long paceMillis) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.paceMillis = paceMillis;
        Bukkit.setServer(this);
    }

    static String strip(String text) {
        return ChatColor.stripColor(text);
    }

    void print(String line) {
        out.println(line);
    }

    // === the plugin ===

    /** Loads a plugin as a server does: its plugin.yml, main class, data folder, logger and commands; then enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        }
        String name = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString().toLowerCase(Locale.ROOT), new PluginCommand(command.toString()));
            }
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        // Prints the raw message only, so parameters such as {0} in a log record are not filled
        // in, unlike the server's formatted log.
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + name + "] " + record.getLevel() + ": " + record.getMessage();
                consoleSeen.add(line);
                print(line);
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, name), logger, commands);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin and drops its tasks. */
    public void disable() {
        // Event handlers stay registered and async tasks already handed to the pool still run,
        // whereas Bukkit unregisters the plugin's listeners and cancels its tasks on disable.
        plugin.onDisable();
        tasks.clear();
        incoming.clear();
    }

    // === the scheduler ===

    private static final class Task implements BukkitTask {
        private final Runnable run;
        private final long period;
        private long next;
        private volatile boolean cancelled;

        Task(Runnable run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private BukkitTask schedule(Runnable run, long delay, long period) {
        Task task = new Task(run, currentTick + Math.max(1, delay), period);
        incoming.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable run) {
        return schedule(run, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable run, long delay) {
        return schedule(run, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable run, long delay, long period) {
        return schedule(run, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable run) {
        Task task = new Task(run, 0, 0);
        async.execute(() -> {
            if (!task.cancelled) safely(run);
        });
        return task;
    }

    /** One tick of the main thread: runs every task that is due, in the order they were handed in. */
    public void tick() {
        currentTick++;
        for (Task task; (task = incoming.poll()) != null; ) tasks.add(task);
        for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (!task.cancelled && task.next > currentTick) continue;
            if (!task.cancelled) safely(task.run);
            if (task.cancelled || task.period == 0) it.remove();
            else task.next += task.period;
        }
    }

    /** Runs that many ticks at the server's pace. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
            try {
                Thread.sleep(paceMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void safely(Runnable run) {
        try {
            run.run();
        } catch (RuntimeException e) {
            print("[Server] a task failed: " + e);
            e.printStackTrace(out);
        }
    }

    // === events ===

    private record Registered(EventPriority priority, Listener listener, Method method) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // Only public methods are found, and ignoreCancelled is not read, so a cancelled event
            // still reaches such handlers, unlike Bukkit.
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Registered(handler.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    /** Hands the event to every handler of its type, LOWEST priority first and MONITOR last. */
    @Override
    public void callEvent(Event event) {
        // There is no thread check here, whereas Bukkit throws when a synchronous event is called
        // off the main thread.
        for (Registered registered : handlers) {
            if (!registered.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (InvocationTargetException e) {
                print("[Server] could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                e.getCause().printStackTrace(out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // === commands and the console ===

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + commandLine);
            return false;
        }
        try {
            // A false result sends no usage message, and the command's permission is never tested,
            // unlike a Bukkit plugin command.
            return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            print("[Server] unhandled exception in /" + commandLine + ": " + e);
            e.printStackTrace(out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completions of the last word of a command line typed so far. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (parts.length < 2 || command == null || command.getTabCompleter() == null) return List.of();
        // Without a completer, or with one that returns null, there is no fallback to player names
        // as in Bukkit, and the command name itself is never completed.
        return command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public int broadcastMessage(String message) {
        for (Player player : online) player.sendMessage(message);
        sendMessage(message);
        return online.size();
    }

    /** What the console saw: messages sent to it and the plugin's log. */
    public List<String> consoleSeen() {
        return consoleSeen;
    }

    @Override
    public void sendMessage(String message) {
        String line = "console: " + strip(message);
        consoleSeen.add(line);
        print(line);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    // === players ===

    /** The pre-login event runs on a login thread of its own while the main thread goes on ticking; then the player joins. */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StandInPlayer(this, name));
        if (player.isOnline()) throw new IllegalStateException(name + " is online already");
        player.op = op;
        Thread login = new Thread(() -> callEvent(new AsyncPlayerPreLoginEvent(player.getName(), player.getUniqueId())), "login " + name);
        login.start();
        while (login.isAlive()) tick(1);
        player.online = true;
        online.add(player);
        callEvent(new PlayerJoinEvent(player));
        player.played = true;
        return player;
    }

    /** An open menu is closed first, then the quit event fires, then the player is gone. */
    public void quit(StandInPlayer player) {
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.online = false;
    }

    /** The online player of that name. */
    public StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    public Player getPlayer(UUID id) {
        for (StandInPlayer player : online) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        for (StandInPlayer player : online) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** A player who joined before, or one who never played here. */
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = known.get(name.toLowerCase(Locale.ROOT));
        return player != null ? player : new StandInPlayer(this, name);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    public PlayerProfile createPlayerProfile() {
        return new StandInItemMeta.Profile();
    }

    /** The player looks at a solid block at these coordinates. */
    public void look(StandInPlayer player, int x, int y, int z) {
        player.target = new BlockAt(world, x, y, z);
    }

    /** A right-click with the main hand on the block that the player looks at. */
    public void use(StandInPlayer player) {
        callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, player.target, EquipmentSlot.HAND));
    }

    /**
     * A click on a slot of the open menu, or of the player's inventory with {@code bottom}. Unless a
     * handler cancels it, a shift-click moves the stack to the other inventory and a plain click
     * swaps it with the cursor.
     */
    public void click(StandInPlayer player, int slot, ClickType click, boolean bottom) {
        InventoryView view = player.getOpenInventory();
        Inventory clicked = bottom ? view.getBottomInventory() : view.getTopInventory();
        // Every other click counts as PICKUP_ALL, so a right-click swaps the whole stack. Only
        // that and shift-clicks change slots, while double-clicks, number keys and drops fire
        // events but move nothing.
        InventoryAction action = switch (click) {
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            case NUMBER_KEY -> InventoryAction.HOTBAR_SWAP;
            case SHIFT_LEFT, SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DROP, CONTROL_DROP -> InventoryAction.DROP_ONE_SLOT;
            default -> InventoryAction.PICKUP_ALL;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, click, action);
        callEvent(event);
        if (event.isCancelled()) return;
        ItemStack item = clicked.getItem(slot);
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY && item != null) {
            Inventory other = bottom ? view.getTopInventory() : view.getBottomInventory();
            clicked.setItem(slot, other.addItem(item).get(0));
        } else if (action == InventoryAction.PICKUP_ALL) {
            clicked.setItem(slot, view.getCursor());
            view.setCursor(item);
        }
    }

    /**
     * A drag of the cursor stack over raw slots: those below the menu's size are in the menu, the
     * rest in the player's inventory. Unless a handler cancels it, the stack is spread evenly over
     * them and the remainder stays on the cursor.
     */
    public void drag(StandInPlayer player, Set<Integer> rawSlots) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        InventoryDragEvent event = new InventoryDragEvent(view, cursor, rawSlots);
        callEvent(event);
        if (event.isCancelled() || cursor == null) return;
        // Unlike the game, items already in those slots are replaced rather than merged, and every
        // drag splits evenly. For example, 10 items over 3 slots put 3 in each and leave 1 on the
        // cursor.
        int each = cursor.getAmount() / rawSlots.size();
        int top = view.getTopInventory().getSize();
        for (int raw : rawSlots) {
            ItemStack part = cursor.clone();
            part.setAmount(each);
            if (raw < top) view.getTopInventory().setItem(raw, part);
            else view.getBottomInventory().setItem(raw - top, part);
        }
        int left = cursor.getAmount() - each * rawSlots.size();
        cursor.setAmount(left);
        view.setCursor(left > 0 ? cursor : null);
    }

    private final class StandInWorld implements World {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Item dropItemNaturally(Location location, ItemStack item) {
            print("world | dropped " + StandInInventory.describe(item) + " at " + location);
            // Only prints and returns null, whereas Bukkit spawns an item entity and returns it.
            return null;
        }
    }

    private record BlockAt(World world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            // Every block a player looks at is a chest.
            return Material.CHEST;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }
    }
}
