// Stand-in for Bukkit's Player: an operator holds every permission, others none; the id comes from
// the name, as on an offline-mode server; what the player is sent is printed as "[NAME] MESSAGE".
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	String name;
	boolean op;

	public Player(String name, boolean op){
		this.name = name;
		this.op = op;
	}

	public String getName(){
		return name;
	}

	public UUID getUniqueId(){
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	public boolean hasPermission(String permission){
		return op;
	}

	public void sendMessage(String message){
		System.out.println("[" + name + "] " + message);
	}
}
