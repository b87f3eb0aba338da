/*
 * Counts recorded nodes and ignores file, node and line; toString prints the count as a bare
 * number.
 */
package statistics;

import org.eclipse.jdt.core.dom.ASTNode;

public class TotalCountStatistics implements StatisticsDetails {

	private int count;
	
	public TotalCountStatistics() {
		this.count = 0;
	}
	
	@Override
	public void add(String file, ASTNode node, int lineNo) {
		count++;
	}
	
	public String toString() {
		return ""+count;
	}

}
