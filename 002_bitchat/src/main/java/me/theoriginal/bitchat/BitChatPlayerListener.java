/*
 * Stores player chat lines, and optionally player commands, as rows in the BitChatLog MySQL table
 * with the player name, message text and a timestamp. The constructor registers this listener with
 * the server's plugin manager, so both handlers start receiving events as soon as it is built.
 * Each insert opens its own connection from the plugin's config values and closes it afterwards.
 * Chat is written on every event, while commands depend on a flag that toggleLogging flips.
 */
package me.theoriginal.bitchat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class BitChatPlayerListener implements Listener{

	Logger log = Logger.getLogger("BitChatLog"); 
	
	    public BitChat plugin;
	    /**
	     * Starts false, so commands are not stored until toggleLogging runs once; chat logging
	     * never reads this flag.
	     */
	    private boolean logCommands = false;


	    
	    //This is the listener related stuff
	    public BitChatPlayerListener(BitChat instance) {
	        plugin = instance;
	    	plugin.getServer().getPluginManager().registerEvents(this, plugin);
	    }
	    
	    //When the player talks to the channel
	    @EventHandler
	    public void onPlayerChat(PlayerChatEvent event) {
	    	try {
				addMessagetoDB(event.getMessage(), event.getPlayer());
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    	
	    }
	    
	    @EventHandler
	    public void onPlayerCommand(PlayerCommandPreprocessEvent event){
	    	if (logCommands){
	    	try {
				addMessagetoDB(event.getMessage(), event.getPlayer());
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    	}
	    }
	    
	    public void toggleLogging(){
	    	logCommands = !logCommands;

	    	if (logCommands){
				log.info("[BitChat] Logging enabled.");    		
	    	}
	    	else {
	    		log.info("[BitChat] Logging disabled.");
	    	}
	    }
	    
	    public void addMessagetoDB(String msg, Player player) throws SQLException {	
	    	try 
	        {
	    		// A failure to load the driver class is only printed, and the method still goes on
	    		// to request a connection.
	    		Class.forName("com.mysql.jdbc.Driver");
	        }
	    	catch(Exception e)
	        {
	            e.printStackTrace();
	        }
			
			//Get database connection stuff from the config
			Connection conn = DriverManager.getConnection("jdbc:mysql://" + plugin.getConfig().getString("server") + "/" + plugin.getConfig().getString("database"), plugin.getConfig().getString("user"), plugin.getConfig().getString("password"));
			
			
			try {
				//Format the current date and time
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date = new Date();
						
				//Log the player and the message
				PreparedStatement SQL = conn.prepareStatement("INSERT INTO BitChatLog (Player, Message, Date) VALUES (? , ?,?)");
				SQL.setString(1, player.getName());
				SQL.setString(2, msg);
				// The pattern has fixed-width fields running from year down to second, so the
				// stored text sorts in time order.
				SQL.setString(3, dateFormat.format(date));
				SQL.executeUpdate();
			
				SQL.close();
			} finally {
				// Running in finally releases the connection even when preparing or executing the
				// insert throws.
				conn.close();
			}
			
	    }
}
