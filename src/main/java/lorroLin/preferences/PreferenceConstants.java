package lorroLin.preferences;

/**
 * Constant definitions for plug-in preferences.
 */
public class PreferenceConstants {

	/**
	 * Label and value pairs of the Log level combo; CodeStats reads the value.
	 */
	public static final String[][] P_LEVEL_CHOICES = {
		{ "FULL", "FULL" },
		{ "COUNT_FOR_FILE", "COUNT_FOR_FILE" },
		{ "TOTAL_COUNT", "TOTAL_COUNT" } };
}
