/*
 * Iterable collection of SourceFile objects that also supports lookup by file name.
 */
package input;

public interface SourceFileRepository extends Iterable<SourceFile> {
	public SourceFile getSourceFile(String fileName);
}
