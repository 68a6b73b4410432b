/*
 * Static text and map helpers. msg and colorize turn &-codes into section-sign colour codes before
 * the text is sent or returned. sortByValue returns a new insertion-ordered map with the highest
 * values first.
 */
package m.h.main;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Method {

	public static void msg(CommandSender sender, String msg) {
		sender.sendMessage(colorize(msg));
	}

	public static String colorize(String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}

	/*
	 * The map ordered by value, largest first.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		// List.sort is stable, so entries with equal values keep the order in which the source map
		// iterated them.
		list.sort(Map.Entry.<K, V>comparingByValue().reversed());
		Map<K, V> sorted = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list)
			sorted.put(entry.getKey(), entry.getValue());
		return sorted;
	}
}
