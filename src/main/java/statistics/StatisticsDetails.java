/*
 * Contract for accumulating one recorded AST node with its file and line number.
 */
package statistics;

import org.eclipse.jdt.core.dom.ASTNode;

public interface StatisticsDetails {
	public void add(String file, ASTNode node, int lineNo);
}
