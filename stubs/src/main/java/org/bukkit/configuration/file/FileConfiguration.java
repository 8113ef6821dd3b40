// Bukkit API stand-in: flat YAML settings, with only what BitChat and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public String getString(String path) {
		// This looks the key up as one flat name; unlike Bukkit, a dotted path such as a.b is not
		// split into nested sections.
		Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
		return value == null ? null : value.toString();
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public void load(File file) throws IOException {
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			Map<String, Object> loaded = new Yaml().load(in);
			if (loaded != null) {
				values.putAll(loaded);
			}
		}
	}

	// Writes the values set and, while copyDefaults is on, the defaults of keys not set.
	public void save(File file) throws IOException {
		Map<String, Object> saved = new LinkedHashMap<>();
		if (options.copyDefaults) {
			saved.putAll(defaults);
		}
		saved.putAll(values);
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(style).dump(saved, out);
		}
	}
}
