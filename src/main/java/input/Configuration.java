package input;

import java.util.List;

/**
 * The all-cases pattern and the categorized patterns, in file order, of an xpaths file.
 */
public final class Configuration {
	public final Pattern allCasesDescriptor;
	public final List<Pattern> categorizedCases;

	public Configuration(Pattern allCasesDescriptor, List<Pattern> categorizedCases) {
		this.allCasesDescriptor = allCasesDescriptor;
		this.categorizedCases = categorizedCases;
	}
}
