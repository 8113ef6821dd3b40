package me.theoriginal.bitchat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Database settings come from the config keys server, database, user and
 * password.
 */
public class BitChat extends JavaPlugin{
		
	Logger log = Logger.getLogger("BitChatLog"); 
	
	private BitChatPlayerListener playerlistener = null;
	
	public void createTable() throws SQLException {
		
		//Get database connection stuff from the config
		Connection connection = DriverManager.getConnection("jdbc:mysql://" + this.getConfig().getString("server") + "/" + this.getConfig().getString("database"), this.getConfig().getString("user"), this.getConfig().getString("password"));
		
		try {
			//Create the table if it doesn't exist yet
			PreparedStatement CreateTable = connection.prepareStatement("CREATE TABLE IF NOT EXISTS `BitChatLog`("
					+ "`ID` INT NOT NULL AUTO_INCREMENT, "
					+ "`Player` text NOT NULL, "
					+ "`Message` text NOT NULL, "
					+ "`Date` text(20) NOT NULL, "
					+ "PRIMARY KEY (`ID`)) "
					+ "ENGINE=MyISAM DEFAULT CHARSET=utf8");
			// IF NOT EXISTS keeps an existing table and its rows on every later enable.
			CreateTable.executeUpdate();
		
			CreateTable.close();
		} finally {
			connection.close();
		}
	}
	
	public void loadConfig(){
		//This is the config file stuff
		getConfig().addDefault("#", "BitChat config, makes sure it is correct!");
		getConfig().addDefault("user", "Database username");
		getConfig().addDefault("password", "Database password");
		getConfig().addDefault("database", "Database name");
		getConfig().addDefault("server", "Hostname of your database");
		
		
		//Save the config file
		getConfig().options().copyDefaults(true); // NOTE: You do not have to use "plugin." if the class extends the java plugin
		// copyDefaults only adds missing keys, so values the admin saved are kept.
		saveConfig();
	}

		
	public void onEnable() {
		
		// Config must load before createTable reads the connection keys.
		this.loadConfig();
		
		//This is a hook for the enable
		log.info("[BitChat] v1.0 Enabled!");
		

		
		//Create the table in the database
		try {
			// A database error here is only logged, and the listener is still created below.
			createTable();
		} catch (SQLException e) {
			log.info("[BitChat] Could not communicate with database.");
			e.printStackTrace();
		}
		

		
		//Create the listener
		playerlistener = new BitChatPlayerListener(this);

		
    }

		
	public void onDisable() {
		
		
		//This is the hook for disable
		log.info("[BitChat] Disabled!");
		
		

		this.saveConfig();

		
	
	}
	
	@Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        // Any other command, or a sender without bitchat.toggle, returns false so Bukkit shows the
        // usage.
        if (command.getName().equalsIgnoreCase("bc") && sender.hasPermission("bitchat.toggle")) {
        	// This toggles command logging only; chat is always logged.
        	playerlistener.toggleLogging();
            return true;
        }
        else {
        	return false;
        }
    }

}
