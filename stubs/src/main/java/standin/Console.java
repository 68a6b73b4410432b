// Console start of the stand-in for the Bukkit/Spigot server: loads a plug-in jar, then reads what players do,
// a line each, from standard input until it ends: join NAME, op NAME, move NAME X Y Z, wait SECONDS,
// NAME /command args…, NAME text.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Console {
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: java -jar bukkit-standin-1.0.jar PLUGIN.jar [SERVER-FOLDER]");
			System.exit(2);
		}
		Server server = new Server(new File(args.length > 1 ? args[1] : "server"));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Console.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", 2);
			try {
				if (words[0].isEmpty())
					continue;
				else if (words[0].equals("join"))
					server.join(words[1]);
				else if (words[0].equals("op"))
					player(server, words[1]).setOp(true);
				else if (words[0].equals("move")) {
					String[] xyz = words[1].split("\\s+");
					Player player = player(server, xyz[0]);
					server.move(player, new Location(player.getLocation().getWorld(),
							Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), Double.parseDouble(xyz[3])));
				} else if (words[0].equals("wait"))
					server.getScheduler().advance(Math.round(Double.parseDouble(words[1]) * 20));
				else
					server.type(player(server, words[0]), words.length > 1 ? words[1] : "");
			} catch (RuntimeException e) {
				System.out.println("! " + line + ": " + e);
			}
		}
	}

	private static Player player(Server server, String name) {
		Player player = server.getPlayer(name);
		if (player == null)
			throw new IllegalArgumentException("no player " + name + " has joined");
		return player;
	}
}
