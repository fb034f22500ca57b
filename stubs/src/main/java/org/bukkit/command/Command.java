// Stand-in for Bukkit's Command: the console server hands one to onCommand.
package org.bukkit.command;

public class Command {
}
