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
		assertEquals("tinytext", dateType());
		String saved = Files.readString(config);
		Files.delete(config);
		server.console("stop");
		assertEquals("[BitChat] Disabled!", logged.get(1));
		assertEquals(saved, Files.readString(config));
	}

	@Test
	void placeholderSettingsPrintTheErrorAndEnableGoesOn() throws Throwable {
		Files.writeString(config, "user: admin\n");
		String printed = printed(() -> new StandInServer(root, "target/classes").console("bc"));
		assertTrue(printed.contains("at me.theoriginal.bitchat.BitChat.createTable"), printed);
		// A failed connection is logged as well as printed, between the enable and toggle lines.
		assertEquals(List.of("[BitChat] v1.0 Enabled!", "[BitChat] Could not communicate with database.", "[BitChat] Logging enabled."), logged);
		assertEquals("'#': BitChat config, makes sure it is correct!\nuser: admin\npassword: Database password\ndatabase: Database name\nserver: Hostname of your database\n", Files.readString(config));
	}

	@Test
	void chatOfTwoPlayersIsStored() throws Exception {
		start("alice: hello there", "bob: hi alice");
		assertEquals(List.of("alice: hello there", "bob: hi alice"), rows());
		for (String date : query("SELECT Date FROM BitChatLog")) {
			// Dates are stored as text in the form yyyy/MM/dd HH:mm:ss.
			assertTrue(date.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"), date);
		}
	}

	@Test
	void commandsAreStoredOnlyBetweenTwoTogglesOfAnOp() throws Throwable {
		// op bob lets bob pass hasPermission: bob's /bc turns logging on, console bc off, bob's
		// second /bc on again.
		start("alice: /spawn", "op bob", "bob: /bc", "alice: /tp bob", "bc", "bob: /home 1", "bob: /bc");
		// alice is no op, so /bc prints its usage; the preprocess event already ran with logging
		// on, so her /bc is still stored as a row.
		assertEquals("/bc (needs bitchat.toggle)\n", printed(() -> server.console("alice: /bc")));
		server.console("alice: /spawn");
		assertEquals(List.of("alice: /tp bob", "alice: /bc", "alice: /spawn"), rows());
		assertEquals(List.of("[BitChat] v1.0 Enabled!", "[BitChat] Logging enabled.", "[BitChat] Logging disabled.", "[BitChat] Logging enabled."), logged);
	}
}
