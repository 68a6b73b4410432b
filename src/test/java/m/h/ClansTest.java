/*
 * Runs end-to-end tests of the clan plug-in. Each test types commands and chat as players, then
 * checks the text they received with expect and the YAML files under the Clans data folder.
 * clans() and clanOf read those files from disk, so their assertions pass only if the plug-in
 * saved after the change. Calling start() again partway through a test builds a new server on the
 * same folder, which checks what survives a restart.
 */
package m.h;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import m.h.chatutil.Clan;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * Each test starts the stand-in server on a new folder, loads the plug-in from the test classpath as the server
 * loads it (plugin.yml, Main.onEnable), joins players and types what they would.
 */
class ClansTest {

	/**
	 * JUnit gives each test its own temporary directory, so no YAML file carries over from one
	 * test to the next.
	 */
	@TempDir
	File folder;
	Server server;
	Player alice, bob, carol;

	@BeforeEach
	void start() throws Exception {
		// Clan.tasks is static and outlives any one server, so it is cleared here so that no
		// pending warp from an earlier test or an earlier start() carries over.
		Clan.tasks.clear();
		// The new server also becomes the one that Bukkit's static methods answer for.
		server = new Server(folder);
		// Reads plugin.yml from the test classpath, registers its commands and aliases, and runs
		// Main.onEnable.
		server.load(getClass().getClassLoader());
		// Every player joins at 0, 64, 0, so all three start within 30 blocks of each other until
		// a test moves them.
		alice = server.join("alice");
		bob = server.join("bob");
		carol = server.join("carol");
	}

	/* Types each line as the player, then clears what every player got before the last line. */
	void type(Player player, String... lines) {
		for (String line : lines) {
			// Clearing before each line leaves only the output of the last line, so expect checks
			// that line alone.
			for (Player online : server.getOnlinePlayers())
				online.getReceived().clear();
			server.type(player, line);
		}
	}

	/* Asserts that what the player got holds each text. */
	void expect(Player player, String... texts) {
		// Messages are joined with newlines, so an expected text containing \n can match across
		// two received messages.
		String got = String.join("\n", player.getReceived());
		for (String text : texts)
			assertTrue(got.contains(text), () -> player.getName() + " got:\n" + got + "\n--- and not: " + text);
	}

	YamlConfiguration clans() {
		// The data folder is named after the plug-in name in plugin.yml, which puts its files
		// under Clans.
		return YamlConfiguration.loadConfiguration(new File(folder, "Clans/clans.yml"));
	}

	String clanOf(Player player) {
		return YamlConfiguration.loadConfiguration(new File(folder, "Clans/data.yml"))
				.getString(player.getUniqueId() + ".Clan");
	}

	/**
	 * Leaves alice as creator and bob as member of Wolves, with carol in no clan; most tests start
	 * from here.
	 */
	void wolvesWithBob() {
		type(alice, "/clan create Wolves", "/clan invite bob");
		type(bob, "/clan accept Wolves");
	}

	void moveAway(Player player) {
		// 100 blocks out on both x and z, about 141 blocks from the spawn point at 0, 64, 0, and
		// so well beyond the 30-block range.
		server.move(player, new Location(server.getWorld("world"), 100, 64, 100));
	}

	@Test
	void startWritesDefaultConfigAndKeepsClansAcrossRestart() throws Exception {
		// The value 5 comes from the config.yml that saveDefaultConfig copies from the plug-in jar
		// on first start.
		assertEquals(5, YamlConfiguration.loadConfiguration(new File(folder, "Clans/config.yml")).getInt("WarpTime-In-Seconds"));
		wolvesWithBob();
		type(alice, "/clan invite carol");
		// A restart on the same folder, so the info below can only come from what clans.yml held
		// before.
		start();
		type(alice, "/clan info");
		expect(alice, "Wolves info", "Owner: alice", "Members (2)", " | bob", "Pending Invites: [carol]");
	}

	@Test
	void helpListsEverySubcommand() {
		// /c reaches the clan executor through a plugin.yml alias; the header plus 18 help lines
		// gives 19 messages.
		type(alice, "/c");
		assertEquals(19, alice.getReceived().size());
		expect(alice, "/clan create <name>", "/clan description <text>", "/clan setvault");
	}

