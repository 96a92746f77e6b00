/*
 * Runs the invoice module's main screen: an invoice tree table with a find panel, quick search,
 * filters, menus, a toolbar and detail windows. Controls send string commands to actionPerformed,
 * and most view changes end in refreshScreen, which either reloads through a background
 * InvoiceListLoadTask or, while the panel is hidden, sets reloadPending for onComponentShown.
 * Products, price tiers, group mappings and tax types load lazily from remote procedures into
 * cached fields, which the inventory-diff methods read. A user is writable when the low four bits
 * of its access type equal 2. setupTheme must run before initialize, and initialize and
 * setupToolbarItems must run before the handlers that read their fields.
 */
package Invoice;

import app.CategoryDialog;
import app.CategoryDropDownButton;
import app.ColumnTableHeader;
import app.ModuleAccess;
import app.UserPreferenceData;

import client.services.GlobalPool;
import client.swing.BackgroundScrollPane;

import com.uvc.ModuleManager;
import com.uvc.SyncFlag;
import com.uvc.borders.SideLineBorder;
import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.module.AbstractPanelPluggableModule;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggableModulePanelInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowInterface;
import com.uvc.ui.ActionCheckBox;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionPopupMenu;
import com.uvc.ui.SwingTask;
import com.uvc.ui.CheckMenuItem;
import com.uvc.ui.DatePicker;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.ListComboModel;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.LocalizedMenu;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.OptionDialog;
import com.uvc.ui.PlainTextField;
import com.uvc.ui.QuickLinkHeader;
import com.uvc.ui.QuickLinkPanel;
import com.uvc.ui.QuickSearchField;
import com.uvc.ui.RadioActionMenuItem;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.ToggleToolbarButton;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarPushButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.ToolbarToggleButton;
import com.uvc.ui.UIHelper;
import com.uvc.ui.autocomplete.ComboAutoCompleter;
import com.uvc.ui.support.IconLoader;
import com.uvc.ui.support.IconScaler;
import com.uvc.ui.support.WindowRegistry;
import com.uvc.ui.tree.GroupNode;
import com.uvc.ui.widgets.HeaderPanel;
import com.uvc.ui.widgets.LinkButton;
import com.uvc.ui.widgets.LinkButtonStyle;
import com.uvc.ui.widgets.SearchButton;
import com.uvc.utils.ArrayMap;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;
import resources.ResourceLoader;
import theme.ThemeValues;
import Invoice.queries.InvoiceQueries;
import Invoice.contacts.InvoicePrintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Implements ModuleActionComponentInterface for its menus and toolbar,
 * ModuleActionComponentLinkInterface for the New Invoice entries it offers to other modules, and
 * ModuleItemHandlerInterface for openItem. It also listens to actions, keys and tree selection
 * itself. getPanel and getPanelListener hand out invoicePanel rather than this object.
 */
public final class InvoiceMainPanel extends AbstractPanelPluggableModule implements ModuleActionComponentInterface, ModuleActionComponentLinkInterface, ModuleItemHandlerInterface, ActionListener, KeyListener, TreeSelectionListener {
   /**
    * Tree table of invoices. Its tree's selection is the source for getSelectedRecord,
    * getSelectedRecords and, through valueChanged, selectedRecord.
    */
   final InvoiceTreeTable invoiceTable;
   /**
    * Model behind invoiceTable. It is built before the table and then given the table through
    * setTable, so each refers to the other.
    */
   final InvoiceTreeModel treeModel;
   final GlobalPoolInterface pool;
   final ModuleManager moduleContext;
   private final Frame parentFrame;
   UserPreferenceData userPreferences;
   /**
    * Lead invoice of the tree selection, set by valueChanged; null when a group node or nothing is
    * selected. A record with code 0 counts as unsaved, and the toolbar and the open and delete
    * handlers treat it as no record.
    */
   Invoice selectedRecord;
   /**
    * Set when refreshScreen asks for a reload while the panel is hidden. onComponentShown then
    * calls reloadInvoices, which clears it.
    */
   private boolean reloadPending;
   /**
    * True until the payment type loader first runs, at the first show or at the first detail
    * window, whichever comes first. refreshScreen with UPDATEPREFFOLDERS while the panel is hidden
    * sets it back, so the loader runs again at the next show.
    */
   private boolean firstShow = true;
   /**
    * Lock for the category and user-list loading done in getUserList and loadAccessUsers.
    */
   private final Object categoryLock = new Object();
   /**
    * Built by loadAccessUsers and null until then. Its first entry is always the My Invoices user
    * from getMyInvoicesUser, followed by the sorted shared users.
    */
   private List userList;
   /**
    * Guards userInfos, the array of active users that updateActiveUsers rebuilds from the list it
    * is given.
    */
   private final Object userLock = new Object();
   private UserInfoData[] userInfos = new UserInfoData[0];
   /**
    * User whose invoices are shown. When its code equals the logged-in user's, reloadInvoices
    * queries with owner code 0; otherwise it queries with this code, and isCurrentUserReadOnly
    * checks this user's access bits.
    */
   UserInfoData currentUser;
   private CategoryData[] categories;
   /**
    * Products with status 0, sorted. Null means the whole product cache is unloaded: the getters
    * test only this field and then call loadProductCache, which sets it together with allProducts,
    * priceTiers and groupMappings.
    */
   private ArrayList activeProducts;
   /**
    * Every product with a non-zero code, active or not, sorted. It is used when includeAll is
    * true.
    */
   private ArrayList allProducts;
   /**
    * Tax types, loaded on the first getTaxTypes call and kept through both reconnectNotify and
    * cleanup.
    */
   private ArrayList taxTypes;
   /**
    * When true, the next toggle of findToggle rebuilds productCombo's model from all products and
    * clears its selection.
    */
   private boolean productComboStale = true;
   /**
    * SortableLine entries from the price tier procedure; getPriceTiersForProduct filters them per
    * product.
    */
   private ArrayList priceTiers;
   /**
    * ProductGroupMapping entries that link a parent product to a child product, with a quantity of
    * the child per parent.
    */
   private ArrayList groupMappings;
   /**
    * Cleared by startLoadTask before each run of InvoicePaymentTypeLoader.
    */
   final SyncFlag typesLoaded = new SyncFlag();
   /**
    * IdLabelItem entries for the invoice types. getFolderName searches them by id, and onNewAction
    * searches them by label.
    */
   ArrayList typeItems = new ArrayList(5);
   /**
    * Group-by choice. It is -1 until initialize or a menu sets it, then 0 to 4 in the order None,
    * Invoice_Type, Categories, Linked_Contacts, Status. It also forms part of the key under which
    * collapsed nodes are stored.
    */
   int groupByIndex = -1;
   /**
    * Sort order inside groups: 0 for ascending, 1 for descending. The menus offer it only while a
    * grouping is active.
    */
   private int sortIndex = 0;
   /**
    * Stays false until restoreCollapseState runs, so saveCollapseState can't overwrite stored
    * state with that of a tree that was never restored.
    */
   private boolean collapseStateLoaded = false;
   /**
    * Panel returned by getPanel and getPanelListener, so the host shows and notifies it. It
    * listens to preference changes between initialize and cleanup.
    */
   private final UserSelectionPanel invoicePanel;
   /**
    * Tracks the open detail windows. Their positions load from the local properties in initialize.
    */
   private final WindowRegistry windowRegistry = new WindowRegistry("InvoiceFramePos", false);
   private PreferenceProperties localProperties;
   private PreferenceProperties remoteProperties;
   ImageIcon invoiceIcon;
   QuickSearchField searchBar;
   /**
    * Selected index of viewCombo. 0 shows every status; 1 hides statuses 0, 2 and 3; 2 or more
    * shows only the status equal to the index minus 2. See acceptsItem.
    */
   int viewFilter = 1;
   /**
    * Invoice type filter: 0 accepts any termCode, and any other value accepts only records whose
    * termCode equals it.
    */
   int folderFilter = 0;
   private int lastFolderFilter = 0;
   /**
    * While true, ViewTypeAction and FolderComboAction events are ignored, so the filters and the
    * view stay as they are.
    */
   boolean ignoreViewEvents = false;
   private final JScrollPane tableScrollPane;
   ColumnTableHeader tableHeader;
   private Properties themeProperties;
   private boolean darkTheme;
   /**
    * Search text used by the last load. syncSearchText and applySearchText update it, and a
    * non-empty value makes reloadInvoices search instead of list.
    */
   String searchText = "";
   private ActionPopupMenu popupMenu;
   private LocalizedMenu colorMenu;
   private LocalizedMenu groupByMenu;
   private ActionMenuItem newInvoiceAction;
   private ActionMenuItem openAction;
   private ActionMenuItem deleteAction;
   private RadioActionMenuItem yellowColorAction;
   private RadioActionMenuItem greenColorAction;
   private RadioActionMenuItem blueColorAction;
   private RadioActionMenuItem redColorAction;
   private RadioActionMenuItem whiteColorAction;
   private RadioActionMenuItem orangeColorAction;
   private RadioActionMenuItem cyanColorAction;
   private RadioActionMenuItem magentaColorAction;
   private ActionMenuItem categoriesAction;
   private ActionMenuItem exportAction;
   private ActionMenuItem forwardAction;
   private ActionMenuItem printAction;
   private LocalizedMenu invoiceMenu;
   private LocalizedMenu headersMenu;
   private LocalizedMenu sortByMenu;
   private LocalizedMenu viewGroupByMenu;
   private CheckMenuItem searchBarMenuItem;
   private ToolbarButton newButton;
   private ToolbarButton openButton;
   private ToolbarButton deleteButton;
   private ToolbarButton forwardButton;
   private CategoryDropDownButton categoryToolbarButton;
   private ToolbarButton printButton;
   private ToggleToolbarButton findToggle;
   private StyledComboBox viewCombo;
   StyledComboBox folderCombo;
   /**
    * Maps each owner passed to getModuleUILinkItems to its link data, so updateModuleUILinkItems
    * can enable or disable that owner's component.
    */
   private final ArrayMap linkItems = new ArrayMap();
   /**
    * Created once by getMyInvoicesUser and reused for the logged-in user.
    */
   private UserInfoData myInvoicesUser = null;
   /**
    * Access entries for shared users, set by loadAccessUsers for subscribed users. While it is
    * null, getAccess asks the preferences instead.
    */
   private ModuleAccess[] accessList;
   /**
    * Comma-separated user codes last sent by updateActiveUsers. A remote update runs only when the
    * list differs from this value.
    */
   private String activeUsersKey = "";
   private JButton searchButton;
   private JLabel toLabel;
   private JPanel contentPanel;
   private JLabel textLabel;
   private JLabel lotLabel;
   private JLabel productLabel;
   private DatePicker fromDatePicker;
   private DatePicker toDatePicker;
   private JCheckBox dateCheckBox;
   private JTextField lotField;
   private JPanel searchPanel;
   private JComboBox productCombo;
   private JTextField findField;
   private JLabel statusLabel;
   private JPanel southPanel;

   /**
    * Builds the widgets, then the model, the table and the header. It builds no menus or toolbar;
    * those come from setupMainMenuItems and setupToolbarItems, and the preferences come from
    * initialize.
    */
   public InvoiceMainPanel(Frame parentFrame, GlobalPoolInterface pool, ModuleManager moduleContext) {
      this.pool = pool;
      this.parentFrame = parentFrame;
      this.moduleContext = moduleContext;
      this.reloadPending = false;
      // Must run first, because the casts and calls below use the fields it creates.
      this.buildComponents();
      ((StyledComboBox)this.productCombo).setPopupWidth(150);
      this.tableScrollPane = new BackgroundScrollPane();
      this.tableScrollPane.setMinimumSize(new Dimension(40, 0));
      this.tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      this.invoiceIcon = IconLoader.getIcon("Invoice16", true);
      ((LocalizedLabel)this.textLabel).setTextKey("Resources/Invoice/LocaleInfo", "Text");
      ((LocalizedLabel)this.toLabel).setTextKey("Resources/Invoice/LocaleInfo", "To");
      ((ActionCheckBox)this.dateCheckBox).setAction(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Invoice_Date_From", "SearchExpiryDateCheckBoxAction", this));
      this.invoicePanel = new UserSelectionPanel(parentFrame, this.pool, this, this.moduleContext);
      this.southPanel.setBorder(new SideLineBorder(true, false, false, false, null));
      this.tableScrollPane.setViewportBorder(new SideLineBorder(false, false, true, false, Color.white));
      this.tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
      this.searchPanel.setBorder(new SideLineBorder(false, false, true, false, null));
      // Order matters here: the table is built from the model, and setTable then hands the model
      // the table it feeds.
      this.treeModel = new InvoiceTreeModel(this, this.moduleContext);
      this.treeModel.setupEditors(null);
      this.invoiceTable = new InvoiceTreeTable(this.treeModel, this);
      this.treeModel.setTable(this.invoiceTable);
      // Multiple-interval selection, which getSelectedRecords relies on.
      this.invoiceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Header over the model's columns, built with the same 35 that is passed to
      // addModuleItemHandler and getModuleAccessList.
      this.tableHeader = new ColumnTableHeader(this.treeModel.columns, this.moduleContext, 35);
      this.invoiceTable.setTableHeader(this.tableHeader);
      this.tableScrollPane.setViewportView(this.invoiceTable);
      this.tableHeader.attachScrollPane(this.tableScrollPane);
      // The date pickers start disabled and without their own check boxes. dateCheckBox alone
      // turns the range on, through onDateCheckChanged.
      this.fromDatePicker.setShowCheckBox(false);
      this.toDatePicker.setShowCheckBox(false);
      this.fromDatePicker.setEnabled(false);
      this.toDatePicker.setEnabled(false);
      Calendar now = Calendar.getInstance();
      // The range starts on the 1st of the current month and ends today. Example: on the 17th of a
      // month, the 1st to the 17th. The month stays 0-based.
      this.fromDatePicker.setCalendar(new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1));
      this.toDatePicker.setCalendar(now);
      // Enter in either text field, or a choice in the product combo, sends FindAction, which is
      // handled by applySearchText(false).
      this.findField.setActionCommand("FindAction");
      this.lotField.setActionCommand("FindAction");
      this.productCombo.setActionCommand("FindAction");
      this.findField.addActionListener(this);
      this.lotField.addActionListener(this);
      this.productCombo.addActionListener(this);
      // Editable with auto-completion so a product can be typed. reloadInvoices uses the value
      // only when it is an InventoryItemRef, so typed text that matches no product gives no
      // product filter.
      this.productCombo.setEditable(true);
      ComboAutoCompleter.install(this.productCombo);
      // The key listener handles Delete and Enter in keyPressed. The tree selection listener keeps
      // selectedRecord, the toolbar and the status line in step.
      this.invoiceTable.addKeyListener(this);
      this.invoiceTable.getTree().addTreeSelectionListener(this);
      this.contentPanel.add(this.tableScrollPane, BorderLayout.CENTER);
   }

