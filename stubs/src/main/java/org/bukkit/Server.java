// Stand-in for the Bukkit server, which no registry here serves: it loads one plugin and is driven
// from standard input (see the README), or by a test through the same methods.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	public interface Action {
		void run() throws Exception;
	}

	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private Map<String, Object> commands;
	private JavaPlugin plugin;

	public Server() {
		Bukkit.server = this;
	}

	/** An exception is printed and the server goes on. */
	public static void guard(Action action) {
		try {
			action.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public void broadcastMessage(String message) {
		System.out.println(message);
		for (Player player : players.values()) {
			player.messages.add(message);
		}
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** The world of that name, made the first time it is asked for. */
	public World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	/** Creates the main class that plugin.yml names, with its data folder plugins/NAME, enables it and runs its first tick. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader, File plugins) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = (Map<String, Object>) description.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, new File(plugins, (String) description.get("name")));
		plugin.onEnable();
		scheduler.runDue();
		return plugin;
	}

	/**
	 * This stub only calls onDisable. Bukkit also cancels the plugin's scheduled tasks and
	 * unregisters its listeners when it disables a plugin.
	 */
	public void stop() {
		plugin.onDisable();
	}

	/** The player logs in at the spawn of world "world"; once online, the join event fires. */
	public Player join(String name, boolean op) {
		Player player = new Player(name, op, new Location(world("world"), 0, 64, 0));
		players.put(name, player);
		guard(() -> pluginManager.callEvent(new PlayerJoinEvent(player)));
		return player;
	}

	/** The player, or the console, types a command line such as "/setmap 1". */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().substring(1).split("\\s+");
		if (!commands.containsKey(words[0])) {
			sender.sendMessage("Unknown command");
			return;
		}
		guard(() -> {
			if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage("/" + words[0]);
			}
		});
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()),
				new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			String command = line.trim().substring(words[0].length());
			guard(() -> {
				switch (words[0]) {
				case "":
					break;
				case "join":
					server.join(words[1], words.length > 2 && words[2].equals("op"));
					break;
				case "move":
					server.players.get(words[1]).teleport(new Location(server.world(words[2]),
							Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
					break;
				case "wait":
					server.scheduler.advance(20 * Long.parseLong(words[1]));
					break;
				case "console":
					server.dispatch(System.out::println, command);
					break;
				default:
					server.dispatch(server.players.get(words[0]), command);
				}
			});
		}
		server.stop();
	}
}
