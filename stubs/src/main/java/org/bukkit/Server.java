// Stand-in for a Minecraft server: a console that loads the plug-in that plugin.yml names and reads
// "join NAME", "op NAME", "NAME /LABEL ARG..." and "NAME TEXT..." a line at a time. It is also the
// plug-in manager and the scheduler (20 ticks a second).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	public final String name;
	Map<String, Object> commands;
	JavaPlugin plugin;
	Map<String, Player> players = new LinkedHashMap<String, Player>();
	ArrayList<Listener> listeners = new ArrayList<Listener>();
	Timer timer = new Timer(true);

	public Server() throws Exception {
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		name = (String) yml.get("name");
		commands = (Map<String, Object>) yml.get("commands");
		Bukkit.server = this;
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			server.line(line);
		}
		server.timer.cancel();
	}

	public void line(String line) throws Exception {
		String[] w = line.trim().split(" +", 2);
		if(w.length < 2){
			return;
		}
		if(w[0].equals("join") || w[0].equals("op")){
			players.put(w[1].toLowerCase(), new Player(w[1], w[0].equals("op")));
			return;
		}
		Player p = Bukkit.getPlayer(w[0]);
		if(p == null){
			System.out.println(w[0] + " is not online");
		} else if(w[1].startsWith("/")){
			String[] a = w[1].substring(1).split(" +");
			if(commands.containsKey(a[0].toLowerCase())){
				// The result of onCommand is ignored here, while Bukkit sends the command's usage
				// from plugin.yml when it is false.
				plugin.onCommand(p, new Command(), a[0], Arrays.copyOfRange(a, 1, a.length));
			} else {
				p.sendMessage("Unknown command");
			}
		} else {
			AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p);
			for(Listener l : listeners){
				for(Method m : l.getClass().getMethods()){
					if(m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(e)){
						m.invoke(l, e);
					}
				}
			}
			if(!e.isCancelled()){
				Bukkit.broadcastMessage("<" + p.getName() + "> " + w[1]);
			}
		}
	}

	public Server getPluginManager(){
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}

	/**
	 * The plugin argument is ignored and the task runs on a timer thread, while Bukkit runs it on
	 * the main server thread.
	 */
	public void runTaskLater(JavaPlugin plugin, Runnable task, long ticks){
		timer.schedule(new TimerTask(){
			public void run(){
				task.run();
			}
		}, ticks * 50);
	}
}
