// Bukkit API stand-in: only what BitChat calls.
package org.bukkit.event;

public interface Listener {
}
