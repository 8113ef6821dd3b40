package me.theoriginal.bitchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.Test;

class BitChatTest extends BitChatHarness {
	@Test
	void enableCreatesTableAndStopSavesConfig() throws Exception {
		start();
		assertEquals(List.of("[BitChat] v1.0 Enabled!"), logged);
		assertEquals("bigint", dateType());
		String saved = Files.readString(config);
		// Deleting the file first shows that stop writes config.yml itself, with the text enable
		// left.
		Files.delete(config);
		server.console("stop");
		assertEquals("[BitChat] Disabled!", logged.get(1));
		assertEquals(saved, Files.readString(config));
	}

	@Test
	void placeholderSettingsPrintTheErrorAndEnableGoesOn() throws Throwable {
		Files.writeString(config, "user: admin\n");
		// This test skips start(), which would overwrite config.yml; with three settings left as
		// placeholders createTable fails, yet enable and the console bc still go on.
		String printed = printed(() -> new StandInServer(root, "target/classes").console("bc"));
		assertTrue(printed.contains("at me.theoriginal.bitchat.BitChat.createTable"), printed);
		assertEquals(List.of("[BitChat] v1.0 Enabled!", "[BitChat] Logging enabled."), logged);
		assertEquals("user: admin\npassword: Database password\ndatabase: Database name\nserver: Hostname of your database\n", Files.readString(config));
	}

	@Test
	void chatOfTwoPlayersIsStored() throws Exception {
		start("alice: hello there", "bob: hi alice");
		assertEquals(List.of("alice: hello there", "bob: hi alice"), rows());
		for (String date : query("SELECT Date FROM BitChatLog")) {
			assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(date)) < 60000, date);
		}
	}

	@Test
	void commandsAreStoredOnlyBetweenTwoToggles() throws Exception {
		// The preprocess event fires before /bc runs, so each /bc meets logging off and is not
		// stored: bob's turns it on, console bc off, alice's on again.
		start("alice: /spawn", "bob: /bc", "alice: /tp bob", "bc", "bob: /home 1", "alice: /bc", "alice: /spawn");
		assertEquals(List.of("alice: /tp bob", "alice: /spawn"), rows());
		assertEquals(List.of("[BitChat] v1.0 Enabled!", "[BitChat] Logging enabled.", "[BitChat] Logging disabled.", "[BitChat] Logging enabled."), logged);
	}
}
