/*
 * Logs player chat to a MySQL table as a Bukkit plugin. On enable it writes placeholder database
 * settings to the config, then creates the log table if it is missing. It then builds the listener
 * that records messages. The server, database, user and password config keys are read on every
 * connection to build the JDBC URL, and the "bc" command flips the listener's command logging.
 */
package me.theoriginal.bitchat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class BitChat extends JavaPlugin {
	Logger log = Logger.getLogger("BitChatLog");
	private BitChatPlayerListener playerlistener = null;
	
	public void createTable() throws SQLException {
		Connection connection = DriverManager.getConnection("jdbc:mysql://"+ this.getConfig().getString("server") + "/" + this.getConfig().getString("database"), this.getConfig().getString("user"), this.getConfig().getString("password"));
		try {
			// Date is a bigint because the listener stores epoch milliseconds there.
			PreparedStatement CreateTable = connection.prepareStatement("CREATE TABLE IF NOT EXISTS `BitChatLog`(`ID` INT NOT NULL AUTO_INCREMENT,`Player` text NOT NULL, `Message` text NOT NULL, `Date` bigint(20) NOT NULL, PRIMARY KEY (`ID`)) ENGINE=MyISAM DEFAULT CHARSET=utf8");
			CreateTable.executeUpdate();
			CreateTable.close();
		} finally {
			connection.close();
		}
	}
	
	public void loadConfig() {
		this.getConfig().addDefault("user", "Database username");
		this.getConfig().addDefault("password", "Database password");
		this.getConfig().addDefault("database", "Database name");
		this.getConfig().addDefault("server", "Hostname of your database");
		// Only absent keys receive placeholders; existing values are kept, and saveConfig writes
		// the result to disk for editing.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
	}
	
	@Override
	public void onEnable() {
		// The config must be loaded first, since createTable reads the connection settings from
		// it.
		this.loadConfig();
		log.info("[BitChat] v1.0 Enabled!");
		
		try {
			this.createTable();
		} catch (SQLException e) {
			// If table creation fails, the error is only printed, and the listener is still
			// created.
			e.printStackTrace();
		}
		
		// playerlistener stays null until this line, so onCommand depends on onEnable having run.
		playerlistener = new BitChatPlayerListener(this);
	}

	@Override
	public void onDisable() {
		log.info("[BitChat] Disabled!");
		this.saveConfig();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		if (command.getName().equalsIgnoreCase("bc")) {
			// Only command logging changes; chat logging stays on regardless.
			playerlistener.toggleLogging();
			return true;
		}
		return false;
	} 
}