	@Test
	void createFoundsClanAndTellsEveryone() {
		type(alice, "/clan create Wolves");
		expect(alice, "[Clans]: Created clan 'Wolves'.");
		expect(bob, "alice Just made a new clan called 'Wolves'.");
		assertEquals("alice", clans().getString("Wolves.Creator"));
		assertEquals(List.of("alice"), clans().getStringList("Wolves.members"));
		assertEquals("Wolves", clanOf(alice));
	}

	@Test
	void createRefusesTakenTooLongDottedNamesAndSecondClan() {
		// bob takes Wolves first, so alice's create meets the taken name; ElevenChars has 11
		// characters, one over the limit of 10.
		type(bob, "/clan create Wolves");
		type(alice, "/clan create Wolves");
		expect(alice, "A clan with that name already exists.");
		type(alice, "/clan create ElevenChars");
		expect(alice, "Error: Your clan tag exceeds 10 chars.");
		type(alice, "/clan create W.lf");
		expect(alice, "Clan names cannot contain '.'.");
		type(bob, "/clan create Bears");
		expect(bob, "You must leave your clan before joining another!");
		// Only Wolves exists afterwards, because none of the refused creates wrote to clans.yml.
		assertEquals(List.of("Wolves"), List.copyOf(clans().getKeys(false)));
	}

	@Test
	void inviteTellsTheTargetWithMessageAndTitle() {
		type(alice, "/clan create Wolves", "/clan invite bob");
		expect(alice, "Player 'bob' has been invited.");
		expect(bob, "[Wolves]: You have been invited to our clan.\n Type /c accept Wolves", "title: [Wolves] / Invitation.");
		// A second invite to the same player is refused, and isInvited still holds bob only once.
		type(alice, "/clan invite bob");
		expect(alice, "This player has already been invited.");
		assertEquals(List.of("bob"), clans().getStringList("Wolves.isInvited"));
	}

	@Test
	void deinviteWithdrawsTheInvite() {
		type(alice, "/clan create Wolves", "/clan invite bob", "/clan deinvite bob");
		expect(alice, "Player uninvited.");
		type(alice, "/clan deinvite bob");
		expect(alice, "This player is not currently invited.");
		// Once the invite is withdrawn, accepting fails as though bob had never been invited.
		type(bob, "/clan accept Wolves");
		expect(bob, "You are not invited to this clan.");
	}

	@Test
	void acceptJoinsTheClan() {
		wolvesWithBob();
		expect(bob, "bob has joined the clan!", "You have succesfully joined the clan!");
		expect(alice, "bob has joined the clan!");
		assertEquals(List.of("alice", "bob"), clans().getStringList("Wolves.members"));
		// Accepting moves bob from isInvited to members.
		assertEquals(List.of(), clans().getStringList("Wolves.isInvited"));
		assertEquals("Wolves", clanOf(bob));
		type(bob, "/clan accept Wolves");
		expect(bob, "You are already in a clan.");
	}

	@Test
	void promoteMakesAMemberAnAdmin() {
		wolvesWithBob();
		type(alice, "/clan promote alice");
		expect(alice, "You cannot promote yourself.");
		type(alice, "/clan promote carol");
		expect(alice, "This player is not in your clan.");
		type(alice, "/clan promote bob");
		expect(alice, "Player has been promoted!");
		expect(bob, "You have been promoted!", "bob was promoted to clan admin.");
		// The creator is in isPromoted from the start, so after bob's promotion the list holds
		// both.
		assertEquals(List.of("alice", "bob"), clans().getStringList("Wolves.isPromoted"));
		type(alice, "/clan promote bob");
		expect(alice, "This player is already promoted!");
	}

	@Test
	void demoteTakesTheRankBackButNotFromTheOwner() {
		wolvesWithBob();
		type(alice, "/clan promote bob");
		// bob is an admin now, yet he still cannot demote the owner.
		type(bob, "/clan demote alice");
		expect(bob, "You cannot demote the owner!");
		type(alice, "/clan demote bob");
		expect(alice, "Player has been demoted!");
		expect(bob, "You have been demoted!");
		assertEquals(List.of("alice"), clans().getStringList("Wolves.isPromoted"));
		type(alice, "/clan demote bob");
		expect(alice, "This player is already demoted!");
	}

