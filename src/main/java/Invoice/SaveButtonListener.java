/*
 * Turns dialog button results into save or close actions for an invoice dialog, and for commands 0
 * and 1 starts a background SaveTask behind a busy overlay.
 */
package Invoice;

import com.uvc.CompletionSignal;
import com.uvc.ui.BusyPane;
import com.uvc.ui.DialogResultListener;

import javax.swing.JComponent;

class SaveButtonListener implements DialogResultListener
{
  final InvoiceDetailPanel owner;
  boolean saved;
  /**
   * SaveTask signals this when a save attempt ends, whether or not it succeeded.
   */
  final CompletionSignal busyIndicator;
  
  SaveButtonListener(InvoiceDetailPanel owner)
  {
    this.owner = owner;
    this.saved = false;
    this.busyIndicator = new CompletionSignal();
    this.mode = 1;
  }
  
  SaveButtonListener(InvoiceDetailPanel owner, int mode)
  {
    this.owner = owner;
    this.saved = false;
    this.busyIndicator = new CompletionSignal();
    this.mode = 1;
    this.mode = mode;
  }
  
  private int mode;
  static final int MODE_ADD = 0;
  static final int MODE_UPDATE = 1;
  static final int MODE_DELETE = 2;
  static final int STEP_SAVE = 10;
  static final int LIMIT_MAX = 100;
  
  public void handleAction(int command, int result)
  {
    // Command 2: result 0 saves in mode 1, and result 1 closes without saving.
    if (command == 2)
    {
      if (result == 0) {
        this.owner.saveInvoice(1, true, false, false);
      } else if (result == 1) {
        this.owner.parentInterface.doClose(false);
      }
    }
    else if (command == 10)
    {
      if (result == 0) {
        this.owner.saveInvoice(this.mode, true, false, true);
      }
      return;
    }
    // Command 0 or 1 with result 0 or 100 starts the save. The command becomes the SaveTask's
    // mode, and mode 1 closes the dialog after a successful save.
    if (((command == 0) || (command == 1)) && ((result == 0) || (result == 100)))
    {
      JComponent component = BusyPane.create(this.owner.userPrefsSource.label, false);
      
      this.owner.parentInterface.setGlassPane(component);
      component.setVisible(true);
      this.owner.application.getThreadPool().invokeInBackground(new SaveTask(this, component, command));
    }
  }
}
