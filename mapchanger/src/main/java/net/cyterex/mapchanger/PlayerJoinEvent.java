/*
 * When rotation is enabled, each joining player is teleported to the slot named in "map.current",
 * which the repeating task in main sets. All settings come from the main plugin instance passed in
 * at construction.
 */
package net.cyterex.mapchanger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PlayerJoinEvent implements Listener {
	
	private main main;
	
	public PlayerJoinEvent(main main) {
		this.main = main;
	}
	
	@EventHandler
	public void onPlayerJoin(org.bukkit.event.player.PlayerJoinEvent event) {
		
		// Any NullPointerException in the lookup or teleport is swallowed, so the player stays
		// where they joined.
		try {
			
		if("true".equals(main.getConfig().getString("map.enable"))) {
		
			String  currentMap= main.getConfig().getString("map.current");
		
			int posX = main.getConfig().getInt(currentMap + ".x");
			int posY = main.getConfig().getInt(currentMap + ".y");
			int posZ = main.getConfig().getInt(currentMap + ".z");
			String world = main.getConfig().getString(currentMap + ".world");
					
			Location teleportloc = new Location(Bukkit.getWorld(world), posX, posY, posZ);
			
			event.getPlayer().teleport(teleportloc);
			
		    }
		} catch (NullPointerException e) {}
		
	}
	
}