	@Test
	void kickRemovesAMemberButNoAdmin() {
		wolvesWithBob();
		type(alice, "/clan kick carol");
		expect(alice, "This player is not in your clan.");
		type(alice, "/clan kick bob");
		expect(alice, "bob was kicked from the clan.");
		expect(bob, "You have been kicked from the clan");
		assertNull(clanOf(bob));
		assertEquals(List.of("alice"), clans().getStringList("Wolves.members"));
		// bob rejoins and is promoted, so the second kick targets an admin.
		type(alice, "/clan invite bob");
		type(bob, "/clan accept Wolves");
		type(alice, "/clan promote bob", "/clan kick bob");
		expect(alice, "You cannot kick clan admins.");
	}

	@Test
	void passownerHandsTheClanToAMember() {
		wolvesWithBob();
		type(bob, "/clan passowner alice");
		expect(bob, "You need to be the creator to do this!");
		type(alice, "/clan passowner alice");
		expect(alice, "You are already the owner of this clan.");
		type(alice, "/clan passowner carol");
		expect(alice, "Player specified is not in your clan!");
		type(alice, "/clan passowner bob");
		expect(bob, "alice gave ownership of 'Wolves' to bob.");
		assertEquals("bob", clans().getString("Wolves.Creator"));
		// The new owner is also in isPromoted.
		assertTrue(clans().getStringList("Wolves.isPromoted").contains("bob"));
	}

	@Test
	void descriptionIsTheRestOfTheLine() {
		wolvesWithBob();
		type(bob, "/clan description nope");
		expect(bob, "You need to be a higher rank to do this!");
		// bob, a plain member, is refused the change but is still told when alice makes it.
		type(alice, "/clan description Howl at the moon");
		expect(bob, "The clan description has been updated.");
		assertEquals("Howl at the moon", clans().getString("Wolves.description"));
	}

	@Test
	void tagIsSetUpToClanTagAmnt() {
		type(alice, "/clan create Wolves", "/clan tag WLF");
		expect(alice, "The clan tag has been changed to 'WLF'.");
		// The 11-character tag is refused, so the stored tag stays WLF.
		type(alice, "/clan tag ElevenChars");
		expect(alice, "Error: Your clan tag exceeds 10 chars.");
		assertEquals("WLF", clans().getString("Wolves.Tag"));
	}

	@Test
	void leaveByMemberAdminAndCreator() throws Exception {
		wolvesWithBob();
		type(alice, "/clan invite carol");
		type(carol, "/clan accept Wolves");
		type(bob, "/clan leave");
		expect(alice, "bob has left the clan.");
		type(alice, "/clan promote carol");
		type(carol, "/clan leave");
		expect(alice, "Promoted member carol has left the clan.");
		assertEquals(List.of("alice"), clans().getStringList("Wolves.isPromoted"));
		type(bob, "/clan accept Wolves");
		type(alice, "/clan invite bob");
		type(bob, "/clan accept Wolves");
		// dave joins the clan before the restart but does not rejoin after it, so the checks below
		// show that disbanding also clears the clan entry of a member who is not online.
		Player dave = server.join("dave");
		type(alice, "/clan invite dave");
		type(dave, "/clan accept Wolves");
		start();
		type(alice, "/clan leave");
		expect(bob, "Clan 'Wolves' has fallen!");
		expect(alice, "You have disbanded this clan.");
		assertFalse(clans().contains("Wolves"));
		assertNull(clanOf(alice));
		assertNull(clanOf(bob));
		assertNull(clanOf(dave));
	}

	@Test
	void infoShowsOwnClan() {
		wolvesWithBob();
		// sethq records alice's spot at 0, 64, 0, and Rally and Vault stay unset.
		type(alice, "/clan tag WLF", "/clan description Howl", "/clan invite carol", "/clan sethq", "/clan info");
		expect(alice, "Wolves / WLF info", "Description: Howl", "Owner: alice", "Promoted members (1)", " | alice",
				"HQ: Click to warp <click: /hq>", "Rally: Not set", "Vault: Not set", "Members (2)", " | bob",
				"Pending Invites: [carol]");
		// carol's invite is still pending, so she counts as not in a clan.
		type(carol, "/clan info");
		expect(carol, "You aren't in a clan.");
	}

