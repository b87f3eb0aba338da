package statistics;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Keeps the number of add calls per file; toString lists each file with its count.
 */
public class CountForFileStatistics implements StatisticsDetails {

	private Map<String, Integer> counts = new HashMap<String, Integer>();

	@Override
	public void add(String file, ASTNode node, int lineNo) {
		Integer count = counts.get(file);
		counts.put(file, count == null ? 1 : count + 1);
	}

	public String toString() {
		String res = "";
		for (String file : counts.keySet()) {
			res += "\nFILE : " + file + " : " + counts.get(file);
		}
		return res;
	}

}
