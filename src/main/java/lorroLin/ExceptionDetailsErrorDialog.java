/*
 * Shows an IStatus in a JFace error dialog. When the status carries an exception, the dialog also
 * fills the details list with that exception's stack trace, one row per trace line.
 */
package lorroLin;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog whose details list the stack trace of the status's exception.
 */
public class ExceptionDetailsErrorDialog extends ErrorDialog {

	private IStatus status;

	public ExceptionDetailsErrorDialog(Shell parentShell, String title, String message, IStatus status) {
		// The mask names all four severities, so a status is displayed whatever its severity.
		super(parentShell, title, message, status, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
		this.status = status;
	}

	public static int openError(Shell parentShell, String title, String message, IStatus status) {
		return new ExceptionDetailsErrorDialog(parentShell, title, message, status).open();
	}

	protected boolean shouldShowDetailsButton() {
		// An exception alone is enough to offer Details; without one, the base dialog's rule
		// decides.
		return status.getException() != null || super.shouldShowDetailsButton();
	}

	protected List createDropDownList(Composite parent) {
		List list = super.createDropDownList(parent);
		if (status.getException() != null) {
			StringWriter trace = new StringWriter();
			status.getException().printStackTrace(new PrintWriter(trace));
			// \R splits on any line-break sequence, including \r\n. Tabs become four spaces so the
			// trace keeps its indentation in the list rows.
			for (String line : trace.toString().split("\\R")) {
				list.add(line.replace("\t", "    "));
			}
		}
		return list;
	}
}
