/*
 * Runs the player-facing clan sub-commands: creating, joining, ranking, kicking, leaving and
 * disbanding clans, setting and warping to HQ, vault and rally points, and printing clan listings.
 * All state lives in two stores from the Database singleton. getData() is keyed by player UUID and
 * holds ".Clan", ".Chat", ".nickname" and ".Clan-Class". getClans() is keyed by clan name and
 * holds ".Creator", ".members", ".isPromoted", ".isInvited", ".Tag", ".description" and location
 * sections. A membership change has to update both stores, because the lists name players by name
 * while the data store links a UUID to its clan, and then save both. Delayed warps coordinate with
 * their scheduled runnables through the static tasks map.
 */
package m.h.chatutil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import m.h.commands.ClanCommand;
import m.h.main.Main;
import m.h.main.Method;
import m.h.yml.Database;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Holds only static command handlers. Most of them first read the sender's clan from
 * "<uuid>.Clan"; a null there means the sender belongs to no clan. Rank is decided by the clan's
 * name lists: a player whose name is in ".isPromoted" may run admin commands, and the ".Creator"
 * name alone may transfer ownership or disband.
 */
public class Clan {
	
	/**
	 * Coloured prefix put in front of most replies and broadcasts from this class.
	 */
	public static String pref = ChatColor.GRAY + "[" + ChatColor.DARK_AQUA + "Clans" + ChatColor.GRAY + "]: ";
	/**
	 * The same Database instance serves every handler, so a change made by one command is visible
	 * to the next command at once, even before it is saved.
	 */
	private static Database database = Database.getInstance();
	/**
	 * Maps a player name to the scheduler id of that player's pending delayed warp. A delayed warp
	 * teleports only while its player's entry is still present, so removing the entry stops the
	 * countdown from acting. Starting a new warp cancels the task recorded under the same name
	 * before storing the new id.
	 */
	public static HashMap<String, Integer> tasks = new HashMap<String, Integer>();

	/*
	 * Clan Command
	 */
	
	public static void noClanName(Player sender) {
		// Reply used when /clan create is given without a clan name.
		Method.msg(sender, pref + "~Oops! You forgot to enter in a clan name.");
	}
	
	/**
	 * Creates a clan named by args for a sender who is in no clan. The name must fit the
	 * configured "ClanTagAmnt" length, must not contain the config path separator, and must not
	 * already be a clan key. For example, with ClanTagAmnt set to 10, "Knights" (7 chars) passes
	 * and "KnightsOfOld" (12 chars) gets the length error.
	 */
	public static void create(Player sender, UUID uuid, String args) {
		// The outer if/else turns away senders whose data entry already names a clan; the try
		// block wraps only the creation path.
		if (database.getData().getString(uuid.toString() + ".Clan") == null)
		try {
			// The limit is read from the plugin config on each call, so a config reload changes it
			// without a restart. A name exactly at the limit is accepted, because only a greater
			// length is refused.
			if ( !(args.length() > Main.getInstance().getConfig().getInt("ClanTagAmnt")) ) {
			// Bukkit configuration paths use this separator, which is '.' by default, to nest
			// sections. A name such as "a.b" would be stored as section b inside a and would break
			// every later "name + .members" lookup.
			char separator = database.getClans().getRoot().options().pathSeparator();
			if (args.indexOf(separator) >= 0) {
				Method.msg(sender, pref + ChatColor.RED + "Clan names cannot contain '" + separator + "'.");
				return;
			}
			// Guards against overwriting an existing clan, whose members would otherwise be lost.
			if (database.getClans().contains(args)) {
				Method.msg(sender, pref + ChatColor.RED + "A clan with that name already exists.");
				return;
			}
			// The creator goes into both ".isPromoted" and ".members". Rank checks read
			// ".isPromoted", while the member count in info and msgClan read ".members", so the
			// creator counts in both places.
			database.getClans().createSection(args);
			database.getClans().set(args + ".Creator", sender.getName());
			List<String> promoted = database.getClans().getStringList(args + ".isPromoted");
			promoted.add(sender.getName());
			database.getClans().set(args + ".isPromoted", promoted);
			List<String> member = database.getClans().getStringList(args + ".members");
			member.add(sender.getName());
			database.getClans().set(args + ".members", member);
			// In Bukkit's configuration API, setting a path to null removes it, so the new clan
			// starts with no HQ, rally or invites and the warp commands answer "not yet set".
			database.getClans().set(args + ".HQ", null);
			database.getClans().set(args + ".RALLY", null);
			database.getClans().set(args + ".isInvited", null);
			// Linking the creator's UUID here is what later handlers use to find the clan. Both
			// stores are saved together so the files agree on the new membership.
			database.getData().set(uuid.toString() + ".Clan", args);
			database.saveData();
			database.saveClans();
			Method.msg(sender, pref + "Created clan '" + args + "&7'.");
			// The announcement goes to every online player, not just clan members.
			for (Player all : Bukkit.getOnlinePlayers()) {
				Method.msg(all, pref + sender.getName() + " Just made a new clan called '" + args + "&7'.");
			}
			} else Method.msg(sender, pref + "Error: Your clan tag exceeds " + Main.getInstance().getConfig().getInt("ClanTagAmnt") + " chars.");
		} catch (Exception e) {
			// Any exception thrown while creating ends the command without a reply to the sender.
			return;
		} else
			Method.msg(sender, pref + ChatColor.RED + "You must leave your clan before joining another!");
	}
	