	@Test
	void infoOtherShowsAnotherClan() {
		wolvesWithBob();
		// Viewing another clan is refused to a player without a clan, so carol founds Bears before
		// asking again.
		type(carol, "/clan info Wolves");
		expect(carol, "You aren't in a clan.");
		type(carol, "/clan create Bears", "/clan info Wolves");
		expect(carol, "Wolves info", "Owner: alice", "Members (2): [alice, bob]");
		type(carol, "/clan info Nope");
		expect(carol, "Clan was not found.");
	}

	@Test
	void rosterListsAllClansWithOwnClickingToOwnInfo() {
		type(alice, "/clan create Wolves");
		type(bob, "/clan create Bears", "/clan roster");
		// The sender's own clan links to /clan info with no name and has its own hover text; other
		// clans link to /clan info <name>.
		expect(bob, "Full Clan Roster [2]", "( Wolves ) <--- Hover <click: /clan info Wolves>",
				"( Bears ) <--- Hover <click: /clan info> <hover: Click to view information for your clan.>");
	}

	@Test
	void topRanksTheBiggestClansUpToTopClanListSize() throws Exception {
		// Written before the restart; saveDefaultConfig leaves an existing config.yml untouched,
		// so this file holds only TopClanListSize.
		Files.writeString(new File(folder, "Clans/config.yml").toPath(), "TopClanListSize: 2\n");
		start();
		Player dave = server.join("dave");
		type(carol, "/clan create Small");
		type(dave, "/clan create Mid");
		type(bob, "/clan create Big", "/clan invite alice");
		// Big has 2 members while Small and Mid have 1 each; with a list size of 2, Big is first
		// and the test expects Small, created before Mid, to win the tie, so no third line is
		// printed.
		type(alice, "/clan accept Big", "/clan top");
		expect(alice, "Top 2 Clans", "1: Big <click: /c info Big>", "2: Small");
		assertFalse(String.join("\n", alice.getReceived()).contains("3:"));
	}

	@Test
	void chatTogglesClanModeWhichReachesTheClanAlone() {
		wolvesWithBob();
		type(bob, "/clan chat");
		expect(bob, "Now in CLAN chat mode.");
		type(bob, "howl");
		expect(alice, "[Clans]: bob: howl");
		// carol got nothing, because the cancelled chat event kept the server from broadcasting
		// bob's line.
		assertEquals(List.of(), carol.getReceived());
		type(bob, "/clan chat");
		expect(bob, "Now in GLOBAL chat mode.");
		type(bob, "hello all");
		// Back in global mode, bob's chat is broadcast to everyone again.
		expect(carol, "<bob> hello all");
		type(carol, "/clan chat");
		expect(carol, "You aren't in a clan.");
	}

	@Test
	void hqWarpsAtOnceAloneWaitsWithOthersNearAndAMoveCancels() {
		wolvesWithBob();
		type(bob, "/clan sethq");
		expect(bob, "You need to be a higher rank to do this!");
		type(alice, "/hq");
		expect(alice, "Clan HQ is not yet set!");
		type(alice, "/clan sethq");
		expect(bob, "Clan HQ has been updated.");
		// carol goes to -100, 64, 0 and bob to 100, 64, 100, about 141 and 224 blocks apart, so no
		// one is within 30 blocks of bob.
		server.move(carol, new Location(server.getWorld("world"), -100, 64, 0));
		moveAway(bob);
		// Alone, bob warps at once to the HQ that alice set at the spawn point.
		type(bob, "/hq");
		expect(bob, "* teleported to world 0.0 64.0 0.0", "Teleported to clan HQ!");
		// bob now stands on the HQ beside alice, at a distance of 0, so her warp waits.
		type(alice, "/hq");
		expect(alice, "Someone is nearby!", "You must stand still for 5 seconds to warp!");
		// 5 seconds at 20 ticks per second is 100 ticks: after 99 there is no teleport, and the
		// 100th tick performs it.
		server.getScheduler().advance(99);
		assertFalse(String.join("\n", alice.getReceived()).contains("teleported"));
		server.getScheduler().advance(1);
		expect(alice, "Teleported to clan HQ!");
		type(alice, "/hq");
		// Moving to x 3 changes the block, so Main.onMove drops the pending warp.
		server.move(alice, new Location(server.getWorld("world"), 3, 64, 0));
		expect(alice, "Warp cancelled, you moved!");
		server.getScheduler().advance(100);
		// A full 100 ticks later there is still no teleport, because the cancelled warp never
		// runs.
		assertFalse(String.join("\n", alice.getReceived()).contains("Teleported"));
		// As an operator, alice skips the wait even with bob beside her.
		alice.setOp(true);
		type(alice, "/hq");
		expect(alice, "(BYPASS)", "Teleported to clan HQ!");
	}