   /**
    * Reapplies the row height and the table style after preference changes. It needs
    * userPreferences from initialize and themeProperties from setupTheme.
    */
   public void updatePreferences() {
      this.applyRowHeight(this.userPreferences.rowHeight);
      this.refreshTableStyle();
      if (this.treeModel != null) {
         this.treeModel.findNode(null, this.treeModel.getRootNode());
      }

   }

   /**
    * The row height comes from userPreferences.rowHeight. The second argument is 14 when LookUtils
    * reports a compact look and 16 otherwise.
    */
   private void applyRowHeight(int rowHeight) {
      this.invoiceTable.updateRowHeight(this.userPreferences.rowHeight, LookUtils.isCompact() ? 14 : 16);
   }

   /**
    * gridLines selects which lines show: 1 horizontal only, 2 vertical only, 3 both, and any other
    * value none.
    */
   private void refreshTableStyle() {
      this.invoiceTable.showHorizontalLines(this.userPreferences.gridLines == 1 || this.userPreferences.gridLines == 3);
      this.invoiceTable.showVerticalLines(this.userPreferences.gridLines == 2 || this.userPreferences.gridLines == 3);
      // The grid color falls back in three steps: user note color slot 1, then a 0.85-scaled shade
      // of the note background, then the look's Table.gridColor.
      Color gridColor = UserPreferenceData.getNoteColor(this.userPreferences.noteColors, 1);
      if (gridColor == null) {
         Color noteColor = this.resolveNoteColor(false);
         if (noteColor != null) {
            gridColor = UIHelper.scaleColor(noteColor, 0.85F);
         } else {
            gridColor = UIManager.getColor("Table.gridColor");
         }
      }

      this.invoiceTable.setGridColor(gridColor);
      // The background image and its position come from the theme keys NoteBackground and
      // NoteBackgroundPos. The background color uses resolveNoteColor(true), so it is never null.
      String background = this.themeProperties.getProperty("NoteBackground");
      int backgroundPosition = ThemeValues.parsePosition(this.themeProperties.getProperty("NoteBackgroundPos"));
      ((BackgroundScrollPane)this.tableScrollPane).setBackgroundImage(NetworkUtils.loadThemeImage(this.darkTheme, background, this.getClass()), backgroundPosition, this.invoiceTable);
      ((BackgroundScrollPane)this.tableScrollPane).setBackgroundColor(this.resolveNoteColor(true));
   }

   /**
    * Looks up the note background in user slot 0, then the theme's NoteBackgroundColor, then white
    * only when withDefault is true. With false it can return null, and refreshTableStyle relies on
    * that to fall through to the grid default.
    */
   private Color resolveNoteColor(boolean withDefault) {
      Color color = UserPreferenceData.getNoteColor(this.userPreferences.noteColors, 0);
      if (color == null) {
         color = ThemeValues.parseColor(this.themeProperties.getProperty("NoteBackgroundColor"));
      }

      if (color == null && withDefault) {
         color = Color.white;
      }

      return color;
   }

   /**
    * Stores the theme data, and refresh applies it at once. refreshTableStyle reads
    * themeProperties without a null check, so this must run before initialize.
    */
   public void setupTheme(Properties themeProperties, boolean darkTheme, boolean refresh) {
      this.themeProperties = themeProperties;
      this.darkTheme = darkTheme;
      if (refresh) {
         this.refreshTableStyle();
      }

   }

   public void screenLayoutChanged(PluggableModuleInterface.LayoutType type, boolean changed) {
   }

   /**
    * Wires the panel to the preferences and the module host. userPreferences is assigned first
    * because every later step reads it, and currentUser starts as the logged-in user's My Invoices
    * entry.
    */
   public void initialize() {
      this.userPreferences = (UserPreferenceData)this.moduleContext.getUserPreferenceData();
      this.currentUser = this.getMyInvoicesUser();
      this.invoicePanel.onModuleShown();
      this.userPreferences.addPreferenceListener(this.invoicePanel);
      // Registers for New Invoice links offered to the CONTACT module, and registers this panel as
      // the item handler for 35, which openItem serves.
      this.moduleContext.registerModuleUILinkListener(this, ApplicationInterface.ModuleType.INVOICE, ApplicationInterface.ModuleType.CONTACT);
      this.moduleContext.addModuleItemHandler(this, 35);
      this.localProperties = this.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
      this.remoteProperties = this.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
      this.windowRegistry.loadPositions(this.localProperties);
      this.applyRowHeight(this.userPreferences.rowHeight);
      this.refreshTableStyle();
      // InvoiceViewType holds three comma-separated numbers; the first is ignored on read and
      // written as 0. Example: "0,2,1" gives group index 2 (Categories) and sort 1 (descending).
      // With fewer than three fields, groupByIndex stays -1.
      String[] viewSettings = StringUtils.split(this.remoteProperties.getValue(null, "InvoiceViewType", "0,0,0"), ',');
      if (viewSettings.length > 2) {
         this.setGroupAndSort(NumberUtils.parseInt(viewSettings[1], 0), NumberUtils.parseInt(viewSettings[2], 0));
      }

      // The column layout is restored from the remote store, and saveUserProperties writes it back
      // through saveColumns.
      this.tableHeader.loadColumns(this.remoteProperties, "InvoiceColumns");
   }

   /**
    * Resets the filters and product caches. productComboStale is set back to true so the product
    * combo is rebuilt on the next find.
    */
   public void cleanup() {
      this.userPreferences.removePreferenceListener(this.invoicePanel);
      this.lastFolderFilter = 0;
      this.folderFilter = 0;
      this.viewFilter = 1;
      this.activeProducts = null;
      this.priceTiers = null;
      this.groupMappings = null;
      this.productComboStale = true;
      // Closing works on an array copy of the registry's windows, so changes to the registry
      // during doClose don't disturb the loop.
      Object[] windows = this.windowRegistry.getWindows().toArray();

      for(int index = 0; index < windows.length; ++index) {
         ((WindowInterface)windows[index]).doClose(false);
      }

   }

   /**
    * Makes the given user the only active user, reports that to the server through
    * updateActiveUsers, and reloads the list for that user.
    */
   public void setCurrentUser(UserInfoData currentUser) {
      this.currentUser = currentUser;
      ArrayList users = new ArrayList();
      users.add(this.currentUser);
      this.updateActiveUsers(users, new ArrayList(), true);
      this.reloadInvoices();
   }

   UserInfoData getCurrentUser() {
      return this.currentUser;
   }

   void onLayoutRefresh() {
   }

   boolean isCurrentUserReadOnly() {
      // Read-only only when viewing another user whose access bits, masked with 15, differ from 2.
      // Example: access 0x12 masks to 2 and is writable, while 0x11 masks to 1 and is read-only.
      // The logged-in user is never read-only here.
      return this.currentUser.getUserCode() != this.pool.getUserIDCode() && (this.currentUser.getAccessType() & 15) != 2;
   }

   /**
    * A null record falls back to the current user's rule.
    */
   boolean isRecordReadOnly(Invoice record) {
      if (record == null) {
         return this.isCurrentUserReadOnly();
      } else {
         // The owner is found by userCode. An unknown owner, or userCode 0, counts as access 0 and
         // therefore as read-only.
         UserInfoData owner = this.findUserByCode(record.userCode);
         return ((owner == null ? 0 : owner.getAccessType()) & 15) != 2;
      }
   }

   /**
    * The local store receives the collapsed nodes of the current grouping. The remote store
    * receives the view type string and the column layout.
    */
   public void saveUserProperties(UserPreferenceDataInterface.StoreType type) {
      if (type == UserPreferenceDataInterface.StoreType.LOCALSTORE) {
         this.saveCollapseState();
      } else {
         // Written as "0,group,sort", the format initialize reads. Example: group 3 with sort 0
         // gives "0,3,0".
         String viewType = "0," + Integer.toString(this.getViewType()) + ',' + Integer.toString(this.getSortIndex());
         this.remoteProperties.setValue(null, "InvoiceViewType", viewType);
         this.tableHeader.saveColumns();
      }

   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension(0, 0);
   }

