package input;

/**
 * A source file, as a SourceFileRepository holds it.
 */
public interface SourceFile {
}
