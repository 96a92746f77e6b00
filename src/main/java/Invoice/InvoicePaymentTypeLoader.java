/*
 * Fills five fixed payment types and rebuilds the panel's filter combo from them, with "All"
 * first.
 */
package Invoice;

import com.uvc.ui.SwingTask;
import com.uvc.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The background part fills a fixed list of payment types and signals typesLoaded; the Swing
 * part rebuilds folderCombo from that list.
 */
class InvoicePaymentTypeLoader implements SwingTask
{
    /**
     * Sized for the five entries added in run; their ids 1 to 5 leave 0 free for the "All" entry
     * added in runSwingUpdate.
     */
    private final ArrayList paymentTypes;
    final InvoiceMainPanel panel;
    
    InvoicePaymentTypeLoader(final InvoiceMainPanel panel) {
        this.panel = panel;
        this.paymentTypes = new ArrayList(5);
    }
    
    @Override
    public void run() {
        this.paymentTypes.add(new IdLabelItem(1, "Credit Card"));
        this.paymentTypes.add(new IdLabelItem(2, "PayPal"));
        this.paymentTypes.add(new IdLabelItem(3, "On Account"));
        this.paymentTypes.add(new IdLabelItem(4, "Other"));
        this.paymentTypes.add(new IdLabelItem(5, "N/A"));
        // The assignment comes before the signal, so typeItems is already set when typesLoaded is
        // raised.
        this.panel.typeItems = this.paymentTypes;
        this.panel.typesLoaded.signal();
    }
    
    @Override
    public void runSwingUpdate() {
        // ignoreViewEvents stays true through the whole rebuild, including the folderFilter reset,
        // and is cleared only at the end.
        this.panel.ignoreViewEvents = true;
        this.panel.folderCombo.removeAllItems();
        this.panel.folderCombo.addItem(new IdLabelItem(0, LocaleUtils.getString("Resources/LocaleInfo", "All")));
        final Iterator<IdLabelItem> iterator = (Iterator<IdLabelItem>)this.panel.typeItems.iterator();
        while (iterator.hasNext()) {
            this.panel.folderCombo.addItem(iterator.next());
        }
        // 0 is the id of the "All" entry added first, so the filter is reset to match the combo's
        // first item.
        this.panel.folderFilter = 0;
        this.panel.ignoreViewEvents = false;
    }
}
