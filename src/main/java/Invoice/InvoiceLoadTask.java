/*
 * Loads what an invoice dialog needs off the Swing thread and then fills the dialog on it. run
 * fetches the product list and either the invoice's saved lines, sorted by position, or, for a new
 * invoice, the tax types of its first contact. runSwingUpdate feeds these into the items panel,
 * builds the owner list, adds plug-in tabs and loads the record into the controls.
 */
package Invoice;

import com.uvc.data.UserInfoData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.ui.ArrayComboBoxModel;
import com.uvc.ui.BackgroundTask;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

class InvoiceLoadTask implements BackgroundTask
{
  final InvoiceDetailPanel detailPanel;
  private ArrayList products;
  private ArrayList items;
  private ArrayList taxTypes;
  
  InvoiceLoadTask(InvoiceDetailPanel detailPanel)
  {
    this.detailPanel = detailPanel;
    this.items = new ArrayList();
    this.taxTypes = null;
  }
  
  @Override
  public void run()
  {
    this.products = this.detailPanel.mainPanel.getProducts(false);
    if (this.detailPanel.invoiceRecord.code != 0)
    {
      this.items = this.detailPanel.mainPanel.loadLineItems(this.detailPanel.invoiceRecord);
      // Sorts by indexOffset through InvoiceItem.compareTo.
      Collections.sort(this.items);
    }
    else if ((this.detailPanel.existingContacts != null) && (this.detailPanel.existingContacts.length > 0)) {
      this.taxTypes = this.detailPanel.getTaxTypesForContact(this.detailPanel.existingContacts[0]);
    }
  }
  
  @Override
  public void runSwingUpdate()
  {
    this.detailPanel.setupControls();
    // An empty removed-rows list is passed, so nothing loaded is queued for deletion.
    this.detailPanel.itemsPanel.loadItems(this.items, new ArrayList(), this.products);
    if (this.detailPanel.invoiceRecord.code == 0) {
      this.detailPanel.isNewInvoice = true;
    }
    // A new invoice, or one whose lines record has id 0, starts dirty.
    if ((this.detailPanel.invoiceRecord.code == 0) || (this.detailPanel.invoiceLines.id == 0)) {
      this.detailPanel.dirty = true;
    }
    int ownerListed = 0;
    ArrayList list = new ArrayList();
    Iterator i = this.detailPanel.userList.iterator();
    while (i.hasNext())
    {
      // Only the low four bits of the access type count: 0x12 passes the new-invoice filter and
      // 0x13 does not.
      UserInfoData data = (UserInfoData)i.next();
      // a new invoice only offers users with access type 2
      if ((!this.detailPanel.isNewInvoice) || ((data.getAccessType() & 0xF) == 2))
      {
        // The name change is made on the clone, so the entry in userList keeps its own name.
        UserInfoData user = (UserInfoData)data.clone();
        user.setName(user.getFullName());
        list.add(user);
        if (data.getUserCode() == this.detailPanel.invoiceRecord.userCode) {
          ownerListed = 1;
        }
      }
    }
    // An existing invoice whose owner is not in userList still gets an entry looked up by code,
    // with the bundle's N/A text as fallback.
    if ((!this.detailPanel.isNewInvoice) && (ownerListed == 0)) {
      list.add(this.detailPanel.application.getMessengerModule().getUserInfoDataFromCode(this.detailPanel.invoiceRecord.userCode, this.detailPanel.mainBundle.getString("N/A")));
    }
    this.detailPanel.users = new UserInfoData[list.size()];
    list.toArray(this.detailPanel.users);
    this.detailPanel.ownerCombo.setModel(new ArrayComboBoxModel(this.detailPanel.users, true));
    if (!this.detailPanel.isNewInvoice)
    {
      // The owner can be chosen only for a new invoice.
      this.detailPanel.ownerCombo.setEnabled(false);
    }
    else
    {
      // The links panel shows only for a new invoice created from a linked item.
      if (this.detailPanel.linkedItem != null) {
        this.detailPanel.linksPanel.setVisible(true);
      } else {
        this.detailPanel.linksPanel.setVisible(false);
      }
    }
    Iterator panels = Arrays.asList(this.detailPanel.pluggablePanels).iterator();
    while (panels.hasNext())
    {
      PluggablePanelInterface ppi = (PluggablePanelInterface)panels.next();
      // Null entries in pluggablePanels are skipped; each other panel is initialized before its
      // tab is added.
      if (ppi != null)
      {
        ppi.initialize(this.detailPanel.parentFrame, this.detailPanel);
        String title = ppi.getTitle();
        this.detailPanel.tabbedPane.addTab(title, null, ppi.getPanel());
      }
    }
    // The tax percent is set after loadFromRecord, so loadFromRecord cannot overwrite it.
    this.detailPanel.loadFromRecord();
    if ((this.taxTypes != null) && (this.taxTypes.size() > 0)) {
      // The first tax type's rate is read as a percent: 15 becomes 0.15, shown as "15%". Dividing
      // by 100 always terminates, so divide() without a scale cannot throw.
      this.detailPanel.taxPercentField.setText(NumberFormat.getPercentInstance().format(((TaxType)this.taxTypes.get(0)).rate.divide(new BigDecimal(100))));
    }
    // existingContacts becomes contactLinks only after all controls are loaded.
    this.detailPanel.contactLinks = this.detailPanel.existingContacts;
    this.detailPanel.parentInterface.setupWindowLocation(true, 0);
  }
}
