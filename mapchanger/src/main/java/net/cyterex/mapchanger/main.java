/*
 * Rotates every online player through up to five configured teleport points on a timer, and posts
 * three chat countdown warnings before each change. onEnable fills in config defaults, registers
 * the join listener, then calls changeMap, which schedules four repeating synchronous tasks. Their
 * periods and initial delays are computed once from map.time and the warning times. Each task
 * re-reads map.enable on every run, so startmap and stopmap toggle rotation live, while maptime
 * only changes the stored value. The setmap, testmap and maptime commands read and write the same
 * map<N> keys that the rotation task reads.
 */
package net.cyterex.mapchanger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{

	@Override
	public void onEnable(){
		System.out.println("[Mapchanger] Plugin enabled!");
		loadConfig();
		getServer().getPluginManager().registerEvents(new PlayerJoinEvent(this), this);
		changeMap();	
	}
	
	@Override
	public void onDisable(){
		System.out.println("[Mapchanger] Plugin disabled!");
	}
	
	//Teil für den MapChanger
	public void changeMap(){	
		// Delay 0 makes the first change happen right after enable. The period 20 * map.time
		// converts seconds to ticks at 20 ticks per second, so 600 s gives 12000 ticks. The period
		// is fixed here, so later edits to map.time need a restart.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){

			// Rotation position, kept in the task object between runs. After each increment it
			// lies in 1..map.number, or is 1 when map.number is 0 or less.
			int zaehler = 0;
			
			@Override
			public void run() {
				// Only the exact string "true" enables rotation. The value "false" written by
				// stopmap leaves the task scheduled but idle.
				if("true".equals(getConfig().getString("map.enable"))){
					
					Player[] players = getServer().getOnlinePlayers();
					int numberOfMaps = 	getConfig().getInt("map.number");										
					// Wraps before incrementing. With map.number 3 the sequence is map1, map2,
					// map3; then zaehler 3 >= 3 resets to 0 and the next run picks map1 again.
					if(zaehler >= numberOfMaps){
						zaehler = 0;
					}
					zaehler++;
					
					//Location in Variable speichern
					//Erstmal Welt
					String world = getConfig().getString("map" + zaehler + ".world");
					
					//X Koordinate
					int posX = getConfig().getInt("map" + zaehler + ".x");
					
					//Y Koordinate
					int posY = getConfig().getInt("map" + zaehler + ".y");
					
					//Z Koordinate
					int posZ = getConfig().getInt("map" + zaehler + ".z");				
					
					//speichert die aktuelle Map in die Config
					getConfig().set("map.current", "map" + zaehler);
					
					//Location erstellen
					Location teleportloc = new Location(Bukkit.getWorld(world), posX, posY, posZ);
					
					//Zum schluss wird eine Nachricht gesendet und die Spieler teleportiert
					getServer().broadcastMessage("[MapChanger]" + ChatColor.GREEN + "Neue Map!");
				
					// Each player gets a personal confirmation on top of the broadcast and is
					// moved to the same location.
					for (Player p : players) {
						p.sendMessage("[MapChanger] " + ChatColor.GREEN + "Du wurdest erfolgreich teleportiert");
						p.teleport(teleportloc);	
					}
				}
			}			
		}, 0, 20 * this.getConfig().getInt("map.time"));
		
		//Erste Warnung vor dem Mapwechsel (Standard: 60 Sekunden)
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			// The initial delay is map.time minus warning1, both in ticks: with defaults 12000 -
			// 1200 = 10800. The change task fires at 0, 12000, 24000, so this message lands 60 s
			// before each change from the second one on. The seconds shown are re-read each run,
			// while the delay stays fixed from scheduling.
			@Override
			public void run() {
				if("true".equals(getConfig().getString("map.enable"))){
					getServer().broadcastMessage("[MapChanger]" + ChatColor.GREEN + " Mapwechsel in " + getConfig().getInt("time.warning1") + " Sekunden!");
				}
			}
		}, (20 * getConfig().getInt("map.time")) - (20 * getConfig().getInt("time.warning1")), 20 * getConfig().getInt("map.time"));
		
		//Zweite Warnung vor dem Mapwechsel (Standard: 30 Sekunden)
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			// Same scheme with warning2: 12000 - 600 = 11400 ticks by default, 30 s before each
			// change.
			@Override
			public void run() {
				if("true".equals(getConfig().getString("map.enable"))){
					getServer().broadcastMessage("[MapChanger]" + ChatColor.GREEN + " Mapwechsel in " + getConfig().getInt("time.warning2") + " Sekunden!");
				}
			}
		}, (20 * getConfig().getInt("map.time")) - (20 * getConfig().getInt("time.warning2")), 20 * getConfig().getInt("map.time"));
		
		//Dritte Warnung vor dem Mapwechsel (Standard: 15 Sekunden)
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			// With warning3 the default delay is 12000 - 300 = 11700 ticks, 15 s before each
			// change.
			@Override
			public void run() {
				if("true".equals(getConfig().getString("map.enable"))){
					getServer().broadcastMessage("[MapChanger]" + ChatColor.GREEN + " Mapwechsel in " + getConfig().getInt("time.warning3") + " Sekunden!");
				}
			}
		}, (20 * getConfig().getInt("map.time")) - (20 * getConfig().getInt("time.warning3")), 20 * getConfig().getInt("map.time"));
	}
	
	@Override
	public boolean onCommand(final CommandSender sender, final Command cmd, String cmdLabel,
			final String[] args) {
		
		// The cast below requires a Player, so other senders such as the console are answered and
		// stopped here.
		if(!(sender instanceof Player)){
			sender.sendMessage("[MapChanger]" + ChatColor.RED + " Diesen Befehl können nur Spieler benutzen!");
			return true;
		}
		final Player p = (Player)sender;
		
		//setmap Befehl
		if(cmd.getName().equalsIgnoreCase("setmap")){
			
			//Check Permission
			if(!p.hasPermission("mapchanger.setmap")){
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				return true;
			}
		
			//Checke Argumente
			if(args.length == 1){
				//Max. Maps
				if(args[0].matches("[1-5]")){
					// Block coordinates are whole numbers, which matches the getInt reads used by
					// the rotation and testmap.
					int posX = p.getLocation().getBlockX();
					int posY = p.getLocation().getBlockY();
					int posZ = p.getLocation().getBlockZ();	
					String world = p.getWorld().getName();
					
					//Trage in Config ein
					getConfig().set("map.number", Integer.parseInt(args[0]));
					// The line above also sets map.number to N, so the rotation then cycles map1
					// to mapN. For example, /setmap 3 after /setmap 5 shrinks the cycle to three
					// maps.
					getConfig().set("map" + args[0] + ".world", world);
					getConfig().set("map" + args[0] + ".x", posX);
					getConfig().set("map" + args[0] + ".y", posY);
					getConfig().set("map" + args[0] + ".z", posZ);
					saveConfig();
				
					//Sende Message
					p.sendMessage("[MapChanger] " + ChatColor.GREEN + "Du hast einen neuen Punkt gesetzt!");	
					return true;
				}else{
					// With no return here, control falls through the other command checks to
					// return false, which makes Bukkit print the command's usage text.
					p.sendMessage("[MapChanger] Es kann maximal 5 Maps geben!");
				}
			}else{
				p.sendMessage("[MapChanger] Du musst die Nummer der Map angeben!");	
				return true;
			}
		}
		
		if(cmd.getName().equalsIgnoreCase("startmap")){
			//Check Permission
			if(!p.hasPermission("mapchanger.startmap")){
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				return true;
			}
		
			//Checke Argumente
			if(args.length == 0){
				// Stored as a string because the tasks compare it with "true". The running tasks
				// see the change on their next run without a restart.
				getConfig().set("map.enable", "true");
				saveConfig();
				p.sendMessage("[MapChanger] " + "Erfolgreich gestartet!");
				return true;
			}else{
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Hier für brauchst du keine Argumente!");
			}
		}
		
		if(cmd.getName().equalsIgnoreCase("stopmap")){
			//Check Permission
			if(!p.hasPermission("mapchanger.stopmap")){
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				return true;
			}
		
			//Checke Argumente
			if(args.length == 0){
				getConfig().set("map.enable", "false");
				saveConfig();
				p.sendMessage("[MapChanger] " + "Erfolgreich gestoppt!");
				return true;
			}else{
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Hier für brauchst du keine Argumente!");
			}
		}
		
		if(cmd.getName().equalsIgnoreCase("testmap")){
			//Check Permission
			if(!p.hasPermission("mapchanger.testmap")){
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				return true;
			}
		
			if(args.length == 1){
				// Missing keys read as 0 through getInt, so the world check below is what rejects
				// unknown map numbers. The argument text is used directly inside the key.
				int posX = getConfig().getInt("map" + args[0] + ".x"); 
				int posY = getConfig().getInt("map" + args[0] + ".y");
				int posZ = getConfig().getInt("map" + args[0] + ".z");				
				String world = getConfig().getString("map" + args[0] + ".world");
				// Bukkit.getWorld returns null when no loaded world has that name; without this
				// check the Location would have no world.
				if(world == null || Bukkit.getWorld(world) == null){
					p.sendMessage("[MapChanger]" + ChatColor.RED + " Diese Map gibt es nicht!");
					return true;
				}
				//Location erstellen
				Location teleportloc = new Location(Bukkit.getWorld(world), posX, posY, posZ);
				
				//Zum schluss wird der Spieler teleportiert und eine Nachricht gesendet
				p.teleport(teleportloc);	
				p.sendMessage("[MapChanger]"+ChatColor.GREEN+"Du wurdest erfolgreich teleportiert!");
				return true;
			}else{
				p.sendMessage("[MapChanger]"+ ChatColor.RED + " Hier für brauchst du ein Argument!");
			}
		}

		if(cmd.getName().equalsIgnoreCase("maptime")){
			//Check Permission
			if(!p.hasPermission("mapchanger.maptime")){
				p.sendMessage("[MapChanger]" + ChatColor.RED + " Du hast keine Permissions für diesen Befehl!");
				return true;
			}
			
			// The pattern allows 1 to 999999999 with no sign or leading zero, so parseInt cannot
			// throw.
			if(args.length == 1 && args[0].matches("[1-9][0-9]{0,8}")){				
				getConfig().set("map.time", Integer.parseInt(args[0]));
				saveConfig();
				p.sendMessage("[MapChanger]"+ ChatColor.GREEN + " Zeit wurde erfolgreich geändert!");
				// A restart is needed because changeMap computed every task period and delay from
				// map.time when the plugin was enabled.
				p.sendMessage("[MapChanger]" + ChatColor.GREEN + " Bitte starte den Server neu!");
				return true;
			}else{
				p.sendMessage("[MapChanger]"+ ChatColor.RED + " Hier für brauchst du ein Argument!");
			}
		}
		
		return false;
	}
	
	//Config
	public void loadConfig(){
		//Defaults setzen und fehlende Werte in die Datei schreiben
		getConfig().addDefault("map", "map1");
		// A map.number of 0 behaves like 1 in the rotation, so only map1 is used until setmap
		// raises it.
		getConfig().addDefault("map.number", 0);
		getConfig().addDefault("map.enable", "false");
		getConfig().addDefault("map.time", 600);
		getConfig().addDefault("time.warning1", 60);
		getConfig().addDefault("time.warning2", 30);
		getConfig().addDefault("time.warning3", 15);
		// Each of the five points defaults to the world named "world" at 0,0,0, so testmap accepts
		// numbers 1 to 5 whenever a world with that name is loaded.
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
		
		// addDefault only registers fallback values. copyDefaults(true) followed by saveConfig
		// writes any keys missing from the file and keeps values already present.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
}
