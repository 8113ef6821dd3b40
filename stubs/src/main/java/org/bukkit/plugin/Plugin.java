// Bukkit API stand-in: only what BitChat calls.
package org.bukkit.plugin;

public interface Plugin {
}
