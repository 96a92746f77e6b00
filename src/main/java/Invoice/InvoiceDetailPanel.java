/*
 * Edits one invoice record in a detail window. The constructor fills defaults for a record with
 * code 0, initialize starts a background load, and setupControls and then loadFromRecord build the
 * controls and copy the record into them. Document listeners keep sub total, tax and total
 * consistent while the user types; updatingTotals stops programmatic writes from starting another
 * recalculation. On save or close, isModified calls collectChanges, which writes each differing
 * control value back into the record and marks that field dirty, and SaveButtonListener then
 * performs the save. The selected owner and the read-only flag decide which save and delete
 * actions are enabled.
 */
package Invoice;

import shared.CategoryLookupDialog;
import shared.CategoryToolbarButton;
import shared.ContactAddressPane;
import shared.ContactInfoLookup;
import shared.CustomFieldsManager;
import Invoice.ModuleItemKey;
import shared.UserPreferenceData;
import shared.support.PanelHelper;
import data.model.InvoiceLines;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.AppAction;
import com.uvc.ui.AppCheckBox;
import com.uvc.ui.AppComboBox;
import com.uvc.ui.AppLabel;
import com.uvc.ui.AppMenu;
import com.uvc.ui.AppMenuItem;
import com.uvc.ui.AppMenuSeparator;
import com.uvc.ui.AppOptionPane;
import com.uvc.ui.AppPanel;
import com.uvc.ui.AppTextArea;
import com.uvc.ui.AppTextField;
import com.uvc.ui.DateField;
import com.uvc.ui.FlowPanel;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.ModuleStatusModel;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.buttons.ButtonStyle;
import com.uvc.ui.buttons.LinkButton;
import com.uvc.ui.icons.IconLoader;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.PluggablePanelInterface.IconType;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.UVCLogger;

import frames.DetailFrame;

import resources.ResourceLoader;

import Invoice.contacts.InvoicePrintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own controls. actionPerformed receives the command strings of the menus, toolbar,
 * owner combo and link buttons, and the document callbacks receive edits to the invoice number and
 * five amount fields.
 */
public class InvoiceDetailPanel extends AbstractDetailPanel implements ActionListener, DocumentListener {
  final GlobalPoolInterface globalPool;
  final InvoiceMainPanel mainPanel;
  final Invoice invoiceRecord;
  /**
   * Sticky modified flag. applyLinkedInvoice sets it, and isModified sets it once any field
   * differs. After that, isModified reports true even if the controls are later put back.
   */
  boolean dirty = false;
  int initialStatus = 0; // status of the invoice as last loaded or saved, to compare to when saving
  final PanelHelper helper;
  final InvoiceLines invoiceLines;
  /**
   * When true, collectChanges takes the owner from the combo and writes the term code and currency
   * unconditionally. updateButtonStates then ignores readOnly and keeps delete disabled. The
   * constructor leaves it false.
   */
  boolean isNewInvoice = false;
  boolean loading = false;
  SaveRunnable saveRunnable;
  final AbstractApplication application;
  final UserPreferenceData userPrefsSource;
  final List userList;
  ModuleItemKey linkedItem;
  /**
   * Owner candidates, in the same order as the owner combo's items. loadFromRecord uses that order
   * to turn the record's userCode into a combo index, so this array must be set before
   * loadFromRecord runs.
   */
  UserInfoData[] users;
  /**
   * Contacts currently linked in the editor. The accepted contact lookup replaces them, and
   * collectChanges turns them into link codes and a link string.
   */
  ContactInfoData[] contactLinks;
  /**
   * Created lazily in onOwnerChanged, and only when the owner has custom field templates and the
   * subscription check passes. While it is null, collectChanges skips custom fields.
   */
  private CustomFieldsManager customFields;
  /**
   * Filled in initialize. saveInvoice asks each non-null entry to accept via doOk before saving,
   * so initialize must have run first.
   */
  PluggablePanelInterface[] pluggablePanels;
  final ContactInfoData[] existingContacts;
  /**
   * Read-only request from the caller. updateButtonStates ignores it for a new invoice.
   */
  private final boolean readOnly;
  InvoiceItemsPanel itemsPanel;
  private ContactAddressPane contactAddressPanel;
  /**
   * Set while code writes formatted amounts into the totals fields. onDocumentChanged returns
   * early while it is true, so the setText calls in recalcTotals, recalcBalance and loadFromRecord
   * do not start another recalculation.
   */
  private boolean updatingTotals = false;
  private boolean initialized = false;
  private final ResourceBundle invoiceBundle = ResourceLoader.getBundle("Resources/Invoice/LocaleInfo");
  final ResourceBundle mainBundle = ResourceLoader.getBundle("Resources/MainPackage/LocaleInfo");
  private AppMenuItem fileMenuSaveClose;
  private AppMenuItem fileMenuSave;
  private AppMenuItem fileMenuDelete;
  private AppMenuItem fileMenuPrint;
  private AppMenuItem fileMenuPreview;
  private AppMenuItem fileMenuClose;
  private ToolbarButton saveCloseToolbarButton;
  private ToolbarButton saveToolbarButton;
  private ToolbarButton printToolbarButton;
  private ToolbarButton deleteToolbarButton;
  private ToolbarButton extraToolbarButton;
  private ToolbarButton contactsToolbarButton;
  private ToolbarButton categoryToolbarButton;
  private JButton categoryButton;
  private JLabel categoryLabel;
  private JPanel categoryPanel;
  private JPanel spacerPanel;
  private JButton contactsButton;
  private JScrollPane contactsScroll;
  private JPanel contactsPanel;
  private JTextField creditField;
  JComboBox currencyCombo;
  JPanel customFieldsPanel;
  private JPanel dateSpacerPanel;
  private JPanel generalGridPanel;
  private DateField invoiceDateField;
  private JPanel generalPanel;
  JTextField invoiceNumberField;
  private JCheckBox sentCheckBox;
  private JLabel totalLabel;
  private JLabel creditLabel;
  private JLabel taxLabel;
  private JLabel shippingLabel;
  private JLabel taxPercentLabel;
  private JLabel currencyLabel;
  private JLabel trackingLabel;
  private JLabel paymentStatusLabel;
  private JLabel shippingMethodLabel;
  private JLabel ownerLabel;
  private JLabel notesLabel;
  private JLabel paymentTypeLabel;
  private JLabel shipDateLabel;
  private JLabel statusLabel;
  private JLabel invoiceDateLabel;
  private JLabel invoiceNumberLabel;
  private JLabel poNumberLabel;
  private JLabel subTotalLabel;
  private JButton linksButton;
  JPanel linksPanel;
  private JTextField descriptionField;
  JComboBox ownerCombo;
  private JPanel privatePanel;
  private JPanel topPanel;
  private JPanel headerPanel;
  private JComboBox paymentStatusCombo;
  private JCheckBox privateCheckBox;
  private JTextField poNumberField;
  private DateField shippingDateField;
  private JTextField shippingField;
  private JComboBox shippingMethodCombo;
  private JComboBox statusCombo;
  private JTextField subTotalField;
  JTabbedPane tabbedPane;
  private JTextField taxField;
  JTextField taxPercentField;
  private JComboBox paymentTypeCombo;
  private JTextField totalField;
  private JTextArea trackingArea;
  private JScrollPane trackingScroll;


