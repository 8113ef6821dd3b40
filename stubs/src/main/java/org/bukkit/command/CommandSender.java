// Bukkit API stand-in: only what BitChat calls.
package org.bukkit.command;

public interface CommandSender {
	boolean hasPermission(String name);
}
