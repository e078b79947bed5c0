/*
 * Static player attributes that the level code reads and changes in play; init() gives a new
 * game's values.
 */
package z.playw.template;

/** The player's attributes, kept in the record "splayer" between levels. */
public final class PlayerData {

	public static int score;

	public static int money;

	public static int health;

	public static int maxHealth;

	public static int experience;

	public static int rank;

	public static int speedLevel;

	public static int speed;

	public static int weapon;

	public static boolean shieldOwned;

	public static int difficulty;

	public static int weaponPower;

	public static void init() {
		score = 0;
		money = 0;
		maxHealth = 100;
		health = maxHealth;
		experience = 0;
		rank = 0;
		speedLevel = 1;
		// Hero.move moves one pixel per loop for speed loops, so level 1 gives 4 pixels per tick.
		speed = speedLevel + 3;
		weapon = 0;
		shieldOwned = false;
		difficulty = 1;
		weaponPower = LevelTable.entries[weapon][0];
	}
}
