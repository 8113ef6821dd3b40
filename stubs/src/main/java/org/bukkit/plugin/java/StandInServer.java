// Stand-in for a Bukkit server: loads each plugin jar (or class folder) named on the command line,
// enables it with the data folder plugins/<name>/, then runs console lines until stop (see README).
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Map<String, Object>> commands = new HashMap<>();
	private final Map<String, JavaPlugin> owners = new HashMap<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final Set<String> ops = new HashSet<>();
	private final CommandSender console = permission -> true;

	private record Handler(Listener listener, Method method) {
	}

	public StandInServer(File root, String... jars) throws Exception {
		for (String jar : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, getClass().getClassLoader());
			Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, new File(root, "plugins/" + description.get("name")));
			((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, command) -> {
				commands.putIfAbsent(name, command);
				owners.putIfAbsent(name, plugin);
			});
			plugins.add(plugin);
			plugin.onEnable();
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods, inherited ones included, are found; Bukkit also scans the class's
		// own non-public methods.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(listener, method));
			}
		}
	}

	private void fire(Object event) throws Exception {
		// Handlers run in registration order and their exceptions propagate; Bukkit orders by
		// priority and logs handler errors.
		for (Handler handler : handlers) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				handler.method.invoke(handler.listener, event);
			}
		}
	}

	private void run(CommandSender sender, String text) {
		String[] words = text.substring(text.startsWith("/") ? 1 : 0).split(" +");
		String name = words[0].toLowerCase();
		if (!commands.containsKey(name)) {
			System.out.println("Unknown command.");
		} else if (!owners.get(name).onCommand(sender, new Command(name) {}, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// Usage goes to standard output unchanged; Bukkit sends it to the sender with
			// <command> replaced by the label.
			System.out.println(commands.get(name).get("usage"));
		}
	}

	/**
	 * Runs one console line (see README); returns false once stopped.
	 */
	public boolean console(String line) throws Exception {
		Matcher said = Pattern.compile("(\\w+): (.*)").matcher(line);
		if (line.equals("stop")) {
			plugins.forEach(JavaPlugin::onDisable);
			return false;
		} else if (line.startsWith("op ")) {
			ops.add(line.substring(3));
		} else if (said.matches()) {
			String name = said.group(1), text = said.group(2);
			Player player = new Player() {
				public String getName() {
					return name;
				}

				public boolean hasPermission(String permission) {
					// The permission name is ignored: ops pass every check and others none, while
					// Bukkit also grants non-ops permissions whose default is true.
					return ops.contains(name);
				}
			};
			if (text.startsWith("/")) {
				fire(new PlayerCommandPreprocessEvent(player, text));
				run(player, text);
			} else {
				fire(new PlayerChatEvent(player, text));
				System.out.println("<" + name + "> " + text);
			}
		} else if (!line.isBlank()) {
			run(console, line);
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.console(line == null ? "stop" : line));
	}
}
