// The example: does the server's part for the plugin and no more. It loads the plugin jar as a server
// would, reads actions from standard input, one a line, and prints what players see and the server log.
// At the end of input it disables the plugin. Actions:
//   join <name> [op] | quit <name> | <name> /<command> | console /<command> | <name> tab /<partial command>
//   <name> look <x> <y> <z> | <name> use | <name> give <MATERIAL> [amount]
//   <name> click <slot> [CLICK_TYPE] [bottom] | <name> drag <raw slot>... | <name> close | <name> gui | <name> inv | wait <ticks>
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public final class Console {

    /** @param args the plugin jar and the server folder, whose plugins/ folder stays between runs */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[1], "plugins"), System.out, 50);
        server.load(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            server.tick(1);
        }
        server.disable();
    }

    private static void run(StandInServer server, String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(server.player(words[1]));
            case "wait" -> server.tick(Integer.parseInt(words[1]));
            case "console" -> server.dispatchCommand(server, line.substring(line.indexOf('/') + 1));
            default -> {
                StandInPlayer player = server.player(words[0]);
                if (words[1].startsWith("/")) {
                    server.dispatchCommand(player, line.substring(line.indexOf('/') + 1));
                    return;
                }
                switch (words[1]) {
                    case "tab" -> System.out.println("completions: " + server.tabComplete(player, line.substring(line.indexOf('/') + 1)));
                    case "look" -> server.look(player, Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    case "use" -> server.use(player);
                    case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                    case "click" -> {
                        ClickType click = words.length > 3 && !words[3].equals("bottom") ? ClickType.valueOf(words[3]) : ClickType.LEFT;
                        server.click(player, Integer.parseInt(words[2]), click, words[words.length - 1].equals("bottom"));
                    }
                    case "drag" -> server.drag(player, Arrays.stream(words, 2, words.length).map(Integer::valueOf).collect(Collectors.toSet()));
                    case "close" -> player.closeInventory();
                    case "gui" -> ((StandInInventory) player.getOpenInventory().getTopInventory()).describe().forEach(System.out::println);
                    case "inv" -> ((StandInInventory) player.getInventory()).describe().forEach(System.out::println);
                    default -> throw new IllegalArgumentException("unknown action: " + words[1]);
                }
            }
        }
    }
}
