/* Stand-in for a game server that loads one Bukkit plug-in, written for this project; not a real server. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Start: java -jar bukkit-stand-in.jar PLUGIN_JAR [OP_NAME...] in the server's folder. Each line typed
 * is "NAME /command args" as the player NAME, "/command args" as the console, or "stop".
 */
public class Server {
	public final PrintStream out;
	private final File folder;
	private final List<String> ops;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final List<Runnable> dispatched = new ArrayList<>();
	private JavaPlugin plugin;
	private Map<String, Map<String, Object>> commands;

	public Server(File folder, PrintStream out, List<String> ops) {
		this.folder = folder;
		this.out = out;
		this.ops = ops;
		Bukkit.server = this;
	}

	/** Loads the plug-in from a jar or a folder of classes, as its plugin.yml says, and enables it. */
	@SuppressWarnings("unchecked")
	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String) description.get("name"), this, folder, loader);
		plugin.onEnable();
	}

	/** Runs one typed line between ticks; false once it was "stop", which disables the plug-in. */
	public boolean run(String line) {
		if (line.trim().equals("stop")) {
			plugin.onDisable();
			return false;
		}
		if (!line.isBlank()) {
			int slash = line.indexOf('/');
			String name = slash < 0 ? "" : line.substring(0, slash).trim();
			execute(name.isEmpty() ? console : new Player(name, ops.contains(name)), line.substring(slash + 1));
		}
		return true;
	}

	private void execute(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		// Names match exactly here, unlike Bukkit, which ignores case.
		if (!commands.containsKey(words[0])) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			// Neither aliases nor plugin.yml permissions are checked here, unlike Bukkit.
			if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(String.valueOf(commands.get(words[0]).get("usage")));
			}
		} catch (RuntimeException e) {
			e.printStackTrace(out);
		}
	}

	/** Prints the command at once; it runs after the tick under way. */
	void dispatch(CommandSender sender, String commandLine) {
		out.println(sender.getName() + " issued server command: /" + commandLine);
		dispatched.add(() -> execute(sender, commandLine));
	}

	public void tick() {
		scheduler.tick();
		List<Runnable> due = new ArrayList<>(dispatched);
		dispatched.clear();
		due.forEach(Runnable::run);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out, Arrays.asList(args).subList(1, args.length));
		server.load(new File(args[0]));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				in.lines().forEach(lines::add);
			} catch (Exception e) {
				// the end of input stops the server
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line; (line = lines.poll()) != null;) {
				if (!server.run(line)) {
					return;
				}
			}
			server.tick();
			Thread.sleep(50);
		}
	}
}
