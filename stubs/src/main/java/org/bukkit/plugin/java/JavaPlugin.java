// Stand-in for Bukkit's JavaPlugin: its config is plugins/<plug-in name>/config.yml.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {

	File file = new File("plugins/" + Bukkit.getServer().name, "config.yml");
	/**
	 * Read once at construction; Bukkit reads it lazily and adds the jar's defaults.
	 */
	FileConfiguration config = new FileConfiguration(file);

	public FileConfiguration getConfig(){
		return config;
	}

	public void saveConfig(){
		config.save(file);
	}

	public Server getServer(){
		return Bukkit.getServer();
	}

	public void onEnable(){
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
}
