/*
 * Checks the Countdown plug-in end to end. It loads the compiled classes into an in-process
 * Server, types command lines as a player or the console, advances the scheduler tick by tick and
 * compares what was printed. start writes any config before the server exists, because the plug-in
 * reads config.yml when load enables it. run and ticks both end in said, so each assertion sees
 * only that step's output. A timer's first number appears on the twentieth tick.
 */
package com.yahoo.ff_keitaro.Countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the plug-in through the stand-in server, as its start does: alex is an op, bob is not. */
public class CountdownTest {
	/**
	 * Expected at the start of every broadcast line: the colour codes from ChatColor.toString
	 * around the [SERVER] tag.
	 */
	private static final String SERVER = ChatColor.RED + "[SERVER] " + ChatColor.WHITE;
	private static final String RUNNING = "[to alex] Unable to start new timer. Timer already running.";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final List<String> logged = new ArrayList<>();
	/**
	 * Keeps only each record's message text; flush and close have nothing to release.
	 */
	private final Handler log = new Handler() {
		public void publish(LogRecord record) {
			logged.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private Server server;

	@Before
	public void listen() {
		Logger.getLogger("Minecraft").addHandler(log);
	}

	@After
	public void stopListening() {
		// The logger is JVM-wide, so the handler must be detached after each test.
		Logger.getLogger("Minecraft").removeHandler(log);
	}

	/** Starts the server, with these lines in plugins/Countdown/config.yml where there are any. */
	private void start(String... config) throws Exception {
		if (config.length > 0) {
			write("config.yml", config);
		}
		// Only alex is in the op list, so his commands pass hasPermission and bob's do not. Each
		// construction also becomes Bukkit.server.
		server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"), Arrays.asList("alex"));
		server.load(new File("target/classes"));
	}

	private Path file(String name) {
		return folder.getRoot().toPath().resolve("plugins/Countdown/" + name);
	}

	private void write(String name, String... lines) throws Exception {
		Files.createDirectories(file(name).getParent());
		Files.write(file(name), Arrays.asList(lines));
	}

	/** The lines printed since the last call. */
	private List<String> said() {
		String text = new String(output.toByteArray(), StandardCharsets.UTF_8);
		// Resetting makes the next call return only newer lines; with no output, the check avoids
		// a list holding one empty string.
		output.reset();
		return text.isEmpty() ? List.of() : Arrays.asList(text.split("\n"));
	}

	private List<String> run(String line) {
		server.run(line);
		return said();
	}

	private List<String> ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
		return said();
	}

	@Test
	public void enableWritesConfigAndTimers() throws Exception {
		start();
		// Exactly one record since the handler was attached: the enable line.
		assertEquals(List.of("[Countdown] has been enabled."), logged);
		assertEquals(List.of("displayatten: true", "displaybyhalfminute: true", "displaybyminute: true",
				"displaybyhour: true"), Files.readAllLines(file("config.yml")));
		assertEquals(List.of("{}"), Files.readAllLines(file("timers.yml")));
	}

	@Test
	public void noArgumentGivesUsage() throws Exception {
		start();
		// With no timer running and no argument, the reply is a single usage line.
		assertEquals(List.of("[to alex] usage: '/countdown ##' or '/countdown <timer name>'"), run("alex /countdown"));
	}

	@Test
	public void reloadReadsConfigAndTimersAgain() throws Exception {
		start();
		write("config.yml", "displayatten: false");
		// Both files change after enable, so only the reload can make the plug-in see them.
		write("timers.yml", "short:", "  start: 60", "  start_mess: Go", "  message: <x> left");
		assertEquals(List.of("[to alex] Configuration reloaded"), run("alex /countdown reload"));
		run("alex /countdown 3");
		// The 80 ticks run the 3-second timer out silently, with displayatten off, and free the
		// slot.
		assertEquals(List.of(), ticks(80));
		assertEquals(List.of(SERVER + "Go"), run("alex /countdown short"));
		// <x> is replaced by the seconds left, 60 at tick 20.
		assertEquals(List.of(SERVER + "60 left"), ticks(20));
	}

	@Test
	public void numericTimerCountsDownThenFreesTheSlot() throws Exception {
		start();
		assertEquals(List.of(), run("alex /countdown 3"));
		assertEquals(List.of(), ticks(19));
		assertEquals(List.of(SERVER + 3), ticks(1));
		// Ticks 40 and 60 give 2 and 1. Tick 80 ends the timer silently, so the next start is
		// accepted.
		assertEquals(List.of(SERVER + 2, SERVER + 1), ticks(60));
		assertEquals(List.of(), run("alex /countdown 1"));
		assertEquals(List.of(SERVER + 1), ticks(20));
	}

	@Test
	public void namedTimerAnnouncesEndsAndRunsItsCommand() throws Exception {
		start();
		assertEquals(List.of(SERVER + "The server restarts in 30 seconds"), run("alex /countdown restart"));
		assertEquals(List.of(SERVER + "Restart in 30 seconds"), ticks(20));
		List<String> rest = ticks(29 * 20);
		assertEquals(SERVER + "Restart in 1 seconds", rest.get(rest.size() - 1));
		run("bob /countdown 5");
		// The dispatch line prints at once. The /say then runs after the tick, as alex, and is not
		// in plugin.yml's commands.
		assertEquals(List.of(SERVER + "Restarting now", "alex issued server command: /say Restarting",
				"[to alex] Unknown command."), ticks(20));
	}

	@Test
	public void cancelStopsTheTimer() throws Exception {
		start();
		run("alex /countdown 5");
		// Cancelling broadcasts nothing here.
		assertEquals(List.of(), run("alex /countdown cancel"));
		// Ten silent seconds show the task is gone.
		assertEquals(List.of(), ticks(200));
		assertEquals(List.of(), run("alex /countdown 1"));
	}

	@Test
	public void refusals() throws Exception {
		start();
		// Cancelling with no timer gets the same reply as an unknown timer name.
		assertEquals(List.of("[to alex] Unable to start new timer. Timer not found."), run("alex /countdown cancel"));
		assertEquals(List.of("[to alex] Unable to start new timer. Timer not found."), run("alex /countdown soon"));
		// bob is not an op: nothing is printed, and the 40 ticks below show that no timer began.
		assertEquals(List.of(), run("bob /countdown 5"));
		// Nothing before the slash means the console. The plug-in returns false, so the server
		// sends plugin.yml's usage.
		assertEquals(List.of("[to CONSOLE] /countdown <seconds|timer name|cancel|reload>"), run("/countdown 5"));
		assertEquals(List.of(), ticks(40));
		run("alex /countdown 5");
		// While a timer runs, "time" is refused like any new timer.
		assertEquals(List.of(RUNNING), run("alex /countdown time"));
		assertEquals(List.of(RUNNING), run("alex /countdown"));
	}

	@Test
	public void stopDisables() throws Exception {
		start();
		assertFalse(server.run("stop"));
		assertEquals("[Countdown] has been disabled.", logged.get(logged.size() - 1));
	}

	/** Each value is announced under one flag only: on it speaks, off it is silent though the others are on. */
	@Test
	public void eachIntervalAnswersToItsOwnFlag() throws Exception {
		String[][] cases = { { "displaybyhour", "3600" }, { "displaybyminute", "300" },
				{ "displaybyhalfminute", "90" }, { "displayatten", "5" } };
		for (String[] flag : cases) {
			for (boolean on : new boolean[] { true, false }) {
				// Each pass starts a new server and overwrites config.yml; the unwritten flags
				// keep their defaults.
				start(flag[0] + ": " + on);
				run("alex /countdown " + flag[1]);
				// The first announcement, at tick 20, is the starting value, for example 300 under
				// displaybyminute.
				assertEquals(flag[0] + ": " + on, on ? List.of(SERVER + flag[1]) : List.of(), ticks(20));
			}
		}
	}

	@Test
	public void cancelledOrUnstartedNamedTimerLeavesNothingToTheNextTimer() throws Exception {
		// Written before start so the plug-in finds this timer when it is enabled.
		write("timers.yml", "never:", "  start: 0", "  message: Old <x>", "  zero_mess: Old end");
		start();
		run("alex /countdown restart");
		run("alex /countdown cancel");
		run("alex /countdown never");
		run("alex /countdown 2");
		// No message from the cancelled or unstarted timer appears: ticks 20 and 40 give bare 2
		// and 1, and tick 60 gives nothing.
		assertEquals(List.of(SERVER + 2, SERVER + 1), ticks(60));
	}
}