	/**
	 * Reply for /clan promote given without a player name. It tells apart "not in a clan", "not
	 * promoted" and "name missing", in that order.
	 */
	public static void noPromotion(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
			} else 
			Method.msg(sender, pref + "~Oops! You forgot to enter in a player name.");
		} else 
		Method.msg(sender, pref + "You aren't in a clan.");
	}
	
	/**
	 * Promotes an online clan member by adding their name to ".isPromoted". The checks run in this
	 * order: sender in a clan, sender promoted, target online, target not the sender, target in
	 * ".members", and target not already promoted. Bukkit.getPlayer only finds online players, so
	 * offline names get "Player not found."
	 */
	public static void promote(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			Player target = Bukkit.getPlayer(args);
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				if (target != null) {
					if ( !(target.getName().equals(sender.getName())) ) {
					// This if has no braces, so the later "else if" about "not in your clan" pairs
					// with it. The return after that branch then ends the method whichever branch
					// ran.
					if (database.getClans().getStringList(team + ".members").contains(target.getName()))
						if ( !(database.getClans().getStringList(team + ".isPromoted").contains(target.getName())) ) {
							List<String> promoted = database.getClans().getStringList(team + ".isPromoted");
							promoted.add(target.getName());
							database.getClans().set(team + ".isPromoted", promoted);
							database.saveClans();
							Method.msg(sender, pref + "Player has been promoted!");
							Method.msg(target, pref + ChatColor.GREEN + "You have been promoted!");
							// msgClan resolves the clan from the sender's UUID and reaches every
							// online member, including the target, who therefore sees both the
							// direct notice and the clan-wide line.
							msgClan(sender, sender.getUniqueId(), "&e&l" + target.getName() + " &6was promoted to clan admin.");
						} else Method.msg(sender, pref + "This player is already promoted!");
					else if ( !(database.getClans().getStringList(team + ".members").contains(target.getName())) )
						Method.msg(sender, pref + "This player is not in your clan.");
					return;
					} else Method.msg(sender, pref + "You cannot promote yourself.");
				} else if (target == null) {
					Method.msg(sender, pref + "Player not found.");
					return;
				}
			} else 
				if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
					Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
					return;
				}
		} else if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Reply for /clan passowner given without a name. Only the stored ".Creator" gets the
	 * missing-name hint; everyone else in a clan is told they need a higher rank.
	 */
	public static void noPassOwner(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			if (database.getClans().getString(team + ".Creator").equals(sender.getName()))
				Method.msg(sender, pref + "~Oops! You forgot to enter in a player name.");
			else {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
				return;
			}
		} else {
			Method.msg(sender, pref + ChatColor.RED + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Transfers ".Creator" to an online member of the same clan. The new owner's name is appended
	 * to ".isPromoted" so they can use admin commands. The previous owner keeps their
	 * ".isPromoted" and ".members" entries and so stays a promoted member.
	 */
	public static void passowner(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			if (!database.getClans().getString(team + ".Creator").equals(sender.getName())) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be the creator to do this!");
				return;
			} else if (database.getClans().getString(team + ".Creator").equals(sender.getName())) {
				Player newOwner = Bukkit.getPlayer(args);
				if (newOwner == null)
					Method.msg(sender, pref + ChatColor.RED + "Player not found!");
				else if (newOwner != null) {
					if (newOwner.equals(sender))
						Method.msg(sender, pref + ChatColor.RED + "You are already the owner of this clan.");
					else if ( !(database.getClans().getStringList(team + ".members").contains(newOwner.getName())) )
							Method.msg(sender, pref + ChatColor.RED + "Player specified is not in your clan!");
					else {
						// Both the owner change and the promotion are written before a single
						// saveClans call, so the file never holds one without the other.
						database.getClans().set(team + ".Creator", newOwner.getName());
						List<String> promoted = database.getClans().getStringList(team + ".isPromoted");
						promoted.add(newOwner.getName());
						database.getClans().set(team + ".isPromoted", promoted);
						database.saveClans();
						// The announcement goes out through msgClan after saving, so every online
						// member, including both the old and new owner, sees it.
						msgClan(sender, sender.getUniqueId(), "&c" + sender.getName() + " &7gave ownership of '" + team 
								+ "&7' to &c" + newOwner.getName() + "&7.");
						Method.msg(sender, pref + ChatColor.GRAY + "I see you're retiring" +
								ChatColor.GRAY + " ownership of '" + ChatColor.GOLD + team + ChatColor.GRAY + "'.\n It was fun...");
					return;
					}
				}
			}
		}
		// Reached after the creator block as well; it replies only when the sender has no clan.
		if (team == null) {
			Method.msg(sender, pref + ChatColor.RED + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Reply for /clan description given without text. Promoted members get the missing-text hint;
	 * others get the rank message.
	 */
	public static void noDescription(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName()))
				Method.msg(sender, pref + "~Oops! You forgot to enter in a description.");
			else 
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
		else if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Replaces the clan's free-form ".description", which info and infoOther print. Only promoted
	 * members may change it. The clan notice is sent before the value is stored, but both happen
	 * within the same call.
	 */
	public static void description(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				msgClan(sender, sender.getUniqueId(), "&aThe clan description has been updated.");
				database.getClans().set(team + ".description", args);
				database.saveClans();
			} else
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
		 else if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Reply for /clan invite given without a player name, split by rank in the same way as the
	 * other "no" helpers.
	 */
	public static void noInvite(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName()))
				Method.msg(sender, pref + "~Oops! You forgot to enter in a player name.");
			else
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
		else if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Invites an online non-member by appending their name to ".isInvited"; accept later consumes
	 * that entry. The tag is read before the clan null check, and the message wording depends on
	 * it. With a ".Tag", the target's message is framed by the tag and online members are told
	 * about the invite. Without one, the frame uses the clan name and no clan-wide line is sent. A
	 * title is shown to the target in both cases.
	 */
	public static void invite(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		String newtag = database.getClans().getString(team + ".Tag");
		if (team != null) {
			List<String> inv = database.getClans().getStringList(team + ".isInvited");
			Player target = Bukkit.getPlayer(args);
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				if (target != null) {
					if ( !(database.getClans().getStringList(team + ".members").contains(target.getName())) ) {
					// Stops the same name from being appended twice to ".isInvited".
					if ( !(database.getClans().getStringList(team + ".isInvited").contains(target.getName())) ) {
					inv.add(target.getName());
					database.getClans().set(team + ".isInvited", inv);
					database.saveClans();
					Method.msg(sender, pref + ChatColor.GREEN + "Player '" + args + "' has been invited.");
					if (newtag != null) {
						Method.msg(target, ChatColor.GRAY + "[" + ChatColor.GOLD + newtag + ChatColor.GRAY + "]: "
								+ ChatColor.GREEN + "You have been invited to our clan.\n Type /c accept " + team);
						msgClan(sender, sender.getUniqueId(), "&e&l" + args + " &6was invited to the clan.");
						// sendTitle shows the clan name as a large on-screen title, with
						// "Invitation." as the subtitle.
						target.sendTitle(Method.colorize("&7[&3" + team + "&7]"), Method.colorize("&aInvitation."));
					} else {
					Method.msg(target, ChatColor.GRAY + "[" + ChatColor.GOLD + team + ChatColor.GRAY + "]: "
							+ ChatColor.GREEN + "You have been invited to our clan.\n Type /c accept " + team);
					target.sendTitle(Method.colorize("&7[&3" + team + "&7]"), Method.colorize("&aInvitation."));
					}
					} else Method.msg(sender, pref + "This player has already been invited.");
					} else if ( database.getClans().getStringList(team + ".members").contains(target.getName()) )
					Method.msg(sender, pref + "This player is already a clan member.");
					// Sits outside both inner branches, so it ends the method after any reply
					// about an online target.
					return;
				} else if (target == null) {
					Method.msg(sender, pref + ChatColor.RED + "Player not found!");
					return;
				}
			} else 
				if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
					Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
					return;
				}
		} 
	// Placed after the clan block, it answers only senders with no clan.
	if (team == null) {
		Method.msg(sender, pref + "You aren't in a clan.");
		return;
		}
	}
	
	
	/**
	 * Reply for /clan accept given without a clan name.
	 */
	public static void noAccept(Player sender) {
		Method.msg(sender, pref + "~Oops! You forgot to enter in a clan name.");
	}
	
	/**
	 * Joins the clan named in args when the sender has no clan, the clan exists and the sender's
	 * name is in its ".isInvited". The join adds the name to ".members", removes it from
	 * ".isInvited", writes the data link and saves both stores. A name that matches no clan ends
	 * the method with no reply.
	 */
	public static void accept(Player sender, UUID uuid, String args) {
					if (database.getData().getString(uuid.toString() + ".Clan") == null) {
						if (database.getClans().contains(args)) {
							if (database.getClans().getStringList(args + ".isInvited")
									.contains(sender.getName())) {
								database.getData().set(uuid.toString() + ".Clan", args);
								List<String> member = database.getClans().getStringList(args + ".members");
								member.add(sender.getName());
								database.getClans().set(args + ".members", member);
								// The list is read fresh and the sender's name removed, so the
								// invite cannot be used a second time.
								List<String> inv = database.getClans().getStringList(args + ".isInvited");
								inv.remove(sender.getName());
								database.getClans().set(args + ".isInvited", inv);
								database.saveData();
								database.saveClans();
								// msgClan runs after the new member is in ".members", so the
								// joining player also receives this broadcast.
								msgClan(sender, sender.getUniqueId(), "&a" + sender.getName() + " &7has joined the clan!");
								Method.msg(sender, pref + "&aYou have succesfully joined the clan!");
							} else if ( !(database.getClans().getStringList(args + ".isInvited")
									.contains(sender.getName())) ) {
								Method.msg(sender, pref + ChatColor.RED + "You are not invited to this clan.");
								return;
							}
						}
					} else if (database.getData().getString(uuid.toString() + ".Clan") != null) {
						Method.msg(sender, ChatColor.RED + "You are already in a clan.");
						return;
					}
				}
	
	
	/**
	 * Prints the sender's own clan sheet. The two branches differ only in the header: "Name / TAG"
	 * when a ".Tag" exists, otherwise the name alone. Each branch then prints the description if
	 * set, the owner, the promoted count with one hoverable line per promoted player, the HQ,
	 * rally and vault lines, the members and the pending invites.
	 */
	public static void info(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		// Tag and description are looked up before the null check on team and are used only inside
		// the team branch.
		String newtag = database.getClans().getString(team + ".Tag");
		String desc = database.getClans().getString(team + ".description");
		if (team != null) {
			sender.sendMessage(" ");
			sender.sendMessage(" ");
			if (newtag != null) {
				Method.msg(sender, "&6" + team + " &f&l/ " + "&6" + newtag + " &7info");
				if (desc != null)
				Method.msg(sender, "&fDescription: &7&o" + desc);
				Method.msg(sender, "&l&m-------------------");
				sender.sendMessage(ChatColor.DARK_AQUA + ChatColor.BOLD.toString() 
				+ "Owner: §b§o" + database.getClans().getString(team + ".Creator"));
				List<String> list = database.getClans().getStringList(team + ".isPromoted");
				sender.sendMessage(ChatColor.DARK_AQUA + "Promoted members" + " (§b§l" 
						+ list.size() + "§3)" + ": ");
				// clanClassPromoted scans the data store for this sender's clan, so the lines
				// printed here can differ from the count above if a list name has no matching
				// ".nickname".
				clanClassPromoted(sender, sender.getUniqueId());
				List<String> mem = database.getClans().getStringList(team + ".members");
				Method.msg(sender, "&l&m-------------------");
				// A missing ".HQ" prints "Not set"; otherwise ClanCommandInfo.tptoHQ is given the
				// "/hq" command text and produces the line. Rally and vault below follow the same
				// pattern.
				if (database.getClans().getString(team + ".HQ") == null)
					sender.sendMessage(ChatColor.GREEN + "HQ: " + ChatColor.GRAY + "Not set");
				else if (database.getClans().getString(team + ".HQ") != null)
				ClanCommandInfo.tptoHQ(sender, "/hq");
				if (database.getClans().getString(team + ".RALLY") == null)
					sender.sendMessage(ChatColor.GREEN + "Rally: " + ChatColor.GRAY + "Not set");
				else if (database.getClans().getString(team + ".RALLY") != null)
				ClanCommandInfo.tptoRally(sender, "/rally");
				if (database.getClans().getString(team + ".VAULT") == null)
					sender.sendMessage(ChatColor.GREEN + "Vault: " + ChatColor.GRAY + "Not set");
				else if (database.getClans().getString(team + ".VAULT") != null)
				ClanCommandInfo.tptoVault(sender, "/vault");
				Method.msg(sender, "&l&m-------------------");
				// One member means the clan holds only its creator, so it prints "Loner". More
				// than one prints the count and per-member lines. An empty list prints nothing.
				if (mem.size() == 1)
				sender.sendMessage(ChatColor.DARK_AQUA + "Members: Loner");
				else if (mem.size() > 1) {
				sender.sendMessage(ChatColor.DARK_AQUA + "Members" + " (§b" 
						+ mem.size() + "§3)" + ": ");
				 clanClassMember(sender, sender.getUniqueId());
				}
				List<String> inv = database.getClans().getStringList(team + ".isInvited");
				// An empty invite list prints only the label. The non-empty branch prints the
				// names through List.toString, adds two spacer lines and returns.
				if (inv.isEmpty())
				sender.sendMessage(ChatColor.DARK_AQUA + "Pending Invites:");
				else if ( !(inv.isEmpty()) ) {
				sender.sendMessage(ChatColor.DARK_AQUA + "Pending Invites: " + ChatColor.GRAY + inv.toString());
				sender.sendMessage(" ");
				sender.sendMessage(" ");
				return;
				}
			} else {
				// Untagged variant of the sheet above; the steps after the header are the same.
				Method.msg(sender, "&6 " + team + " &7info");
				if (desc != null)
				Method.msg(sender, "&fDescription: &7&o" + desc);
				Method.msg(sender, "&l&m-------------------");
				sender.sendMessage(ChatColor.DARK_AQUA + ChatColor.BOLD.toString() 
				+ "Owner: §b§o" + database.getClans().getString(team + ".Creator"));
				List<String> list = database.getClans().getStringList(team + ".isPromoted");
				sender.sendMessage(ChatColor.DARK_AQUA + "Promoted members" + " (§b§l" 
						+ list.size() + "§3)" + ": ");
				clanClassPromoted(sender, sender.getUniqueId());
				List<String> mem = database.getClans().getStringList(team + ".members");
				Method.msg(sender, "&l&m-------------------");
				if (database.getClans().getString(team + ".HQ") == null)
					sender.sendMessage(ChatColor.GREEN + "HQ: " + ChatColor.GRAY + "Not set");
				else if (database.getClans().getString(team + ".HQ") != null)
				ClanCommandInfo.tptoHQ(sender, "/hq");
				if (database.getClans().getString(team + ".RALLY") == null)
					sender.sendMessage(ChatColor.GREEN + "Rally: " + ChatColor.GRAY + "Not set");
				else if (database.getClans().getString(team + ".RALLY") != null)
				ClanCommandInfo.tptoRally(sender, "/rally");
				if (database.getClans().getString(team + ".VAULT") == null)
					sender.sendMessage(ChatColor.GREEN + "Vault: " + ChatColor.GRAY + "Not set");
				else if (database.getClans().getString(team + ".VAULT") != null)
				ClanCommandInfo.tptoVault(sender, "/vault");
				Method.msg(sender, "&l&m-------------------");
				if (mem.size() == 1)
				sender.sendMessage(ChatColor.DARK_AQUA + "Members: Loner");
				else if (mem.size() > 1) {
				sender.sendMessage(ChatColor.DARK_AQUA + "Members" + " (§b" 
						+ mem.size() + "§3)" + ": ");
				 clanClassMember(sender, sender.getUniqueId());
				}
				List<String> inv = database.getClans().getStringList(team + ".isInvited");
				if (inv.isEmpty())
				sender.sendMessage(ChatColor.DARK_AQUA + "Pending Invites:");
				else if ( !(inv.isEmpty()) ) {
				sender.sendMessage(ChatColor.DARK_AQUA + "Pending Invites: " + ChatColor.GRAY + inv.toString());
				sender.sendMessage(" ");
				sender.sendMessage(" ");
				return;
				}
			}
		} else if (team == null)
			sender.sendMessage(pref + ChatColor.RED + "You aren't in a clan.");
		return;
	}
	
	/**
	 * Shows a short public summary of the clan named in args. Only senders who belong to some clan
	 * may use it. The description is printed even when unset, and the members are printed through
	 * List.toString as a bracketed, comma-separated list.
	 */
	public static void infoOther(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		// callclan serves only as the existence test for the named clan.
		String callclan = database.getClans().getString(args);
		String desc = database.getClans().getString(args + ".description");
		if (team != null) {
			if (callclan != null) {
			List<String> mem = database.getClans().getStringList(args + ".members");
			Method.msg(sender, " ");
			Method.msg(sender, pref +
					ChatColor.GREEN + "§6§l§n" + Method.colorize(args) + " §6§ninfo");
			Method.msg(sender, "&aDescription: &7&o" + desc);
			Method.msg(sender, "&l&m-------------------");
			Method.msg(sender, ChatColor.DARK_GREEN + ChatColor.BOLD.toString()
					+ "Owner: §a§o" + database.getClans().getString(args + ".Creator"));
			Method.msg(sender, ChatColor.DARK_GREEN + "Members" + " (§a" 
					+ mem.size() + "§2)" + ": §a" + mem.toString());
			Method.msg(sender, "&l&m-------------------");
			} else if (callclan == null)
				Method.msg(sender, pref + "Clan was not found.");
				// This return belongs to neither branch of the if above it, so it runs after both.
				return;
		} else if (team == null)
			Method.msg(sender, pref + ChatColor.RED + "You aren't in a clan.");
	return;
	}

	/**
	 * Prints one line per promoted player in the sender's clan. It walks every top-level key
	 * (player UUID) in the data store and keeps entries whose ".Clan" equals the sender's and
	 * whose ".nickname" is in ".isPromoted". Each name carries a hover showing that player's
	 * ".Clan-Class". Matching therefore depends on ".nickname" holding the same string that the
	 * clan lists store.
	 */
	public static void clanClassPromoted(Player sender, UUID uuid) {
		String pteam = database.getData().getString(uuid + ".Clan");
		for (String player : database.getData().getKeys(false)) {
			String team = database.getData().getString(player + ".Clan");
			// pteam is the receiver of equals, so data entries with no ".Clan" (null) simply do
			// not match.
			if (pteam.equals(team)) {
				List<String> list = database.getClans().getStringList(team + ".isPromoted");
				if (list.contains(database.getData().getString(player + ".nickname"))) {
				String classname = database.getData().getString(player + ".Clan-Class");
				TextComponent line = new TextComponent(Method.colorize(" &f&l| "));
				TextComponent pname = new TextComponent(Method.colorize("&b&l" + 
				database.getData().getString(player + ".nickname")));
				pname.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				new ComponentBuilder(Method.colorize("&3&oClan Class: " 
				+ Method.colorize("&f&o" + classname) + ChatColor.RESET + ".")).create()));
				line.addExtra(pname);
				sender.spigot().sendMessage(line);
				}
			}
		}
	}
	
	/**
	 * Same scan as clanClassPromoted, but against ".members". Because the creator and promoted
	 * players are also members, they are listed here a second time, in a different colour.
	 */
	public static void clanClassMember(Player sender, UUID uuid) {
		String pteam = database.getData().getString(uuid + ".Clan");
		for (String player : database.getData().getKeys(false)) {
			String team = database.getData().getString(player + ".Clan");
			if (pteam.equals(team)) {
				List<String> list = database.getClans().getStringList(team + ".members");
				if (list.contains(database.getData().getString(player + ".nickname"))) {
				 String classname = database.getData().getString(player + ".Clan-Class");
				 TextComponent line = new TextComponent(Method.colorize(" &f&l| "));
				 TextComponent pname = new TextComponent(Method.colorize("&3&o" + 
				 database.getData().getString(player + ".nickname")));
				 pname.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
				 new ComponentBuilder(Method.colorize("&3&oClan Class: " 
				 + Method.colorize("&f&o" + classname) + ChatColor.RESET + ".")).create()));
				 		line.addExtra(pname);
				 		sender.spigot().sendMessage(line);
				}
			}
		}
	}
	
	/**
	 * Lists every clan as a clickable line that runs "/clan info <name>", preceded by a header
	 * with the total clan count. The sender's own clan is drawn bold and its click runs "/clan
	 * info" with no name.
	 */
	public static void roster(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		Method.msg(sender, " ");
		ConfigurationSection list = Main.database.getClans();
		// The count uses the key set of Main.database.getClans(), one key per clan, so it matches
		// the number of lines printed below.
		Set<?> Clans = list.getKeys(false);
		Method.msg(sender, pref
				 + ChatColor.AQUA + ChatColor.BOLD.toString() + "Full Clan Roster "
				 + "§f[§3§l" + Clans.size() + "§f]");
		for (String clans : database.getClans().getKeys(false)) {
                TextComponent symbol = new TextComponent("------ ");
                TextComponent symbol2 = new TextComponent("§f(§a ");
                TextComponent clanname = new TextComponent(Method.colorize(clans));
                TextComponent symbol3 = new TextComponent(" §f) §7<--- §bHover");
                symbol.setColor(net.md_5.bungee.api.ChatColor.GRAY);
                clanname.setColor(net.md_5.bungee.api.ChatColor.GREEN);
                clanname.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/clan info " + clans));
                 
                clanname.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder("Click to view information for clan '" + ChatColor.BOLD + Method.colorize(clans) + ChatColor.RESET + "'.").create()));
                 
                // Overrides the click and hover set just above for the sender's own clan only; all
                // other clans keep the named command.
                if (clans.equals(team)) {
                        clanname.setColor(net.md_5.bungee.api.ChatColor.GREEN);
                        clanname.setBold(true);
                        clanname.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/clan info"));
                         
                        clanname.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                        new ComponentBuilder("Click to view information for your clan.").create()));
                }
 
                // symbol is the root component and the other parts are appended as extras in
                // display order: dashes, "(", name, ") <--- Hover". Only the name carries click
                // and hover events.
                symbol.addExtra(symbol2);
                symbol.addExtra(clanname);
                symbol.addExtra(symbol3);
                sender.spigot().sendMessage(symbol);
        }
        Method.msg(sender, " ");
        return;
	}
	
	/**
	 * Ranks clans by member count and prints the first "TopClanListSize" entries, each clickable
	 * to run "/c info <name>". Order comes from Method.sortByValue over the name to count map. For
	 * example, with size 3 the ranks 1 to 3 are printed; on the fourth entry rank is 4, which is
	 * at least size + 1, so the method returns.
	 */
	public static void top(Player sender) {
		// The fallback text appears only when getClans() itself is null. An empty clan store
		// prints just the heading.
		if (database.getClans() != null) {
			Set<String> clanList = database.getClans().getKeys(false);
			HashMap<String, Integer> memberCount = new HashMap<>();
			int size = Main.getInstance().getConfig().getInt("TopClanListSize");
			sender.sendMessage(Method.colorize(pref + "&b&lTop " + size + " Clans"));
			for (String clan : clanList) {
				memberCount.put(clan, database.getClans().getStringList(clan + ".members").size());
			}
			Map<String, Integer> sortedList = Method.sortByValue(memberCount);	
			int rank = 1;
			for (Map.Entry<String, Integer> entry : sortedList.entrySet()) {
				if ( !(rank >= size + 1) ) {
				TextComponent click = new TextComponent(Method.colorize("&f&l" + rank
				+ ": &a" + Method.colorize(entry.getKey())));
				click.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new 
				ComponentBuilder(Method.colorize("&bClick to view the information for clan " 
				+ Method.colorize(entry.getKey()))).create()));
				click.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/c info " + entry.getKey()));
				sender.spigot().sendMessage(click);
				rank++;
				} else {
					return;
				}
			}
		} else sender.sendMessage(pref + ChatColor.RED + "No clans to display...");
	}
	
	
	/**
	 * Toggles the sender's ".Chat" mode and saves it at once. A null or "GLOBAL" value becomes
	 * "CLAN", and "CLAN" becomes "GLOBAL". Any other stored value is left unchanged and no reply
	 * is sent. Players with no clan cannot switch.
	 */
	public static void chat(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		String chat = database.getData().getString(uuid.toString() + ".Chat");
		if (team != null) {
			if (chat == null) {
				database.getData().set(uuid.toString() + ".Chat", "CLAN");
				database.saveData();
				Method.msg(sender, pref + ChatColor.AQUA + "Now in CLAN chat mode.");
			} else if (chat.equals("GLOBAL")) {
				database.getData().set(uuid.toString() + ".Chat", "CLAN");
				database.saveData();
				Method.msg(sender, pref + ChatColor.AQUA + "Now in CLAN chat mode.");
			} else if (chat.equals("CLAN")) {
				database.getData().set(uuid.toString() + ".Chat", "GLOBAL");
				database.saveData();
				Method.msg(sender, pref + ChatColor.AQUA + "Now in GLOBAL chat mode.");
			}
		} else if (team == null)
			Method.msg(sender, pref + "You aren't in a clan.");
		return;
	}
	
	/**
	 * Teleports the sender to the clan's stored HQ by one of three paths. If
	 * ClanCommand.cWarp(sender) returns true, the teleport is immediate. Otherwise the
	 * "clans.warp.bypass" permission also teleports at once, with a BYPASS note. Otherwise a
	 * delayed task is scheduled for "WarpTime-In-Seconds". For example, 5 seconds gives 20L * 5 =
	 * 100 ticks, since the server runs 20 ticks per second under normal load.
	 */
	public static void hq(final Player sender, UUID uuid) {
		final String team = database.getData().getString(uuid.toString() + ".Clan");
		// Read once so the warning text and the scheduled delay use the same number.
		int tm = Main.getInstance().getConfig().getInt("WarpTime-In-Seconds");
		if (team != null) {
			// Serves as the "is set" test; create clears ".HQ", and sethq writes its coordinate
			// keys.
			if (database.getClans().getString(team + ".HQ") != null) {
				if (ClanCommand.cWarp(sender) == true) {
				final double bx = database.getClans().getDouble(team + ".HQ.x");
				final double by = database.getClans().getDouble(team + ".HQ.y");
				final double bz = database.getClans().getDouble(team + ".HQ.z");
				// sethq stores yaw and pitch as floats, but they are read back with getInt, so the
				// fraction is dropped: a stored yaw of 93.7 returns as 93.0.
				final float byaw = database.getClans().getInt(team + ".HQ.yaw");
				final float bpitch = database.getClans().getInt(team + ".HQ.pitch");
				// The world is resolved by the name stored at sethq time through
				// Bukkit.getServer().getWorld.
				final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".HQ.world"));
				sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
				Method.msg(sender, pref + "Teleported to clan HQ!");
				} else if (sender.hasPermission("clans.warp.bypass") == true) {
				final double bx = database.getClans().getDouble(team + ".HQ.x");
				final double by = database.getClans().getDouble(team + ".HQ.y");
				final double bz = database.getClans().getDouble(team + ".HQ.z");
				final float byaw = database.getClans().getInt(team + ".HQ.yaw");
				final float bpitch = database.getClans().getInt(team + ".HQ.pitch");
				final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".HQ.world"));
				sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
				Method.msg(sender, "(" + ChatColor.AQUA + "BYPASS" + ChatColor.GRAY + ")");
				Method.msg(sender, pref + "Teleported to clan HQ!");
				} else {
					Method.msg(sender, " ");
					Method.msg(sender, ChatColor.GRAY + "                       " + "[&b&lClans&7]");
					Method.msg(sender, ChatColor.GRAY + "                Someone is nearby!");
					Method.msg(sender, ChatColor.GRAY + "You must stand still for " + tm + " seconds to warp!");
					Method.msg(sender, " ");
					// The runnable captures the final sender and team and reads the coordinates
					// only when it fires, so an HQ moved during the countdown is the one used.
					int taskid = Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
					@Override
					public void run() {
						// Removing the entry before teleporting keeps a later warp request from
						// cancelling a task that has already fired.
						if (tasks.containsKey(sender.getName())) {
						tasks.remove(sender.getName());
						final double bx = database.getClans().getDouble(team + ".HQ.x");
						final double by = database.getClans().getDouble(team + ".HQ.y");
						final double bz = database.getClans().getDouble(team + ".HQ.z");
						final float byaw = database.getClans().getInt(team + ".HQ.yaw");
						final float bpitch = database.getClans().getInt(team + ".HQ.pitch");
						final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".HQ.world"));
						sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
						Method.msg(sender, ClanCommand.pref + "Teleported to clan HQ!");
					}
				}
				}, 20L * tm);
				// The new task is scheduled before this check, so containsKey sees the previous
				// pending warp and cancels it before the new id replaces it. Without this, the
				// older task would find an entry (now holding the new id) and teleport at its own
				// earlier time.
				if (tasks.containsKey(sender.getName())) Bukkit.getScheduler().cancelTask(tasks.get(sender.getName()));
				tasks.put(sender.getName(), taskid);
			} } else if (database.getClans().getString(team + ".HQ") == null) {
				Method.msg(sender, pref + "Clan HQ is not yet set!");
				return;
			}
		} if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Saves the sender's current location as the clan HQ. Only promoted members may do this.
	 * Coordinates, yaw, pitch and world name are stored as separate keys under ".HQ", which hq
	 * reads back. Recipients of the notice are chosen by each online player's data ".Clan", not by
	 * the ".members" list.
	 */
	public static void sethq(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				database.getClans().set(team + ".HQ.x", sender.getLocation().getX());
				database.getClans().set(team + ".HQ.y", sender.getLocation().getY());
				database.getClans().set(team + ".HQ.z", sender.getLocation().getZ());
				database.getClans().set(team + ".HQ.yaw", sender.getLocation().getYaw());
				database.getClans().set(team + ".HQ.pitch", sender.getLocation().getPitch());
				database.getClans().set(team + ".HQ.world", sender.getLocation().getWorld().getName());
				database.saveClans();
				for (Player online: Bukkit.getOnlinePlayers())
				  if (team.equals(database.getData().getString(online.getUniqueId().toString() + ".Clan")))
				Method.msg(online, pref + "Clan HQ has been updated.");
			// The sender also receives the clan-wide notice from the loop, then this short
			// confirmation.
			Method.msg(sender, pref + "HQ updated.");
			} else if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
				return;
			}
		if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Vault counterpart of hq: same three paths, same shared tasks map and config delay, reading
	 * the ".VAULT" keys. A pending HQ or rally warp for the same player is cancelled by a vault
	 * request, since the map holds one task per player name.
	 */
	public static void vault(final Player sender, UUID uuid) {
		final String team = database.getData().getString(uuid.toString() + ".Clan");
		final int tm = Main.getInstance().getConfig().getInt("WarpTime-In-Seconds");
		if (team != null) {
			// Serves as the "is set" test for the vault; setvault writes its coordinate keys.
			if (database.getClans().getString(team + ".VAULT") != null) {
				if (ClanCommand.cWarp(sender) == true) {
				final double bx = database.getClans().getDouble(team + ".VAULT.x");
				final double by = database.getClans().getDouble(team + ".VAULT.y");
				final double bz = database.getClans().getDouble(team + ".VAULT.z");
				final float byaw = database.getClans().getInt(team + ".VAULT.yaw");
				final float bpitch = database.getClans().getInt(team + ".VAULT.pitch");
				final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".VAULT.world"));
				sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
				Method.msg(sender, pref + "Teleported to clan Vault!");
				} else if (sender.hasPermission("clans.warp.bypass") == true) {
				final double bx = database.getClans().getDouble(team + ".VAULT.x");
				final double by = database.getClans().getDouble(team + ".VAULT.y");
				final double bz = database.getClans().getDouble(team + ".VAULT.z");
				final float byaw = database.getClans().getInt(team + ".VAULT.yaw");
				final float bpitch = database.getClans().getInt(team + ".VAULT.pitch");
				final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".VAULT.world"));
				sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
				Method.msg(sender, "(" + ChatColor.AQUA + "BYPASS" + ChatColor.GRAY + ")");
				Method.msg(sender, pref + "Teleported to clan Vault!");
				} else {
					Method.msg(sender, " ");
					Method.msg(sender, ChatColor.GRAY + "                       " + "[&b&lClans&7]");
					Method.msg(sender, ChatColor.GRAY + "                Someone is nearby!");
					Method.msg(sender, ChatColor.GRAY + "You must stand still for " + tm + " seconds to warp!");
					Method.msg(sender, " ");
					// Like the HQ task, this fires only if the player's entry is still in tasks
					// and reads the vault coordinates at fire time.
					int taskid = Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
					@Override
					public void run() {
						if (tasks.containsKey(sender.getName())) {
						tasks.remove(sender.getName());
						final double bx = database.getClans().getDouble(team + ".VAULT.x");
						final double by = database.getClans().getDouble(team + ".VAULT.y");
						final double bz = database.getClans().getDouble(team + ".VAULT.z");
						final float byaw = database.getClans().getInt(team + ".VAULT.yaw");
						final float bpitch = database.getClans().getInt(team + ".VAULT.pitch");
						final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".VAULT.world"));
						sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
						Method.msg(sender, ClanCommand.pref + "Teleported to clan Vault!");
					}
				}
				}, 20L * tm);
				// Cancels whatever delayed warp the player had pending before recording this one,
				// so only the newest countdown can teleport.
				if (tasks.containsKey(sender.getName())) Bukkit.getScheduler().cancelTask(tasks.get(sender.getName()));
				tasks.put(sender.getName(), taskid);
			} } else if (database.getClans().getString(team + ".VAULT") == null) {
				Method.msg(sender, pref + "Clan Vault is not yet set!");
				return;
			}
		} if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Stores the sender's location under ".VAULT" for vault to use. Only promoted members may set
	 * it, and online players whose data ".Clan" matches are told.
	 */
	public static void setvault(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				database.getClans().set(team + ".VAULT.x", sender.getLocation().getX());
				database.getClans().set(team + ".VAULT.y", sender.getLocation().getY());
				database.getClans().set(team + ".VAULT.z", sender.getLocation().getZ());
				database.getClans().set(team + ".VAULT.yaw", sender.getLocation().getYaw());
				database.getClans().set(team + ".VAULT.pitch", sender.getLocation().getPitch());
				database.getClans().set(team + ".VAULT.world", sender.getLocation().getWorld().getName());
				database.saveClans();
				for (Player online: Bukkit.getOnlinePlayers())
				  if (team.equals(database.getData().getString(online.getUniqueId().toString() + ".Clan")))
				Method.msg(online, pref + "Clan Vault has been updated.");
			Method.msg(sender, pref + "Vault updated.");
			} else if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
				return;
			}
		if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}

	
	/**
	 * Stores the sender's location under ".RALLY". Unlike sethq and setvault, there is no rank
	 * check, so any clan member may move the rally point.
	 */
	public static void setrally(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
				database.getClans().set(team + ".RALLY.x", sender.getLocation().getX());
				database.getClans().set(team + ".RALLY.y", sender.getLocation().getY());
				database.getClans().set(team + ".RALLY.z", sender.getLocation().getZ());
				database.getClans().set(team + ".RALLY.yaw", sender.getLocation().getYaw());
				database.getClans().set(team + ".RALLY.pitch", sender.getLocation().getPitch());
				database.getClans().set(team + ".RALLY.world", sender.getLocation().getWorld().getName());
				database.saveClans();
				for (Player online: Bukkit.getOnlinePlayers())
				  if (team.equals(database.getData().getString(online.getUniqueId().toString() + ".Clan")))
				Method.msg(online, pref + "Clan Rally has been updated.");
			Method.msg(sender, pref + "rally updated.");
		}
		if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Rally counterpart of hq, using the ".RALLY" keys with the same immediate, bypass and delayed
	 * paths and the same per-player task replacement.
	 */
	public static void rally(final Player sender, UUID uuid) {
		final String team = database.getData().getString(uuid.toString() + ".Clan");
		final int tm = Main.getInstance().getConfig().getInt("WarpTime-In-Seconds");
		if (team != null) {
			if (database.getClans().getString(team + ".RALLY") != null) {
				if (ClanCommand.cWarp(sender) == true) {
				final double bx = database.getClans().getDouble(team + ".RALLY.x");
				final double by = database.getClans().getDouble(team + ".RALLY.y");
				final double bz = database.getClans().getDouble(team + ".RALLY.z");
				final float byaw = database.getClans().getInt(team + ".RALLY.yaw");
				final float bpitch = database.getClans().getInt(team + ".RALLY.pitch");
				final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".RALLY.world"));
				sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
				Method.msg(sender, pref + "Teleported to clan Rally!");
				} else if (sender.hasPermission("clans.warp.bypass") == true) {
				final double bx = database.getClans().getDouble(team + ".RALLY.x");
				final double by = database.getClans().getDouble(team + ".RALLY.y");
				final double bz = database.getClans().getDouble(team + ".RALLY.z");
				final float byaw = database.getClans().getInt(team + ".RALLY.yaw");
				final float bpitch = database.getClans().getInt(team + ".RALLY.pitch");
				final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".RALLY.world"));
				sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
				Method.msg(sender, "(" + ChatColor.AQUA + "BYPASS" + ChatColor.GRAY + ")");
				Method.msg(sender, pref + "Teleported to clan Rally!");
				} else {
					Method.msg(sender, " ");
					Method.msg(sender, ChatColor.GRAY + "                       " + "[&b&lClans&7]");
					Method.msg(sender, ChatColor.GRAY + "                Someone is nearby!");
					Method.msg(sender, ChatColor.GRAY + "You must stand still for " + tm + " seconds to warp!");
					Method.msg(sender, " ");
					// Fires after the configured delay and teleports only if the player's entry is
					// still in tasks.
					int taskid = Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
					@Override
					public void run() {
						if (tasks.containsKey(sender.getName())) {
						tasks.remove(sender.getName());
						final double bx = database.getClans().getDouble(team + ".RALLY.x");
						final double by = database.getClans().getDouble(team + ".RALLY.y");
						final double bz = database.getClans().getDouble(team + ".RALLY.z");
						final float byaw = database.getClans().getInt(team + ".RALLY.yaw");
						final float bpitch = database.getClans().getInt(team + ".RALLY.pitch");
						final World w = Bukkit.getServer().getWorld(database.getClans().getString(team + ".RALLY.world"));
						sender.teleport(new Location(w, bx, by, bz, byaw, bpitch));
						Method.msg(sender, ClanCommand.pref + "Teleported to clan Rally!");
					}
				}
				}, 20L * tm);
				// Replaces any pending warp of this player, including one started by hq or vault.
				if (tasks.containsKey(sender.getName())) Bukkit.getScheduler().cancelTask(tasks.get(sender.getName()));
				tasks.put(sender.getName(), taskid);
			} } else if (database.getClans().getString(team + ".RALLY") == null) {
				Method.msg(sender, pref + "Clan Rally is not yet set!");
				return;
			}
		} if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	
	/**
	 * Reply for /clan deinvite given without a name, split by rank like the other "no" helpers.
	 */
	public static void noDeinvite(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
			} else {
			Method.msg(sender, pref + "~Oops! You forgot to enter in a player name.");
			}
		else {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Removes an invite from ".isInvited". Only promoted members may do this. The target must be
	 * online, because the name is resolved through Bukkit.getPlayer before the list is searched.
	 */
	public static void deinvite(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			List<String> inv = database.getClans().getStringList(team + ".isInvited");
			Player target = Bukkit.getPlayer(args);
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				if (target != null) {
					if (inv.contains(target.getName())) {
					inv.remove(target.getName());
					database.getClans().set(team + ".isInvited", inv);
					database.saveClans();
					Method.msg(sender, pref + ChatColor.DARK_RED + "Player uninvited.");
					return;
					} else if ( !(inv.contains(target.getName())) ) {
						Method.msg(sender, pref + "This player is not currently invited.");
						return;
					}
				} else if (target == null) {
					Method.msg(sender, pref + ChatColor.RED + "Player not found!");
				}
			} else if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
				return;
			}
		}
		if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Reply for /clan demote given without a name, split by rank.
	 */
	public static void noDemote(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
			} else Method.msg(sender, pref + "~Oops! You forgot to enter in a player name.");
		else {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}

	/**
	 * Removes a member's name from ".isPromoted". Only promoted members may do this. It refuses
	 * self-demotion, offline targets, non-members, targets who are not promoted, and the owner.
	 */
	public static void demote(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			Player target = Bukkit.getPlayer(args);
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				if (target != null) {
					if ( !(target.getName().equals(sender.getName())) ) {
					// As in promote, the brace-less if makes the later "else if" about "not in
					// your clan" pair with this membership test.
					if (database.getClans().getStringList(team + ".members").contains(target.getName()))
						if ( !(database.getClans().getStringList(team + ".isPromoted").contains(target.getName())) ) {
							Method.msg(sender, pref + "This player is already demoted!");
							return;
						} else {
							// The owner is in ".isPromoted" from create or passowner, so this
							// guard inside the promoted branch is what keeps the owner's rank.
							if (database.getClans().getString(team + ".Creator").equals(target.getName())) {
								Method.msg(sender, pref + ChatColor.RED + "You cannot demote the owner!");
								return;
							} List<String> promoted = database.getClans().getStringList(team + ".isPromoted");
							promoted.remove(target.getName());
							database.getClans().set(team + ".isPromoted", promoted);
							database.saveClans();
							Method.msg(sender, pref + "Player has been demoted!");
							Method.msg(target, pref + ChatColor.DARK_RED + "You have been demoted!");
						}
					else if ( !(database.getClans().getStringList(team + ".members").contains(target.getName())) ) {
						Method.msg(sender, pref + "This player is not in your clan.");
						return;
					}} else Method.msg(sender, pref + "You cannot demote yourself.");
				} else if (target == null) {
					Method.msg(sender, pref + "Player not found.");
					return;
				}
			} else 
				if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
					Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
					return;
				}
		} else if (team == null) {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Reply for /clan kick given without a name, split by rank.
	 */
	public static void noKick(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
			Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
			} else 
				Method.msg(sender, pref + "~Oops! You forgot to enter in a player name.");
		else {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}

	/**
	 * Removes a plain member from the clan. Only promoted members may kick. The target must be
	 * online, in ".members", not in ".isPromoted" and not the ".Creator". Both the member list and
	 * the target's data link are cleared before saving.
	 */
	public static void kick(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
				List<String> promoted = database.getClans().getStringList(team + ".isPromoted");
				Player target = Bukkit.getPlayer(args);
				List<String> mem = database.getClans().getStringList(team + ".members");
				if (target != null) {
					if ( !(mem.contains(target.getName())) ) {
						Method.msg(sender, pref + "This player is not in your clan.");
						return;
					}
					if (promoted.contains(target.getName()) || 
							database.getClans().getString(team + ".Creator").equals(target.getName())) {
						Method.msg(sender, pref + "You cannot kick clan admins.");
						return;
					}
					if ( !(promoted.contains(target.getName())) && 
							!(database.getClans().getString(team + ".Creator").equals(target.getName())) ) {
						mem.remove(target.getName());
						database.getClans().set(team + ".members", mem);
						// The list has already been updated in memory, so the kicked player is not
						// among the broadcast recipients and gets only the direct message below.
						for (Player online: Bukkit.getOnlinePlayers())
						  if (database.getClans().getStringList(team + ".members")
								  .contains(online.getName())) {
						Method.msg(online, pref + ChatColor.RED + target.getName() + " was kicked from the clan.");
						}
						// Clearing the data link is what lets the kicked player create or accept
						// another clan.
						database.getData().set(target.getUniqueId().toString() + ".Clan", null);
						database.saveClans();
						database.saveData();
						Method.msg(target, pref + "You have been kicked from the clan");
					return;
					}
				} else if (target == null) {
					Method.msg(sender, pref + "Player not found.");
					return;
				}
			} else if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
				Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
				return;
			}
		} else {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Leaving takes one of three paths by rank. The creator disbands the whole clan. A promoted
	 * member is removed from ".isPromoted" and ".members". A plain member is removed from
	 * ".members" only. Each path clears the sender's data link and saves both stores.
	 */
	public static void leave(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
		if (database.getClans().getString(team + ".Creator").equals(sender.getName())) {
			for (Player all : Bukkit.getOnlinePlayers())
			Method.msg(all, pref + "Clan '" + team + "&7' has fallen!");
			// read before the clan section is removed
			List<String> members = Main.database.getClans().getStringList(team + ".members");
			// The creator's own link is cleared first. The loop below then clears every other data
			// entry whose ".nickname" is in the saved member list, skipping the sender's UUID.
			database.getData().set(uuid.toString() + ".Clan", null);
			// Setting the clan key to null removes the whole clan section, including its lists and
			// locations.
			database.getClans().set(team, null);
			database.saveClans();
			database.saveData();
			Method.msg(sender, ChatColor.DARK_RED + "You have disbanded this clan.");
			// Each match is saved as it is cleared, so a crash partway through leaves earlier
			// members already released.
			for (String player : database.getData().getKeys(false)) {
					if (members.contains(database.getData().getString(player + ".nickname"))) {
						if ( !(player.equals(uuid.toString())) ) {
							database.getData().set(player + ".Clan", null);
							database.saveData();
						}
					}
				} return;
		} else if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) {
			List<String> prmt = database.getClans().getStringList(team + ".isPromoted");
			prmt.remove(sender.getName());
			database.getClans().set(team + ".isPromoted", prmt);
			List<String> mem = database.getClans().getStringList(team + ".members");
			mem.remove(sender.getName());
			database.getClans().set(team + ".members", mem);
			// Recipients are chosen by data ".Clan", which is cleared only after this loop, so the
			// leaving player sees the broadcast too.
			for (Player online: Bukkit.getOnlinePlayers())
			  if (team.equals(database.getData().getString(online.getUniqueId().toString() + ".Clan")))
			online.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD + ChatColor.BOLD.toString() + team + ChatColor.GRAY + "] " +
					"Promoted member " + ChatColor.RED + sender.getName() + " has left the clan.");
			database.getData().set(uuid.toString() + ".Clan", null);
			database.saveClans();
			database.saveData();
			Method.msg(sender, pref + "You have left the clan");
			return;
		} else if (database.getClans().getStringList(team + ".members").contains(sender.getName())) {
			List<String> mem = database.getClans().getStringList(team + ".members");
			mem.remove(sender.getName());
			database.getClans().set(team + ".members", mem);
			for (Player online: Bukkit.getOnlinePlayers())
			  if (team.equals(database.getData().getString(online.getUniqueId().toString() + ".Clan")))
			online.sendMessage(ChatColor.GRAY + "[" + ChatColor.GOLD + ChatColor.BOLD.toString() + team + ChatColor.GRAY + "] " +
					ChatColor.RED + sender.getName() + " has left the clan.");
			database.getData().set(uuid.toString() + ".Clan", null);
			database.saveClans();
			database.saveData();
			Method.msg(sender, pref + "You have left the clan");
			return;
		} } else if (team == null)
			Method.msg(sender, pref + ChatColor.RED + "You aren't in a clan.");
			return;
	}
	
	/**
	 * Reply for /clan tag given without text. It only checks clan membership, while changeTag also
	 * requires promotion.
	 */
	public static void noChangeTag(Player sender, UUID uuid) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null)
			Method.msg(sender, pref + "~Oops! You forgot to enter in a tag.");
		else {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/**
	 * Sets the clan's ".Tag", which info shows in its header and invite uses to frame invitation
	 * messages. Only promoted members may change it. The length limit is the same "ClanTagAmnt"
	 * used for clan names.
	 */
	public static void changeTag(Player sender, UUID uuid, String args) {
		String team = database.getData().getString(uuid.toString() + ".Clan");
		if (team != null) {
			if (database.getClans().getStringList(team + ".isPromoted").contains(sender.getName()))
			{
				if (args.length() > Main.getInstance().getConfig().getInt("ClanTagAmnt")) {
					Method.msg(sender, pref + "Error: Your clan tag exceeds " + Main.getInstance().getConfig().getInt("ClanTagAmnt") + " chars.");
					return;
				}
				database.getClans().set(team + ".Tag", args);
				database.saveClans();
				msgClan(sender, sender.getUniqueId(), "&aThe clan tag has been changed to '&6" + args + "&a'.");
		} else if ( !(database.getClans().getStringList(team + ".isPromoted").contains(sender.getName())) ) {
			Method.msg(sender, pref + ChatColor.RED + "You need to be a higher rank to do this!");
			return;
		}
		} else {
			Method.msg(sender, pref + "You aren't in a clan.");
			return;
		}
	}
	
	/*
	 * Extra Methods
	 */
	
	public static void msgClan(Player sender, UUID uuid, String msg) {
		// Sends msg, with the prefix, to every online player whose name is in the ".members" list
		// of the clan linked to uuid. The clan is resolved from uuid, not from sender, on each
		// pass of the loop. Recipients are matched by name against the list.
		for (Player online : Bukkit.getOnlinePlayers()) {
			String team = database.getData().getString(uuid.toString() + ".Clan");
		if (database.getClans().getStringList(team + ".members")
				.contains(online.getName())) {
			Method.msg(online, pref + msg);
		}
		}
	}
	
	/**
	 * Handles the credit sub-command: one fixed account name receives a credit message. Every
	 * other sender is told the sub-command is unknown and pointed to /clan.
	 */
	public static void plugin(Player sender) {
		if (sender.getName().equals("ExampleDev")) {
			sender.sendMessage(pref + "Plugin by §2§lExampleDev\n" +
			"§7" + "Initially created for [§3§lExampleServer§7].");
		return;
	}
		sender.sendMessage(pref + "Unknown sub command."
		 + "\n Try /clan for help");
	}
}
