package statistics;

/**
 * Makes the StatisticsDetails kind of a level: 0 full, 1 a count per file, any other the total count.
 */
public class StatisticsDetailsFactory {

	public static StatisticsDetails get(int level) {
		switch (level) {
		case 0:
			return new FullStats();
		case 1:
			return new CountForFileStatistics();
		default:
			return new TotalCountStatistics();
		}
	}
}
