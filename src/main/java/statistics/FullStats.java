/*
 * Keeps, for each file name, a text entry per recorded AST node, prefixed with its line number. It
 * renders these entries grouped by file, with separator lines.
 */
package statistics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;

public class FullStats implements StatisticsDetails {

	private Map<String, List<String>> stats;
	
	public FullStats() {
		this.stats = new HashMap<String, List<String>>();
	}
	
	@Override
	public void add(String filename, ASTNode node, int lineNo) {
		// A fresh list is used only for a file's first node; later calls append to the list
		// already stored for that file.
		List<String> res = new LinkedList<String>();
		if(stats.containsKey(filename)) {
			res = stats.get(filename);
		}
		res.add("["+lineNo+"]\n"+node.toString());
		stats.put(filename, res);
	}
	
	public String toString() {
		String res = "";
		// HashMap iteration order decides the order of files, so it is not fixed, while nodes
		// within a file keep insertion order.
		for(String file : stats.keySet()) {
			res += "\n=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|=|\n";
			res += "FILE : "+file+"\n";
			for(String node : stats.get(file)) {
				res += node +"\n"+
						"--------------------------------------------\n ";
			}
		}
		return res;
	}

}
