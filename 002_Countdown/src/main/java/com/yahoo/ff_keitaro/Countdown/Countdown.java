package com.yahoo.ff_keitaro.Countdown;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.plugin.java.JavaPlugin;

public class Countdown extends JavaPlugin {

	public static Countdown plugin;
	
	// initialize countdown default values
	public final Logger logger = Logger.getLogger("Minecraft");
	public int mycounter = 0;
	public int mytaskid = 0;
	public String displayatten = "";
	public String displaybyhalfminute = "";
	public String displaybyminute = "";
	public String displaybyhour = "";
	public String timer_info = "";
	public String timer_message = "";
	public String timer_message_final = "";
	public String timer_zero_mess = "";
	public String timer_start_mess = "";
	public String mycommand = "";

	public Configuration configuration = null;
	public String temp = "";
	public Boolean job_running = false;
	public Player myplayer = null;
    	public FileConfiguration customConfig = null;
    	public File customConfigFile = null;

    	@EventHandler
    	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {   		
		// Check that sender is a player
		if (sender instanceof Player)
		{
			// Process the /countdown command
	    		if (cmd.getName().equalsIgnoreCase("countdown")) {

	    			// permission check - countdown.start
	    			if(sender.hasPermission("countdown.start")) {
	    				
	    				// check if a job is running already
	    				if (!job_running) { // no job is running
	    					// the end command runs as the player who starts the timer
	    					myplayer = (Player) sender;
	    					
	    					if(args.length == 0) { // not enough arguments
	    						sender.sendMessage("usage: '/countdown ##' or '/countdown <timer name>'");
	    					} else if(args[0].equals("reload")) { // reload command
	    					
	    						// reload config - default timer messages
	    		    			this.reloadConfig();
	    		    			FileConfiguration config = this.getConfig();
	    		    			displayatten = config.getString("displayatten"); 
	    		    			displaybyhalfminute = config.getString("displaybyhalfminute"); 
	    		    			displaybyminute = config.getString("displaybyminute");
	    		    			displaybyhour = config.getString("displaybyhour");
	    		    			sender.sendMessage("Configuration reloaded");
	    		    			
	    		    			// save config extra safety 
	    		    			this.saveConfig();
	    		  	    	
	    		    			// reload custom config - timer values
	     					this.reloadCustomConfig();
	     					
	    					} else { // numeric, now we will also need to check for timer name match
	    						FileConfiguration timer_config = getCustomConfig();
	    						timer_info = timer_config.getString(args[0]);
	    						if (timer_info != null) { // got a result searchable by the parameter
	    							// retrieve the messages
	    							timer_message = timer_config.getString(args[0] + ".message");
	    							
	    							// DEBUG: log custom config usage
	    							logger.info("[Countdown] DEBUG FOUND MATCHING TIMER NAME");
	    							
	    							
	    							// only continue if the timer has a message
	    							if (timer_message != null) { 
	    								// grab remaining timer info from timers.yml	
	    								timer_zero_mess = timer_config.getString(args[0] + ".zero_mess");
	    								timer_start_mess = timer_config.getString(args[0] + ".start_mess");
	    								mycommand = timer_config.getString(args[0] + ".cmd");
	    								
	    		    					// output starting message (if it exists)
	    		    					if(timer_start_mess != null && !timer_start_mess.isEmpty()) {
	    		    						ChatColor RED = ChatColor.RED;
	    		    						ChatColor WHITE = ChatColor.WHITE;
	    		    						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + timer_start_mess);
	    		    					}
	    		    					
	    								// read the timer's start value
	    								timer_info = timer_config.getString(args[0] + ".start");
	    								
	    								// The start value must be a whole-number string; a
	    								// non-numeric or missing value throws
	    								// NumberFormatException here, and this branch has no
	    								// catch, so the exception leaves onCommand.
	    								long mycount = Long.valueOf(timer_info);
	    								
	    								// initialize the job (and make sure it's not zero seconds)
	    								mycount = mycount*20;
	    								// Integer.parseInt rejects values beyond int range that
	    								// Long.valueOf accepted, so large start values throw here.
	    								mycounter = Integer.parseInt(timer_info);
	    								
	    								long mysecond = 20;
	    								if (mycount > 0) {
	    									job_running = true;
	    	    			    			// The task runs on the main thread, where the server's
	    	    			    			// API must be called. The first run comes after a
	    	    			    			// 20-tick delay, so the first broadcast happens one
	    	    			    			// second after the command.
	    	    			    			mytaskid = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new myrunner(), mysecond, mysecond);
	    								}
	    							}
	    						} else { // else case, so try to convert it to a number
	    							
	    							// DEBUG: log custom config usage
	    							logger.info("[Countdown] DEBUG IN ELSE CASE FOR NUMBER");
	    							
	    							
	    				        	long mycount = 0;
	    				        	
	    				        	try {
	    				        		// try to convert it to a number
	    				        		mycount = Long.valueOf(args[0]);
			    						
	    								// initialize the job (and make sure it's not zero seconds)
			    						mycount = mycount*20;
	    								// The same int range limit as for named timers applies; a
	    								// number that fits a long but not an int falls into the
	    								// catch below and reports "Timer not found".
	    								mycounter = Integer.parseInt(args[0]);
	    								
	    								long mysecond = 20;
	    								if (mycount > 0) {
	    									job_running = true;
	    									// a numeric timer has no messages of its own
	    									timer_message = null;
	    									timer_zero_mess = null;
	    	    			    			mytaskid = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new myrunner(), mysecond, mysecond);
	    								}
	    				        	} catch (NumberFormatException e) { 
	    				        		// invalid command, (not a number and not a known timer)
	    				        		sender.sendMessage("Unable to start new timer. Timer not found.");
	    				        	}
	    						}
						}
	    				} else { // a job is already running
	    					if (args.length != 0) { // an argument was passed
		    					if(args[0].equals("cancel")) { // they passed the cancel parameter
		    						// Cancelling stops the task and clears the messages as the end
		    						// of a timer does, so a later numeric timer broadcasts bare numbers.
		    						this.getServer().getScheduler().cancelTask(mytaskid);
		    						timer_message = null;
		    						timer_message_final = null;
		    						timer_zero_mess = null;
		    						
		    						// mark the job as stopped so a new timer can be started
		    						job_running = false;
		    					} else { // not the right parameter
			    					sender.sendMessage("Unable to start new timer. Timer already running.");
		    					}
	    					} else { // no params at all
		    					sender.sendMessage("Unable to start new timer. Timer already running.");
	    					}
						}
					}
		    		return true;
				}
			} 
		return false;
	}
	
	/**
	 * Runs once per second. It broadcasts at most one message per tick, from the first branch that
	 * matches: 10 to 1 seconds, then whole hours, whole minutes, whole half-minutes. For example,
	 * 3600 counts as an hour, not a minute, and 120 counts as a minute, not a half-minute.
	 */
	public class myrunner implements Runnable {
		@Override
		public void run()
		{
			// formatting constants for the broadcast messages
			ChatColor RED = ChatColor.RED;
			ChatColor WHITE = ChatColor.WHITE;

			// Figure out if we should display the message
			if (mycounter <= 10 && mycounter > 0)
			{
				// Display flags are compared to the string "true", so a missing key (null) or any
				// other value disables that branch.
				if ("true".equals(displayatten)) {				
					
					// if we have a timer message
					if(timer_message != null && !timer_message.isEmpty()) {
						temp = String.valueOf(mycounter); // convert the counter to string
						// Each "<x>" in the message becomes the remaining seconds, e.g. "Restart
						// in <x>s" at 30 gives "Restart in 30s".
						timer_message_final = timer_message.replace("<x>", temp); // replace the text with the counter
						
						// Display the message to the players
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + timer_message_final);
					} else { // no timer message, just show the counter
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + mycounter);
					}
				}				
					
			}
			else if (mycounter % 3600 == 0 && mycounter != 0)
			{
				// The hour branch is tested before the minute branch, so multiples of 3600 use
				// only the displaybyhour flag.
				if ("true".equals(displaybyhour)) {
					
					// if we have a timer message
					if(timer_message != null && !timer_message.isEmpty()) {
						temp = String.valueOf(mycounter);
						timer_message_final = timer_message.replace("<x>", temp);
						
						// Display the message to the players
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + timer_message_final);
					} else { // no timer message, just show the counter
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + mycounter);
					}
				}
			}
			else if (mycounter % 60 == 0 && mycounter != 0)
			{
				if ("true".equals(displaybyminute)) {
					
					// if we have a timer message
					if(timer_message != null && !timer_message.isEmpty()) {
						temp = String.valueOf(mycounter);
						timer_message_final = timer_message.replace("<x>", temp);
						
						// Display the message to the players
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + timer_message_final);
					} else { // no timer message, just show the counter
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + mycounter);
					}
				}
			}
			else if (mycounter % 30 == 0 && mycounter != 0) 
			{
				if ("true".equals(displaybyhalfminute)) {
					
					// if we have a timer message
					if(timer_message != null && !timer_message.isEmpty()) {
						temp = String.valueOf(mycounter);
						timer_message_final = timer_message.replace("<x>", temp);
						
						// Display the message to the players
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + timer_message_final);
					} else { // no timer message, just show the counter
						Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + mycounter);
					}
				} 
			}

			// Figure out if we should stop the job
			if (mycounter <= 0)
			{						
				// The command runs only when a zero message is also set; a timer with cmd but no
				// zero_mess never dispatches it.
				if(timer_zero_mess != null && !timer_zero_mess.isEmpty()) {
					Bukkit.broadcastMessage(RED + "[SERVER] " + WHITE + timer_zero_mess);

					// run command
					if (mycommand != null && !mycommand.isEmpty()) {
	    					// The command runs as the player who started the timer, with that
	    					// player's permissions.
	    					Bukkit.dispatchCommand(myplayer, mycommand);
					}
				}
				
				// clean up the variable(s) and end the job
				timer_message = null;
				timer_message_final = null;
				timer_zero_mess = null;
				getServer().getScheduler().cancelTask(mytaskid);
				
				// mark the job as stopped so a new timer can be started
				job_running = false;				
			}

			// Decrease the counter 1 second
			mycounter--;
		}
	}
	
    	/**
    	 * Reads timers.yml from the data folder and falls back to the copy bundled in the jar for
    	 * missing keys. A missing file yields an empty configuration with no error.
    	 */
    	public void reloadCustomConfig() {
		if (customConfigFile == null) {
		    customConfigFile = new File(getDataFolder(), "timers.yml");
		}
		// Every reload replaces customConfig, so any defaults added before the reload are lost.
		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
	    
		// Look for defaults in the bundled timers.yml
		InputStream defConfigStream = this.getResource("timers.yml");
		if (defConfigStream != null) {
		    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
		    customConfig.setDefaults(defConfig);
		}
    	}

    	/**
    	 * Loads the timer file lazily the first time it is needed.
    	 */
    	public FileConfiguration getCustomConfig() {
		if (customConfig == null) {
		    this.reloadCustomConfig();
		}
		return customConfig;
    	}

    	public void saveCustomConfig() {
		// Nothing is written before reloadCustomConfig has run at least once.
		if (customConfig == null || customConfigFile == null) {
		    return;
		}
		try {
		    customConfig.save(customConfigFile);
		} catch (IOException ex) {
		    Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
		}
    	}

    	@Override
    	public void onEnable() {
    		logger.info("[Countdown] has been enabled.");
    		
    		// Set up the default config file here
    		this.getConfig().options().copyDefaults(true);
    		FileConfiguration config = this.getConfig();
    	    displayatten = config.getString("displayatten"); 
    	    displaybyhalfminute = config.getString("displaybyhalfminute"); 
    	    displaybyminute = config.getString("displaybyminute");
    	    displaybyhour = config.getString("displaybyhour");
	    	this.saveConfig();
	    	
    		// Set up the default custom config file here
		reloadCustomConfig();
		// Saves right after loading so a timers.yml exists in the data folder for editing.
		saveCustomConfig();

		FileConfiguration timer_config = getCustomConfig();
		// This default goes into the in-memory timer config after it has been saved, and the next
		// line saves the main config, so the default is not written to timers.yml.
		timer_config.addDefault("Example.String", "Yo I am a string");
		this.saveConfig();
	}

    	@Override
    	public void onDisable() {
 		logger.info("[Countdown] has been disabled.");
	}
}
