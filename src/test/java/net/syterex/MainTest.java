/*
 * Runs the plug-in that plugin.yml names through the console Server stub and checks what players
 * are sent. Each player's messages are printed as "[NAME] MESSAGE", and run() captures them from
 * System.out. Before each test the plugins folder is deleted, so the config starts empty; then a
 * new Server enables the plug-in, and the operator admin and the non-operator bob join. config()
 * reads the YAML the plug-in saved, to check what it keeps on disk. The slowmode and tempmute
 * tests depend on real elapsed time.
 */
package net.syterex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

public class MainTest {

	/**
	 * Message bob or eve gets when running a command, since a non-operator stub Player has no
	 * permissions.
	 */
	static final String NO_PERM = "§cYou do not have permission to use this command!";
	Server server;

	@Before
	public void start() throws Exception {
		if(new File("plugins").exists()){
			// Reverse order deletes each file before its folder, because File.delete fails on a
			// folder that is not empty.
			Files.walk(Path.of("plugins")).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		// The constructor points Bukkit at this server and calls onEnable, which writes the config
		// that enableWritesConfig checks.
		server = new Server();
		run("op admin", "join bob");
	}

	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fresh stream per call means the returned text holds only what these lines caused.
		// Output from timer tasks that fire between calls goes to the previous stream.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		for(String line : lines){
			server.line(line);
		}
		return out.toString("UTF-8");
	}

	Map<String, Object> config() throws Exception {
		return new Yaml().load(Files.readString(Path.of("plugins/Mute/config.yml")));
	}

	@Test
	public void enableWritesConfig() throws Exception {
		// The plug-in stores chat as the string "true", not a YAML boolean.
		assertEquals("true", config().get("chat"));
	}

	@Test
	public void muteWithoutArgumentShowsHelp() throws Exception {
		assertTrue(run("admin /mute").contains("[admin] §e/tempmute <Player> <minute(s)>"));
	}

	@Test
	public void muteTogglesAndLiftsTimedMute() throws Exception {
		String out = run("admin /mute bob", "bob hi");
		assertTrue(out.contains("[bob] §cYou are muted!"));
		assertFalse(out.contains("<bob> hi"));
		assertTrue(run("admin /mute bob", "bob hi").contains("[admin] <bob> hi"));
		// After the second /mute unmuted bob, this timed mute makes the next /mute lift it instead
		// of muting again.
		run("admin /tempmute bob 5");
		assertTrue(run("admin /mute bob").contains("[admin] §aYou have unmute bob!"));
		assertTrue(run("bob hi").contains("[admin] <bob> hi"));
	}

	@Test
	public void muteErrors() throws Exception {
		run("op mod");
		// Each command adds exactly one line, in order: carl never joined, mod is an operator, bob
		// lacks permission, and a second argument gives the usage.
		assertEquals("[admin] This player is offline\n"
				+ "[admin] §cYou can not mute someone who has permissions\n"
				+ "[bob] " + NO_PERM + "\n"
				+ "[admin] §c/mute <Player>\n",
				run("admin /mute carl", "admin /mute mod", "bob /mute admin", "admin /mute bob x"));
	}

	@Test
	public void tempmuteMutesUntilTimePasses() throws Exception {
		// A zero-minute mute has already expired by bob's next message, which unmutes him and lets
		// the message through.
		run("admin /tempmute bob 0");
		String out = run("bob hi");
		assertTrue(out.contains("[bob] §aYou are unmuted"));
		assertTrue(out.contains("[admin] <bob> hi"));
		// Lifting the mute removes bob's keys from the saved config, leaving only chat.
		assertEquals(Set.of("chat"), config().keySet());
		assertTrue(run("admin /tempmute bob 5", "bob hi").contains("[bob] §cYou are muted!"));
	}

	@Test
	public void tempmuteErrors() throws Exception {
		run("op mod", "admin /mute bob", "join eve");
		String usage = "[admin] §c/mute <Player> <time(minute)>!\n";
		assertEquals(usage
				+ "[admin] §cbob is already mute!\n"
				+ usage
				+ "[admin] This player is offline\n"
				+ "[admin] §cYou can not mute someone who has permissions\n"
				+ "[eve] " + NO_PERM + "\n",
				run("admin /tempmute eve x", "admin /tempmute bob 5", "admin /tempmute eve", "admin /tempmute carl 5",
						"admin /tempmute mod 5", "eve /tempmute bob 5"));
	}

	@Test
	public void chatOffAndOn() throws Exception {
		String out = run("admin /chat off", "bob hi", "admin hey");
		assertTrue(out.contains("[bob] §cadmin put the chat off"));
		assertTrue(out.contains("[bob] §cThe chat is off!"));
		assertTrue(out.contains("[bob] <admin> hey"));
		assertFalse(out.contains("<bob> hi"));
		out = run("admin /chat on", "bob hi");
		assertTrue(out.contains("[bob] §aadmin put the chat on"));
		assertTrue(out.contains("[admin] <bob> hi"));
	}

	@Test
	public void slowHoldsPlayersBack() throws Exception {
		// With a one-second limit, bob's second message is blocked, but admin's second message
		// still reaches bob.
		String out = run("admin /slow 1", "bob one", "bob two", "admin a", "admin b");
		assertTrue(out.contains("[bob] §cadmin put the chat in slowmode at 1 seconds per message per people!"));
		assertTrue(out.contains("[admin] <bob> one"));
		assertTrue(out.contains("[bob] §cWait the chat is in slowmode!"));
		assertFalse(out.contains("<bob> two"));
		assertTrue(out.contains("[bob] <admin> b"));
		// Waiting 1.5 s passes bob's one-second window, so his next message goes out.
		Thread.sleep(1500);
		assertTrue(run("bob three").contains("[admin] <bob> three"));
	}

	@Test
	public void slowmodeResetEndsSlowmode() throws Exception {
		String out = run("admin /slow 100", "bob one", "admin /slowmode reset", "bob two");
		assertTrue(out.contains("[bob] §aadmin put the chat in normalmode!"));
		assertTrue(out.contains("[admin] <bob> two"));
	}

	@Test
	public void chatSlowAndSlowmodeErrors() throws Exception {
		String chat = "[admin] §c/chat <off/on>!\n";
		String slow = "[admin] §c/slow <time player message seconde(s)>\n";
		String slowmode = "[admin] §c/slowmode <reset>!\n";
		assertEquals(chat + chat + slow + slow + slowmode + slowmode + "[bob] " + NO_PERM + "\n",
				run("admin /chat maybe", "admin /chat on now", "admin /slow x", "admin /slow", "admin /slowmode now",
						"admin /slowmode", "bob /slow 5"));
	}

	@Test
	public void restartKeepsMutes() throws Exception {
		run("admin /mute bob");
		// The second server does not delete plugins, so the plug-in reloads bob's mute from
		// config.yml. Its player map starts empty, so bob must join again.
		server = new Server();
		assertTrue(run("join bob", "bob hi").contains("[bob] §cYou are muted!"));
	}
}