	@Test
	void rallyIsSetByAnyMember() {
		wolvesWithBob();
		type(alice, "/rally");
		expect(alice, "Clan Rally is not yet set!");
		// Unlike sethq and setvault, setrally is allowed to a plain member.
		type(bob, "/clan setrally");
		expect(alice, "Clan Rally has been updated.");
		moveAway(alice);
		type(alice, "/rally");
		expect(alice, "* teleported to world 0.0 64.0 0.0", "Teleported to clan Rally!");
	}

	@Test
	void vaultIsSetByAnAdmin() {
		wolvesWithBob();
		type(bob, "/clan setvault");
		expect(bob, "You need to be a higher rank to do this!");
		type(alice, "/clan setvault");
		expect(bob, "Clan Vault has been updated.");
		moveAway(bob);
		type(bob, "/vault");
		expect(bob, "* teleported to world 0.0 64.0 0.0", "Teleported to clan Vault!");
	}

	@Test
	void unknownSubcommand() {
		type(alice, "/clan dance");
		expect(alice, "Unknown sub command.\n Try /clan for help");
	}

	@Test
	void missingArgumentsAreAskedFor() {
		wolvesWithBob();
		// Each subcommand that targets a player gives the same prompt when the name is missing.
		for (String sub : new String[] { "invite", "deinvite", "promote", "demote", "kick", "passowner" }) {
			type(alice, "/clan " + sub);
			expect(alice, "~Oops! You forgot to enter in a player name.");
		}
		type(alice, "/clan description");
		expect(alice, "~Oops! You forgot to enter in a description.");
		type(alice, "/clan tag");
		expect(alice, "~Oops! You forgot to enter in a tag.");
		// carol has no clan, so create and accept reach their missing-name prompts.
		type(carol, "/clan create");
		expect(carol, "~Oops! You forgot to enter in a clan name.");
		type(carol, "/clan accept");
		expect(carol, "~Oops! You forgot to enter in a clan name.");
	}

	@Test
	void outsidersMembersAndMissingPlayersAreRefused() {
		wolvesWithBob();
		// Without a clan, every one of these is refused, even /clan invite bob, whose target
		// exists.
		for (String command : new String[] { "/clan invite bob", "/clan kick bob", "/clan promote bob", "/clan leave", "/hq" }) {
			type(carol, command);
			expect(carol, "You aren't in a clan.");
		}
		// bob is a member but not an admin, so even /clan invite with no name gets the rank
		// refusal rather than the missing-name prompt alice gets.
		for (String command : new String[] { "/clan invite carol", "/clan kick alice", "/clan invite", "/clan deinvite carol" }) {
			type(bob, command);
			expect(bob, "You need to be a higher rank to do this!");
		}
		// ali is a plain member; "You need to be " matches both the rank refusal and the
		// creator-only refusal given for passowner.
		Player ali = server.join("ali");
		type(alice, "/clan invite ali");
		type(ali, "/clan accept Wolves");
		for (String command : new String[] { "/clan promote bob", "/clan demote alice", "/clan kick bob", "/clan invite carol",
				"/clan deinvite carol", "/clan sethq", "/clan setvault", "/clan passowner ali" }) {
			type(ali, command);
			expect(ali, "You need to be ");
		}
		// nobody never joined, so each of these lookups fails.
		for (String command : new String[] { "/clan invite nobody", "/clan kick nobody", "/clan promote nobody", "/clan passowner nobody" }) {
			type(alice, command);
			expect(alice, "Player not found");
		}
	}
}
