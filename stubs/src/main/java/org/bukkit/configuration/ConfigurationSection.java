// Stand-in for the Bukkit/Spigot server API (no registry here serves it): only what the Clans plug-in calls.
// Values under '.'-separated paths, sections in insertion order; set(path, null) removes.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<>();
	protected FileConfiguration root;
	protected ConfigurationSection defaults;

	protected ConfigurationSection(FileConfiguration root) {
		this.root = root;
	}

	public FileConfiguration getRoot() {
		return root;
	}

	public Object get(String path) {
		int dot = path.indexOf('.');
		Object value = dot < 0 ? map.get(path) : map.get(path.substring(0, dot)) instanceof ConfigurationSection section
				? section.get(path.substring(dot + 1)) : null;
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null)
				map.remove(path);
			else
				map.put(path, value);
			return;
		}
		String key = path.substring(0, dot);
		if (!(map.get(key) instanceof ConfigurationSection)) {
			if (value == null)
				return;
			map.put(key, new ConfigurationSection(root));
		}
		((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection(root);
		set(path, section);
		return section;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/** The value's toString(), whatever it is: a list or a section too. */
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	/** A new list, empty when the path holds none. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values)
			for (Object value : values)
				list.add(String.valueOf(value));
		return list;
	}

	/** The keys of this section alone (the plug-in asks for no deeper ones). */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(map.keySet());
	}

	@Override
	public String toString() {
		return map.toString();
	}

	protected Map<String, Object> toMap() {
		Map<String, Object> values = new LinkedHashMap<>();
		map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
		return values;
	}

	protected void load(Map<?, ?> values) {
		values.forEach((key, value) -> {
			if (value instanceof Map<?, ?> inner)
				createSection(String.valueOf(key)).load(inner);
			else
				map.put(String.valueOf(key), value);
		});
	}
}
