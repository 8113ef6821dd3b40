/*
 * Each test gets a fresh temp root and an empty BitChatLog table; records on the BitChatLog logger
 * are added to logged by its filter, which lets them through since add returns true.
 */
package me.theoriginal.bitchat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared by the tests of both parts: runs the part from target/classes in the stand-in server,
 * against the bitchat database that .ci/run creates, and keeps what BitChat logs.
 */
abstract class BitChatHarness {
	static final Logger log = Logger.getLogger("BitChatLog");
	static final List<String> logged = new ArrayList<>();
	static {
		log.setFilter(record -> logged.add(record.getMessage()));
	}

	@TempDir
	File root;
	Path config;
	StandInServer server;

	@BeforeEach
	void setUp() throws Exception {
		logged.clear();
		config = Files.createDirectories(root.toPath().resolve("plugins/BitChat")).resolve("config.yml");
		query("DROP TABLE IF EXISTS BitChatLog");
	}

	/**
	 * Points config.yml at the database, starts the part, then runs the console lines.
	 */
	void start(String... lines) throws Exception {
		Files.writeString(config, "server: localhost:3306\ndatabase: bitchat\nuser: bitchat\npassword: bitchat\n");
		server = new StandInServer(root, "target/classes");
		for (String line : lines) {
			server.console(line);
		}
	}

	static List<String> rows() throws Exception {
		return query("SELECT CONCAT(Player, ': ', Message) FROM BitChatLog ORDER BY ID");
	}

	static List<String> query(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/bitchat", "bitchat", "bitchat")) {
			Statement statement = connection.createStatement();
			if (statement.execute(sql)) {
				ResultSet result = statement.getResultSet();
				while (result.next()) {
					rows.add(result.getString(1));
				}
			}
		}
		return rows;
	}

	static String dateType() throws Exception {
		return query("SELECT DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'BitChatLog' AND COLUMN_NAME = 'Date'").get(0);
	}

	// What the action prints to standard output and error.
	static String printed(Executable action) throws Throwable {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(buffer, true));
		System.setErr(System.out);
		try {
			action.execute();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}
}
