// Stand-in for Bukkit's AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's event, it carries no message text.
 */
public class AsyncPlayerChatEvent {

	Player player;
	boolean cancelled;

	public AsyncPlayerChatEvent(Player player){
		this.player = player;
	}

	public Player getPlayer(){
		return player;
	}

	public boolean isCancelled(){
		return cancelled;
	}

	public void setCancelled(boolean cancel){
		cancelled = cancel;
	}
}
