/*
 * Drives the MapChanger plugin end to end through the stub Server, with commands typed via
 * dispatch and players made with join and moved with teleport. Each test gets a fresh server whose
 * plugins folder is a new temporary directory, so config.yml holds only what the plugin wrote
 * since it was enabled. Time passes only through wait, which advances the scheduler tick by tick.
 * Assertions read config.yml back from disk with saved and compare block positions with at, so
 * they see what the plugin persisted and where it sent players, not its memory.
 */
package net.cyterex.mapchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

public class MapChangerTest {

	/**
	 * A new folder for every test, used as the server's plugins directory.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	private Server server;

	private File configFile() {
		// Server.load gives the plugin the data folder plugins/NAME, with NAME taken from
		// plugin.yml, so this path matches only while that name is MapChanger.
		return new File(plugins.getRoot(), "MapChanger/config.yml");
	}

	@Before
	public void start() throws Exception {
		// The constructor also points Bukkit.server at this server; load enables the plugin and
		// runs the tasks due at tick 0.
		server = new Server();
		server.load(getClass().getClassLoader(), plugins.getRoot());
	}

	private void restart() throws Exception {
		// onDisable runs, then start builds a new Server and plugin that share only the folder, so
		// worlds, players and the tick count start over and only what was saved to config.yml
		// carries across.
		server.stop();
		start();
	}

	/** The value at a dotted path of config.yml as it is on disk. */
	private Object saved(String path) throws Exception {
		Object value;
		try (FileReader reader = new FileReader(configFile())) {
			value = new Yaml().load(reader);
		}
		// Each key steps into a nested map, so saved("map6") gives null, while a missing key
		// before the last makes the next cast step throw.
		for (String key : path.split("\\.")) {
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	private Player join(String name, boolean op, String world, double x, double y, double z) {
		Player player = server.join(name, op);
		player.teleport(new Location(server.world(world), x, y, z));
		return player;
	}

	private void setmap(Player player, int number, String world, double x, double y, double z) {
		player.teleport(new Location(server.world(world), x, y, z));
		server.dispatch(player, "/setmap " + number);
	}

	private void wait(int seconds) {
		// At 20 ticks a second, wait(600) advances 12000 ticks and runs due tasks after each one.
		server.getScheduler().advance(20 * seconds);
	}

	private static String at(Player player) {
		Location location = player.getLocation();
		// Block coordinates are floored: 10.5 gives 10 and -3.5 gives -4.
		return location.getWorld().getName() + " " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
	}

	private static boolean told(Player player, String message) {
		// endsWith, because sent text can carry a prefix and colour code in front.
		return player.messages.stream().anyMatch(text -> text.endsWith(message));
	}

	@Test
	public void enablingWritesEveryDefaultAndKeepsSetValues() throws Exception {
		assertEquals(0, saved("map.number"));
		assertEquals("false", saved("map.enable"));
		assertEquals(600, saved("map.time"));
		assertEquals(60, saved("time.warning1"));
		assertEquals(30, saved("time.warning2"));
		assertEquals(15, saved("time.warning3"));
		for (int map = 1; map <= 5; map++) {
			assertEquals("world", saved("map" + map + ".world"));
			// Equality also checks the YAML type: map5.z must be the string "0" and the other
			// maps' z the integer 0.
			assertEquals(map == 5 ? "0" : 0, saved("map" + map + ".z"));
		}

		// Only map.time is left on disk, so the restart shows a set value kept and a missing
		// default such as map.number written again.
		Files.writeString(configFile().toPath(), "map:\n  time: 45\n");
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The enable and disable messages go to standard output; the finally puts the console back
		// even when restart fails.
		System.setOut(new PrintStream(out, true));
		try {
			restart();
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("[Mapchanger] Plugin disabled!"));
		assertTrue(out.toString().contains("[Mapchanger] Plugin enabled!"));
		assertEquals(45, saved("map.time"));
		assertEquals(0, saved("map.number"));
	}

	@Test
	public void setmapStoresWorldAndBlockPosition() throws Exception {
		// In the stub, hasPermission returns the op flag, so bob has no permission.
		Player bob = join("bob", false, "lobby", 1, 2, 3);
		server.dispatch(bob, "/setmap 2");
		assertTrue(told(bob, "Du hast keine Permissions für diesen Befehl!"));
		assertEquals(0, saved("map.number"));

		Player alice = join("alice", true, "lobby", 10.5, 64, -3.5);
		server.dispatch(alice, "/setmap 2");
		assertEquals("lobby", saved("map2.world"));
		assertEquals(10, saved("map2.x"));
		assertEquals(64, saved("map2.y"));
		assertEquals(-4, saved("map2.z"));
		// /setmap also stores its own number as map.number.
		assertEquals(2, saved("map.number"));

		server.dispatch(alice, "/setmap");
		assertTrue(told(alice, "Du musst die Nummer der Map angeben!"));
		server.dispatch(alice, "/setmap 6");
		assertTrue(told(alice, "Es kann maximal 5 Maps geben!"));
		assertEquals(2, saved("map.number"));
		assertEquals(null, saved("map6"));
	}

	@Test
	public void startmapAndStopmapSwitchEnable() throws Exception {
		List<String> console = new ArrayList<>();
		// CommandSender has one method, so the list's add stands in for the console and records
		// exactly what it was sent.
		server.dispatch(console::add, "/startmap");
		assertEquals(List.of("[MapChanger]§c Diesen Befehl können nur Spieler benutzen!"), console);

		Player bob = join("bob", false, "world", 0, 64, 0);
		server.dispatch(bob, "/startmap");
		assertEquals("false", saved("map.enable"));

		Player alice = join("alice", true, "world", 0, 64, 0);
		server.dispatch(alice, "/startmap now");
		assertEquals("false", saved("map.enable"));
		server.dispatch(alice, "/startmap");
		assertEquals("true", saved("map.enable"));

		server.dispatch(bob, "/stopmap");
		server.dispatch(alice, "/stopmap now");
		assertEquals("true", saved("map.enable"));
		server.dispatch(alice, "/stopmap");
		assertEquals("false", saved("map.enable"));
	}

	@Test
	public void testmapTeleportsToMap() {
		Player alice = join("alice", true, "world", 0, 64, 0);
		setmap(alice, 1, "arena", 5, 70, -5);
		// Back at spawn, so the /testmap teleport shows in her position.
		alice.teleport(new Location(server.world("world"), 0, 64, 0));

		server.dispatch(alice, "/testmap");
		assertTrue(told(alice, "Hier für brauchst du ein Argument!"));
		Player bob = join("bob", false, "world", 0, 64, 0);
		server.dispatch(bob, "/testmap 1");
		assertEquals("world 0 64 0", at(bob));

		server.dispatch(alice, "/testmap 1");
		assertEquals("arena 5 70 -5", at(alice));
	}

	@Test
	public void maptimeTakesEffectAfterRestart() throws Exception {
		Player bob = join("bob", false, "world", 0, 64, 0);
		server.dispatch(bob, "/maptime 30");
		Player alice = join("alice", true, "world", 0, 64, 0);
		server.dispatch(alice, "/maptime");
		assertEquals(600, saved("map.time"));

		setmap(alice, 1, "world", 1, 1, 1);
		setmap(alice, 2, "world", 2, 2, 2);
		server.dispatch(alice, "/maptime 30");
		assertEquals(30, saved("map.time"));
		server.dispatch(alice, "/startmap");

		restart();
		// server.join, not the join helper, so her position is where the plugin's join handling
		// put her: map 1, since map.enable was saved as true.
		alice = server.join("alice", true);
		assertEquals("world 1 1 1", at(alice));
		// 29 seconds is 580 ticks, one second short of the 30-second map.time read from disk after
		// the restart.
		wait(29);
		assertEquals("world 1 1 1", at(alice));
		wait(1);
		assertEquals("world 2 2 2", at(alice));
	}

	@Test
	public void timedChangeMovesEveryoneThroughTheMapsAndWraps() {
		Player alice = join("alice", true, "world", 0, 64, 0);
		setmap(alice, 1, "a", 1, 1, 1);
		setmap(alice, 2, "b", 2, 2, 2);
		Player bob = server.join("bob", false);
		// Not started yet, so no change runs: alice stays where her last setmap put her and bob at
		// spawn.
		wait(600);
		assertEquals("b 2 2 2", at(alice));
		assertEquals("world 0 64 0", at(bob));

		server.dispatch(alice, "/startmap");
		// Every 600 seconds both players move together, and after map 2 the rotation wraps to map
		// 1.
		for (String map : new String[] { "a 1 1 1", "b 2 2 2", "a 1 1 1", "b 2 2 2" }) {
			wait(600);
			assertEquals(map, at(alice));
			assertEquals(map, at(bob));
		}

		server.dispatch(alice, "/stopmap");
		wait(600);
		assertEquals("b 2 2 2", at(bob));

		// A lower /setmap shortens the cycle, also while the counter stands past it.
		setmap(alice, 1, "d", 4, 4, 4);
		// map.number is now 1, so the next change goes to map 1 although the rotation had last
		// stood at map 2.
		server.dispatch(alice, "/startmap");
		wait(600);
		assertEquals("d 4 4 4", at(bob));
	}

	/** What the player is told second by second over that time, each with the second it came in. */
	private List<String> heard(Player player, int seconds) {
		List<String> heard = new ArrayList<>();
		for (int second = 1; second <= seconds; second++) {
			// Clearing before each second tags every message with the second it arrived in,
			// counted from the call.
			player.messages.clear();
			wait(1);
			for (String message : player.messages) {
				heard.add(second + " " + message);
			}
		}
		return heard;
	}

	@Test
	public void warningsComeBeforeEachChangeOnlyWhileStarted() {
		Player alice = join("alice", true, "world", 0, 64, 0);
		setmap(alice, 1, "a", 1, 1, 1);
		server.dispatch(alice, "/startmap");
		// Two rounds show the timer repeats: warnings 60, 30 and 15 seconds ahead arrive at 540,
		// 570 and 585, and the change comes at 600.
		for (int round = 0; round < 2; round++) {
			assertEquals(List.of("540 [MapChanger]§a Mapwechsel in 60 Sekunden!", "570 [MapChanger]§a Mapwechsel in 30 Sekunden!",
					"585 [MapChanger]§a Mapwechsel in 15 Sekunden!", "600 [MapChanger]§aNeue Map!",
					"600 [MapChanger] §aDu wurdest erfolgreich teleportiert"), heard(alice, 600));
		}

		server.dispatch(alice, "/stopmap");
		assertEquals(List.of(), heard(alice, 600));
	}

	@Test
	public void loginSendsNewPlayerToCurrentMapWhileStarted() {
		Player alice = join("alice", true, "world", 0, 64, 0);
		setmap(alice, 1, "a", 1, 1, 1);
		setmap(alice, 2, "b", 2, 2, 2);
		server.dispatch(alice, "/startmap");
		// Joining right after /startmap, before any change, leaves bob at spawn.
		assertEquals("world 0 64 0", at(server.join("bob", false)));

		wait(1200);
		// 1200 seconds is two changes, map 1 then map 2, so carol is sent to b.
		assertEquals("b 2 2 2", at(server.join("carol", false)));

		server.dispatch(alice, "/stopmap");
		assertEquals("world 0 64 0", at(server.join("dave", false)));
	}
}
