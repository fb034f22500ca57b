// Stand-in for Bukkit's static entry point: hands on to the console server.
package org.bukkit;

import org.bukkit.entity.Player;

public class Bukkit {

	static Server server;

	public static Server getServer(){
		return server;
	}

	public static Server getScheduler(){
		return server;
	}

	public static Player getPlayer(String name){
		return server.players.get(name.toLowerCase());
	}

	public static void broadcastMessage(String message){
		for(Player p : server.players.values()){
			p.sendMessage(message);
		}
	}
}
