/* Stand-in for the Bukkit API, written from this project's callers; not the API itself. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values in nested sections, reached by paths with dots, over an optional set of defaults. */
public class Configuration {
	protected Map<Object, Object> values = new LinkedHashMap<>();
	protected Configuration defaults;

	/** The value's own text, some text for a section, else the default's value, else null. */
	public String getString(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		if (value == null) {
			return defaults == null ? null : defaults.getString(path);
		}
		return value.toString();
	}

	@SuppressWarnings("unchecked")
	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new Configuration();
		}
		Map<Object, Object> section = defaults.values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map)) {
				section.put(keys[i], next = new LinkedHashMap<>());
			}
			section = (Map<Object, Object>) next;
		}
		section.put(keys[keys.length - 1], value);
	}

	public void setDefaults(Configuration defaults) {
		this.defaults = defaults;
	}

	/** The values, with the defaults' values that they lack, section by section. */
	protected Map<Object, Object> withDefaults() {
		return defaults == null ? values : merge(values, defaults.withDefaults());
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> merge(Map<Object, Object> values, Map<Object, Object> defaults) {
		Map<Object, Object> merged = new LinkedHashMap<>(values);
		for (Map.Entry<Object, Object> entry : defaults.entrySet()) {
			Object value = merged.get(entry.getKey());
			if (value == null) {
				merged.put(entry.getKey(), entry.getValue());
			} else if (value instanceof Map && entry.getValue() instanceof Map) {
				merged.put(entry.getKey(), merge((Map<Object, Object>) value, (Map<Object, Object>) entry.getValue()));
			}
		}
		return merged;
	}
}
