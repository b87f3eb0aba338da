/*
 * Immutable holder pairing a name string with an xpath string.
 */
package input;

public final class Pattern {
	public final String name;
	public final String xpath;
	
	public Pattern(String name, String xpath) {
		this.name = name;
		this.xpath = xpath;
	}
}
