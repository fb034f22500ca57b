/*
 * Moderates a Bukkit server's chat. Staff holding mute.perm can toggle permanent mutes, set timed
 * mutes, switch the whole chat on or off, and set a per-player slowmode delay. Mute entries (keyed
 * by player UUID string) and the "chat" switch live in the plugin config and are saved when
 * commands change them, while slowmode lives only in memory. onCommand writes this state and
 * onChat reads it for every message, cancelling the event when a rule blocks it. Both methods are
 * synchronized on the plugin, so the async chat handler and command handling never interleave.
 */
package net.syterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Taken once when the plugin is built; every read and write below goes through this one
	 * reference.
	 */
	FileConfiguration config = getConfig();
	
	/**
	 * Players waiting out the slowmode delay; it is synchronized because the async chat thread
	 * adds to it while a scheduled task removes from it.
	 */
	List<Player> slow = Collections.synchronizedList(new ArrayList<Player>());
	
	boolean slowmode = false;
	/**
	 * Slowmode delay in server ticks at 20 per second, so "/slow 5" stores 100.
	 */
	long slowmodeTicks;
	
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);

		saveConfig();
		
		// Stored as the string "true" because onChat compares getString("chat") to "true".
		if(!config.contains("chat")){
			config.set("chat", "true");
			saveConfig();
		}
		
		super.onEnable();
	}
	
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		// Every command block below needs a Player sender with mute.perm; any other sender gets no
		// reply.
		if(label.equalsIgnoreCase("mute") && sender instanceof Player){
			Player p = (Player) sender;
			if(p.hasPermission("mute.perm")){
				if(args.length==0){
					p.sendMessage("§e===================================================================");
					p.sendMessage("§e/mute <Player>");
					p.sendMessage("§e 30 min == 30, 1 hour == 60, 2 hours == 120");
					p.sendMessage("§e 1day == 1440, 1week == 10080, 1 mounth == 43800, 1 year == 525600");
					p.sendMessage("§e/tempmute <Player> <minute(s)>");
					p.sendMessage("§e/chat <off/on>");
					p.sendMessage("§e/slow <(seconde(s)>");
					p.sendMessage("§e/slowmode reset");
					p.sendMessage("§e===================================================================");
				} else if(args.length == 1){
					Player t = Bukkit.getPlayer(args[0]);
					if(t == null){
						p.sendMessage("This player is offline");
					} else {
						// Players holding mute.perm can never be muted, so their UUID never
						// appears as a mute entry.
						if(!t.hasPermission("mute.perm")){
							String id = t.getUniqueId().toString();
							// Acts as a toggle: with no entry the player is muted with "muted",
							// and with any entry, permanent or timed, the entry is removed, so
							// /mute also lifts a timed mute.
							if(!config.contains(id)){
								t.sendMessage("§cYou are mute!");
								p.sendMessage("§aYou mute " + t.getName() + "!");
								config.set(id, "muted");
								saveConfig();
							} else {
								t.sendMessage("§aYou're more mute");
								p.sendMessage("§aYou have unmute " + t.getName() + "!");
								config.set(id, null);
								saveConfig();
							}
						} else {
							p.sendMessage("§cYou can not mute someone who has permissions");
						}
					}
				} else {
					p.sendMessage("§c/mute <Player>");
				}
			} else {
				p.sendMessage("§cYou do not have permission to use this command!");
			}
		}
		
		if(label.equalsIgnoreCase("tempmute") && sender instanceof Player){
			Player p = (Player) sender;
			if(p.hasPermission("mute.perm")){
				if(args.length==2){
					Player t = Bukkit.getPlayer(args[0]);
					if(t == null){
						p.sendMessage("This player is offline");
					} else {
						String id = t.getUniqueId().toString();
						if(t.hasPermission("mute.perm")){
							p.sendMessage("§cYou can not mute someone who has permissions");
						} else {
							// An existing entry blocks a new timed mute rather than replacing it.
							if(!config.contains(id)){
								try{
									// For example, "30" stores now plus 1,800,000 milliseconds as
									// the expiry; non-numeric input shows the usage line instead.
									long minutes = Integer.valueOf(args[1]);
									long expiry = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes);
									config.set(id, expiry);
									saveConfig();
									p.sendMessage("§aYou mute " + t.getName() + " " + args[1]+ " minute(s)!");
									t.sendMessage("§cYou aremute during " + args[1] + " minute(s)!");
								} catch (NumberFormatException e){
									p.sendMessage("§c/mute <Player> <time(minute)>!");
								}
							} else {
								p.sendMessage("§c" + t.getName() + " is already mute!");
							}
						}
					}
				} else {
					p.sendMessage("§c/mute <Player> <time(minute)>!");
				}
			} else {
				p.sendMessage("§cYou do not have permission to use this command!");
			}
		}
		
		if(label.equalsIgnoreCase("chat") && sender instanceof Player){
			Player p = (Player) sender;
			if(p.hasPermission("mute.perm")){
				if(args.length==1){
					if(args[0].equalsIgnoreCase("on")){
						config.set("chat", "true");
						Bukkit.broadcastMessage("§a" + p.getName() + " put the chat on");
						saveConfig();
					} else if(args[0].equalsIgnoreCase("off")){
						config.set("chat", "false");
						Bukkit.broadcastMessage("§c" + p.getName() + " put the chat off");
						saveConfig();
					} else {
						p.sendMessage("§c/chat <off/on>!");
					}
				} else {
					p.sendMessage("§c/chat <off/on>!");
				}
			} else {
				p.sendMessage("§cYou do not have permission to use this command!");
			}
		}
		
		if(label.equalsIgnoreCase("slow") && sender instanceof Player){
			Player p = (Player) sender;
			if(p.hasPermission("mute.perm")){
				if(args.length==1){
					try{
						// The seconds are multiplied by 20 to give ticks, so "3" gives 60;
						// enabling slowmode only takes effect for players without a mute entry.
						slowmodeTicks = Integer.valueOf(args[0]) * 20;
						slowmode = true;
						Bukkit.broadcastMessage("§c" +  p.getName() + " put the chat in slowmode at " + args[0] + " seconds per message per people!");
					} catch (NumberFormatException e){
						p.sendMessage("§c/slow <time player message seconde(s)>");
					}
				} else {
					p.sendMessage("§c/slow <time player message seconde(s)>");
				}
			} else {
				p.sendMessage("§cYou do not have permission to use this command!");
			}
		}
		
		if(label.equalsIgnoreCase("slowmode") && sender instanceof Player){
			Player p = (Player) sender;
			if(p.hasPermission("mute.perm")){
				if(args.length==1){
					if(args[0].equalsIgnoreCase("reset")){
						slowmode = false;
						// Players already in the slow list stay there until their scheduled
						// removal runs.
						slowmodeTicks = 0;
						Bukkit.broadcastMessage("§a" +  p.getName() + " put the chat in normalmode!");
					} else {
						p.sendMessage("§c/slowmode <reset>!");
					}
				} else {
					p.sendMessage("§c/slowmode <reset>!");
				}
			} else {
				p.sendMessage("§cYou do not have permission to use this command!");
			}
		}
		// Returning true stops Bukkit from printing the command's usage text, so every error reply
		// comes from the messages above.
		return true;
	}
	
	@EventHandler
	public synchronized void onChat(AsyncPlayerChatEvent e){
		Player p = e.getPlayer();
		String id = p.getUniqueId().toString();
		// When the switch is "true", mute and slowmode rules apply; otherwise only mute.perm
		// holders may talk.
		if(config.getString("chat").equalsIgnoreCase("true")){
			if(config.contains(id)){
				// "muted" marks a permanent mute, any other value is the expiry time in millis
				if(config.getString(id).equalsIgnoreCase("muted")){
					e.setCancelled(true);
					p.sendMessage("§cYou are muted!");
				} else {
					// The first message after the expiry clears the entry and goes through, so a
					// 30-minute mute lets a message at minute 31 pass.
					long expiry = config.getLong(id);
					if(expiry > System.currentTimeMillis()){
						e.setCancelled(true);
						p.sendMessage("§cYou are muted!");
					} else {
						e.setCancelled(false);
						config.set(id, null);
						p.sendMessage("§aYou are unmuted");
						saveConfig();
					}
				}
			} else {
				if(slowmode){
					// Staff skip slowmode entirely and never enter the slow list.
					if(p.hasPermission("mute.perm")){
						e.setCancelled(false);
					}
					else {
						// A player stays in this list from a sent message until the scheduled task
						// removes them after slowmodeTicks.
						if(slow.contains(p)){
							p.sendMessage("§cWait the chat is in slowmode!");
							e.setCancelled(true);
						} else {
							e.setCancelled(false);
							slow.add(p);
							// The delay is read when the message is sent, so a later /slow or
							// reset does not change removals that are already scheduled.
							Bukkit.getScheduler().runTaskLater(this, new Runnable(){
								public void run(){
									slow.remove(p);
								}
							}, slowmodeTicks);
						}
					}
				} else {
					e.setCancelled(false);
				}
				
			}
		} else {
			if(p.hasPermission("mute.perm")){
				e.setCancelled(false);
			} else {
				// Non-staff messages are dropped while the chat is off, even for players with no
				// mute entry.
				e.setCancelled(true);
				p.sendMessage("§cThe chat is off!");
			}
		}
	}
}
