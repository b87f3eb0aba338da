/*
 * Groups recorded AST nodes first by project name and then by loop type label. Each group goes to
 * a StatisticsDetails instance made from the configured level. add works out the file path and
 * line number from the compilation unit, and toString renders every project and loop type under
 * banner lines.
 */
package statistics;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class StatisticsCollector {
	
	/**
	 * Maps project name to loop type to details; the inner maps are created lazily by
	 * getProjectStats.
	 */
	private Map<String, Map<String,StatisticsDetails>> statistics;
	/**
	 * Passed unchanged to StatisticsDetailsFactory.get whenever a loop type is seen for the first
	 * time in a project.
	 */
	private int level = 0;
	
	public StatisticsCollector(int level) {
		this.statistics = new HashMap<String, Map<String,StatisticsDetails>>();
		this.level = level;
	}

	/**
	 * Returns the existing map for the project's element name or inserts an empty one, so projects
	 * with equal names share one map.
	 */
	private Map<String,StatisticsDetails> getProjectStats(IJavaProject project) {
		Map<String,StatisticsDetails> result;
		String projectName = project.getElementName();
		if(!statistics.containsKey(projectName)) {
			result = new HashMap<String, StatisticsDetails>();
			statistics.put(projectName, result);
		} else {
			result = statistics.get(projectName);
		}
		return result;
	}
	
	public void add(IJavaProject project, CompilationUnit cu, String loopType, ASTNode node)  {
		// The path of the unit's Java element serves as the file key inside each details object.
		String fileName = cu.getJavaElement().getPath().toString();
		// Maps the node's character offset to a 1-based line number within the unit.
		int lineNo = cu.getLineNumber(node.getStartPosition());
		Map<String,StatisticsDetails> projectStats = getProjectStats(project);
		if(!projectStats.containsKey(loopType)) {
			projectStats.put(loopType, StatisticsDetailsFactory.get(level));
		}
		StatisticsDetails statsForType = projectStats.get(loopType);
		statsForType.add(fileName, node, lineNo);
		projectStats.put(loopType, statsForType);
	}

	public String toString() {
		String res = "";
		for(String projectName : statistics.keySet()) {
			Map<String, StatisticsDetails> statsForProject = statistics.get(projectName);
			res += "\n**********************************************\n";
			res += "PROJECT: "+projectName+"\n";
			for(String loopType : statsForProject.keySet()) {
				res += "\n&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&\n";
				res += "LOOP TYPE: "+loopType+"\n";
				res += statsForProject.get(loopType).toString();
			}
		}
		return res;
	}
	
}