  /**
   * For a record with code 0 this fills defaults instead of reading stored state. The owner is the
   * active user. The table reference code also points to that user unless a table reference is
   * already set. Status becomes 1 and payment status 0. The term code comes from module but is
   * never below 1, so module 0 gives 1 and module 3 gives 3. The category and any pre-selected
   * contacts become the record's links. For a stored record, only the loaded status is kept in
   * initialStatus.
   */
  public InvoiceDetailPanel(Invoice record,
                            List userList,
                            int activeUserCode,
                            InvoiceMainPanel panel, UserPreferenceData prefsSource, int module, ContactInfoData[] existingContacts, String category, boolean readOnly, AbstractApplication application) {
    super();
    this.invoiceRecord = record;
    this.userList = userList;
    this.userPrefsSource = prefsSource;
    this.mainPanel = panel;
    this.application = application;
    this.existingContacts = existingContacts;
    this.readOnly = readOnly;
    globalPool = application.getGlobalPool();
    helper = new PanelHelper(false);
    // The line collection is keyed by the record code, which is 0 for a record with no stored code
    // yet.
    invoiceLines = new InvoiceLines(record.code);

    if (invoiceRecord.code == 0) {
      invoiceRecord.userCode = activeUserCode;
      if (invoiceRecord.tableRef == 0) {
        invoiceRecord.tableRefCode = activeUserCode;
      }

      invoiceRecord.status = 1;
      invoiceRecord.paymentStatus = 0; // Unprocessed
      invoiceRecord.termCode = Math.max(module, 1); // the selected Invoice Type group, else the first type
      invoiceRecord.categoryLinks = category;
      if (existingContacts != null) {
        invoiceRecord.contactLinks = ContactInfoLookup.toLinkString(existingContacts);
      }
    }
    else {
      initialStatus = invoiceRecord.status;
    }
  }

  @Override
  public void initialize(Window parent, Object parameter) {
    super.initialize(parent, parameter);
    // A repeated call still runs super.initialize but does not fetch pluggable panels again or
    // start a second load task.
    if (initialized) {
      return;
    }
    initialized = true;
    // Pluggable panels are fetched before the load task starts because saveInvoice iterates them.
    // The load itself runs on the application's thread pool, not on the calling thread.
    pluggablePanels = application.getPluggablePanels(ApplicationInterface.PluggablePanelType.INVOICEFRAME);
    application.getThreadPool().invokeInBackground(new InvoiceLoadTask(this));
  }

  /**
   * Finds tax types for a contact's region. Business country and province are tried first. If the
   * business province is missing or has an empty name, both values are replaced by the home ones,
   * even when a business country was present. When a province is found, mainPanel.getTaxTypes
   * receives the country text (empty when there is no country) and the province text. Otherwise
   * the result is null, and callers must check for it.
   */
  ArrayList getTaxTypesForContact(ContactInfoData contact) {
    ContactInfoNodeData countryObj = application.getAddressBookModule().getContactItemDetail(contact, ContactInfoNodeData.ContactInfoNodeType.BCOUNTRY, 1);
    ContactInfoNodeData provinceObj = application.getAddressBookModule().getContactItemDetail(contact, ContactInfoNodeData.ContactInfoNodeType.BPROVINCE, 1);
    if (provinceObj == null || provinceObj.getName().isEmpty()) {
      countryObj = application.getAddressBookModule().getContactItemDetail(contact, ContactInfoNodeData.ContactInfoNodeType.HCOUNTRY, 1);
      provinceObj = application.getAddressBookModule().getContactItemDetail(contact, ContactInfoNodeData.ContactInfoNodeType.HPROVINCE, 1);
    }
    if (provinceObj != null && !provinceObj.getName().isEmpty()) {
      return mainPanel.getTaxTypes(countryObj == null ? "" : countryObj.toString(), provinceObj.toString());
    }
    return null;
  }

  /**
   * Must run after the components exist, which buildLayout guarantees here, and before
   * loadFromRecord writes into them. The category, contacts and links rows start hidden and are
   * shown only once data is loaded or chosen.
   */
  final void setupControls() {
    // Additional Initialization code
    buildLayout();
    // buildLayout creates contactsScroll as a ContactAddressPane, so this cast holds. The typed
    // field is what loadFromRecord and the contact dialog callback use.
    contactAddressPanel = (ContactAddressPane) contactsScroll;

    contactsButton.setAction(AppAction.createLabelAction("Resources/MainPackage/LocaleInfo", "Linked_Contacts:", "ContactAction", this));
    categoryPanel.setVisible(false);
    linksPanel.setVisible(false);
    contactsPanel.setVisible(false);

    // Each of these documents routes to onDocumentChanged. The invoice number refreshes the title.
    // Sub total, shipping and tax percentage trigger recalcTotals. Tax and credit trigger
    // recalcBalance. totalField has no listener, so typing a total recomputes nothing.
    invoiceNumberField.getDocument().addDocumentListener(this);
    subTotalField.getDocument().addDocumentListener(this);
    shippingField.getDocument().addDocumentListener(this);
    taxPercentField.getDocument().addDocumentListener(this);
    taxField.getDocument().addDocumentListener(this);
    creditField.getDocument().addDocumentListener(this);

    // When the owner changes, onOwnerChanged reloads custom fields and recomputes the save and
    // delete permissions.
    ownerCombo.setActionCommand("OwnerComboAction");
    ownerCombo.addActionListener(this);
    // Menus and toolbar are built after the fields. Their save, save-and-close and delete entries
    // are what updateButtonStates later enables or disables.
    buildMenusAndToolbars();
    // Both date fields accept an empty value. saveInvoice still runs validateDate on them before
    // any save.
    shippingDateField.setAllowEmpty(true);
    invoiceDateField.setAllowEmpty(true);

    // Defaults the invoice date to today. loadFromRecord replaces it only for a record with a
    // non-zero code, so a new invoice keeps today's date.
    invoiceDateField.setCalendar(Calendar.getInstance());

    ((AppLabel) categoryLabel).setLocalizedText("Resources/MainPackage/LocaleInfo", "Linked_Categories:");
    categoryButton.setActionCommand("CategoryAction");
    categoryButton.addActionListener(this);
    linksButton.setAction(AppAction.createLabelAction("Resources/LocaleInfo", "Open_Linked_Message", "LinksAction", this));
    linksButton.setIcon(IconLoader.getIcon("Inbox16"));
    // Status names come from a resource string list. The selected index is the stored status
    // value, because collectChanges writes getSelectedIndex back directly.
    ModuleStatusModel moduleStatusModel = new ModuleStatusModel(ResourceLoader.getStrings("InvoiceStatusText"), true);
    statusCombo.setModel(moduleStatusModel);
    // The private check box is hidden but still read by loadFromRecord and collectChanges. Its
    // state therefore keeps following the record's access bit.
    privateCheckBox.setVisible(false);

    // The items panel is created last and added to generalPanel. That panel's BorderLayout places
    // it in the centre, inside the grid cell that takes the extra height.
    itemsPanel = new InvoiceItemsPanel(mainPanel, this, application);
    generalPanel.add(itemsPanel);
  }

  /**
   * Sums price times quantity over the items into the sub total, then lets recalcTotals redo tax
   * and total. For example, items of 2 × 10.00 and 1 × 5.50 give 25.50, shown in the locale's
   * currency format. The flag is set before setText so the sub total's document event does not
   * trigger a recalculation of its own.
   */
  void updateTotalsFromItems(List items) {
    updatingTotals = true;
    BigDecimal subTotal = BigDecimal.ZERO;
    for (InvoiceItem item : (List<InvoiceItem>) items) {
      subTotal = subTotal.add(item.price.multiply(new BigDecimal(item.quantity)));
    }
    subTotalField.setText(NumberFormat.getCurrencyInstance().format(subTotal));
    recalcTotals();
  }

  /**
   * Tax is the tax fraction times (sub total plus shipping). The percentage field is parsed as a
   * percent, so "5%" yields 0.05. With sub total 100, shipping 10 and 5%, tax is 5.50. The
   * formatted tax is written while the guard is set, and recalcBalance then produces the total.
   */
  void recalcTotals() {
    updatingTotals = true;
    BigDecimal subTotal = parseAmount(subTotalField.getText(), false);
    BigDecimal shipping = parseAmount(shippingField.getText(), false);
    BigDecimal taxPercent = parseAmount(taxPercentField.getText(), true);
    BigDecimal tax = taxPercent.multiply(subTotal.add(shipping));
    taxField.setText(NumberFormat.getCurrencyInstance().format(tax));
    recalcBalance();
  }

