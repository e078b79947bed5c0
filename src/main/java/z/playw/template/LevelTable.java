package z.playw.template;

/** One row per weapon: {power, shot speed, reload ticks}. */
public final class LevelTable {

	public static int[][] entries = { { 1, 12, 6 }, { 2, 16, 5 }, { 4, 20, 4 } };
}
