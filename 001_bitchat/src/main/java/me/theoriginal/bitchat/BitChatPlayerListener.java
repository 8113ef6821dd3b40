/*
 * Inserts player messages into the BitChatLog table, one row per message holding the player name,
 * the text and the time. Chat is always recorded, while command lines are recorded only while
 * logCommands is true. logCommands starts false and changes only through toggleLogging, which the
 * plugin calls for "bc". Each insert opens and closes its own connection using the plugin's
 * current config values.
 */
package me.theoriginal.bitchat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class BitChatPlayerListener implements Listener {
	Logger log = Logger.getLogger("BitChatLog");
	public BitChat plugin;
	private boolean logCommands = false;
	
	public BitChatPlayerListener(BitChat instance) {
		plugin = instance;
		// Registering the listener in its constructor means that constructing it activates both
		// handlers.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		try {
			addMessagetoDB(event.getMessage(), event.getPlayer());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		// While logCommands is false, commands pass through without being recorded.
		if (logCommands) {
			try {
				addMessagetoDB(event.getMessage(), event.getPlayer());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void toggleLogging() {
		logCommands = !logCommands;

		if (logCommands) {
			log.info("[BitChat] Logging enabled.");
		} else {
			log.info("[BitChat] Logging disabled.");
		}
	}
	
	public void addMessagetoDB(String msg, Player player) throws SQLException {
		try {
			// The driver class is loaded by name before connecting; a failure is only printed, and
			// the connection attempt still follows.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Connection conn = DriverManager.getConnection("jdbc:mysql://"+plugin.getConfig().getString("server")+"/"+plugin.getConfig().getString("database"), plugin.getConfig().getString("user"), plugin.getConfig().getString("password"));
		try {
			// The timestamp is taken at insert time, and getTime gives milliseconds since the
			// epoch for the bigint Date column.
			Date date = new Date();
			// Values are bound as parameters so chat text cannot alter the statement
			PreparedStatement SQL = conn.prepareStatement("INSERT INTO BitChatLog (Player, Message, Date) VALUES (?, ?, ?)");
			SQL.setString(1, player.getName());
			SQL.setString(2, msg);
			SQL.setLong(3, date.getTime());
			SQL.executeUpdate();
			SQL.close();
		} finally {
			// The connection is closed here even when the insert throws, and a new one is opened
			// for the next message.
			conn.close();
		}
	}
}