  /**
   * Total is sub total plus shipping plus tax minus credit, each parsed from its field. With 100,
   * 10, 5.50 and a credit of 20, the total is 95.50. Clearing updatingTotals here also ends the
   * guard set by recalcTotals and updateTotalsFromItems, so this must stay the last step of those
   * chains.
   */
  void recalcBalance() {
    updatingTotals = true;
    BigDecimal subTotal = parseAmount(subTotalField.getText(), false);
    BigDecimal shipping = parseAmount(shippingField.getText(), false);
    BigDecimal tax = parseAmount(taxField.getText(), false);
    BigDecimal credit = parseAmount(creditField.getText(), false);
    BigDecimal total = subTotal.add(shipping).add(tax).subtract(credit);
    totalField.setText(NumberFormat.getCurrencyInstance().format(total));
    updatingTotals = false;
  }

  boolean isNewInvoice() {
    return isNewInvoice;
  }

  Invoice getInvoiceRecord() {
    return invoiceRecord;
  }

  /**
   * Applies an action by numeric id. 80 sets the description, and 81 selects the status index
   * parsed from the text. 83 replaces the category string, shows the category row only for
   * non-empty text, and rebuilds the button icon from the user's invoice categories. Other ids do
   * nothing. Any failure, such as non-numeric text for 81 or an index outside the combo, is logged
   * rather than thrown.
   */
  void applyRemoteAction(int actionId, String text) {
    try {
      switch (actionId) {
        case 80:
          descriptionField.setText(text);
          break;
        case 81:
          statusCombo.setSelectedIndex(Integer.parseInt(text));
          break;
        case 83:
          categoryPanel.setVisible(text != null && text.length() > 0);
          categoryButton.setText(text);
          categoryButton.setIcon(CategoryData.getIcon(
                  CategoryData.getCategoriesFromString(
                          application.getUserPreferenceData().getCategoryData(
                                  CategoryData.ViewType.INVOICE), text, false),
                  60));
          break;
      }

    } catch (Throwable t) {
      UVCLogger.logError(t, null, true);
    }
  }

  /**
   * Marks the editor dirty and writes the two ids straight into the record's notes and
   * description. The null check lets this run before the description field has been built. The
   * next collectChanges compares the field against this new description.
   */
  void applyLinkedInvoice(String linkedActionId, String linkedItemId, String contactURIs) {
    dirty = true;
    invoiceRecord.notes = linkedItemId;
    invoiceRecord.description = linkedActionId;
    if (descriptionField != null) {
      descriptionField.setText(linkedActionId);
    }
  }

  /**
   * Stores the key that openLinkedItem's load task uses, and shows the links row once the layout
   * exists.
   */
  void setLinkedItem(ModuleItemKey uri) {
    linkedItem = uri;
    if (linksPanel != null) {
      linksPanel.setVisible(true);
    }
  }

  void setSaveRunnable(SaveRunnable runnable) {
    saveRunnable = runnable;
  }

  /**
   * Copies the record into the controls. Description, dates, invoice and PO numbers, shipping
   * method and tracking are copied only for a record with a non-zero code, so a new record keeps
   * blank fields and today's date. Stored term and shipping method codes start at 1 and combo
   * indices at 0, hence the minus one: term code 3 selects the third payment type.
   */
  final void loadFromRecord() {
    if (invoiceRecord.code != 0) {
      descriptionField.setText(invoiceRecord.description);
      invoiceDateField.setDate(invoiceRecord.invoiceDate);
      invoiceNumberField.setText(invoiceRecord.invoiceNumber);
      poNumberField.setText(invoiceRecord.purchaseOrderReference);
      shippingMethodCombo.setSelectedIndex(invoiceRecord.shippingMethodCode - 1);
      shippingDateField.setDate(invoiceRecord.shippingDate);
      trackingArea.setText(invoiceRecord.trackingNumber);
    }
    paymentTypeCombo.setSelectedIndex(invoiceRecord.termCode - 1);
    // Selects the owner whose users entry has the record's userCode. If none matches, the combo
    // keeps its current selection.
    for (int i = 0; i < users.length; i++) {
      UserInfoData user = users[i];
      if (user.getUserCode() == invoiceRecord.userCode) {
        ownerCombo.setSelectedIndex(i);
        break;
      }
    }
    sentCheckBox.setSelected((invoiceRecord.bitFlags & Invoice.SENT_FLAG) > 0); // bit 0 - Already sent
    // Any currency other than "CA" (ignoring case) selects the second entry; null selects the
    // first. collectChanges writes "CA" or "US" back from the index.
    currencyCombo.setSelectedIndex(invoiceRecord.currency != null && !invoiceRecord.currency.equalsIgnoreCase("CA") ? 1 : 0);
    // Only the low three bits choose the status index, so a stored 9 shows index 1. collectChanges
    // compares the full stored value with the index, so that record then counts as a status change
    // to 1.
    statusCombo.setSelectedIndex(invoiceRecord.status & 0x07);
    paymentStatusCombo.setSelectedIndex(invoiceRecord.paymentStatus);
    privateCheckBox.setSelected((invoiceRecord.accessType & 1) > 0);
    // Load numeric fields
    updatingTotals = true;
    // The guard stays set across these writes, so the stored tax and total are shown as saved
    // rather than recomputed from the other fields.
    subTotalField.setText(NumberFormat.getCurrencyInstance().format(invoiceRecord.subTotal));
    shippingField.setText(NumberFormat.getCurrencyInstance().format(invoiceRecord.shippingAmount));
    // The tax percentage is stored as a fraction. The percent format shows 0.13 as 13%, and
    // parseAmount turns it back into 0.13.
    taxPercentField.setText(NumberFormat.getPercentInstance().format(invoiceRecord.taxPercentage));
    taxField.setText(NumberFormat.getCurrencyInstance().format(invoiceRecord.taxAmount));
    creditField.setText(NumberFormat.getCurrencyInstance().format(invoiceRecord.creditAmount));
    totalField.setText(NumberFormat.getCurrencyInstance().format(invoiceRecord.total));
    updatingTotals = false;

    // The contact and category rows are shown only when the record has a non-empty link string.
    contactAddressPanel.setContactLinks(invoiceRecord.contactLinks, application.getAddressBookModule());
    contactsPanel.setVisible(invoiceRecord.contactLinks != null && invoiceRecord.contactLinks.length() > 0);
    categoryPanel.setVisible(invoiceRecord.categoryLinks != null && invoiceRecord.categoryLinks.length() > 0);
    categoryButton.setText(invoiceRecord.categoryLinks);
    categoryButton.setIcon(CategoryData.getIcon(
            CategoryData.getCategoriesFromString(
                    application.getUserPreferenceData().getCategoryData(CategoryData.ViewType.INVOICE),
                    invoiceRecord.categoryLinks, false),
            60));

  }

  /**
   * Parses an amount typed in a field, and empty text gives zero. The locale's currency or percent
   * format is tried first, returning BigDecimal. If that throws, for example on text without the
   * format's symbol, the plain number format is tried. For a percentage its result is divided by
   * 100, so "13" becomes 0.13 just like "13%". If both parses fail, the text is logged and zero is
   * returned, so bad input never stops a recalculation.
   */
  BigDecimal parseAmount(String value, boolean percent) {
    try {
      if (value.isEmpty()) {
        return BigDecimal.ZERO;
      }
      else {
        NumberFormat nf = percent ? NumberFormat.getPercentInstance() : NumberFormat.getCurrencyInstance();
        ((DecimalFormat) nf).setParseBigDecimal(true);
        return (BigDecimal) (nf.parse(value));
      }
    } catch (Throwable t) {
      try {
        NumberFormat nf = NumberFormat.getInstance();
        ((DecimalFormat) nf).setParseBigDecimal(true);
        BigDecimal result = (BigDecimal) (nf.parse(value));
        if (percent) {
          // Dividing by 100 always gives a terminating decimal, so divide without a math context
          // cannot throw here.
          result = result.divide(new BigDecimal(100));
        }
        return result;
      } catch (Throwable t2) {
        UVCLogger.logMessage("Failed to parse amount: " + value);
        return BigDecimal.ZERO;
      }
    }
  }

