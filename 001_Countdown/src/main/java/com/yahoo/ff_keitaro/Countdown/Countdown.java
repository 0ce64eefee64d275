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
import org.bukkit.scheduler.BukkitTask;

/**
 * Bukkit plugin for the /countdown command: one timer at a time, either a plain number of seconds
 * or a named timer from timers.yml, with broadcasts at configured intervals.
 */
public class Countdown extends JavaPlugin{
	public static Countdown plugin;
	public final Logger logger = Logger.getLogger("Minecraft");
	public int mycounter=0;
	public BukkitTask mytask;
	public int mytaskid=0;
	public String displayatten="";
	public String displaybyhalfminute="";
	public String displaybyminute="";
	public String displaybyfiveminute="";
	public String displaybyhour="";
	public String timer_info="";
	public String timer_message="";
	public String timer_message_final="";
	public String timer_zero_mess="";
	public String timer_start_mess="";
	public String mycommand="";
	public Configuration configuration = null;
	public String temp="";
	public Boolean job_running=false;
	public Player myplayer=null;
	public FileConfiguration customConfig=null;
	public File customConfigFile = null;
	
	@EventHandler
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) { 
		
		if (sender instanceof Player) {
			
			if (cmd.getName().equalsIgnoreCase("countdown")) { 
				if(sender.hasPermission("countdown.start")){
				
					if (job_running==false){
						// Only a player who may start a timer, while none runs, becomes the one whose
						// identity the end command uses.
						myplayer=(Player) sender;
						//starting new timer
						if((args.length==0)){
							sender.sendMessage("usage: '/countdown ##' - Starts a generic countdown");
							sender.sendMessage("usage: '/countdown (timer name)' - Starts a pre-defined countdown");
							sender.sendMessage("usage: '/countdown time' - Return the number of seconds left");
							sender.sendMessage("usage: '/countdown cancel' - Cancels the current timer");
							sender.sendMessage("usage: '/countdown reload' - Reloads the timer config file");
						} else {
							if (args[0].equals("reload")){
								//reload configuration
								reloadConfig();
								FileConfiguration config = this.getConfig();
								displayatten=config.getString("displayatten");
								displaybyhalfminute=config.getString("displaybyhalfminute");
								displaybyminute=config.getString("displaybyminute");
								displaybyfiveminute=config.getString("displaybyfiveminute");
								displaybyhour=config.getString("displaybyhour");
								sender.sendMessage("Configuration reloaded");								
								saveConfig();
								
								//Reload the timers config file
								reloadCustomConfig();
									
							} else {
								//look the argument up as a pre-defined timer name first
								FileConfiguration timer_config = this.getCustomConfig();
								// A top-level key equal to the argument marks a named timer;
								// otherwise the argument is treated as a number of seconds.
								timer_info=timer_config.getString(args[0]);
								if(timer_info!=null){
									timer_message=timer_config.getString(args[0]+".message");
									logger.info("[Countdown] DEBUG FOUND MATCHING TIMER NAME");
									// A named timer without a .message entry starts nothing and
									// sends no reply.
									if(timer_message!=null){
										timer_zero_mess=timer_config.getString(args[0]+".zero_mess");
										
										//grab timer_startmess, if there is one, EMIT it.
										timer_start_mess=timer_config.getString(args[0]+".start_mess");
										// grab the command, it is dispatched as the player who started the timer.
										mycommand=timer_config.getString(args[0]+".cmd");
										if((timer_start_mess!=null)&&(!timer_start_mess.isEmpty())){
											ChatColor RED = ChatColor.RED;
											ChatColor WHITE = ChatColor.WHITE;
											Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_start_mess);
										}									
										timer_info=timer_config.getString(args[0]+".start");
										// Long.valueOf throws NumberFormatException for a
										// non-numeric start value, and nothing in this branch
										// catches it.
										long mycount=Long.valueOf(timer_info);
										// mycount is only checked for being positive; the seconds
										// left are kept in mycounter. For example, a start of 90
										// gives mycount 1800 ticks and mycounter 90.
										mycount=20*(mycount);
										// The same text is parsed again as an int, so a start
										// beyond int range fails here even though the long parse
										// succeeded.
										mycounter = Integer.parseInt(timer_info);
										long mysecond=20;
											//Only start the task for a positive count
											if (mycount >0){
											job_running=true;
	                                        // The 20-tick delay and period give one run per
	                                        // second, so the first announcement comes one second
	                                        // after the start.
	                                        mytask=getServer().getScheduler().runTaskTimer( this, new myrunner(), mysecond, mysecond );
	                                        mytaskid=mytask.getTaskId();
											}
									}
								}else{
									//starting new timer assuming a number
									logger.info("[Countdown] DEBUG IN ELSE CASE FOR NUMBER");
									long mycount=0;
									
									try {
										 mycount = Long.valueOf(args[0]);
										 mycount=20*(mycount);
										 //Will raise exception if not a number.
										mycounter = Integer.parseInt(args[0]);
										long mysecond=20;
											if (mycount >0){												
		                                        job_running=true;
		                                        // A numeric timer has no messages of its own.
		                                        timer_message=null;
		                                        timer_zero_mess=null;
		                                        mytask=getServer().getScheduler().runTaskTimer( this, new myrunner(), mysecond, mysecond );
		                                        mytaskid=mytask.getTaskId();
												}
									} catch(NumberFormatException nfe) {
										if(args[0].equals("cancel")||args[0].equals("time")){
											sender.sendMessage("No timers are running.");
										} else{
											sender.sendMessage("Unable to start new timer. Timer not found.");
										}
									}									
								}
							}
						} 
					} else {
						// While a timer runs, only "cancel" and "time" are acted on; every other
						// argument is refused.
						if(args.length!=0){
							//Stopping current running timer
							if(args[0].equals("cancel")){
								getServer().getScheduler().cancelTask(mytaskid);
								// Cancelling clears the messages as the end of a timer does, so a
								// later numeric timer broadcasts bare numbers and no end message.
								timer_message=null;
								timer_message_final=null;
								timer_zero_mess=null;
								job_running=false;
								ChatColor RED = ChatColor.RED;
								ChatColor WHITE = ChatColor.WHITE;
								Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+"Timer has been cancelled.");
							} else if(args[0].equals("time")){
								sender.sendMessage("There are "+mycounter+" seconds left.");
							}else {
								sender.sendMessage("Unable to start new timer. Timer already running.");
							}
						} else {
							sender.sendMessage("Unable to start new timer. Timer already running.");
						}
					}
				}
				// This returns true even without permission, so Bukkit does not show its usage
				// text.
				return true; 
			}
		}
		// Senders that are not players, such as the console, are never handled.
		return false; 
	}
	
	public class myrunner implements Runnable {
		@Override
		public void run() {
			ChatColor RED = ChatColor.RED;
			ChatColor WHITE = ChatColor.WHITE;
			// The last ten seconds are checked first, then the largest interval. A value is
			// announced under one setting only: 3600 uses displaybyhour, 600 uses
			// displaybyfiveminute and 90 uses displaybyhalfminute.
			if (mycounter<=10&&mycounter>0){
				if("true".equals(displayatten)){									
					if (timer_message != null && !timer_message.isEmpty()){							
						temp=String.valueOf(mycounter);
						// <x> in the timer message is replaced with the seconds left, e.g. "<x>
						// seconds to go" becomes "5 seconds to go".
						timer_message_final=timer_message.replace("<x>",temp);							
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_message_final);
					} else{
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+mycounter);
					}
				}														
			} else if (mycounter%3600==0 && mycounter!=0 ){
				if("true".equals(displaybyhour)){
					if (timer_message != null && !timer_message.isEmpty()){											
						temp=String.valueOf(mycounter);
						timer_message_final=timer_message.replace("<x>",temp);
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_message_final);
					} else{
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+mycounter);
					}
				}										
			}
			else if (mycounter%300==0 && mycounter!=0 ){
				if("true".equals(displaybyfiveminute)){
					if (timer_message != null && !timer_message.isEmpty()){										
						temp=String.valueOf(mycounter);
						timer_message_final=timer_message.replace("<x>",temp);											
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_message_final);
					} else{
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+mycounter);
					}
				}										
			}
			else if (mycounter%60==0 && mycounter!=0 ){
				if("true".equals(displaybyminute)){
					if (timer_message != null && !timer_message.isEmpty()){										
						temp=String.valueOf(mycounter);
						timer_message_final=timer_message.replace("<x>",temp);
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_message_final);
					} else{
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+mycounter);
					}
				}										
			}										
			else if (mycounter%30==0 && mycounter!=0 ){
				if("true".equals(displaybyhalfminute)){
					if (timer_message != null && !timer_message.isEmpty()){										
						temp=String.valueOf(mycounter);
						timer_message_final=timer_message.replace("<x>",temp);
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_message_final);
					} else{
						Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+mycounter);
					}
				}										
			}
			// This runs on the tick where the counter reaches 0, after any announcement above has
			// been skipped because of the mycounter!=0 checks.
			if(mycounter<=0){
				//display the end message and run the command,
				//but don't display it if there is nothing there to display
				if (timer_zero_mess!=null && !timer_zero_mess.isEmpty()){
					Bukkit.broadcastMessage(RED+"[SERVER] "+WHITE+timer_zero_mess);
					if(mycommand!=null && !mycommand.isEmpty()){
						// The command runs as myplayer, the player who started this timer.
						Bukkit.dispatchCommand(myplayer, mycommand);
				    }
				}
				// Clearing the messages means a later numeric timer broadcasts bare numbers and no
				// end message.
				timer_message=null;
				timer_message_final=null;
				timer_zero_mess=null;	
				getServer().getScheduler().cancelTask(mytaskid); 
				job_running=false;
			}
			//one second has passed
			mycounter--;
		}//end of run
		
	}//end of myrunner
	
	/**
	 * Reloads the timer yaml file
	 */
	public void reloadCustomConfig() {
	    if (customConfigFile == null) {
	    // The file path is fixed on the first call and reused afterwards.
	    customConfigFile = new File(getDataFolder(), "timers.yml");
	    }
	    customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
	 
	    // Look for defaults in the jar
	    InputStream defConfigStream = this.getResource("timers.yml");
	    if (defConfigStream != null) {
	        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	        // Keys missing from the data folder's timers.yml fall back to the copy bundled in the
	        // jar, when the jar has one.
	        customConfig.setDefaults(defConfig);
	    }
	}
	/**
	 * Returns an instance of the timer yaml data
	 * Also triggers reloading of the config data if it has not been loaded yet
	 * @return customConfig 
	 */
	public FileConfiguration getCustomConfig() {
	    // The timers file is loaded only on first use.
	    if (customConfig == null) {
	        this.reloadCustomConfig();
	    }
	    return customConfig;
	}
	
	/**
	 * Saves the timer yaml data
	 */
	public void saveCustomConfig() {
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
		
		//Get configuration settings
		getConfig().options().copyDefaults(true);
		FileConfiguration config = this.getConfig();
		displayatten=config.getString("displayatten");
		displaybyhalfminute=config.getString("displaybyhalfminute");
		displaybyminute=config.getString("displaybyminute");
		displaybyfiveminute=config.getString("displaybyfiveminute");
		displaybyhour=config.getString("displaybyhour");
		saveConfig();
		
		//Get/Create the timers.yml data file
		reloadCustomConfig();
		// The loaded timers are written back at once, so timers.yml exists in the data folder
		// after the first enable.
		saveCustomConfig();	
		
		//Make sure there is something at least
		FileConfiguration timer_config = this.getCustomConfig();
		// addDefault only sets an in-memory default; saveConfig below writes the main config, not
		// timers.yml.
		timer_config.addDefault("Example.String", "Yo I am a string");
		saveConfig();
	}

	@Override
	public void onDisable() {
		logger.info("[Countdown] has been disabled.");
	}

}
