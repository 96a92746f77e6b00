/*
 * Records a deletion of a set of invoices as a Swing undoable edit and starts the work that
 * carries it out. runAction sets the wait cursor and hands an InvoiceDeleteTask to the module's
 * thread pool. That task writes the shared changed flag and, after a delete, registers this edit
 * with the undo manager. undo and redo build a fresh edit over the same array with no callback and
 * pass ACTION_ALL, so the result check in runAction always passes.
 */
package Invoice;

import com.uvc.module.SaveRunnable;
import com.uvc.ui.UndoableAction;
import com.uvc.utils.LocaleUtils;

import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

class InvoiceDeleteEdit extends AbstractUndoableEdit implements UndoableAction
{
    static final int ACTION_DELETE = 1;
    static final int ACTION_RESTORE = 2;
    /**
     * ACTION_ALL is a result value, not an action: runAction accepts it just like
     * JOptionPane.YES_OPTION (0), which lets undo and redo run without a dialog.
     */
    static final int ACTION_ALL = 100;
    /**
     * The array reference itself is what addEdit compares, so the same invoices held in a
     * different array do not merge.
     */
    final Invoice[] invoices;
    final InvoiceMainPanel mainPanel;
    final SaveRunnable onDone;
    /**
     * Set by InvoiceDeleteTask when at least one database update succeeds; runSwingUpdate does its
     * panel work only while it is true.
     */
    boolean changed;
    
    InvoiceDeleteEdit(final InvoiceMainPanel mainPanel, final Invoice[] invoices, final SaveRunnable onDone) {
        this.changed = false;
        this.mainPanel = mainPanel;
        this.invoices = invoices;
        this.onDone = onDone;
    }
    
    public void runAction(final int action, final int result) {
        // The result must be a Yes or ACTION_ALL, otherwise nothing runs. The wait cursor is
        // cleared by the task.
        if (result == JOptionPane.YES_OPTION || result == ACTION_ALL) {
            this.mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.mainPanel.moduleContext.getThreadPool().invokeInBackground(new InvoiceDeleteTask(this, action));
        }
    }
    
    @Override
    public void undo() {
        // super.undo() runs first so the base class state check can reject the call before any
        // restore starts.
        super.undo();
        new InvoiceDeleteEdit(this.mainPanel, this.invoices, null).runAction(ACTION_RESTORE, ACTION_ALL);
    }
    
    @Override
    public void redo() {
        super.redo();
        // Redo deletes again through a new edit with no callback, which addEdit folds into this one.
        new InvoiceDeleteEdit(this.mainPanel, this.invoices, null).runAction(ACTION_DELETE, ACTION_ALL);
    }
    
    @Override
    public boolean addEdit(final UndoableEdit edit) {
        return edit instanceof InvoiceDeleteEdit && ((InvoiceDeleteEdit)edit).invoices == this.invoices;
    }
    
    @Override
    public String getPresentationName() {
        final String quotedDescription = (this.invoices != null && this.invoices.length > 0 && this.invoices[0] != null) ? ("\"" + this.invoices[0].description + "\"") : "";
        String name = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + " " + quotedDescription;
        // Names over 50 characters are cut to 50 and get "...", so a 70-character name becomes 53
        // characters; with no first invoice the name ends in a space.
        if (name.length() > 50) {
            name = name.substring(0, 50) + "...";
        }
        return name;
    }
}