  /**
   * Copies each control value that differs from the record into it, marks that field dirty by its
   * column name, and returns the number of changed fields. isModified, and so every save path,
   * relies on this write-back. For a new invoice the owner comes from the combo, the term code is
   * written whenever a payment type is selected, and the currency is always written and counted. A
   * new invoice therefore reports at least one change. An empty invoice number or category on a
   * new invoice is written but not counted.
   */
  private int collectChanges() {
    int changedItems = 0;
    if (isNewInvoice) {
      UserInfoData user = (UserInfoData) ownerCombo.getSelectedItem();
      invoiceRecord.userCode = user.getUserCode();
    }

    // The XOR is true only when the check box and the stored sent bit disagree. The bit is then
    // cleared, and set again if the box is checked, leaving the other flag bits untouched.
    if (sentCheckBox.isSelected() ^ ((invoiceRecord.bitFlags & Invoice.SENT_FLAG) > 0)) {
      invoiceRecord.bitFlags &= ~Invoice.SENT_FLAG;
      if (sentCheckBox.isSelected()) {
        invoiceRecord.bitFlags |= Invoice.SENT_FLAG;
      }
      invoiceRecord.setFieldDirty("BitFlags", true);
      changedItems++;
    }

    // Status and payment status are stored as the plain combo index.
    int status = statusCombo.getSelectedIndex();
    if (invoiceRecord.status != status) {
      invoiceRecord.status = status;
      invoiceRecord.setFieldDirty("Status", true);
      changedItems++;
    }
    int paymentStatus = paymentStatusCombo.getSelectedIndex();
    if (invoiceRecord.paymentStatus != paymentStatus) {
      invoiceRecord.paymentStatus = paymentStatus;
      invoiceRecord.setFieldDirty("PaymentStatus", true);
      changedItems++;
    }
    if (paymentTypeCombo.getSelectedItem() != null) {
      // Payment type index 0 maps to term code 1, mirroring the minus one in loadFromRecord. For a
      // new invoice the code is written and marked dirty but not counted.
      int termCode = paymentTypeCombo.getSelectedIndex() + 1;
      if (isNewInvoice || invoiceRecord.termCode != termCode) {
        invoiceRecord.termCode = termCode;
        invoiceRecord.setFieldDirty("TermTypeCode", true);
        if (!isNewInvoice) {
          changedItems++;
        }
      }
    }
    // With no selection, getSelectedIndex is -1, which gives a stored code of 0.
    int shippingMethodCode = shippingMethodCombo.getSelectedIndex() + 1;
    if (invoiceRecord.shippingMethodCode != shippingMethodCode) {
      invoiceRecord.shippingMethodCode = shippingMethodCode;
      invoiceRecord.setFieldDirty("ShippingMethodCode", true);
      changedItems++;
    }
    String currency = currencyCombo.getSelectedIndex() == 0 ? "CA" : "US";
    if (isNewInvoice || !currency.equals(invoiceRecord.currency)) {
      invoiceRecord.currency = currency;
      invoiceRecord.setFieldDirty("Currency", true);
      changedItems++;
    }

    // Only bit 1 of the access type is managed here. Other bits are kept when it changes.
    int accessType = 0;
    if (privateCheckBox.isSelected()) {
      accessType |= 1;
    }
    if ((invoiceRecord.accessType & 1) != accessType) {
      invoiceRecord.accessType &= ~1;
      invoiceRecord.accessType |= accessType;
      invoiceRecord.setFieldDirty("AccessType", true);
      changedItems++;
    }
    String invoiceNumber = invoiceNumberField.getText();
    if (!invoiceNumber.equals(invoiceRecord.invoiceNumber)) {
      invoiceRecord.invoiceNumber = invoiceNumber;
      invoiceRecord.setFieldDirty("InvoiceNumber", true);
      if (!isNewInvoice || invoiceNumber.length() > 0) {
        changedItems++;
      }
    }
    String purchaseOrderReference = poNumberField.getText();
    if (!purchaseOrderReference.equals(invoiceRecord.purchaseOrderReference)) {
      invoiceRecord.purchaseOrderReference = purchaseOrderReference;
      invoiceRecord.setFieldDirty("PurchaseOrderReference", true);
      changedItems++;
    }
    String trackingNumber = trackingArea.getText();
    if (!trackingNumber.equals(invoiceRecord.trackingNumber)) {
      invoiceRecord.trackingNumber = trackingNumber;
      invoiceRecord.setFieldDirty("TrackingNumber", true);
      changedItems++;
    }
    String description = descriptionField.getText();
    if (!description.equals(invoiceRecord.description)) {
      invoiceRecord.description = description;
      invoiceRecord.setFieldDirty("Description", true);
      changedItems++;
    }
    // collect numeric fields
    BigDecimal subTotal = parseAmount(subTotalField.getText(), false);
    // compareTo ignores scale, so 5.5 and 5.50 are equal and reformatting a value does not count
    // as a change.
    if (subTotal.compareTo(invoiceRecord.subTotal) != 0) {
      invoiceRecord.subTotal = subTotal;
      invoiceRecord.setFieldDirty("SubTotal", true);
      changedItems++;
    }
    BigDecimal shippingAmount = parseAmount(shippingField.getText(), false);
    if (shippingAmount.compareTo(invoiceRecord.shippingAmount) != 0) {
      invoiceRecord.shippingAmount = shippingAmount;
      invoiceRecord.setFieldDirty("ShippingAmount", true);
      changedItems++;
    }
    // The percentage is compared as a fraction, the same form loadFromRecord formats from.
    BigDecimal taxPercent = parseAmount(taxPercentField.getText(), true);
    if (taxPercent.compareTo(invoiceRecord.taxPercentage) != 0) {
      invoiceRecord.taxPercentage = taxPercent;
      invoiceRecord.setFieldDirty("TaxPercentage", true);
      changedItems++;
    }
    BigDecimal taxAmount = parseAmount(taxField.getText(), false);
    if (taxAmount.compareTo(invoiceRecord.taxAmount) != 0) {
      invoiceRecord.taxAmount = taxAmount;
      invoiceRecord.setFieldDirty("TaxAmount", true);
      changedItems++;
    }
    BigDecimal creditAmount = parseAmount(creditField.getText(), false);
    if (creditAmount.compareTo(invoiceRecord.creditAmount) != 0) {
      invoiceRecord.creditAmount = creditAmount;
      invoiceRecord.setFieldDirty("CreditAmount", true);
      changedItems++;
    }
    BigDecimal total = parseAmount(totalField.getText(), false);
    if (total.compareTo(invoiceRecord.total) != 0) {
      invoiceRecord.total = total;
      invoiceRecord.setFieldDirty("Total", true);
      changedItems++;
    }

    // A hidden category row means no category. The button text is then ignored and an empty string
    // is compared and stored.
    String category = "";
    if (categoryPanel.isVisible()) {
      category = categoryButton.getText();
    }
    if (!category.equals(invoiceRecord.categoryLinks)) {
      invoiceRecord.categoryLinks = category;
      invoiceRecord.setFieldDirty("CategoryLinks", true);
      if (!isNewInvoice || category.length() > 0) {
        changedItems++;
      }
    }

    Date invoiceDate = null;
    Calendar tempDate = invoiceDateField.getCalendar();
    if (tempDate != null) {
      invoiceDate = tempDate.getTime();
    }
    // Dates are compared with nulls in mind. Clearing a field counts as a change, and so does any
    // different instant; two nulls do not.
    if ((invoiceDate == null && invoiceRecord.invoiceDate != null)
            || (invoiceDate != null && !invoiceDate.equals(invoiceRecord.invoiceDate))) {
      invoiceRecord.invoiceDate = invoiceDate;
      invoiceRecord.setFieldDirty("InvoiceDate", true);
      changedItems++;
    }
    Date shippingDate = null;
    tempDate = shippingDateField.getCalendar();
    if (tempDate != null) {
      shippingDate = tempDate.getTime();
    }
    if ((shippingDate == null && invoiceRecord.shippingDate != null)
            || (shippingDate != null && !shippingDate.equals(invoiceRecord.shippingDate))) {
      invoiceRecord.shippingDate = shippingDate;
      invoiceRecord.setFieldDirty("ShippingDate", true);
      changedItems++;
    }

    if (customFields != null) {
      String customFieldValues = customFields.getFieldValues();
      // The values are read before isChanged is asked, and they are stored and counted only when
      // the manager reports a change.
      if (customFields.isChanged()) {
        invoiceRecord.setFieldDirty("CustomFieldValues", true);
        invoiceRecord.customFieldValues = customFieldValues;
        changedItems++;
      }
    }

    // Link codes are rebuilt on every call. When they come back null, the contact link string is
    // left untouched.
    invoiceRecord.contactLinkCodes = ContactInfoLookup.toLinkCodes(contactLinks, isNewInvoice);
    if (invoiceRecord.contactLinkCodes != null) {
      String contactURIs = ContactInfoLookup.toLinkString(contactLinks);
      if (!contactURIs.equals(invoiceRecord.contactLinks)) {
        invoiceRecord.contactLinks = contactURIs;
        invoiceRecord.setFieldDirty("ContactLinks", true);
        changedItems++;
        // The first linked contact becomes the table reference only while none is set. It is taken
        // from the first contact list that differs from the stored links, as reference type 1 with
        // that contact's code.
        if (contactLinks.length > 0 && invoiceRecord.tableRef == 0) {
          invoiceRecord.tableRef = 1;
          invoiceRecord.tableRefCode = contactLinks[0].getCode();
        }
      }
    }
    return changedItems;
  }