   /**
    * Decides whether an item belongs in the current view. Only Invoice objects qualify; the status
    * filter applies first, then the type filter.
    */
   public boolean acceptsItem(int itemType, Object item) {
      if (item instanceof Invoice) {
         Invoice record = (Invoice)item;
         // Example: viewFilter 3 accepts only status 1, and viewFilter 1 rejects statuses 0, 2 and
         // 3 but accepts all others.
         if (this.viewFilter != 0) {
            if (this.viewFilter == 1) {
               if (record.status == 0 || record.status == 2 || record.status == 3) {
                  return false;
               }
            } else if (this.viewFilter - 2 != record.status) {
               return false;
            }
         }

         if (this.folderFilter != 0 && this.folderFilter != record.termCode) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Cache type 100 marks the user's tables dirty and broadcasts REFRESHUSERCACHE only when the
    * access type held here differs from the freshly read one. Cache type 11 marks them dirty and
    * always broadcasts REFRESHCACHE. Other types are ignored.
    */
   public void refreshCache(int cacheType, int userCode, String[] keys) {
      if (cacheType == 100) {
         InvoiceQueries.markTablesDirty(this.pool, userCode);
         ModuleAccess cachedAccess = this.getAccess(35, userCode);
         ModuleAccess currentAccess = this.userPreferences.getModuleAccess(35, userCode, true);
         if (cachedAccess.accessType != currentAccess.accessType) {
            this.moduleContext.broadcastRefresh(35, cacheType, userCode, this.invoicePanel, RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
         }
      } else if (cacheType == 11) {
         InvoiceQueries.markTablesDirty(this.pool, userCode);
         this.moduleContext.broadcastRefresh(35, cacheType, userCode, this, RefreshScreenInterface.RefreshType.REFRESHCACHE, null);
      }

   }

   /**
    * Linear search by id over the active products or, with includeAll, over all products; returns
    * null when the id is absent. It may load the product cache first.
    */
   InventoryItemRef findProductById(int code, boolean includeAll) {
      Iterator iterator = this.getProducts(includeAll).iterator();

      InventoryItemRef product;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         product = (InventoryItemRef)iterator.next();
      } while(product.id != code);

      return product;
   }

   /**
    * Loads the cache on first use on the calling thread, which waits on the remote calls.
    */
   public ArrayList getProducts(boolean includeAll) {
      if (this.activeProducts == null) {
         this.loadProductCache();
      }

      return includeAll ? this.allProducts : this.activeProducts;
   }

   ArrayList getGroupMappingsByGroup(int parentCode) {
      ArrayList mappings = new ArrayList();
      if (this.activeProducts == null) {
         this.loadProductCache();
      }

      // groupMappings is set in the same step as activeProducts, so the null test above covers it.
      Iterator iterator = this.groupMappings.iterator();

      while(iterator.hasNext()) {
         ProductGroupMapping mapping = (ProductGroupMapping)iterator.next();
         if (mapping.parentCode == parentCode) {
            mappings.add(mapping);
         }
      }

      return mappings;
   }

   /**
    * Children of a parent group, resolved against all products including inactive ones. Mappings
    * whose child is missing are logged and skipped.
    */
   ArrayList getProductsForGroup(int parentCode) {
      ArrayList products = new ArrayList();
      Iterator iterator = this.getGroupMappingsByGroup(parentCode).iterator();

      while(iterator.hasNext()) {
         ProductGroupMapping mapping = (ProductGroupMapping)iterator.next();
         InventoryItemRef product = this.findProductById(mapping.childCode, true);
         if (product == null) {
            UVCLogger.log("Product Mapping not found for: " + mapping.childCode);
         } else {
            products.add(product);
         }
      }

      return products;
   }

   /**
    * Reverse of getProductsForGroup: every parent group that lists childCode. Missing parents are
    * logged and skipped.
    */
   ArrayList getGroupsForProduct(int childCode) {
      ArrayList products = new ArrayList();
      if (this.activeProducts == null) {
         this.loadProductCache();
      }

      Iterator iterator = this.groupMappings.iterator();

      while(iterator.hasNext()) {
         ProductGroupMapping mapping = (ProductGroupMapping)iterator.next();
         if (mapping.childCode == childCode) {
            InventoryItemRef product = this.findProductById(mapping.parentCode, true);
            if (product == null) {
               UVCLogger.log("Product Mapping not found for: " + mapping.parentCode);
            } else {
               products.add(product);
            }
         }
      }

      return products;
   }

   ArrayList getPriceTiersForProduct(int productCode) {
      ArrayList tiers = new ArrayList();
      if (this.activeProducts == null) {
         this.loadProductCache();
      }

      Iterator iterator = this.priceTiers.iterator();

      while(iterator.hasNext()) {
         SortableLine tier = (SortableLine)iterator.next();
         if (tier.lineId == productCode) {
            tiers.add(tier);
         }
      }

      // Sorted by SortableLine's own ordering.
      Collections.sort(tiers);
      return tiers;
   }

   /**
    * Matches region and sub-region case-insensitively. The result is empty when nothing matches.
    */
   ArrayList getTaxTypes(String regionCode, String subRegionCode) {
      if (this.taxTypes == null) {
         this.loadTaxTypes();
      }

      ArrayList matches = new ArrayList(2);
      Iterator iterator = this.taxTypes.iterator();

      while(iterator.hasNext()) {
         TaxType taxType = (TaxType)iterator.next();
         if (taxType.region.equalsIgnoreCase(regionCode) && taxType.subRegion.equalsIgnoreCase(subRegionCode)) {
            matches.add(taxType);
         }
      }

      return matches;
   }

   /**
    * Reads all tax types from GV_SelectCompanyTaxTypes, logging and skipping rows that throw. If
    * the query fails, an empty list is stored, and because the field is then non-null, getTaxTypes
    * won't call this again.
    */
   void loadTaxTypes() {
      ArrayList loadedTaxTypes = new ArrayList();
      RemoteProcedureInterface procedure = this.pool.getRemoteProcedure("GV_SelectCompanyTaxTypes", 1, null);
      procedure.setParamValue(0, (short)0);
      if (procedure.executeQuery(false) == 0) {
         while(procedure.moveNext()) {
            try {
               // Column 0 is read and discarded; the stored values start at column 1.
               procedure.getLong(0);
               String name = procedure.getString(1);
               short taxCode = procedure.getShort(2);
               BigDecimal rate = procedure.getDecimal(3);
               String region = procedure.getString(4).trim();
               String subRegion = procedure.getString(5).trim();
               String description = procedure.getString(6);
               loadedTaxTypes.add(new TaxType(taxCode, name, region, subRegion, description, rate));
            } catch (Throwable e) {
               UVCLogger.logError(e, "GV_SelectProductPriceTiers_800: " + e, false);
            }
         }
      }

      // The list is built locally and then published in one assignment under this object's lock.
      procedure.close();
      synchronized(this) {
         this.taxTypes = loadedTaxTypes;
      }
   }

   /**
    * Fills four lists on two threads: a background job loads price tiers and then group mappings
    * while this thread loads products. After sorting the products it waits on done, with a limit
    * of 45000, and publishes all four lists together. Returns 1.
    */
   int loadProductCache() {
      ArrayList activeProducts = new ArrayList();
      ArrayList allProducts = new ArrayList();
      ArrayList tiers = new ArrayList();
      ArrayList mappings = new ArrayList();
      SyncFlag done = new SyncFlag();
      // Price tiers and group mappings load in the background while the products load here
      this.moduleContext.getThreadPool().invokeInBackground(() -> {
         // The tier query takes 0, the company code and the logged-in user code; the mapping and
         // product queries take the same three parameters.
         RemoteProcedureInterface backgroundProcedure = this.pool.getRemoteProcedure("GV_SelectProductPriceTiers_800", 3, null);
         backgroundProcedure.setParamValue(0, (short)0);
         backgroundProcedure.setParamValue(1, this.userPreferences.companyCode);
         backgroundProcedure.setParamValue(2, this.pool.getUserIDCode());
         if (backgroundProcedure.executeQuery(false) == 0) {
            while(backgroundProcedure.moveNext()) {
               try {
                  int tierCode = backgroundProcedure.getLong(0);
                  int productCode = backgroundProcedure.getLong(1);
                  String tierName = backgroundProcedure.getString(2);
                  short tierType = backgroundProcedure.getShort(3);
                  int minQuantity = backgroundProcedure.getLong(4);
                  BigDecimal price = backgroundProcedure.getDecimal(5);
                  backgroundProcedure.getShort(6);
                  // Rows with tier code 0 are skipped, as are mapping and product rows with code 0
                  // below.
                  if (tierCode != 0) {
                     tiers.add(new SortableLine(tierCode, productCode, tierType, minQuantity, tierName, price));
                  }
               } catch (Throwable e) {
                  UVCLogger.logError(e, "GV_SelectProductPriceTiers_800: " + e, false);
               }
            }
         }

         backgroundProcedure.close();
         backgroundProcedure = this.pool.getRemoteProcedure("GV_SelectProductGroupMapping_800", 3, null);
         backgroundProcedure.setParamValue(0, (short)0);
         backgroundProcedure.setParamValue(1, this.userPreferences.companyCode);
         backgroundProcedure.setParamValue(2, this.pool.getUserIDCode());
         if (backgroundProcedure.executeQuery(false) == 0) {
            while(backgroundProcedure.moveNext()) {
               try {
                  int mappingCode = backgroundProcedure.getLong(0);
                  int parentCode = backgroundProcedure.getLong(1);
                  int quantity = backgroundProcedure.getLong(2);
                  int childCode = backgroundProcedure.getLong(3);
                  backgroundProcedure.getShort(4);
                  if (mappingCode != 0) {
                     mappings.add(new ProductGroupMapping(mappingCode, parentCode, quantity, childCode));
                  }
               } catch (Throwable e) {
                  UVCLogger.logError(e, "GV_SelectProductGroupMapping_800: " + e, false);
               }
            }
         }

         backgroundProcedure.close();
         // Signalled after both queries, whether or not they returned rows, so the wait in the
         // calling thread can end.
         done.signal();
      });
      RemoteProcedureInterface procedure = this.pool.getRemoteProcedure("GV_SelectProducts_800", 3, null);
      procedure.setParamValue(0, (short)0);
      procedure.setParamValue(1, this.userPreferences.companyCode);
      procedure.setParamValue(2, this.pool.getUserIDCode());
      if (procedure.executeQuery(false) == 0) {
         while(procedure.moveNext()) {
            try {
               int code = procedure.getLong(0);
               String name = procedure.getString(1);
               String description = procedure.getString(2);
               int categoryCode = procedure.getLong(3);
               short productType = procedure.getShort(4);
               short status = procedure.getShort(5);
               if (code != 0) {
                  InventoryItemRef product = new InventoryItemRef(code, name, description, categoryCode, productType, status);
                  allProducts.add(product);
                  // Status 0 marks an active product. Every product with a non-zero code also goes
                  // into allProducts.
                  if (status == 0) {
                     activeProducts.add(product);
                  }
               }
            } catch (Throwable e) {
               UVCLogger.logError(e, "GV_SelectProducts_800: " + e, false);
            }
         }
      }

      procedure.close();
      Collections.sort(allProducts);
      Collections.sort(activeProducts);
      // Waits for the background job so that tiers and mappings are filled before publishing.
      done.waitFor(45000);
      // The fields are replaced together under the lock, so a reader that finds activeProducts set
      // also finds the other three set.
      synchronized(this) {
         this.activeProducts = activeProducts;
         this.allProducts = allProducts;
         this.priceTiers = tiers;
         this.groupMappings = mappings;
         return 1;
      }
   }

   /**
    * Loads the invoice's line items with query type 2, in result-set order.
    */
   ArrayList loadLineItems(Invoice record) {
      ArrayList items = new ArrayList();
      ResultSetInterface resultSet = (new InvoiceQueries(2, record.userCode, record.code, this.moduleContext)).fetchResultSet();
      if (resultSet != null) {
         // Highest indexOffset seen so far, passed to each following row. Example: rows with
         // offsets 3, 1 and 5 receive 0, 3 and 3.
         int lastSequence = 0;

         while(resultSet.moveNext()) {
            InvoiceItem item = InvoiceItem.fromResultSet(resultSet, this.pool, lastSequence);
            if (lastSequence < item.indexOffset) {
               lastSequence = item.indexOffset;
            }

            items.add(item);
         }

         resultSet.close();
      }

      return items;
   }

   /**
    * Types 1, 2 and 4 form one set. Returns false when neither type is in the set, and also when
    * both are but allowBoth is false; otherwise true. Example: types 1 and 3 give true, while 1
    * and 2 give false unless allowBoth is set.
    */
   static boolean isLineItemTypeMatch(int oldType, int newType, boolean allowBoth) {
      if (oldType != 1 && oldType != 2 && oldType != 4 && newType != 1 && newType != 2 && newType != 4) {
         return false;
      } else {
         if (!allowBoth && (oldType == 1 || oldType == 2 || oldType == 4) && (newType == 1 || newType == 2 || newType == 4)) {
            return false;
         }

         return true;
      }
   }

   /**
    * Returns per-product quantity changes from oldItems to newItems. The list is empty when
    * isLineItemTypeMatch rejects the two types.
    */
   ArrayList computeInventoryDiff(List oldItems, List newItems, int oldType, int newType, boolean allowBoth) {
      ArrayList diffs = new ArrayList();
      if (!isLineItemTypeMatch(oldType, newType, allowBoth)) {
         return diffs;
      } else {
         List baseItems = oldItems;
         List changedItems = newItems;
         boolean negate = false;
         // Old type outside the set: every new quantity counts in full as a positive change.
         if (oldType != 1 && oldType != 2 && oldType != 4) {
            baseItems = Collections.emptyList();
         } else if (newType != 1 && newType != 2 && newType != 4) {
            // New type outside the set: the old lines become the changed side with negate on, so
            // their quantities count as negative changes.
            baseItems = Collections.emptyList();
            changedItems = oldItems;
            negate = true;
         }

         this.accumulateDiffs(diffs, baseItems, changedItems, negate);
         // Base lines without a matching changed line count as removed
         ArrayList removedItems = new ArrayList();
         Iterator iterator = baseItems.iterator();

         while(iterator.hasNext()) {
            InvoiceItem item = (InvoiceItem)iterator.next();
            if (item.productCode != 0 && (item.bitFlags & InvoiceItem.DROP_SHIP_FLAG) <= 0) {
               boolean found = false;
               Iterator changedIterator = changedItems.iterator();

               while(changedIterator.hasNext()) {
                  InvoiceItem changedItem = (InvoiceItem)changedIterator.next();
                  if (item.code == changedItem.code && item.productCode == changedItem.productCode && (changedItem.bitFlags & InvoiceItem.DROP_SHIP_FLAG) == 0) {
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  removedItems.add(item);
               }
            }
         }

         this.accumulateDiffs(diffs, Collections.emptyList(), removedItems, !negate);
         return diffs;
      }
   }

   /**
    * Adds one change per qualifying line of changedItems: its quantity minus the matching base
    * quantity, negated when negate is set.
    */
   private void accumulateDiffs(ArrayList diffs, List baseItems, List changedItems, boolean negate) {
      Iterator iterator = changedItems.iterator();

      while(iterator.hasNext()) {
         InvoiceItem item = (InvoiceItem)iterator.next();
         // Lines without a product, or with the drop-ship flag, don't touch stock.
         if (item.productCode != 0 && (item.bitFlags & InvoiceItem.DROP_SHIP_FLAG) <= 0) {
            // Only active products count; a line for an inactive or unknown product is skipped.
            InventoryItemRef product = this.findProductById(item.productCode, false);
            if (product != null) {
               float baseQuantity = 0.0F;
               // A line with code 0 has no saved base line, so its base quantity stays 0.
               if (item.code != 0) {
                  Iterator baseIterator = baseItems.iterator();

                  while(baseIterator.hasNext()) {
                     InvoiceItem baseItem = (InvoiceItem)baseIterator.next();
                     if (baseItem.code == item.code && baseItem.productCode == item.productCode && (baseItem.bitFlags & InvoiceItem.DROP_SHIP_FLAG) == 0) {
                        baseQuantity = baseItem.quantity;
                        break;
                     }
                  }
               }

               // Unchanged quantities add nothing.
               if (item.quantity != baseQuantity) {
                  this.addDiffEntry(diffs, product, negate ? -(item.quantity - baseQuantity) : item.quantity - baseQuantity);
               }
            }
         }
      }

   }

   /**
    * Adds delta to the product's entry in diffs, then recurses into the group's component
    * products.
    */
   private void addDiffEntry(ArrayList diffs, InventoryItemRef product, float delta) {
      // Entries are found with indexOf, so an existing entry for an equal product is reused, and
      // each product appears in diffs at most once.
      int index = diffs.indexOf(product);
      InventoryItemRef entry;
      if (index == -1) {
         entry = new InventoryItemRef(product);
         entry.quantity = 0;
         // A non-stock entry is not added to diffs, but its components below still receive their
         // share.
         if (!entry.isNonStock()) {
            diffs.add(entry);
         }
      } else {
         entry = (InventoryItemRef)diffs.get(index);
      }

      // The float sum is cast to int, which drops any fraction toward zero: 0 plus 2.5 gives 2.
      entry.quantity = (int)(entry.quantity + delta);
      entry.modified = true;
      // Each component gets delta times the mapping quantity. Example: delta -2 with a mapping
      // quantity of 3 gives -6 to the component. The recursion follows mappings down to products
      // that have no children.
      Iterator iterator = this.getGroupMappingsByGroup(entry.id).iterator();

      while(iterator.hasNext()) {
         ProductGroupMapping mapping = (ProductGroupMapping)iterator.next();
         InventoryItemRef component = this.findProductById(mapping.childCode, false);
         if (component != null) {
            this.addDiffEntry(diffs, component, delta * mapping.quantity);
         }
      }

   }

   /**
    * Returns a copy of each requested product whose available stock is below the requested
    * quantity, with its quantity set to the negative shortfall.
    */
   List fetchInventoryForItems(List items) {
      ArrayList shortages = new ArrayList();
      StringBuilder codes = new StringBuilder();
      Iterator iterator = items.iterator();

      InventoryItemRef item;
      while(iterator.hasNext()) {
         item = (InventoryItemRef)iterator.next();
         // Only positive quantities are checked, since decreases can't cause a shortage.
         if (item.quantity > 0) {
            if (codes.length() > 0) {
               codes.append(',');
            }

            codes.append(item.id);
         }
      }

      // With nothing to check, it returns the empty list without a remote call.
      if (codes.length() == 0) {
         return shortages;
      } else {
         RemoteProcedureInterface procedure = this.pool.getRemoteProcedure("GV_SelectProductsInventoryByCode_830", 4, null);
         procedure.setParamValue(0, (short)0);
         procedure.setParamValue(1, this.userPreferences.companyCode);
         procedure.setParamValue(2, codes.toString());
         procedure.setParamValue(3, null, false);
         if (procedure.executeQuery(false) == 0) {
            while(procedure.moveNext()) {
               try {
                  int code = procedure.getLong(0);
                  int available = procedure.getLong(1);
                  // Column 2, a date, is read and discarded.
                  procedure.getDate(2);
                  Iterator itemIterator = items.iterator();

                  while(itemIterator.hasNext()) {
                     item = (InventoryItemRef)itemIterator.next();
                     // Example: available 4 and requested 6 give a shortage entry with quantity
                     // -2, while available 6 gives none. Only the first item with a matching id is
                     // checked for each row.
                     if (item.id == code && available - item.quantity < 0) {
                        InventoryItemRef shortage = new InventoryItemRef(item);
                        shortage.quantity = available - item.quantity;
                        shortages.add(shortage);
                        break;
                     }
                  }
               } catch (Throwable e) {
                  UVCLogger.logError(e, null, true);
               }
            }
         }

         procedure.close();
         return shortages;
      }
   }

   /**
    * Sends all item ids and quantities in one call as two parallel comma lists. Example: ids 12
    * and 4 with quantities 3 and -2 become "12,4" and "3,-2". An empty list still sends the call,
    * with two empty strings.
    */
   void updateProductsInventory(List items) {
      StringBuilder codes = new StringBuilder();
      StringBuilder quantities = new StringBuilder();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         InventoryItemRef item = (InventoryItemRef)iterator.next();
         if (codes.length() > 0) {
            codes.append(',');
         }

         codes.append(item.id);
         if (quantities.length() > 0) {
            quantities.append(',');
         }

         quantities.append(item.quantity);
      }

      // The call is sent with executeSqlNoWait, and no result is read.
      RemoteProcedureInterface procedure = this.pool.getRemoteProcedure("GV_UpdateProductsInventory_830", 4, null);
      procedure.setParamValue(0, (short)0);
      procedure.setParamValue(1, this.userPreferences.companyCode);
      procedure.setParamValue(2, codes.toString());
      procedure.setParamValue(3, quantities.toString());
      procedure.executeSqlNoWait(2);
      procedure.close();
   }

   /**
    * Central reload point, both for data changes and for every filter, grouping or search change
    * made in this panel.
    */
   public void refreshScreen(RefreshScreenInterface.RefreshType type, Object data) {
      // In effect only ACCOUNTMAINTENANCE marks the logged-in user's tables dirty and sends a
      // cache-11 change message for that user.
      if (type != RefreshScreenInterface.RefreshType.REFRESHCACHE && type == RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE) {
         InvoiceQueries.markTablesDirty(this.pool, this.pool.getUserIDCode());
         this.notifyRecordChanged(11, 0, this.pool.getUserIDCode());
      }

      // While hidden, nothing loads now. A folder update re-arms firstShow, and any other type
      // sets reloadPending for onComponentShown.
      if (!this.isShowing()) {
         if (type == RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS) {
            this.firstShow = true;
         } else {
            this.reloadPending = true;
         }
      } else if (type == RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS) {
         this.startLoadTask(true);
      } else {
         // The collapse state is saved before reloadInvoices replaces the list, but only on the
         // event dispatch thread, because it reads the table.
         if (SwingUtilities.isEventDispatchThread()) {
            this.saveCollapseState();
         }

         this.reloadInvoices();
      }

   }

   /**
    * Drops the product cache so the next access reloads it over the new connection; taxTypes are
    * kept.
    */
   public void reconnectNotify() {
      this.activeProducts = null;
      this.allProducts = null;
      this.priceTiers = null;
      this.groupMappings = null;
      this.invoicePanel.refreshScreen(RefreshScreenInterface.RefreshType.RECONNECTNOTIFY, null);
   }

   public ApplicationInterface.ModuleType getModuleType() {
      return ApplicationInterface.ModuleType.INVOICE;
   }

   public PluggablePanelInterface[] getPreferencePanels(PluggableModuleInterface.PreferencePanelType type) {
      if (type != PluggableModuleInterface.PreferencePanelType.NORMAL) {
         return null;
      } else {
         return null;
      }
   }

   /**
    * Returns null when nothing is selected; otherwise it returns one print panel for the selected
    * invoice.
    */
   public PluggablePanelInterface[] getPrintingPreferencePanels() {
      PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
      Invoice record = this.getSelectedRecord();
      if (record == null) {
         return null;
      } else {
         // active is true only when this panel is showing in the active frame.
         boolean active = this.moduleContext.getDesktopExtensions().getActiveFrame() == OptionDialog.getFrameForComponent(this) && this.isShowing();
         panels[0] = new InvoicePrintPanel(this.moduleContext, this.remoteProperties, this, record, active);
         return panels;
      }
   }

   WindowRegistry getWindowRegistry() {
      return this.windowRegistry;
   }

   /**
    * Returns the detail window already showing a saved record with the same code. Records with
    * code 0 never match, so each new record gets its own window.
    */
   final WindowInterface findOpenWindow(Invoice record) {
      if (record.code == 0) {
         return null;
      } else {
         Iterator iterator = this.windowRegistry.getWindows().iterator();

         WindowInterface window;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            window = (WindowInterface)iterator.next();
         } while(((InvoiceDetailPanel)window.getDetailPanel()).getInvoiceRecord().code != record.code);

         return window;
      }
   }

   /**
    * Returns the label of the type with the given id, or an empty string if there is none.
    */
   String getFolderName(int folderCode) {
      Iterator iterator = this.typeItems.iterator();

      IdLabelItem item;
      do {
         if (!iterator.hasNext()) {
            return "";
         }

         item = (IdLabelItem)iterator.next();
      } while(item.id != folderCode);

      return item.toString();
   }

   /**
    * 0 gives Unprocessed, 1 gives Processed, and any other value gives Paid.
    */
   String getStatusText(int status) {
      if (status == 0) {
         return "Unprocessed";
      } else {
         return status == 1 ? "Processed" : "Paid";
      }
   }

   /**
    * Runs InvoicePaymentTypeLoader either in the background, or on the calling thread with run
    * followed by runSwingUpdate, so the caller continues only after loading.
    */
   private void startLoadTask(boolean inBackground) {
      this.typesLoaded.setSignaled(false);
      SwingTask task = new InvoicePaymentTypeLoader(this);
      if (inBackground) {
         this.moduleContext.getThreadPool().invokeInBackground(task);
      } else {
         task.run();
         task.runSwingUpdate();
      }

   }

   void onSelectionRecord(Invoice record) {
   }

   /**
    * Refreshes the parts that the look change doesn't reach by itself: the popup menu, the root
    * node icon, the row height, and the quick search field, which is replaced by the instance
    * recreate returns. Each part is refreshed only once it exists.
    */
   @Override
   public void updateUI() {
      super.updateUI();
      if (this.popupMenu != null) {
         SwingUtilities.updateComponentTreeUI(this.popupMenu);
      }

      if (this.windowRegistry != null) {
         this.windowRegistry.getWindows();
      }

      if (this.treeModel != null) {
         InvoiceTreeNode rootNode = this.treeModel.findNode(null, this.treeModel.getRootNode());
         if (rootNode != null) {
            rootNode.applyIcon(this.invoiceIcon);
         }
      }

      if (this.userPreferences != null) {
         this.applyRowHeight(this.userPreferences.rowHeight);
      }

      if (this.searchBar != null) {
         this.searchBar = this.searchBar.recreate(this);
      }

   }

   /**
    * The popup menu and the detail windows are not children of this panel, so they get the
    * orientation separately.
    */
   @Override
   public void applyComponentOrientation(ComponentOrientation orientation) {
      super.applyComponentOrientation(orientation);
      if (this.popupMenu != null) {
         this.popupMenu.applyComponentOrientation(orientation);
      }

      this.windowRegistry.applyOrientation(orientation);
   }

   void notifyRecordChanged(int cacheType, int recordCode, int userCode) {
      MessengerModuleInterface messenger = this.moduleContext.getMessengerModule();
      // Message format: V2, cache type, record code and user code, each followed by a carriage
      // return. Example: 11, 500 and 42 give V2\r11\r500\r42\r.
      String command = "V2\r" + Integer.toString(cacheType) + '\r' + Integer.toString(recordCode) + '\r' + Integer.toString(userCode) + '\r';
      messenger.sendMessageCmd(309370, 150, MessengerModuleInterface.MessageFlags.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", command, null, 0, true);
   }

   /**
    * Lays out the find panel on a GridBag grid. Row 2 holds the text label, find field, lot label
    * and lot field; row 3 the date check box, from date, product label and combo; row 4 the to
    * label, to date and search button.
    */
   private void buildComponents() {
      contentPanel = new JPanel();
      searchPanel = new HeaderPanel(false, true);
      textLabel = new LocalizedLabel();
      findField = new PlainTextField();
      fromDatePicker = new DatePicker();
      searchButton = new SearchButton(this);
      dateCheckBox = new ActionCheckBox();
      toDatePicker = new DatePicker();
      toLabel = new LocalizedLabel();
      lotField = new PlainTextField();
      lotLabel = new LocalizedLabel();
      productCombo = new StyledComboBox();
      productLabel = new LocalizedLabel();
      southPanel = new JPanel();
      statusLabel = new LocalizedLabel(LabelStyle.STATUS);
      setLayout(new BorderLayout());
      contentPanel.setLayout(new BorderLayout());
      searchPanel.setLayout(new GridBagLayout());
      textLabel.setLabelFor(findField);
      GridBagConstraints textLabelConstraints = new GridBagConstraints();
      textLabelConstraints.gridx = 0;
      textLabelConstraints.gridy = 2;
      textLabelConstraints.anchor = GridBagConstraints.LINE_START;
      textLabelConstraints.insets = new Insets(10, 20, 0, 0);
      searchPanel.add(textLabel, textLabelConstraints);
      findField.setColumns(15);
      // The find and lot fields accept at most 200 characters.
      findField.setDocument(new LimitedDocument(200, false));
      GridBagConstraints findFieldConstraints = new GridBagConstraints();
      findFieldConstraints.gridx = 1;
      findFieldConstraints.gridy = 2;
      findFieldConstraints.gridwidth = 4;
      findFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      findFieldConstraints.insets = new Insets(10, 20, 0, 0);
      searchPanel.add(findField, findFieldConstraints);
      GridBagConstraints fromDateConstraints = new GridBagConstraints();
      fromDateConstraints.gridx = 2;
      fromDateConstraints.gridy = 3;
      fromDateConstraints.gridwidth = 3;
      fromDateConstraints.fill = GridBagConstraints.HORIZONTAL;
      fromDateConstraints.anchor = GridBagConstraints.LINE_START;
      fromDateConstraints.insets = new Insets(10, 10, 0, 0);
      searchPanel.add(fromDatePicker, fromDateConstraints);
      GridBagConstraints searchButtonConstraints = new GridBagConstraints();
      searchButtonConstraints.gridx = 6;
      searchButtonConstraints.gridy = 4;
      searchButtonConstraints.gridwidth = 3;
      searchButtonConstraints.anchor = GridBagConstraints.LINE_START;
      // weightx 1 gives the search button's column all extra width, keeping the fields packed
      // toward the leading side.
      searchButtonConstraints.weightx = 1.0;
      searchButtonConstraints.insets = new Insets(10, 10, 10, 20);
      searchPanel.add(searchButton, searchButtonConstraints);
      GridBagConstraints dateCheckConstraints = new GridBagConstraints();
      dateCheckConstraints.gridx = 1;
      dateCheckConstraints.gridy = 3;
      dateCheckConstraints.anchor = GridBagConstraints.LINE_END;
      dateCheckConstraints.insets = new Insets(10, 20, 0, 0);
      searchPanel.add(dateCheckBox, dateCheckConstraints);
      GridBagConstraints toDateConstraints = new GridBagConstraints();
      toDateConstraints.gridx = 2;
      toDateConstraints.gridy = 4;
      toDateConstraints.gridwidth = 3;
      toDateConstraints.fill = GridBagConstraints.HORIZONTAL;
      toDateConstraints.anchor = GridBagConstraints.LINE_START;
      toDateConstraints.insets = new Insets(10, 10, 10, 0);
      searchPanel.add(toDatePicker, toDateConstraints);
      toLabel.setLabelFor(toDatePicker);
      GridBagConstraints toLabelConstraints = new GridBagConstraints();
      toLabelConstraints.gridx = 1;
      toLabelConstraints.gridy = 4;
      toLabelConstraints.anchor = GridBagConstraints.LINE_END;
      toLabelConstraints.insets = new Insets(10, 10, 10, 0);
      searchPanel.add(toLabel, toLabelConstraints);
      lotField.setDocument(new LimitedDocument(200, false));
      GridBagConstraints lotFieldConstraints = new GridBagConstraints();
      lotFieldConstraints.gridx = 6;
      lotFieldConstraints.gridy = 2;
      lotFieldConstraints.gridwidth = 2;
      lotFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      lotFieldConstraints.ipadx = 100;
      lotFieldConstraints.insets = new Insets(10, 10, 0, 0);
      searchPanel.add(lotField, lotFieldConstraints);
      lotLabel.setLabelFor(lotField);
      lotLabel.setText("Lot #");
      GridBagConstraints lotLabelConstraints = new GridBagConstraints();
      lotLabelConstraints.gridx = 5;
      lotLabelConstraints.gridy = 2;
      lotLabelConstraints.anchor = GridBagConstraints.LINE_START;
      lotLabelConstraints.insets = new Insets(10, 20, 0, 0);
      searchPanel.add(lotLabel, lotLabelConstraints);
      GridBagConstraints productComboConstraints = new GridBagConstraints();
      productComboConstraints.gridx = 6;
      productComboConstraints.gridy = 3;
      productComboConstraints.gridwidth = 2;
      productComboConstraints.fill = GridBagConstraints.HORIZONTAL;
      productComboConstraints.insets = new Insets(10, 10, 0, 0);
      searchPanel.add(productCombo, productComboConstraints);
      productLabel.setLabelFor(productCombo);
      productLabel.setText("Product:");
      GridBagConstraints productLabelConstraints = new GridBagConstraints();
      productLabelConstraints.gridx = 5;
      productLabelConstraints.gridy = 3;
      productLabelConstraints.anchor = GridBagConstraints.LINE_START;
      productLabelConstraints.insets = new Insets(10, 20, 0, 0);
      searchPanel.add(productLabel, productLabelConstraints);
      contentPanel.add(searchPanel, BorderLayout.NORTH);
      southPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
      // A single space keeps the label's height until the first status text arrives.
      statusLabel.setText(" ");
      southPanel.add(statusLabel);
      contentPanel.add(southPanel, BorderLayout.SOUTH);
      this.add(contentPanel, BorderLayout.CENTER);
   }

   /**
    * Returns the lead selection as an invoice, or null when nothing or a group node is selected.
    */
   Invoice getSelectedRecord() {
      TreePath selectionPath = this.invoiceTable.getTree().getSelectionPath();
      return selectionPath != null && selectionPath.getLastPathComponent() instanceof InvoiceTreeNode ? ((InvoiceTreeNode)selectionPath.getLastPathComponent()).invoice : null;
   }

   /**
    * One slot per selected path; slots for group nodes stay null, so callers must skip nulls.
    * Returns an empty array when nothing is selected.
    */
   Invoice[] getSelectedRecords() {
      TreePath[] selectionPaths = this.invoiceTable.getTree().getSelectionPaths();
      if (selectionPaths != null && selectionPaths.length != 0) {
         Invoice[] records = new Invoice[selectionPaths.length];

         for(int index = 0; index < selectionPaths.length; ++index) {
            if (selectionPaths[index].getLastPathComponent() instanceof InvoiceTreeNode) {
               records[index] = ((InvoiceTreeNode)selectionPaths[index].getLastPathComponent()).invoice;
            }
         }

         return records;
      } else {
         return new Invoice[0];
      }
   }

   /**
    * Shows the popup for a popup trigger. Its actions are enabled for the record under the mouse
    * or, when the event comes from another component, for the lead selection.
    */
   void handlePopupTrigger(MouseEvent event) {
      if (event.isPopupTrigger()) {
         Point point = event.getPoint();
         Invoice record = null;
         if (event.getComponent() == this.invoiceTable) {
            int row = this.invoiceTable.rowAtPoint(point);
            // A click on an unselected row moves the selection there only when at most one row is
            // selected, so a multi-row selection survives the right click. The record still comes
            // from the clicked row.
            if (row != -1 && row != this.invoiceTable.getSelectedRow() && this.invoiceTable.getSelectedRowCount() <= 1) {
               this.invoiceTable.getTree().setSelectionPath(this.invoiceTable.getTree().getPathForRow(row));
            }

            if (row != -1) {
               TreePath rowPath = this.invoiceTable.getTree().getPathForRow(row);
               if (rowPath != null && rowPath.getLastPathComponent() instanceof InvoiceTreeNode) {
                  record = ((InvoiceTreeNode)rowPath.getLastPathComponent()).invoice;
               }
            }
         } else {
            record = this.getSelectedRecord();
         }

         // An unsaved record counts as no record.
         if (record != null && record.code == 0) {
            record = null;
         }

         // Example: a saved record owned by a read-only user gets Open, plus Forward and Print
         // when not sandbox restricted, but not New, Delete, Color or Categories.
         boolean sandboxRestricted = this.moduleContext.isSandboxRestricted();
         this.newInvoiceAction.setEnabled(!this.isRecordReadOnly(record));
         this.deleteAction.setEnabled(record != null && !this.isRecordReadOnly(record));
         this.openAction.setEnabled(record != null);
         this.colorMenu.setVisible(record != null && !this.isRecordReadOnly(record));
         // The color items are indexed by invoiceColor; an index beyond the menu leaves the old
         // selection as it was.
         if (record != null && record.invoiceColor < this.colorMenu.getMenuComponentCount()) {
            ((JRadioButtonMenuItem)this.colorMenu.getMenuComponent(record.invoiceColor)).setSelected(true);
         }

         this.categoriesAction.setEnabled(record != null && !this.isRecordReadOnly(record));
         this.forwardAction.setEnabled(record != null && !sandboxRestricted);
         this.printAction.setEnabled(!sandboxRestricted);
         UIHelper.showPopup(this.popupMenu, event.getComponent(), point);
      }

   }

   /**
    * After a record change, optionally rereads module access for the record's owner and tells the
    * header. With notify, it also sends the change message and reloads.
    */
   void afterRecordChange(Invoice record, boolean refreshAccess, boolean notify) {
      if (refreshAccess) {
         this.userPreferences.getModuleAccess(11, record.userCode, false);
      }

      this.tableHeader.recordChanged(record);
      if (notify) {
         this.notifyRecordChanged(11, record.code, record.userCode);
         this.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
      }

   }

   void saveRecordState(Invoice record) {
      this.userPreferences.getModuleAccess(11, record.userCode, true);
   }

   /**
    * Creates a new invoice owned by userCode, with nothing else set.
    */
   Invoice createRecord(int userCode) {
      Invoice record = new Invoice();
      record.userCode = userCode;
      return record;
   }

   /**
    * Opens a new record that refers to tableRef and tableRefCode. It is read-only when its owner
    * isn't writable.
    */
   InvoiceDetailPanel openRecord(int userCode, int typeCode, int tableRef, int tableRefCode, ContactInfoData[] contacts, String category) {
      Invoice record = this.createRecord(userCode);
      record.tableRef = tableRef;
      record.tableRefCode = tableRefCode;
      return this.openDetailWindow(record, this.isRecordReadOnly(record), typeCode, contacts, category);
   }

   /**
    * Opens a copy of the selected saved record, or else a new record for the current folder. A new
    * record is not opened when isRecordReadOnly is true, and null is returned.
    */
   InvoiceDetailPanel openNewOrSelectedInvoice() {
      Invoice record;
      if (this.selectedRecord != null && this.selectedRecord.code != 0) {
         record = new Invoice(this.selectedRecord);
      } else {
         record = this.createRecord(this.getCurrentUser().getUserCode());
      }

      if (record.code == 0 && this.isRecordReadOnly(record)) {
         return null;
      } else {
         return this.openDetailWindow(record, this.isRecordReadOnly(record), 0, null, null);
      }
   }

   /**
    * Before the first detail window, the payment types load on this thread, ahead of the detail
    * panel. A saved record that is already open only brings its window forward.
    */
   private InvoiceDetailPanel openDetailWindow(Invoice record, boolean readOnly, int typeCode, ContactInfoData[] contacts, String category) {
      if (this.firstShow) {
         this.firstShow = false;
         this.startLoadTask(false);
      }

      if (record.code != 0) {
         WindowInterface window = this.findOpenWindow(record);
         if (window != null) {
            window.activate();
            return (InvoiceDetailPanel)window.getDetailPanel();
         }
      }

      // getUserList may load the shared user list here.
      InvoiceDetailPanel detailPanel = new InvoiceDetailPanel(record, this.getUserList(), this.currentUser.getUserCode(), this, this.userPreferences, typeCode, contacts, category, readOnly, this.moduleContext);
      this.moduleContext.showWindowDetailPanel(OptionDialog.getFrameForComponent(this), detailPanel, this.getWindowRegistry());
      return detailPanel;
   }

   /**
    * Both pickers follow the check box together.
    */
   private void onDateCheckChanged(ActionEvent event) {
      this.fromDatePicker.setEnabled(this.dateCheckBox.isSelected());
      this.toDatePicker.setEnabled(this.dateCheckBox.isSelected());
   }

   /**
    * Stores the collapsed nodes in the local store under a key per grouping, for example
    * InvoiceCollapsedNodesLevel1-2 for Categories, so each grouping keeps its own state.
    */
   final void saveCollapseState() {
      if (this.collapseStateLoaded) {
         String key = "InvoiceCollapsedNodesLevel1-" + this.groupByIndex;
         String collapsedNodes = this.invoiceTable.getCollapsedNodes();
         PreferenceProperties properties = this.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
         properties.setValue(null, key, collapsedNodes);
      }

   }

   /**
    * Marks the state as loaded before restoring it. A missing key passes null to
    * restoreCollapsedNodes.
    */
   final void restoreCollapseState() {
      this.collapseStateLoaded = true;
      String key = "InvoiceCollapsedNodesLevel1-" + this.groupByIndex;
      PreferenceProperties properties = this.userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
      String collapsedNodes = properties.getValue(null, key, null);
      this.invoiceTable.restoreCollapsedNodes(this.treeModel.getRootNode(), collapsedNodes);
   }

   int getViewType() {
      return this.groupByIndex;
   }

   int getSortIndex() {
      return this.sortIndex;
   }

   /**
    * An out-of-range group index becomes 0, so 7 gives None. sortIndex is stored as given.
    */
   void setGroupAndSort(int groupByIndex, int sortIndex) {
      if (groupByIndex < 0 || groupByIndex > 4) {
         groupByIndex = 0;
      }

      this.groupByIndex = groupByIndex;
      this.sortIndex = sortIndex;
      this.applyGroupMenuState(this.groupByMenu);
   }

   /**
    * Relies on the Group_By layout built in setupMainMenuItems: five group items at 0 to 4, a
    * separator, then ascending and descending last. It needs groupByIndex in the range 0 to 4.
    */
   private void applyGroupMenuState(LocalizedMenu menu) {
      JRadioButtonMenuItem item = (JRadioButtonMenuItem)menu.getMenuComponent(this.groupByIndex);
      if (!item.isSelected()) {
         item.setSelected(true);
      }

      // Example: eight components put ascending at 6 and descending at 7, and with grouping
      // active, sort 1 selects 7. Without grouping, ascending is selected and both sort items are
      // disabled.
      int sortItemIndex = menu.getMenuComponentCount() - 2;
      if (this.groupByIndex > 0) {
         sortItemIndex += this.sortIndex;
      }

      item = (JRadioButtonMenuItem)menu.getMenuComponent(sortItemIndex);
      if (!item.isSelected()) {
         item.setSelected(true);
      }

      ((JRadioButtonMenuItem)menu.getMenuComponent(menu.getMenuComponentCount() - 2)).setEnabled(this.groupByIndex > 0);
      ((JRadioButtonMenuItem)menu.getMenuComponent(menu.getMenuComponentCount() - 1)).setEnabled(this.groupByIndex > 0);
   }

   /**
    * Takes the trimmed text of whichever control is in use: the quick search bar when the find
    * panel is closed, and the find field otherwise.
    */
   private void syncSearchText() {
      String text;
      if (!this.findToggle.isSelected()) {
         text = this.searchBar.getText().trim();
      } else {
         text = this.findField.getText().trim();
      }

      if (!text.equals(this.searchText)) {
         this.searchText = text;
      }

   }

   /**
    * Copies the untrimmed text of the control that fired into searchText and reloads. Only the
    * search bar with unchanged empty text skips the reload; Enter in the find field always
    * reloads.
    */
   private void applySearchText(boolean fromSearchBar) {
      String text;
      if (fromSearchBar) {
         text = this.searchBar.getText();
      } else {
         text = this.findField.getText();
      }

      if (!text.equals(this.searchText)) {
         this.searchText = text;
      } else if (fromSearchBar && text.length() == 0) {
         return;
      }

      this.reloadInvoices();
   }

   /**
    * Collects the search criteria and starts a background InvoiceListLoadTask.
    */
   private void reloadInvoices() {
      this.reloadPending = false;
      this.syncSearchText();
      Calendar fromCalendar = null;
      Calendar toCalendar = null;
      // Mode 2 searches and mode 1 lists. Example: with the find panel closed and the search bar
      // empty, the mode is 1.
      int searchMode = this.findToggle.isSelected() || this.searchText.length() > 0 ? 2 : 1;
      // Dates apply only with the find panel open and the date box checked. An invalid date ends
      // the reload before the cursor and status change.
      if (searchMode == 2 && this.findToggle.isSelected() && this.dateCheckBox.isSelected()) {
         fromCalendar = this.fromDatePicker.getCalendar();
         toCalendar = this.toDatePicker.getCalendar();
         if (!this.fromDatePicker.validateDate(false, true, true, LocaleUtils.getString("Resources/Invoice/LocaleInfo", "Invoice_From_Date")) || !this.toDatePicker.validateDate(false, true, true, LocaleUtils.getString("Resources/Invoice/LocaleInfo", "Invoice_To_Date"))) {
            return;
         }
      }

      Date fromDate = fromCalendar != null ? fromCalendar.getTime() : null;
      Date toDate = toCalendar != null ? toCalendar.getTime() : null;
      // The lot and product filters apply only with the find panel open.
      String lotNumber = this.findToggle.isSelected() ? this.lotField.getText() : "";
      InventoryItemRef product = !this.findToggle.isSelected() || !(this.productCombo.getSelectedItem() instanceof InventoryItemRef) ? null : (InventoryItemRef)this.productCombo.getSelectedItem();
      // 0 stands for the logged-in user's own invoices.
      int ownerCode = this.currentUser.getUserCode() == this.pool.getUserIDCode() ? 0 : this.currentUser.getUserCode();
      this.invoiceTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      this.statusLabel.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Refreshing._Please_wait..."));
      // Ends any edit in progress so its value is committed before the list is replaced.
      if (this.invoiceTable.isEditing()) {
         this.invoiceTable.getCellEditor().stopCellEditing();
      }

      // The current selection goes to the task along with the criteria.
      Invoice[] selection = this.getSelectedRecords();
      this.moduleContext.getThreadPool().invokeInBackground(new InvoiceListLoadTask(this, product, searchMode, ownerCode, fromDate, toDate, lotNumber, selection));
   }

   /**
    * Shows the record count and, when more than one row is selected, ten spaces followed by the
    * selected count.
    */
   final void updateStatusLabel() {
      StringBuilder status = new StringBuilder();
      status.append(this.treeModel.getInvoiceCount()).append(' ').append(LocaleUtils.getString("Record(s)_found"));
      int selectedCount = this.invoiceTable.getSelectedRowCount();
      if (selectedCount > 1) {
         status.append("          ").append(selectedCount).append(' ').append(LocaleUtils.getString("items_selected"));
      }

      this.statusLabel.setText(status.toString());
   }

   /**
    * Unsaved records and those for which isRecordReadOnly is true become null in the array passed to
    * the delete dialog.
    */
   private void deleteSelectedInvoices() {
      // Cancels, rather than commits, any edit in progress before deleting.
      if (this.invoiceTable.isEditing()) {
         this.invoiceTable.getCellEditor().cancelCellEditing();
      }

      TreePath[] selectionPaths = this.invoiceTable.getTree().getSelectionPaths();
      if (selectionPaths != null && selectionPaths.length != 0) {
         Invoice[] records = new Invoice[selectionPaths.length];

         for(int index = 0; index < selectionPaths.length; ++index) {
            if (selectionPaths[index].getLastPathComponent() instanceof InvoiceTreeNode) {
               records[index] = ((InvoiceTreeNode)selectionPaths[index].getLastPathComponent()).invoice;
               if (records[index].code == 0 || this.isRecordReadOnly(records[index])) {
                  records[index] = null;
               }
            }
         }

         this.confirmDelete(records, null);
      }
   }

   /**
    * saveRunnable is handed to the InvoiceDeleteEdit and may be null, as it is from
    * deleteSelectedInvoices.
    */
   void confirmDelete(Invoice[] records, SaveRunnable saveRunnable) {
      OptionDialog.showConfirm(this.moduleContext.getDesktopExtensions().getActiveFrame(), LocaleUtils.getString("Resources/Invoice/LocaleInfo", "Are_you_sure_you_want_to_delete_selected_invoice(s)?"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, InvoiceDeleteEdit.ACTION_DELETE, new InvoiceDeleteEdit(this, records, saveRunnable), true);
   }

   /**
    * Requires a saved lead record, then deletes every eligible selected invoice, not only that
    * one.
    */
   private void onDeleteAction(ActionEvent event) {
      if (this.selectedRecord == null || this.selectedRecord.code == 0) {
         return;
      }

      this.deleteSelectedInvoices();
   }

   /**
    * Runs each time the panel shows. It reconnects if the connection dropped while not working
    * offline; otherwise it runs the first type load, any pending reload, the toolbar update and
    * the focus request.
    */
   public void onComponentShown(ComponentEvent event, boolean shown) {
      if (this.isShowing()) {
         this.moduleContext.modulePanelShown(this);
         // A reconnect skips the rest, so a pending reload waits for a later show or refresh.
         if (this.pool.isDisconnected() && !this.pool.isWorkingOffline()) {
            ((GlobalPool)this.pool).getConnector().reconnect(true);
         } else {
            if (this.firstShow) {
               this.firstShow = false;
               this.startLoadTask(true);
            }

            if (this.reloadPending) {
               this.reloadInvoices();
            }

            this.updateToolbarEnabled();
            this.invoiceTable.requestFocusInWindow();
         }
      }
   }

   public void onComponentResized(ComponentEvent event) {
   }

   public void onComponentMoved(ComponentEvent event) {
   }

   public void onComponentHidden(ComponentEvent event) {
   }

   /**
    * Builds everything in PHASE1 and returns null for other phases. The popup and the Invoice menu
    * get separate item instances for the same commands.
    */
   public List setupMainMenuItems(ModuleActionComponentInterface.LoadingPhase phase) {
      if (phase != ModuleActionComponentInterface.LoadingPhase.PHASE1) {
         return null;
      } else {
         ArrayList items = new ArrayList();
         this.popupMenu = new ActionPopupMenu();
         this.newInvoiceAction = new ActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "New_Invoice", "New_Invoice...", "NewAction", this, true, false, false), true);
         this.openAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "EditNoteAction", this), true);
         this.deleteAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteNoteAction", this), true);
         this.colorMenu = new LocalizedMenu("Resources/Invoice/LocaleInfo", "Invoice_Color", null, false);
         this.groupByMenu = new LocalizedMenu("Resources/MainPackage/LocaleInfo", "Group_By", null, false);
         this.categoriesAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this, true, false, false), true);
         this.exportAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Export_to_Excel", "ExportToExcelAction", this));
         this.forwardAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this), true);
         this.printAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print", "Print...", "PrintAction", this), true);
         this.whiteColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "White", "NoteColorAction0", this));
         this.yellowColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Yellow", "NoteColorAction1", this));
         this.greenColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Green", "NoteColorAction2", this));
         this.blueColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Blue", "NoteColorAction3", this));
         this.redColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Red", "NoteColorAction4", this));
         this.orangeColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Orange", "NoteColorAction5", this));
         this.cyanColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Cyan", "NoteColorAction6", this));
         this.magentaColorAction = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Magenta", "NoteColorAction7", this));
         // Color items in order 0 to 7 match both the NoteColorAction suffix and the index that
         // invoiceColor selects.
         ButtonGroup colorGroup = new ButtonGroup();
         colorGroup.add(this.whiteColorAction);
         colorGroup.add(this.yellowColorAction);
         colorGroup.add(this.greenColorAction);
         colorGroup.add(this.blueColorAction);
         colorGroup.add(this.redColorAction);
         colorGroup.add(this.orangeColorAction);
         colorGroup.add(this.cyanColorAction);
         colorGroup.add(this.magentaColorAction);
         // The group items send GroupByAction1 to GroupByAction5, which onGroupByAction turns into
         // groupByIndex 0 to 4.
         ButtonGroup groupByGroup = new ButtonGroup();
         RadioActionMenuItem groupNoneItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "None", "GroupByAction1", this));
         groupByGroup.add(groupNoneItem);
         this.groupByMenu.add(groupNoneItem);
         RadioActionMenuItem groupTypeItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Invoice_Type", "GroupByAction2", this));
         groupByGroup.add(groupTypeItem);
         this.groupByMenu.add(groupTypeItem);
         RadioActionMenuItem groupCategoryItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "GroupByAction3", this));
         groupByGroup.add(groupCategoryItem);
         this.groupByMenu.add(groupCategoryItem);
         RadioActionMenuItem groupContactItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Linked_Contacts", "GroupByAction4", this));
         groupByGroup.add(groupContactItem);
         this.groupByMenu.add(groupContactItem);
         RadioActionMenuItem groupStatusItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Status", "GroupByAction5", this));
         groupByGroup.add(groupStatusItem);
         this.groupByMenu.add(groupStatusItem);
         // A separator at 5 and sort items at 6 and 7 give the layout applyGroupMenuState expects.
         this.groupByMenu.add(new MenuSeparator());
         ButtonGroup sortGroup = new ButtonGroup();
         RadioActionMenuItem ascendingItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortAscending", "GroupBySortAscendingAction", this));
         sortGroup.add(ascendingItem);
         this.groupByMenu.add(ascendingItem);
         RadioActionMenuItem descendingItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortDescending", "GroupBySortDescendingAction", this));
         sortGroup.add(descendingItem);
         this.groupByMenu.add(descendingItem);
         this.popupMenu.add(this.newInvoiceAction);
         this.popupMenu.add(this.openAction);
         this.popupMenu.add(this.deleteAction);
         this.popupMenu.add(new MenuSeparator());
         this.popupMenu.add(this.colorMenu);
         this.popupMenu.add(this.categoriesAction);
         this.popupMenu.add(new MenuSeparator());
         this.popupMenu.add(this.groupByMenu);
         this.popupMenu.add(new MenuSeparator());
         this.popupMenu.add(this.forwardAction);
         this.popupMenu.add(this.exportAction);
         this.popupMenu.add(this.printAction);
         this.colorMenu.add(this.whiteColorAction);
         this.colorMenu.add(this.yellowColorAction);
         this.colorMenu.add(this.greenColorAction);
         this.colorMenu.add(this.blueColorAction);
         this.colorMenu.add(this.redColorAction);
         this.colorMenu.add(this.orangeColorAction);
         this.colorMenu.add(this.cyanColorAction);
         this.colorMenu.add(this.magentaColorAction);
         // The Invoice menu goes on the menu bar. updateUIMainMenu enables its items by position:
         // 0 New, 1 Open, 2 Delete, 3 separator, 4 color submenu, 5 Categories, 6 separator, 7
         // Forward.
         this.invoiceMenu = new LocalizedMenu("Resources/Invoice/LocaleInfo", "Invoice", "NoteMenuAction", true);
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MENUBAR, -1, this.invoiceMenu));
         this.invoiceMenu.setMenuHandler(this);
         this.headersMenu = new LocalizedMenu("Resources/LocaleInfo", "Headers", "HeadersAction", false);
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW, -1, this.headersMenu));
         this.headersMenu.setMenuHandler(this);
         this.sortByMenu = new LocalizedMenu("Resources/LocaleInfo", "Sort_by", "SortByMenuAction", false);
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW, -1, this.sortByMenu));
         this.sortByMenu.setMenuHandler(this);
         // View menu copy of Group_By, with the same layout and commands; updateUIMainMenu syncs
         // it from groupByIndex.
         ButtonGroup viewGroupByGroup = new ButtonGroup();
         this.viewGroupByMenu = new LocalizedMenu("Resources/MainPackage/LocaleInfo", "Group_By", null, false);
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW, -1, this.viewGroupByMenu));
         RadioActionMenuItem viewNoneItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "None", "GroupByAction1", this));
         viewGroupByGroup.add(viewNoneItem);
         this.viewGroupByMenu.add(viewNoneItem);
         RadioActionMenuItem viewTypeItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Invoice_Type", "GroupByAction2", this));
         viewGroupByGroup.add(viewTypeItem);
         this.viewGroupByMenu.add(viewTypeItem);
         RadioActionMenuItem viewCategoryItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "GroupByAction3", this));
         viewGroupByGroup.add(viewCategoryItem);
         this.viewGroupByMenu.add(viewCategoryItem);
         RadioActionMenuItem viewContactItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Linked_Contacts", "GroupByAction4", this));
         viewGroupByGroup.add(viewContactItem);
         this.viewGroupByMenu.add(viewContactItem);
         RadioActionMenuItem viewStatusItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Status", "GroupByAction5", this));
         viewGroupByGroup.add(viewStatusItem);
         this.viewGroupByMenu.add(viewStatusItem);
         this.viewGroupByMenu.add(new MenuSeparator());
         ButtonGroup viewSortGroup = new ButtonGroup();
         RadioActionMenuItem viewAscendingItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortAscending", "GroupBySortAscendingAction", this));
         viewSortGroup.add(viewAscendingItem);
         this.viewGroupByMenu.add(viewAscendingItem);
         RadioActionMenuItem viewDescendingItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "GroupBySortDescending", "GroupBySortDescendingAction", this));
         viewSortGroup.add(viewDescendingItem);
         this.viewGroupByMenu.add(viewDescendingItem);
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW, -1, new MenuSeparator()));
         // Sends FindToggleButtonAction, which clicks findToggle, so the menu item and the button
         // share one state.
         this.searchBarMenuItem = new CheckMenuItem(ActionFactory.createAction("Resources/LocaleInfo", "Search_Bar", "Search_Bar", "FindToggleButtonAction", this, true, false, false));
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.VIEW, -1, this.searchBarMenuItem));
         ActionMenuItem newMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "New_Invoice", "New_Invoice...", "NewAction", this, true, false, false), true);
         this.invoiceMenu.add(newMenuItem);
         ActionMenuItem openMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "EditNoteAction", this), true);
         this.invoiceMenu.add(openMenuItem);
         ActionMenuItem deleteMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteNoteAction", this), true);
         this.invoiceMenu.add(deleteMenuItem);
         this.invoiceMenu.add(new MenuSeparator());
         LocalizedMenu invoiceColorMenu = new LocalizedMenu("Resources/Invoice/LocaleInfo", "Invoice_Color", null, false);
         this.invoiceMenu.add(invoiceColorMenu);
         ButtonGroup invoiceColorGroup = new ButtonGroup();
         RadioActionMenuItem whiteItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "White", "NoteColorAction0", this));
         invoiceColorMenu.add(whiteItem);
         invoiceColorGroup.add(whiteItem);
         RadioActionMenuItem yellowItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Yellow", "NoteColorAction1", this));
         invoiceColorMenu.add(yellowItem);
         invoiceColorGroup.add(yellowItem);
         RadioActionMenuItem greenItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Green", "NoteColorAction2", this));
         invoiceColorMenu.add(greenItem);
         invoiceColorGroup.add(greenItem);
         RadioActionMenuItem blueItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Blue", "NoteColorAction3", this));
         invoiceColorMenu.add(blueItem);
         invoiceColorGroup.add(blueItem);
         RadioActionMenuItem redItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Red", "NoteColorAction4", this));
         invoiceColorMenu.add(redItem);
         invoiceColorGroup.add(redItem);
         RadioActionMenuItem orangeItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Orange", "NoteColorAction5", this));
         invoiceColorMenu.add(orangeItem);
         invoiceColorGroup.add(orangeItem);
         RadioActionMenuItem cyanItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Cyan", "NoteColorAction6", this));
         invoiceColorMenu.add(cyanItem);
         invoiceColorGroup.add(cyanItem);
         RadioActionMenuItem magentaItem = new RadioActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Magenta", "NoteColorAction7", this));
         invoiceColorMenu.add(magentaItem);
         invoiceColorGroup.add(magentaItem);
         ActionMenuItem categoriesMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this, true, false, false), true);
         this.invoiceMenu.add(categoriesMenuItem);
         this.invoiceMenu.add(new MenuSeparator());
         ActionMenuItem forwardMenuItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this), true);
         this.invoiceMenu.add(forwardMenuItem);
         return items;
      }
   }

   /**
    * Called when a menu opens to refresh it. View syncs the search bar check and the grouping;
    * Headers and Sort_by are filled by the header; the Invoice menu is enabled by position.
    */
   public void updateUIMainMenu(JMenu menu, ModuleActionComponentInterface.ParentType type) {
      if (type == ModuleActionComponentInterface.ParentType.VIEW) {
         this.searchBarMenuItem.setSelected(this.findToggle.isSelected());
         if (this.groupByIndex != -1) {
            this.applyGroupMenuState(this.viewGroupByMenu);
         }

      } else if (type == ModuleActionComponentInterface.ParentType.DEFAULT) {
         if (menu == this.headersMenu) {
            this.tableHeader.fillHeadersMenu(this.headersMenu);
         } else if (menu == this.sortByMenu) {
            this.tableHeader.fillSortByMenu(this.sortByMenu);
         } else {
            // Uses the same rules as handlePopupTrigger, applied to the lead selection.
            Invoice record = this.getSelectedRecord();
            if (record != null && record.code == 0) {
               record = null;
            }

            ((JMenuItem)menu.getMenuComponent(0)).setEnabled(!this.isRecordReadOnly(record));
            ((JMenuItem)menu.getMenuComponent(1)).setEnabled(record != null);
            ((JMenuItem)menu.getMenuComponent(2)).setEnabled(record != null && !this.isRecordReadOnly(record));
            JMenu colorSubMenu = (JMenu)menu.getMenuComponent(4);
            colorSubMenu.setVisible(record != null && !this.isRecordReadOnly(record));
            if (record != null && record.invoiceColor < colorSubMenu.getMenuComponentCount()) {
               ((JRadioButtonMenuItem)colorSubMenu.getMenuComponent(record.invoiceColor)).setSelected(true);
            }

            ((JMenuItem)menu.getMenuComponent(5)).setEnabled(record != null && !this.isRecordReadOnly(record));
            ((JMenuItem)menu.getMenuComponent(7)).setEnabled(record != null);
         }
      }
   }

   /**
    * Adds a single quick link that sends NewAction.
    */
   public void setupQuickLinks(JPanel panel, int gap) {
      panel.add(new QuickLinkHeader());
      QuickLinkPanel linkPanel = new QuickLinkPanel();
      linkPanel.setBorder(BorderFactory.createEmptyBorder(gap, 10, gap, 10));
      linkPanel.setLayout(new GridLayout(0, 1, 0, gap));
      LinkButton linkButton = new LinkButton(LinkButtonStyle.STANDARD, 32);
      linkButton.setAction(ActionFactory.createLinkAction("Resources/Invoice/LocaleInfo", "Create_new_Invoice", "NewAction", this));
      linkButton.setIconName("Invoice16");
      linkButton.setHorizontalAlignment(SwingConstants.LEADING);
      linkPanel.add(linkButton);
      panel.add(linkPanel);
   }

   /**
    * Builds the toolbar in PHASE1 only. findToggle and the buttons are created here, and
    * reloadInvoices, syncSearchText, updateToolbarEnabled and updateUIMainMenu read them without
    * null checks, so this must run before those methods.
    */
   public List setupToolbarItems(ModuleActionComponentInterface.LoadingPhase phase) {
      if (phase != ModuleActionComponentInterface.LoadingPhase.PHASE1) {
         return null;
      } else {
         ArrayList items = new ArrayList();
         this.newButton = new ToolbarPushButton();
         this.newButton.setAction(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "New_Invoice", "New_Invoice...", "NewAction", this));
         this.newButton.setIconName("Invoice/New");
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.newButton));
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
         this.openButton = new ToolbarPushButton();
         this.openButton.setAction(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Open", "Open...", "EditNoteAction", this));
         this.openButton.setIconName("Note/Open");
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.openButton));
         this.deleteButton = new ToolbarPushButton();
         this.deleteButton.setAction(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Delete", "Delete...", "DeleteNoteAction", this));
         this.deleteButton.setIconName("Note/Delete");
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.deleteButton));
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
         this.forwardButton = new ToolbarPushButton();
         this.forwardButton.setAction(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this));
         this.forwardButton.setIconName("Note/Forward");
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.forwardButton));
         this.printButton = new ToolbarPushButton();
         this.printButton.setAction(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "Print", "Print...", "PrintAction", this));
         this.printButton.setIconName("Note/Print");
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.printButton));
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
         this.categoryToolbarButton = new CategoryDropDownButton(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this, true, false, false), "CategoryTypeAction", this, this.moduleContext, CategoryData.ViewType.INVOICE);
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.categoryToolbarButton));
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
         // Its action has no command, so toggling reaches onFindToggled through the item listener.
         this.findToggle = new ToolbarToggleButton();
         this.findToggle.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Find", null, null));
         this.findToggle.setIconName("Note/Find");
         this.findToggle.addItemListener((event) -> {
            this.onFindToggled(event);
         });
         this.findToggle.setToolTipKey("Resources/MainPackage/LocaleInfo", "Find");
         items.add(new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.MAIN_TOOLBAR, -1, this.findToggle));
         return items;
      }
   }

   /**
    * Enables the buttons for a saved selected record. Print and forward also require that the
    * session isn't sandbox restricted.
    */
   void updateToolbarEnabled() {
      Invoice record = this.selectedRecord;
      if (record != null && record.code == 0) {
         record = null;
      }

      boolean sandboxRestricted = this.moduleContext.isSandboxRestricted();
      this.openButton.setEnabled(record != null);
      this.deleteButton.setEnabled(record != null);
      this.categoryToolbarButton.setEnabled(record != null);
      this.printButton.setEnabled(record != null && !sandboxRestricted);
      this.forwardButton.setEnabled(record != null && !sandboxRestricted);
   }

   /**
    * Builds the quick search bar and the type and view combos into panel.
    */
   void buildSearchPanel(JPanel panel) {
      this.searchBar = QuickSearchField.create(this, null);
      panel.add(this.searchBar);
      panel.add(Box.createHorizontalStrut(10));
      this.viewCombo = new StyledComboBox();
      this.folderCombo = new StyledComboBox();
      LocalizedLabel typeLabel = new LocalizedLabel();
      typeLabel.setTextKey("Resources/Invoice/LocaleInfo", "Invoice_Type:");
      typeLabel.setLabelFor(this.folderCombo);
      panel.add(typeLabel);
      panel.add(Box.createHorizontalStrut(4));
      this.folderCombo.setRequestFocusEnabled(false);
      this.folderCombo.setActionCommand("FolderComboAction");
      this.folderCombo.addActionListener(this);
      panel.add(this.folderCombo);
      panel.add(Box.createHorizontalStrut(10));
      LocalizedLabel viewLabel = new LocalizedLabel();
      viewLabel.setTextKey("Resources/LocaleInfo", "View:");
      viewLabel.setLabelFor(this.viewCombo);
      panel.add(viewLabel);
      panel.add(Box.createHorizontalStrut(4));
      this.viewCombo.setRequestFocusEnabled(false);
      // viewCombo holds All at 0, All_Active at 1, then the status texts from 2 onward, matching
      // viewFilter in acceptsItem.
      ListComboModel statusModel = new ListComboModel(ResourceLoader.getStringArray("InvoiceStatusText"), false);
      this.viewCombo.setModel(statusModel);
      this.viewCombo.insertItemAt(LocaleUtils.getString("Resources/LocaleInfo", "All_Active"), 0);
      this.viewCombo.insertItemAt(LocaleUtils.getString("Resources/LocaleInfo", "All"), 0);
      // Selected before the listener is added, so the initial All_Active sends no ViewTypeAction;
      // it matches viewFilter's starting value of 1.
      this.viewCombo.setSelectedIndex(1);
      this.viewCombo.setActionCommand("ViewTypeAction");
      this.viewCombo.addActionListener(this);
      panel.add(this.viewCombo);
      panel.add(Box.createHorizontalStrut(10));
      this.viewCombo.setOpaque(false);
      this.folderCombo.setOpaque(false);
      this.viewCombo.putClientProperty("JComponent.sizeVariant", "small");
      this.folderCombo.putClientProperty("JComponent.sizeVariant", "small");
   }

   /**
    * Example: GroupByAction3 gives 3 - 1 = 2, which is Categories. An unparsable suffix gives 1 -
    * 1 = 0, which is None.
    */
   private void onGroupByAction(ActionEvent event) {
      this.groupByIndex = NumberUtils.parseInt(event.getActionCommand().substring("GroupByAction".length()), 1) - 1;
      this.applyGroupMenuState(this.groupByMenu);
      this.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
   }

   /**
    * The ascending command gives sortIndex 0 and the other command gives 1; the view then reloads.
    */
   private void onGroupBySortAction(ActionEvent event) {
      this.sortIndex = event.getActionCommand() == "GroupBySortAscendingAction" ? 0 : 1;
      this.applyGroupMenuState(this.groupByMenu);
      this.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
   }

   /**
    * Fills the product combo with all products on the first toggle, or after cleanup, which may
    * load the product cache on this thread.
    */
   private void onFindToggled(ItemEvent event) {
      if (this.productComboStale) {
         this.productCombo.setModel(new ListComboModel(this.getProducts(true)));
         this.productCombo.setSelectedIndex(-1);
         this.productComboStale = false;
      }

      this.showSearchBar(this.findToggle.isSelected());
   }

   /**
    * The find panel and the quick search bar are shown one at a time. Opening copies searchText
    * into the find field, and closing clears both the bar and searchText. Both paths end in a
    * reload.
    */
   private void showSearchBar(boolean visible) {
      this.searchPanel.setVisible(visible);
      if (this.findToggle.isSelected()) {
         this.findField.requestFocus();
      }

      this.searchBar.setVisible(!visible);
      this.invoicePanel.validate();
      if (visible) {
         this.findField.setText(this.searchText);
      } else {
         this.searchBar.clear();
         this.searchText = "";
      }

      this.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
   }

   /**
    * Routes commands from menus, buttons and fields. GroupByAction, NoteColorAction and
    * CategoryTypeAction carry a suffix with a number or category that the handler parses.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      if (command == "FindToggleButtonAction") {
         this.findToggle.doClick();
      } else if (command != "NewAction" && command != "NewNoteAction") {
         if (command == "EditNoteAction") {
            this.onOpenAction(event);
         } else if (command == "DeleteNoteAction") {
            this.onDeleteAction(event);
         } else if (command == "ViewTypeAction") {
            // Combo events are dropped while ignoreViewEvents is set.
            if (this.ignoreViewEvents) {
               return;
            }

            this.viewCombo.getSelectedItem();
            this.viewFilter = this.viewCombo.getSelectedIndex();
            this.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
         } else if (command == "FolderComboAction") {
            if (this.ignoreViewEvents) {
               return;
            }

            // The type combo holds IdLabelItem entries, and the chosen entry's id becomes
            // folderFilter.
            this.folderFilter = ((IdLabelItem)this.folderCombo.getSelectedItem()).id;
            this.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
         } else if (command.startsWith("GroupByAction")) {
            this.onGroupByAction(event);
         } else if (command != "GroupBySortAscendingAction" && command != "GroupBySortDescendingAction") {
            if (command.startsWith("NoteColorAction")) {
               this.applyNoteColor(NumberUtils.parseInt(command.substring("NoteColorAction".length()), 0));
            } else if (command == "CategoryAction") {
               this.onCategoryAction(event);
            } else if (command == "ExportToExcelAction") {
               this.invoiceTable.exportToExcel(this, this.moduleContext.getDesktopExtensions().getGlassPaneParent(this));
            } else if (command.startsWith("CategoryTypeAction")) {
               this.applyCategoryType(this.getSelectedRecords(), command.substring("CategoryTypeAction".length()), true);
            } else if (command == "ForwardAction") {
               this.onForwardAction(event);
            } else if (command == "PrintAction") {
               this.onPrintAction(event);
            } else if (command == "FindAction") {
               this.applySearchText(false);
            } else if (command == "QuickFindAction") {
               this.applySearchText(true);
            } else if (command == "SearchExpiryDateCheckBoxAction") {
               this.onDateCheckChanged(event);
            }
         } else {
            this.onGroupBySortAction(event);
         }
      } else {
         this.onNewAction(event);
      }

   }

   void onForwardAction(ActionEvent event) {
      if (this.selectedRecord != null && this.selectedRecord.code != 0) {
         return;
      }

   }

   /**
    * getPrintingPreferencePanels returns null when nothing is selected.
    */
   void onPrintAction(ActionEvent event) {
      this.moduleContext.showPrintDialog(OptionDialog.getFrameForComponent(this), this.getPrintingPreferencePanels(), false, null);
   }

   /**
    * Shows the category dialog for all selected invoices and, on confirm, saves the new values if
    * any of them changed.
    */
   void onCategoryAction(ActionEvent event) {
      Invoice[] records = this.getSelectedRecords();
      if (records.length == 0) {
         return;
      }

      // Slots for unsaved records and group nodes stay null.
      String[] oldCategories = new String[records.length];

      for(int index = 0; index < oldCategories.length; ++index) {
         if (records[index] != null && records[index].code != 0) {
            oldCategories[index] = records[index].categoryLinks;
         }
      }

      CategoryDialog dialog = new CategoryDialog(OptionDialog.getFrameForComponent(this), false, CategoryData.ViewType.INVOICE, oldCategories, this.moduleContext);
      // Runs after the dialog closes. At the first changed entry it sends one update for every
      // record with every new value, field 83, and stops. Example: old {A, B} and new {A, C}
      // update both records in one call.
      Runnable updateTask = () -> {
         if (dialog.isConfirmed()) {
            String[] newCategories = dialog.getCategories();

            for(int index = 0; index < newCategories.length; ++index) {
               if (newCategories[index] != null && !newCategories[index].equals(oldCategories[index])) {
                  this.runRecordUpdate(records, newCategories, 83, this);
                  return;
               }
            }

         }
      };
      dialog.showDialog(this.moduleContext.getDesktopExtensions().getGlassPaneParent(this), updateTask, false);
   }

   /**
    * Adds or removes one category on each record and sends one update per record; null slots are
    * skipped.
    */
   void applyCategoryType(Invoice[] records, String category, boolean add) {
      for(Invoice record : records) {
         if (record == null) {
            continue;
         }

         String categoryLinks = record.categoryLinks;
         if (!add) {
            categoryLinks = CategoryDialog.removeCategory(categoryLinks, category);
         } else {
            categoryLinks = CategoryDialog.addCategory(categoryLinks, category);
         }

         this.applyToRecords(new Invoice[]{record}, categoryLinks, 83, this);
      }

   }

   /**
    * Sets the color index of every selected invoice, passed as text, through field 85.
    */
   private void applyNoteColor(int colorIndex) {
      Invoice[] records = this.getSelectedRecords();
      if (records.length == 0) {
         return;
      }

      String color = Integer.toString(colorIndex);
      this.applyToRecords(records, color, 85, this);
   }

   private void onOpenAction(ActionEvent event) {
      this.openNewOrSelectedInvoice();
   }

   /**
    * For an invoice row, returns its parent group; for a group row, returns the group itself.
    */
   GroupNode getSelectedTreeNodeData() {
      TreePath selectionPath = this.invoiceTable.getTree().getSelectionPath();
      if (selectionPath == null) {
         return null;
      } else {
         return selectionPath.getLastPathComponent() instanceof InvoiceTreeNode ? (GroupNode)((InvoiceTreeNode)selectionPath.getLastPathComponent()).getParentInfo() : (GroupNode)selectionPath.getLastPathComponent();
      }
   }

   /**
    * Opens a new invoice preset from the selected group: a type under type grouping, or a category
    * under category grouping.
    */
   private void onNewAction(ActionEvent event) {
      // Closes any open menu before the window appears.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      int typeCode = 0;
      String category = null;
      // The group's label is matched against typeItems; without a match, typeCode stays 0.
      if (this.groupByIndex == 1) {
         GroupNode node = this.getSelectedTreeNodeData();
         if (node != null && node != this.treeModel.getRoot()) {
            String nodeName = node.toString();
            Iterator iterator = this.typeItems.iterator();

            IdLabelItem item;
            do {
               if (!iterator.hasNext()) {
                  this.openRecord(this.getCurrentUser().getUserCode(), typeCode, 0, this.getCurrentUser().getUserCode(), null, category);
                  return;
               }

               item = (IdLabelItem)iterator.next();
            } while(item.toString() != nodeName);

            typeCode = item.id;
         }
      } else if (this.groupByIndex == 2) {
         // The category is the group's label; the root gives no category.
         GroupNode node = this.getSelectedTreeNodeData();
         if (node != null && node != this.treeModel.getRoot()) {
            category = node.toString();
         }
      }

      this.openRecord(this.getCurrentUser().getUserCode(), typeCode, 0, this.getCurrentUser().getUserCode(), null, category);
   }

   /**
    * Delete is ignored during inline editing. Enter opens the record.
    */
   @Override
   public void keyPressed(KeyEvent event) {
      int keyCode = event.getKeyCode();
      if (!this.invoiceTable.isInlineEditing() && UIHelper.isDeleteKey(keyCode)) {
         this.deleteSelectedInvoices();
         event.consume();
      } else if (keyCode == KeyEvent.VK_ENTER) {
         this.openNewOrSelectedInvoice();
         event.consume();
      }

   }

   @Override
   public void keyReleased(KeyEvent event) {
   }

   @Override
   public void keyTyped(KeyEvent event) {
   }

   /**
    * 0 gives null, and the logged-in user gives the My Invoices entry. Otherwise the shared user
    * list is searched, loading it if needed.
    */
   private UserInfoData findUserByCode(int userCode) {
      if (userCode == 0) {
         return null;
      } else if (this.pool.getUserIDCode() == userCode) {
         return this.getMyInvoicesUser();
      } else {
         Iterator iterator = this.getUserList().iterator();

         while(iterator.hasNext()) {
            UserInfoData user = (UserInfoData)iterator.next();
            if (user.getUserCode() == userCode) {
               return user;
            }
         }

         return null;
      }
   }

   /**
    * Opens the item's invoice through query type 1. Returns true once the query runs, even when it
    * finds no row, and false when no result set comes back.
    */
   @Override
   public boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable saveRunnable) {
      ResultSetInterface resultSet = (new InvoiceQueries(1, item.getOwnerUserCode(), item.getTableRefCode(), this.moduleContext)).fetchResultSet();
      if (resultSet != null) {
         if (resultSet.moveNext()) {
            Invoice record = Invoice.fromResultSet(resultSet, this.pool);
            // The caller's readOnly can only add to the owner's rule, never lift it.
            InvoiceDetailPanel detailPanel = this.openDetailWindow(record, readOnly || this.isRecordReadOnly(record), 0, null, null);
            detailPanel.setSaveRunnable(saveRunnable);
         }

         resultSet.close();
         return true;
      } else {
         return false;
      }
   }

   public boolean deleteItems(ModuleItemData[] items, Runnable runnable) {
      return false;
   }

   /**
    * Returns one link component per call: a menu item for MENU and POPUPMENU, a toolbar button for
    * TOOLBAR, and otherwise a null slot. Both components send NewContactLinkInvoiceAction, handled
    * in moduleUILinkActionPerformed. The array is kept per owner.
    */
   public ModuleActionComponentData[] getModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType type, Object owner) {
      ModuleActionComponentData[] linkData = new ModuleActionComponentData[1];
      if (type != ModuleActionComponentLinkInterface.ItemType.MENU && type != ModuleActionComponentLinkInterface.ItemType.POPUPMENU) {
         if (type == ModuleActionComponentLinkInterface.ItemType.TOOLBAR) {
            ToolbarPushButton button = new ToolbarPushButton();
            button.setAction(ActionFactory.createLinkAction("Resources/Invoice/LocaleInfo", "New_Invoice", "New_Invoice...", "NewContactLinkInvoiceAction", null));
            button.setIconName("Invoice/New");
            linkData[0] = new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.TOOLBARS, -1, button);
         }
      } else {
         ActionMenuItem menuItem = new ActionMenuItem(ActionFactory.createAction("Resources/Invoice/LocaleInfo", "New_Invoice_for_Contact", "NewContactLinkInvoiceAction", null));
         linkData[0] = new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.DEFAULT, -1, menuItem);
      }

      this.linkItems.put(owner, linkData);
      return linkData;
   }

   public void releaseModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType type, Object owner) {
      this.linkItems.remove(owner);
   }

   /**
    * The given user is kept only when that user is found with low access bits equal to 2.
    * Otherwise the new invoice belongs to the logged-in user. With contacts, the record refers to
    * the first contact with tableRef 1 and is linked to it.
    */
   public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] items, SaveRunnable saveRunnable) {
      if (event.getActionCommand().equals("NewContactLinkInvoiceAction")) {
         UserInfoData user = this.findUserByCode(userCode);
         userCode = user != null && (user.getAccessType() & 15) == 2 ? userCode : this.pool.getUserIDCode();
         ContactInfoData[] contacts = (ContactInfoData[])items;
         InvoiceDetailPanel detailPanel;
         if (contacts != null && contacts.length > 0) {
            detailPanel = this.openRecord(userCode, 0, 1, contacts[0].getCode(), contacts, null);
            detailPanel.setLinkedItem(new ModuleItemKey(0, 0, 35, 0, 1, contacts[0].getCode(), userCode, 0, 0));
         } else {
            detailPanel = this.openRecord(userCode, 0, 0, userCode, null, null);
         }

         detailPanel.setSaveRunnable(saveRunnable);
      }
   }

   /**
    * Enables the owner's link component only when items are given.
    */
   public void updateModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType type, Object owner, int userCode, Object[] items) {
      ModuleActionComponentData[] linkData = (ModuleActionComponentData[])this.linkItems.get(owner);
      if (linkData != null) {
         linkData[0].getComponent().setEnabled(items.length > 0);
      }

   }

   /**
    * Double-checked under categoryLock so concurrent first callers load only once. loadAccessUsers
    * takes the same lock again, which Java's reentrant locks allow.
    */
   List getUserList() {
      if (this.userList == null) {
         synchronized(this.categoryLock) {
            if (this.userList == null) {
               return this.loadAccessUsers();
            }
         }
      }

      return this.userList;
   }

   /**
    * Built once for the logged-in user, with the label My Invoices and the name from the
    * preferences.
    */
   UserInfoData getMyInvoicesUser() {
      if (this.myInvoicesUser == null) {
         this.myInvoicesUser = new UserInfoData(0, this.pool.getUserIDCode(), "My Invoices", this.userPreferences.firstName + ' ' + this.userPreferences.lastName, this.userPreferences.screenName, null, 0, "", 2, 0);
      }

      return this.myInvoicesUser;
   }

   /**
    * Returns the entry for userCode from accessList, or asks the preferences when there is no
    * list. A user absent from the list gets a new entry with access 0, which makes that user
    * read-only.
    */
   ModuleAccess getAccess(int moduleCode, int userCode) {
      ModuleAccess[] accessEntries = this.accessList;
      if (accessEntries == null) {
         return this.userPreferences.getModuleAccess(moduleCode, userCode, true);
      } else {
         for(ModuleAccess access : accessEntries) {
            if (access.userCode == userCode) {
               return access;
            }
         }

         return new ModuleAccess(userCode, 0, null);
      }
   }

   CategoryData[] getCategoryData() {
      return this.categories;
   }

   /**
    * Reloads the categories and the shared users under categoryLock, and passes the categories to
    * the toolbar button once that button exists.
    */
   ArrayList loadAccessUsers() {
      synchronized(this.categoryLock) {
         this.categories = this.moduleContext.getUserPreferenceData().getCategoryData(CategoryData.ViewType.INVOICE);
         if (this.categoryToolbarButton != null) {
            this.categoryToolbarButton.setCategories(this.categories);
         }

         ArrayList users = new ArrayList();
         // Shared users are loaded only with the GOLD1 subscription; otherwise the list holds just
         // My Invoices.
         if (this.userPreferences.isSubscribedUser("GOLD1", false, null, null)) {
            UserInfoData[] contacts = this.moduleContext.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
            this.accessList = this.userPreferences.getModuleAccessList(35);

            for(ModuleAccess access : this.accessList) {
               for(UserInfoData contact : contacts) {
                  if (contact.getUserCode() == access.userCode) {
                     contact.setAccessType(access.accessType);
                     // Users without writable access get the localized (Read_Only) suffix in their
                     // name.
                     if ((access.accessType & 15) != 2) {
                        contact.setName(contact.toString() + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "(Read_Only)"));
                     }

                     users.add(contact);
                  }
               }
            }
         }

         // Sorted in UserInfoData's own order, then My Invoices is placed first.
         Collections.sort(users);
         users.add(0, this.getMyInvoicesUser());
         this.userList = users;
         return users;
      }
   }

   /**
    * Stores users as the active array, and sends their codes to the server when the list changed
    * and the session isn't working offline. Example: codes 42 and 77 give the key 42,77.
    */
   private void updateActiveUsers(List users, ArrayList removedUsers, boolean notify) {
      StringBuilder key = new StringBuilder();
      synchronized(this.userLock) {
         this.userInfos = (UserInfoData[])users.toArray(new UserInfoData[users.size()]);

         for(int index = 0; index < this.userInfos.length; ++index) {
            if (index > 0) {
               key.append(',');
            }

            key.append(this.userInfos[index].getUserCode());
         }
      }

      if (!this.activeUsersKey.equals(key.toString())) {
         this.activeUsersKey = key.toString();
         if (!this.pool.isWorkingOffline()) {
            RemoteProcedureInterface procedure = this.pool.getRemoteProcedure("GV_UpdateActiveModuleUsers_470", 2, null);
            procedure.setShowWarningMessage(false);
            procedure.setParamValue(0, (short)35);
            procedure.setParamValue(1, this.activeUsersKey);
            procedure.executeSqlNoWait(2);
            procedure.close();
         }
      }

   }

   /**
    * Replays a shown event on invoicePanel while the panel is visible.
    */
   public void onWakeupFromSystray() {
      if (this.isShowing()) {
         this.invoicePanel.componentShown(new ComponentEvent(this.invoicePanel, ComponentEvent.COMPONENT_SHOWN));
      }

   }

   /**
    * Returns true when every detail window agrees to close, stopping at the first window that
    * refuses.
    */
   public boolean canCloseAndExit() {
      Iterator iterator = this.windowRegistry.getWindows().iterator();

      WindowInterface window;
      do {
         if (!iterator.hasNext()) {
            return true;
         }

         window = (WindowInterface)iterator.next();
      } while(((InvoiceDetailPanel)window.getDetailPanel()).confirmClose());

      return false;
   }

   /**
    * onSelectionRecord runs before selectedRecord changes, so it still sees the previous record
    * there.
    */
   @Override
   public void valueChanged(TreeSelectionEvent event) {
      Invoice record = this.getSelectedRecord();
      this.onSelectionRecord(record);
      this.selectedRecord = record;
      this.updateToolbarEnabled();
      this.updateStatusLabel();
   }

   public ModuleActionComponentInterface getModuleActionComponentsInterface() {
      return this;
   }

   public String getTitle(PluggableModulePanelInterface.TitleAndIconType type) {
      return LocaleUtils.getString("Resources/Invoice/LocaleInfo", "InvoiceModuleTitle");
   }

   /**
    * Tab and medium views use the tab icon, and the special view uses the special icon. The dual
    * view scales the special icon to 40 or 26, and the mini and large views scale it to 46 or 30,
    * the larger size with large icons. All others use the small icon.
    */
   public ImageIcon getModuleIcon(PluggableModulePanelInterface.TitleAndIconType type) {
      if (type != PluggableModulePanelInterface.TitleAndIconType.TABVIEW && type != PluggableModulePanelInterface.TitleAndIconType.MEDIUM) {
         if (type == PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW) {
            return IconLoader.getIcon("SpecialViewInvoiceIcon");
         } else if (type == PluggableModulePanelInterface.TitleAndIconType.DUALVIEW) {
            return IconScaler.scale(IconLoader.getIcon("SpecialViewInvoiceIcon"), UIHelper.isLargeIcons() ? 40 : 26, UIHelper.isLargeIcons() ? 40 : 26, true);
         } else {
            return type != PluggableModulePanelInterface.TitleAndIconType.MINIVIEW && type != PluggableModulePanelInterface.TitleAndIconType.LARGE ? IconLoader.getIcon("SmallInvoiceIcon") : IconScaler.scale(IconLoader.getIcon("SpecialViewInvoiceIcon"), UIHelper.isLargeIcons() ? 46 : 30, UIHelper.isLargeIcons() ? 46 : 30, true);
         }
      } else {
         return IconLoader.getIcon("TabViewInvoiceIcon");
      }
   }

   public JPanel getPanel() {
      return this.invoicePanel;
   }

   public ComponentListener getPanelListener() {
      return this.invoicePanel;
   }

   public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items) {
      return null;
   }

   public boolean updateInPlaceItem(ModuleItemData item, String value, int field) {
      return false;
   }

   /**
    * Repeats one value per record and hands the values to runRecordUpdate.
    */
   void applyToRecords(Invoice[] records, String value, int field, JPanel panel) {
      String[] values = new String[records.length];

      for(int index = 0; index < records.length; ++index) {
         values[index] = value;
      }

      this.runRecordUpdate(records, values, field, panel);
   }

   /**
    * Runs an InvoiceLineUpdateEdit in the background for field on each record; an empty array does
    * nothing.
    */
   void runRecordUpdate(Invoice[] records, String[] values, int field, JPanel panel) {
      if (records.length != 0) {
         this.moduleContext.getThreadPool().invokeInBackground(new InvoiceLineUpdateEdit(this, records, values, field, true));
      }
   }
}
