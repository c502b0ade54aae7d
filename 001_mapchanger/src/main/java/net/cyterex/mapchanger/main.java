/*
 * Rotates all online players through up to five saved locations on a fixed timer. On enable it
 * writes default config keys, registers the join listener and starts a repeating synchronous task.
 * While "map.enable" holds the string "true", each run of that task advances a counter through
 * 1..map.number, records the chosen slot in "map.current" and teleports everyone there. The
 * /setmap, /startmap and /stopmap commands write the slot coordinates and the enable flag that the
 * task and the join listener read.
 */
package net.cyterex.mapchanger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {
	
	
	public void onEnable() {
		
		System.out.println("[Mapchanger] Plugin enabled!");
		
		// Defaults must exist before changeMap runs, because the task's period is read from
		// map.time when it is scheduled.
		this.loadConfig();
		
		getServer().getPluginManager().registerEvents(new PlayerJoinEvent(this), this);
		
		this.changeMap();
		
	}
	
	public void onDisable() {
		
		System.out.println("[Mapchanger] Plugin disabled!");
		
	}
	
	public void changeMap() {
		
		// Initial delay 0 runs the task at once. The period is map.time seconds times 20 ticks, so
		// the default 600 gives 12000 ticks. It is computed once here, so a later change to
		// map.time has no effect on this task.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			// The counter lives in the anonymous Runnable, so it persists between runs. It starts
			// at 1, so the first run moves to slot 2 when map.number is at least 2.
			int zaehler = 1;
					
			@Override
			public void run() {
				
				if("true".equals(getConfig().getString("map.enable"))) {
					
					getServer().broadcastMessage("[MapChanger]" + ChatColor.GREEN +" Neue Map!");		
					
					Player[] players = getServer().getOnlinePlayers();		
					
					int numberOfMaps = getConfig().getInt("map.number");
					
					// With map.number 3, the counter goes 2, 3, 1, 2 and so on. With map.number 0
					// or 1, it stays at 1.
					if(numberOfMaps > zaehler) {
						zaehler ++;
					}else {
						zaehler = 1;
					}
					
					String world = getConfig().getString("map" + zaehler + ".world");		
					int posX = getConfig().getInt("map" + zaehler + ".x");
					int posY = getConfig().getInt("map" + zaehler + ".y");
					int posZ = getConfig().getInt("map" + zaehler + ".z");
					
					// The value is set in memory without saveConfig. The join listener reads it
					// from this same config object.
					getConfig().set("map.current", "map" + zaehler);
					
					Location teleportloc = new Location(Bukkit.getWorld(world), posX, posY, posZ);
					
					for(Player p : players) {
						
						p.sendMessage("[MapChanger] " + ChatColor.GREEN + "Du wurdest erfolgreich teleportiert");
						
						p.teleport(teleportloc);
					}	
				}
			}		
		}, 0, getConfig().getInt("map.time") * 20);	
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		
		// Console senders are rejected before any branch, because setmap needs the sender's
		// position.
		if(!(sender instanceof Player)) {
			sender.sendMessage("[MapChanger]" + ChatColor.RED + " Diesen Befehl können nur Spieler benutzen!");
			return true;
		}
		
		Player p = (Player) sender;
		
		if(cmd.getName().equalsIgnoreCase("setmap")) {
			
			if(p.hasPermission("mapchanger.setmap")) {
			
				if(args.length == 1) {
					
					// The regex accepts exactly one digit from 1 to 5, so the parseInt below
					// cannot throw.
					if(args[0].matches("[1-5]")) {		//maximal 5 maps
						
						int posX = p.getLocation().getBlockX();
						int posY = p.getLocation().getBlockY();
						int posZ = p.getLocation().getBlockZ();
						String world = p.getWorld().getName();
						
						// map.number becomes the slot just written. Setting slot 3 makes the
						// rotation cycle through 1..3, and then setting slot 2 shrinks it to 1..2.
						getConfig().set("map.number", Integer.parseInt(args[0]));
						getConfig().set("map" + args[0] + ".world", world);
						getConfig().set("map" + args[0] + ".x", posX);
						getConfig().set("map" + args[0] + ".y", posY);
						getConfig().set("map" + args[0] + ".z", posZ);		
						saveConfig();
						
						p.sendMessage("[MapChanger] " + ChatColor.GREEN+ "Du hast einen neuen Punkt gesetzt!");
						
						return true;
					}else {
						
						// There is no return here, so control reaches the final return false,
						// which Bukkit answers with the command's usage text.
						p.sendMessage("[MapChanger] " + "Es kann maximal 5 Maps geben!");
						
					}
				}else {
					
					p.sendMessage("[MapChanger] " + "Du musst die Nummer der Map angeben!");
					
					return true;
				}
				
			}else {
				
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				
				return true;
			}
			
		}
		
		if(cmd.getName().equalsIgnoreCase("startmap")) {
			
			if(p.hasPermission("mapchanger.startmap")) {
				
				if(args.length == 0) {
					
					// The flag is stored as a string because both the task and the listener
					// compare it against "true".
					getConfig().set("map.enable", "true");
					
					saveConfig();
					p.sendMessage("[MapChanger] " + "Erfolgreich gestartet!");
					
					return true;
				}
				
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Hier für brauchst du keine Argumente!");
			}else {
				
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				
				return true;
			}
			
		}
		
		if(cmd.getName().equalsIgnoreCase("stopmap")) {
			
			if(p.hasPermission("mapchanger.stopmap")) {
				
				if(args.length == 0) {
					
					getConfig().set("map.enable", "false");
					
					saveConfig();
					p.sendMessage("[MapChanger] " + "Erfolgreich gestoppt!");
					
					return true;
				}
				
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Hier für brauchst du keine Argumente!");
			}else {
				
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				
				return true;
			}
			
		}
				
		// This is reached for unknown command names and for argument errors in branches that do
		// not return.
		return false;
	}
	
	public void loadConfig() {
		
		getConfig().addDefault("map", "map1");		

		getConfig().addDefault("map.number", 0);
		
		getConfig().addDefault("map.enable", "false");
		
		// The value is in seconds; changeMap multiplies it by 20 to get ticks.
		getConfig().addDefault("map.time", 600);
		
		getConfig().addDefault("map1.world", "world");
		
		getConfig().addDefault("map1.x", 0);
		
		getConfig().addDefault("map1.y", 0);
		
		getConfig().addDefault("map1.z", 0);
		
		getConfig().addDefault("map2.world", "world");
		
		getConfig().addDefault("map2.x", 0);
		
		getConfig().addDefault("map2.y", 0);
		
		getConfig().addDefault("map2.z", 0);
		
		getConfig().addDefault("map3.world", "world");
		
		getConfig().addDefault("map3.x", 0);
		
		getConfig().addDefault("map3.y", 0);
		
		getConfig().addDefault("map3.z", 0);
		
		getConfig().addDefault("map4.world", "world");
		
		getConfig().addDefault("map4.x", 0);
		
		getConfig().addDefault("map4.y", 0);
		
		getConfig().addDefault("map4.z", 0);
		
		getConfig().addDefault("map5.world", "world");
		
		getConfig().addDefault("map5.x", "0");
		
		getConfig().addDefault("map5.y", "0");
		
		getConfig().addDefault("map5.z", "0");
		// copyDefaults adds only missing keys, so saveConfig writes them to disk while keeping
		// values the user already set.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
	}
	
}