  /**
   * Builds the File menu: save and close, save, delete, preview, print and close, with separators.
   * The frame's window menu is added when hosted in a DetailFrame, then the help menu, and menus
   * and toolbar are handed to parentInterface. Each action carries a command string that
   * actionPerformed dispatches on. The toolbar reuses the menu's save, save-and-close, delete and
   * print actions.
   */
  private void buildMenusAndToolbars() {
    AppMenu menuBar = new AppMenu();
    fileMenuSaveClose = new AppMenuItem();
    fileMenuSave = new AppMenuItem();
    fileMenuDelete = new AppMenuItem();
    fileMenuPreview = new AppMenuItem();
    fileMenuPrint = new AppMenuItem();
    fileMenuClose = new AppMenuItem();


    menuBar.add(fileMenuSaveClose);
    menuBar.add(fileMenuSave);
    menuBar.add(new AppMenuSeparator());
    menuBar.add(fileMenuDelete);
    menuBar.add(new AppMenuSeparator());
    menuBar.add(fileMenuPreview);
    menuBar.add(fileMenuPrint);
    menuBar.add(new AppMenuSeparator());
    menuBar.add(fileMenuClose);
    ArrayList menuItems = new ArrayList();

    menuItems.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, menuBar));

    menuBar.setMnemonic(LocaleUtils.getMnemonic("FileMenuAction", ".MNEMONIC"));
    menuBar.setText(mainBundle.getString("File"));
    AppAction saveClose = AppAction.createMenuAction("Resources/MainPackage/LocaleInfo", "SaveCloseAction", "SaveCloseAction", "SaveCloseAction", this, true, false, false);
    AppAction save = AppAction.createAction("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this);
    AppAction delete = AppAction.createMenuAction("Resources/MainPackage/LocaleInfo", "Delete...", "Delete...", "DeleteAction", this, true, false, false);
    AppAction preview = AppAction.createAction("Resources/MainPackage/LocaleInfo", "Print_Preview...", "PrintPreviewAction", this);
    AppAction print = AppAction.createMenuAction("Resources/MainPackage/LocaleInfo", "Print...", "Print...", "PrintAction", this, true, false, false);

    fileMenuSave.setAction(save);
    fileMenuSaveClose.setAction(saveClose);
    fileMenuDelete.setAction(delete);
    fileMenuPreview.setAction(preview);
    fileMenuPrint.setAction(print);
    fileMenuClose.setAction(AppAction.createAction("Resources/MainPackage/LocaleInfo", "Close", "CloseAction", this));
    
    fileMenuSaveClose.setIconName("SaveClose");
    fileMenuSave.setIconName("empty16");
    fileMenuDelete.setIconName("Delete");
    fileMenuPrint.setIconName("Print");
    fileMenuPreview.setIconName("empty16");
    fileMenuClose.setIconName("empty16");


    // Merge the menu for the frame
    if (parentInterface instanceof DetailFrame) {
      // Only a DetailFrame host can supply a window menu. In any other host the menu bar has just
      // File and Help.
      WindowMenuInterface menu = ((DetailFrame) parentInterface).createWindowMenu(application.getMenuBuilder(), false, false);
      if (menu != null) {
        menuItems.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, menu.getWindowMenu()));
      }
    }
    // Add the help menu
    menuItems.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, application.getMenuBuilder().getHelpMenu()));

    parentInterface.setMenuItems((ModuleActionComponentData[]) menuItems.toArray(new ModuleActionComponentData[menuItems.size()]));

    // Build the toolbar
    ArrayList toolbarItems = new ArrayList();
    // Toolbar order is save and close, save, print, delete, then the category and contacts
    // buttons, with separators between the groups. Delete and print hide their action text and
    // show only icons.
    saveToolbarButton = new ToolbarButton();
    saveCloseToolbarButton = new ToolbarButton();
    printToolbarButton = new ToolbarButton();
    deleteToolbarButton = new ToolbarButton();
    saveCloseToolbarButton.setAction(saveClose);
    saveCloseToolbarButton.setIconName("SaveClose");
    saveToolbarButton.setAction(save);
    saveToolbarButton.setIconName("SaveClose");
    deleteToolbarButton.putClientProperty("hideActionText", Boolean.TRUE);
    deleteToolbarButton.setAction(delete);
    deleteToolbarButton.setIconName("Delete");
    printToolbarButton.putClientProperty("hideActionText", Boolean.TRUE);
    printToolbarButton.setAction(print);
    printToolbarButton.setIconName("Print");

    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, saveCloseToolbarButton));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, saveToolbarButton));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, printToolbarButton));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, deleteToolbarButton));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
    // The category button sends CategoryAction to open the dialog, and CategoryTypeAction plus a
    // suffix to add one category type directly. actionPerformed splits that suffix off.
    categoryToolbarButton = new CategoryToolbarButton(AppAction.createTitledAction("Resources/MainPackage/LocaleInfo", "Categories",
            "Categories...", "CategoryAction", this), "CategoryTypeAction", this, application, CategoryData.ViewType.INVOICE);
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, categoryToolbarButton));
    contactsToolbarButton = new ToolbarButton();
    contactsToolbarButton.setAction(AppAction.createTitledAction("Resources/MainPackage/LocaleInfo", "Contacts", "Contacts", "ContactAction", this));
    contactsToolbarButton.setIconName("Messenger/Recipient");
    toolbarItems.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, contactsToolbarButton));
    parentInterface.setToolbarItems((ModuleActionComponentData[]) toolbarItems.toArray(new ModuleActionComponentData[toolbarItems.size()]));

  }

  /**
   * Enables or disables save, save-and-close and delete. The caller's read-only request applies
   * only to invoices that are not new. Editing is also blocked when the selected owner is another
   * user and the owner's access type, in its low four bits, is not 2. Delete is never enabled for
   * a new invoice, and print and close are not touched. closeWithAction reads the resulting
   * save-and-close state.
   */
  void updateButtonStates() {
    UserInfoData owner = (UserInfoData) ownerCombo.getSelectedItem();
    // If we can't modify this Invoice then disable save and delete buttons
    boolean readOnlyMode = isNewInvoice ? false : readOnly;
    boolean securedReadOnly = readOnlyMode || (owner.getUserCode() != globalPool.getUserIDCode() && (owner.getAccessType() & 0x0F) != 2);
    fileMenuSave.setEnabled(!securedReadOnly);
    saveToolbarButton.setEnabled(!securedReadOnly);
    fileMenuDelete.setEnabled(!isNewInvoice && !securedReadOnly);
    deleteToolbarButton.setEnabled(!isNewInvoice && !securedReadOnly);
    fileMenuSaveClose.setEnabled(!securedReadOnly);
    saveCloseToolbarButton.setEnabled(!securedReadOnly);
  }

  /**
   * Creates every control and places most of them on one GridBag grid in the General tab. Columns
   * 0 and 1 hold left labels and fields, column 2 a stretching spacer, and columns 3 to 5 the
   * right side. Rows are numbered with gaps: 1 to 5 are header fields, 8 custom fields, 10 the
   * items area, 15 to 20 owner, dates, tracking and totals, and 23 the private box. GridBag gives
   * empty rows no space. Category, contacts and links rows sit in a header above the tabs.
   */
  private void buildLayout() {
    topPanel = new JPanel();
    headerPanel = new JPanel();
    categoryPanel = new AppPanel();
    categoryLabel = new AppLabel();
    categoryButton = new LinkButton();
    contactsPanel = new AppPanel();
    contactsButton = new LinkButton();
    contactsScroll = new ContactAddressPane(false);
    linksPanel = new FlowPanel(true, FlowLayout.LEFT);
    linksButton = new LinkButton(ButtonStyle.LINK, 32);
    tabbedPane = new JTabbedPane();
    generalGridPanel = new AppPanel();
    notesLabel = new JLabel();
    descriptionField = new AppTextField();
    paymentTypeLabel = new JLabel();
    paymentTypeCombo = new AppComboBox();
    shipDateLabel = new JLabel();
    shippingDateField = new DateField();
    statusLabel = new JLabel();
    statusCombo = new AppComboBox();
    privatePanel = new AppPanel();
    privateCheckBox = new AppCheckBox();
    spacerPanel = new AppPanel();
    dateSpacerPanel = new AppPanel();
    invoiceDateLabel = new JLabel();
    invoiceDateField = new DateField();
    invoiceNumberLabel = new JLabel();
    invoiceNumberField = new AppTextField();
    poNumberLabel = new JLabel();
    poNumberField = new AppTextField();
    subTotalLabel = new JLabel();
    subTotalField = new AppTextField();
    totalLabel = new JLabel();
    totalField = new AppTextField();
    creditLabel = new JLabel();
    creditField = new AppTextField();
    taxLabel = new JLabel();
    taxField = new AppTextField();
    shippingLabel = new JLabel();
    shippingField = new AppTextField();
    taxPercentLabel = new JLabel();
    taxPercentField = new AppTextField();
    currencyCombo = new AppComboBox();
    currencyLabel = new JLabel();
    paymentStatusLabel = new JLabel();
    paymentStatusCombo = new AppComboBox();
    shippingMethodLabel = new JLabel();
    shippingMethodCombo = new AppComboBox();
    ownerLabel = new JLabel();
    ownerCombo = new AppComboBox();
    trackingLabel = new JLabel();
    trackingScroll = new JScrollPane();
    trackingArea = new AppTextArea();
    customFieldsPanel = new AppPanel();
    generalPanel = new AppPanel();
    sentCheckBox = new AppCheckBox();

    setLayout(new BorderLayout());

    topPanel.setLayout(new BorderLayout());

    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));

    categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 3, 0));
    categoryPanel.setLayout(new BorderLayout(10, 0));

    categoryLabel.setForeground(Color.gray);
    categoryPanel.add(categoryLabel, BorderLayout.WEST);

    categoryButton.setForeground(Color.blue);
    categoryButton.setHorizontalAlignment(SwingConstants.LEADING);
    categoryPanel.add(categoryButton, BorderLayout.CENTER);

    headerPanel.add(categoryPanel);

    contactsPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
    contactsPanel.setLayout(new BorderLayout(10, 0));

    contactsButton.setForeground(Color.gray);
    contactsPanel.add(contactsButton, BorderLayout.LINE_START);

    // Caps the contact list at 50 pixels high inside the vertical box, so many contacts do not
    // push the tabs down.
    contactsScroll.setMaximumSize(new Dimension(10000, 50));
    contactsPanel.add(contactsScroll, BorderLayout.CENTER);

    headerPanel.add(contactsPanel);

    linksPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

    linksButton.setForeground(Color.blue);
    linksPanel.add(linksButton);

    headerPanel.add(linksPanel);

    topPanel.add(headerPanel, BorderLayout.NORTH);

    tabbedPane.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

    generalGridPanel.setPreferredSize(new Dimension(700, 600));
    generalGridPanel.setLayout(new GridBagLayout());

    // The Notes row edits the record's description, as loadFromRecord and collectChanges map it.
    notesLabel.setText("Notes:");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(notesLabel, gridBagConstraints);

    descriptionField.setDocument(new LimitedDocument(200, false));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(descriptionField, gridBagConstraints);

    paymentTypeLabel.setText("Payment Type:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(paymentTypeLabel, gridBagConstraints);

    // Payment types are listed in term code order: index i is term code i + 1, so reordering the
    // list changes what stored codes mean.
    paymentTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Credit Card", "PayPal", "On Account", "Other", "N/A"}));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(paymentTypeCombo, gridBagConstraints);

    shipDateLabel.setText("Ship Date:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(shipDateLabel, gridBagConstraints);

    // These focus links set the tab order: ship date to tracking, and on the right sub total,
    // shipping, tax percentage, tax, credit and then total.
    shippingDateField.setNextFocusableComponent(trackingArea);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(shippingDateField, gridBagConstraints);

    statusLabel.setText(mainBundle.getString("Status:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(statusLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(statusCombo, gridBagConstraints);

    privatePanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 4));

    privateCheckBox.setText(mainBundle.getString("Private"));
    privatePanel.add(privateCheckBox);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 23;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    generalGridPanel.add(privatePanel, gridBagConstraints);

    // The weighted spacer in column 2 takes the extra width, pushing the right-hand group to the
    // panel's edge.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipady = 10;
    gridBagConstraints.weightx = 1.0;
    generalGridPanel.add(spacerPanel, gridBagConstraints);

    // A 200-pixel spacer in column 1 keeps the left field column at least that wide.
    dateSpacerPanel.setMinimumSize(new Dimension(200, 0));
    dateSpacerPanel.setPreferredSize(new Dimension(200, 0));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    generalGridPanel.add(dateSpacerPanel, gridBagConstraints);

    invoiceDateLabel.setText(invoiceBundle.getString("Invoice_Date:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 15, 0, 10);
    generalGridPanel.add(invoiceDateLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 100;
    gridBagConstraints.insets = new Insets(20, 15, 0, 10);
    generalGridPanel.add(invoiceDateField, gridBagConstraints);

    invoiceNumberLabel.setText("Invoice #:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 10, 0, 0);
    generalGridPanel.add(invoiceNumberLabel, gridBagConstraints);

    invoiceNumberField.setDocument(new LimitedDocument(200, false));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(20, 15, 0, 0);
    generalGridPanel.add(invoiceNumberField, gridBagConstraints);

    poNumberLabel.setText("Purchase Order #:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(poNumberLabel, gridBagConstraints);

    poNumberField.setDocument(new LimitedDocument(200, false));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(poNumberField, gridBagConstraints);

    subTotalLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    subTotalLabel.setText("Sub Total:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(subTotalLabel, gridBagConstraints);

    // TRAILING right-aligns amounts in left-to-right locales.
    subTotalField.setHorizontalAlignment(SwingConstants.TRAILING);
    subTotalField.setNextFocusableComponent(shippingField);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(subTotalField, gridBagConstraints);

    totalLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    totalLabel.setText("Total:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(totalLabel, gridBagConstraints);

    totalField.setHorizontalAlignment(SwingConstants.TRAILING);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(totalField, gridBagConstraints);

    creditLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    creditLabel.setText("Credit:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 19;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(creditLabel, gridBagConstraints);

    creditField.setHorizontalAlignment(SwingConstants.TRAILING);
    creditField.setNextFocusableComponent(totalField);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 19;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(creditField, gridBagConstraints);

    taxLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    taxLabel.setText("Tax:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(taxLabel, gridBagConstraints);

    taxField.setHorizontalAlignment(SwingConstants.TRAILING);
    taxField.setNextFocusableComponent(creditField);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(taxField, gridBagConstraints);

    shippingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    shippingLabel.setText("Shipping:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(shippingLabel, gridBagConstraints);

    shippingField.setHorizontalAlignment(SwingConstants.TRAILING);
    shippingField.setNextFocusableComponent(taxPercentField);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(shippingField, gridBagConstraints);

    taxPercentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    taxPercentLabel.setText("Tax Percentage:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(taxPercentLabel, gridBagConstraints);

    taxPercentField.setHorizontalAlignment(SwingConstants.TRAILING);
    taxPercentField.setNextFocusableComponent(taxField);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(taxPercentField, gridBagConstraints);

    // Index order matters here: collectChanges maps index 0 to "CA" and any other index to "US".
    currencyCombo.setModel(new DefaultComboBoxModel<>(new String[]{"CAD", "USD"}));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(currencyCombo, gridBagConstraints);

    currencyLabel.setText("Currency:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(currencyLabel, gridBagConstraints);

    paymentStatusLabel.setText("Payment Status:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(paymentStatusLabel, gridBagConstraints);

    // Payment status is stored as this index, so list positions are the stored values 0 to 2. The
    // constructor's default of 0 is the first entry.
    paymentStatusCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Unprocessed", "Processed", "Paid"}));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 10);
    generalGridPanel.add(paymentStatusCombo, gridBagConstraints);

    shippingMethodLabel.setText("Shipping Method:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(shippingMethodLabel, gridBagConstraints);

    // Shipping methods are stored by position in this list, starting at code 1, so reordering the
    // list changes what stored codes mean.
    shippingMethodCombo.setModel(new DefaultComboBoxModel<>(new String[]{"UPS", "Freight", "USPS", "Canada Post", "Delivery", "On Account", "Pickup", "N/A"}));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(shippingMethodCombo, gridBagConstraints);

    ownerLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Owner:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(ownerLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(ownerCombo, gridBagConstraints);

    // The tracking number is edited in trackingArea; loadFromRecord and collectChanges map that area
    // to trackingNumber.
    trackingLabel.setText("Tracking #:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    generalGridPanel.add(trackingLabel, gridBagConstraints);

    trackingScroll.setPreferredSize(new Dimension(50, 36));

    // A single column with line wrap keeps the tracking text inside the small scroll pane sized 50
    // by 36.
    trackingArea.setColumns(1);
    trackingArea.setDocument(new LimitedDocument(50, false));
    trackingArea.setLineWrap(true);
    trackingScroll.setViewportView(trackingArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(trackingScroll, gridBagConstraints);

    // CustomFieldsManager adds the custom field components here, and the vertical box stacks them.
    customFieldsPanel.setLayout(new BoxLayout(customFieldsPanel, BoxLayout.Y_AXIS));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    generalGridPanel.add(customFieldsPanel, gridBagConstraints);

    generalPanel.setLayout(new BorderLayout());

    // generalPanel, which receives the items panel, is the only cell with vertical weight, so it
    // takes all extra height.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    generalGridPanel.add(generalPanel, gridBagConstraints);

    sentCheckBox.setText("Invoice Sent");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 15, 0, 0);
    generalGridPanel.add(sentCheckBox, gridBagConstraints);

    tabbedPane.addTab("General", generalGridPanel);

    topPanel.add(tabbedPane, BorderLayout.CENTER);

    add(topPanel, BorderLayout.CENTER);
  }

  /**
   * Reports whether anything would be saved. As a side effect it writes changed control values
   * into the record. Any counted change, or an earlier dirty state, keeps dirty set and returns
   * true. Otherwise the items panel's own changes decide.
   */
  public boolean isModified(int receiverID) {
    // An open cell edit is committed first, so the totals collected below include it.
    itemsPanel.stopEditingIfNeeded(true);
    int changes = collectChanges();
    if (dirty || changes > 0) {
      dirty = true;
      return true;
    }
    return itemsPanel.hasChanges();
  }

  /**
   * Returns false to veto the close while the asynchronous save prompt is shown, and
   * SaveButtonListener handles the answer. There is no prompt when saving is not requested,
   * save-and-close is disabled or nothing changed. In those cases the items header is refreshed
   * and the close is allowed.
   */
  public boolean componentClosing(boolean save) {
    if (save && saveCloseToolbarButton.isEnabled() && isModified(0)) {
      AppOptionPane.showAsyncDialog(this, mainBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"), mainBundle.getString("Info"),
              20, JOptionPane.QUESTION_MESSAGE, JOptionPane.CANCEL_OPTION, new SaveButtonListener(this), true);
      return false;
    }
    else {
      itemsPanel.refreshHeader();
    }
    return true;
  }

  public void componentShown() {
    // Makes save-and-close the default button of the enclosing glass pane parent, then puts focus
    // in the invoice number.
    application.getDesktopExtensions().getGlassPaneParent(this).setDefaultButton(saveCloseToolbarButton);
    invoiceNumberField.requestFocusInWindow();
  }

  @Override
  public boolean doOk(boolean exiting) {
    // Treats OK as save-and-close and returns true immediately. Saving and closing go through
    // closeWithAction.
    closeWithAction(1);
    return true;
  }

  /**
   * Shared by save, save-and-close and doOk. When save-and-close is disabled, the editor closes
   * without saving. When nothing changed, action 1 closes and action 0 does nothing. Otherwise
   * saveInvoice runs without waiting. Save-and-close and doOk pass 1, plain save passes 0.
   */
  public void closeWithAction(int actionNumber) {
    if (!saveCloseToolbarButton.isEnabled()) {
      parentInterface.doClose(false);
      return;
    }
    if (!isModified(0)) {
      if (actionNumber == 1) {
        parentInterface.doClose(false);
      }
      return;
    }

    saveInvoice(actionNumber, false, false, false);
  }

  /**
   * Validation runs in order and stops at the first failure. It checks the ship date, then the
   * invoice date, then the items against the initial and current status (skipped when
   * isEstimateEdit). Next it commits any open cell edit, then asks each pluggable panel's doOk.
   * Only then does SaveButtonListener start the save. With wait set, this blocks up to 30000 ms on
   * the busy indicator and returns whether the save succeeded. Otherwise it returns true once the
   * save has been started.
   */
  boolean saveInvoice(final int actionNumber, final boolean cloning, boolean wait, boolean isEstimateEdit) {
    if (!shippingDateField.validateDate(true, true, true, invoiceBundle.getString("Shipped_Date"), tabbedPane, generalGridPanel)) {
      return false;
    }
    if (!invoiceDateField.validateDate(true, true, true, invoiceBundle.getString("Invoice_Date"), tabbedPane, generalGridPanel)) {
      return false;
    }
    if (!isEstimateEdit && !itemsPanel.validateItems(initialStatus, invoiceRecord.status, actionNumber)) {
      return false;
    }
    if (!itemsPanel.stopEditingIfNeeded(true)) {
      return false;
    }
    for (PluggablePanelInterface pluggable : pluggablePanels) {
      if (pluggable != null) {
        if (!pluggable.doOk(false)) {
          return false;
        }
      }
    }
    // If all pluggable panels are okay, save
    SaveButtonListener saveListener = new SaveButtonListener(this);
    saveListener.handleAction(actionNumber, 100);
    if (wait) {
      saveListener.busyIndicator.waitFor(30000);
      return saveListener.saved;
    }
    else {
      return true;
    }
  }

  /**
   * Synchronous close prompt. An unchanged editor closes at once; otherwise the window is
   * activated and the user is asked. Cancel keeps it open. Yes saves with waiting and closes only
   * if that save succeeded. Any other answer discards the edits and closes.
   */
  public boolean confirmClose() {
    if (!isModified(0)) {
      return true;
    }
    else {
      parentInterface.activate();
      int choice = AppOptionPane.showConfirmDialog(this,
              mainBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
              LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
              JOptionPane.YES_NO_CANCEL_OPTION);
      if (choice == JOptionPane.CANCEL_OPTION) {
        return false;
      }
      else if (choice == JOptionPane.YES_OPTION) {
        return saveInvoice(0, false, true, false);
      } else {
        return true;
      }
    }
  }

  // region Event Handlers

  // Invoked when an action occurs.
  @Override
  public void actionPerformed(ActionEvent e) {
    // Dispatches on the command strings set in buildMenusAndToolbars and setupControls. Unknown
    // commands are ignored.
    String command = e.getActionCommand();
    if (command == "SaveAction") {
      onSaveAction(e);
    }
    else if (command == "SaveCloseAction") {
      onSaveCloseAction(e);
    }
    else if (command == "DeleteAction") {
      onDeleteAction(e);
    }
    else if (command == "PrintAction") {
      printInvoice(false);
    }
    else if (command == "PrintPreviewAction") {
      printInvoice(true);
    }
    else if (command == "CloseAction") {
      // Close passes true to doClose, while the save paths in closeWithAction pass false.
      parentInterface.doClose(true);
    }
    else if (command == "CategoryAction") {
      onCategoryAction(e);
    }
    else if (command.startsWith("CategoryTypeAction")) {
      // The text after the prefix names the category type to add. For example, the command
      // "CategoryTypeActionWork" passes "Work".
      onCategoryTypeAction(command.substring("CategoryTypeAction".length()));
    }
    else if (command == "ContactAction") {
      onContactsAction(e);
    }
    else if (command == "OwnerComboAction") {
      onOwnerChanged(e);
    }
    else if (command == "LinksAction") {
      openLinkedItem();
    }

  }

  private void onOwnerChanged(ActionEvent e) {
    // Custom fields depend on the owner. The old ones are removed, then the new owner's templates
    // are added with the record's stored values, provided templates exist and the subscription
    // check passes. validate lays the grid out again, and the button states are recomputed because
    // permissions depend on the owner.
    UserInfoData user = (UserInfoData) ownerCombo.getSelectedItem();
    // load any custom fields
    String[] cf = userPrefsSource.getModuleCustomFieldsTemplates(35, user.getUserCode());
    // If there were any previous custom fields, remove them from the panel
    if (customFields != null) {
      customFields.removeFields();
    }
    // Now re-add new custom fields for this module filtered by the owner userCode
    if (cf != null && application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null)) {
      if (customFields == null) {
        customFields = new CustomFieldsManager(tabbedPane, customFieldsPanel);
      }
      customFields.addFields(cf, invoiceRecord.customFieldValues);
    }
    validate();
    updateButtonStates();
  }

  private void openLinkedItem() {
    // Shows the wait cursor and loads the linked item on the thread pool. This method does not
    // reset the cursor.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    application.getThreadPool().invokeInBackground(new ModuleItemLoadTask(InvoiceDetailPanel.this));
  }

  private void onContactsAction(ActionEvent e) {
    // The lookup opens for the invoice's owner with the current contacts preselected. When
    // accepted, the new contacts replace contactLinks and the header list. If the tax percentage
    // is still zero, the first tax type for the first contact fills it, with the rate converted
    // from a percent number to a fraction: 13 becomes 0.13 and shows as 13%. That text change
    // fires recalcTotals through the document listener.
    final ContactInfoLookup lookup = new ContactInfoLookup(parentFrame, false, globalPool, invoiceRecord.userCode, application);
    lookup.setLinkedItem(35, invoiceRecord.code, contactLinks);
    Runnable updateRunnable = () -> {
      if (!lookup.isAccepted()) {
        return;
      }
      contactLinks = lookup.getSelectedContacts();
      BigDecimal taxPercentage = parseAmount(taxPercentField.getText(), true);
      if (contactLinks.length > 0 && BigDecimal.ZERO.equals(taxPercentage)) {
        ArrayList<TaxType> taxes = getTaxTypesForContact(contactLinks[0]);
        if (taxes != null && taxes.size() > 0) {
          taxPercentField.setText(NumberFormat.getPercentInstance().format(taxes.get(0).rate.divide(new BigDecimal(100))));
        }
      }
      contactAddressPanel.setContacts(contactLinks, application.getAddressBookModule());
      contactsPanel.setVisible(contactLinks != null && contactLinks.length > 0);
    };
    lookup.showDialog(application.getDesktopExtensions().getGlassPaneParent(InvoiceDetailPanel.this), updateRunnable, false);
  }

  private void onCategoryAction(ActionEvent e) {
    // The dialog is seeded with the current category, or an empty one when the row is hidden. An
    // accepted, non-null result goes through applyRemoteAction with id 83, so the row, text and
    // icon update the same way as for a remote change.
    String currentCategory = "";
    if (categoryPanel.isVisible()) {
      currentCategory = categoryButton.getText();
    }
    final CategoryLookupDialog catLookup = new CategoryLookupDialog(parentFrame, false, CategoryData.ViewType.INVOICE, new String[]{currentCategory}, application);
    Runnable updateRunnable = () -> {
      if (!catLookup.isAccepted()) {
        return;
      }
      String updatedCategory = catLookup.getSelectedCategories();
      if (updatedCategory != null) {
        applyRemoteAction(83, updatedCategory);
      }
    };
    catLookup.showDialog(application.getDesktopExtensions().getGlassPaneParent(InvoiceDetailPanel.this), updateRunnable, false);
  }

  private void onCategoryTypeAction(String catType) {
    // Adds one category type to the current category string without a dialog, then applies the
    // result like the dialog's.
    String currentCategory = "";
    if (categoryPanel.isVisible()) {
      currentCategory = categoryButton.getText();
    }
    applyRemoteAction(83, CategoryLookupDialog.addCategory(currentCategory, catType));
  }

  private void printInvoice(boolean preview) {
    // Builds a single print panel from invoiceRecord and the user's remote-store properties, then
    // opens the print or preview dialog. The record is used as it stands; this method does not
    // first copy the controls into it. The cursor is reset before the dialog opens.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
    PreferenceProperties props = userPrefsSource.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
    panels[0] = new InvoicePrintPanel(application, props, mainPanel, invoiceRecord, true);
    setCursor(null);
    application.showPrintDialog(AppOptionPane.getFrameForComponent(this), panels, preview, null);
  }

  private void onSaveAction(ActionEvent e) {
    closeWithAction(0);
  }

  private void onSaveCloseAction(ActionEvent e) {
    closeWithAction(1);
  }

  private void onDeleteAction(ActionEvent e) {
    // The main panel confirms and performs the deletion, and saveRunnable is passed to it.
    mainPanel.confirmDelete(new Invoice[]{invoiceRecord}, saveRunnable);
  }

  /**
   * Central document handler; writes made while updatingTotals is set are ignored. Invoice number
   * edits update the window title. Sub total, shipping and tax percentage edits recompute tax and
   * total. Tax and credit edits recompute only the total, so a typed tax is kept.
   */
  private void onDocumentChanged(DocumentEvent e) {
    if (updatingTotals) {
      return;
    }
    if (e.getDocument() == invoiceNumberField.getDocument()) {
      refreshTitle();
    }
    else if (e.getDocument() == subTotalField.getDocument() ||
            e.getDocument() == shippingField.getDocument() ||
            e.getDocument() == taxPercentField.getDocument()) {
      recalcTotals();
    }
    else {
      recalcBalance();
    }
  }

  /**
   * All three document callbacks route to the same handler, so text replacement by setText is
   * handled whichever events it fires.
   */
  @Override
  public void removeUpdate(DocumentEvent e) {
    onDocumentChanged(e);
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    onDocumentChanged(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    onDocumentChanged(e);
  }

  // endregion

  @Override
  public String getTitle() {
    // The title is the invoice number, or the localized "Untitled" when the number is empty,
    // followed by " - " and the localized word for invoice.
    String title = invoiceNumberField.getText();
    if (title.length() == 0) {
      title = mainBundle.getString("Untitled");
    }
    return title + " - " + invoiceBundle.getString("Invoice");
  }

  private void refreshTitle() {
    parentInterface.setTitle(getTitle());
  }

  public ImageIcon getIcon(IconType type) {
    // Small requests get the Invoice16 image and every other type the Invoice24 image. A new
    // ImageIcon is loaded from the classpath on each call.
    if (type == IconType.SMALL) {
      return new ImageIcon(getClass().getResource("/Icons/Invoice16.png"));
    }
    else {
      return new ImageIcon(getClass().getResource("/Icons/Invoice24.png"));
    }
  }
}
