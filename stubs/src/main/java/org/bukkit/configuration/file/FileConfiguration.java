/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends Configuration {
	private boolean copyDefaults;

	public class Options {
		public Options copyDefaults(boolean copy) {
			copyDefaults = copy;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	/** Writes the values as YAML, with the defaults that they lack where copyDefaults is on. */
	public void save(File file) throws IOException {
		Map<Object, Object> saved = copyDefaults ? withDefaults() : values;
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(saved, writer);
		}
	}
}
