/*
 * Sets up and renders a printable invoice, quote, receipt or packing slip. initializeComponents
 * builds a Swing form and fills it from the shared Properties under the "InvoicePrintPanel"
 * prefix, and saveSettings writes the form back under the same keys. prepareDocument reads the
 * current radio and text choices and looks up the invoice's first linked contact. It then prints a
 * header, an address block, an items table, a totals table and footer lines, in that order, into
 * one JCFlow over the inherited document. The site code from user preferences picks layout 0
 * ("CPRPR") or layout 1 (any other code), which changes column counts, the blocks that appear and
 * the totals rows. The text-style fields are rebuilt at the start of every prepareDocument call,
 * and every table builder reads them, so the builders only work after that setup has run.
 */
package Invoice.contacts;

import Invoice.InvoiceMainPanel;
import Invoice.InvoiceItem;
import Invoice.Invoice;
import Invoice.InventoryItemRef;
import Invoice.queries.InvoiceQueries;

import common.UserPreferenceData;
import common.ContactInfoLookup;
import common.attachments.AttachmentQuery;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.UVCPanel;
import com.uvc.gui.UVCTextArea;
import com.uvc.gui.UVCTextField;
import com.uvc.gui.UVCRadioButton;
import com.uvc.gui.LimitedDocument;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import printing.BasePanel;

import util.ResourceLoader;
import util.PhoneFormatter;

/**
 * Invoice print configuration panel.
 * Handles print setup, page layout configuration, and document generation.
 */
public class InvoicePrintPanel extends BasePanel implements ActionListener {
	/**
	 * Used only for the title of the General tab.
	 */
	private final ResourceBundle localeBundle = ResourceLoader.getBundle("Resources/Invoice/LocaleInfo");
	private final AbstractApplication application;
	private final InvoiceMainPanel mainPanel;
	/**
	 * The invoice being printed. prepareDocument and every table builder read it, and nothing here
	 * changes it.
	 */
	private final Invoice invoiceData;
	/**
	 * Supplies siteCode (layout choice and one site-specific footer), companyId (logo lookup) and
	 * defaultPhoneFormat.
	 */
	private final UserPreferenceData userPreferences;
	private final GlobalPoolInterface globalPool;
	
	// Text styles for printing
	private JCTextStyle normalStyle;
	/**
	 * Arial bold at the default size, made immutable. Every larger or coloured bold style here is
	 * cloned from it.
	 */
	private JCTextStyle boldStyle;
	/**
	 * An 8-point bold copy of normalStyle. It is used for labels, item names and the customer
	 * block.
	 */
	private JCTextStyle boldSmallStyle;
	/**
	 * normalStyle with alignment 4. It is used for quantities and lot numbers.
	 */
	private JCTextStyle rightStyle;
	private JCTextStyle rightBoldStyle;
	private JCTextStyle centerStyle;
	private JCTextStyle centerBoldStyle;
	/**
	 * Gray line used for the bottom rule of the number table and the rule under the items header.
	 */
	private JCDrawStyle lineStyle;
	
	// UI Components
	private JRadioButton invoiceButton;
	private JRadioButton quoteButton;
	private JRadioButton receiptButton;
	private JRadioButton packingSlipButton;
	/**
	 * Holds the four document-type buttons, so exactly one type is chosen. The choice drives the
	 * title, columns, totals and footer.
	 */
	private ButtonGroup typeGroup;
	private JTextArea address1Area;
	private JRadioButton useAddress1Button;
	private JRadioButton useAddress2Button;
	/**
	 * When selected, printHeader picks the company address by comparing the contact's country with
	 * autoCountryField.
	 */
	private JRadioButton autoAddressButton;
	private JScrollPane address1Scroll;
	private JScrollPane address2Scroll;
	private JScrollPane headerRightScroll;
	private JTextArea address2Area;
	private JTextArea headerRightArea;
	/**
	 * Country text compared, ignoring case, with the contact's shipping or billing country when
	 * automatic address selection is on.
	 */
	private JTextField autoCountryField;
	/**
	 * Holds the three address-choice buttons, so only one address rule applies at a time.
	 */
	private ButtonGroup addressGroup;
	private JTextField companyNameField;
	private JLabel companyNameLabel;
	private JLabel address1Label;
	private JLabel address2Label;
	private JLabel headerRightLabel;
	private JLabel notesLabel;
	private JTextField notesField;
	private JPanel generalPanel;
	private JPanel spacerPanel;
	private JPanel typePanel;
	private JTabbedPane tabbedPane;

	/**
	 * Creates the invoice print configuration panel.
	 *
	 * @param application Application context
	 * @param properties Properties for print settings persistence
	 * @param mainPanel Main invoice panel reference
	 * @param invoiceData Invoice to print
	 * @param bDefault Default panel flag
	 */
	public InvoicePrintPanel(AbstractApplication application, Properties properties,
			InvoiceMainPanel mainPanel, Invoice invoiceData, boolean bDefault) {
		// Only stores references. No Swing component exists until initializeComponents runs, so
		// the UI fields are null before then. bDefaultPanel and properties are not declared in
		// this class, so they are inherited from BasePanel.
		this.application = application;
		this.globalPool = application.getGlobalPool();
		this.bDefaultPanel = bDefault;
		this.properties = properties;
		this.mainPanel = mainPanel;
		this.invoiceData = invoiceData;
		this.userPreferences = (UserPreferenceData) this.application.getUserPreferenceData();
	}

	/**
	 * Creates every form component and places it on generalPanel in a GridBagLayout. Rows are laid
	 * out as follows: 0 company name, 1–2 the two address areas side by side, 3 the use-address
	 * buttons, 4–5 the automatic option and its country field, 6–7 header text, 8 notes, 9
	 * document type, 10 spacer. It must run before any field is given text.
	 */
	private void buildComponents() {
		typeGroup = new ButtonGroup();
		addressGroup = new ButtonGroup();
		tabbedPane = new JTabbedPane();
		generalPanel = new UVCPanel();
		spacerPanel = new UVCPanel();
		companyNameLabel = new JLabel();
		companyNameField = new UVCTextField();
		address1Label = new JLabel();
		address1Scroll = new JScrollPane();
		address1Area = new UVCTextArea();
		address2Label = new JLabel();
		address2Scroll = new JScrollPane();
		address2Area = new UVCTextArea();
		typePanel = new UVCPanel();
		invoiceButton = new UVCRadioButton();
		quoteButton = new UVCRadioButton();
		packingSlipButton = new UVCRadioButton();
		receiptButton = new UVCRadioButton();
		headerRightLabel = new JLabel();
		headerRightScroll = new JScrollPane();
		headerRightArea = new UVCTextArea();
		notesLabel = new JLabel();
		notesField = new UVCTextField();
		useAddress1Button = new UVCRadioButton();
		useAddress2Button = new UVCRadioButton();
		autoAddressButton = new UVCRadioButton();
		autoCountryField = new UVCTextField();

		setLayout(new BorderLayout());
		generalPanel.setLayout(new GridBagLayout());

		// Spacer panel
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// The spacer is the only cell with vertical weight, so it takes all leftover height and
		// keeps rows 0–9 at the top.
		gridBagConstraints.gridy = 10;
		gridBagConstraints.weighty = 1.0;
		generalPanel.add(spacerPanel, gridBagConstraints);

		// Company Name
		companyNameLabel.setText("Company Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(companyNameLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		generalPanel.add(companyNameField, gridBagConstraints);

		// Address 1
		address1Label.setText("Company Address 1:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(address1Label, gridBagConstraints);

		address1Scroll.setPreferredSize(new Dimension(50, 36));
		address1Area.setColumns(1);
		// Each text area gets a LimitedDocument built with 255 and false. saveSettings stores
		// whatever text the document allows.
		address1Area.setDocument(new LimitedDocument(255, false));
		address1Scroll.setViewportView(address1Area);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// ipady adds 40 pixels to the cell height beyond the pane's minimum, so the two-row cell
		// shows several lines of address.
		gridBagConstraints.ipady = 40;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(address1Scroll, gridBagConstraints);

		// Address 2
		address2Label.setText("Address 2:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(address2Label, gridBagConstraints);

		address2Scroll.setPreferredSize(new Dimension(50, 36));
		address2Area.setColumns(1);
		address2Area.setDocument(new LimitedDocument(255, false));
		address2Scroll.setViewportView(address2Area);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipady = 40;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		generalPanel.add(address2Scroll, gridBagConstraints);

	
		typePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		typePanel.setLayout(new GridLayout(3, 0, 20, 0));

		typeGroup.add(invoiceButton);
		// Invoice is the default type. The type choice is not saved, so each new panel starts on
		// Invoice.
		invoiceButton.setSelected(true);
		invoiceButton.setText("Invoice");
		typePanel.add(invoiceButton);

		typeGroup.add(quoteButton);
		quoteButton.setText("Quote");
		typePanel.add(quoteButton);

		typeGroup.add(packingSlipButton);
		packingSlipButton.setText("Packing Slip");
		typePanel.add(packingSlipButton);

		typeGroup.add(receiptButton);
		receiptButton.setText("Receipt");
		typePanel.add(receiptButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 20;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(20, 10, 0, 50);
		generalPanel.add(typePanel, gridBagConstraints);

		// Header Right Text
		headerRightLabel.setText("Header Right Text:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(headerRightLabel, gridBagConstraints);

		headerRightScroll.setPreferredSize(new Dimension(50, 36));
		headerRightArea.setColumns(1);
		headerRightArea.setDocument(new LimitedDocument(255, false));
		headerRightScroll.setViewportView(headerRightArea);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipady = 40;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(headerRightScroll, gridBagConstraints);

		// Notes
		notesLabel.setText("Notes:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(notesLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		generalPanel.add(notesField, gridBagConstraints);
		
		
		// Use Address 1
		addressGroup.add(useAddress1Button);
		// Address 1 is the default. initializeComponents can move the selection to Address 2 or to
		// the automatic rule.
		useAddress1Button.setSelected(true);
		useAddress1Button.setText("Use Address 1");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(useAddress1Button, gridBagConstraints);

		// Use Address 2
		addressGroup.add(useAddress2Button);
		useAddress2Button.setText("Use Address 2");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		generalPanel.add(useAddress2Button, gridBagConstraints);

		// Auto Address
		addressGroup.add(autoAddressButton);
		autoAddressButton.setText("Automatically select Address 1 when client country is");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		generalPanel.add(autoAddressButton, gridBagConstraints);

		// Auto Country Field
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.ipadx = 50;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 40, 0, 0);
		generalPanel.add(autoCountryField, gridBagConstraints);
		// The General tab is added first. The Page Setup tab is added later, in
		// initializeComponents, once initPageSetup has created pageSetupPanel.
		tabbedPane.addTab(localeBundle.getString("General"), generalPanel);

		add(tabbedPane, BorderLayout.CENTER);
	}


	/**
	 * Builds the form, sets up page options, then restores saved values. Missing keys fall back to
	 * empty text.
	 */
	@Override
	protected void initializeComponents() {
		buildComponents();
		// Must run before the Page Setup tab is added below, because that tab uses the
		// pageSetupPanel it prepares. The default paper is "Letter", followed by four margin
		// values.
		initPageSetup(getPropertyPrefix(), false, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);

		// Initialize field values from properties
		companyNameField.setText(properties.getProperty(getPropertyPrefix() + ".CompanyName", ""));
		address1Area.setText(properties.getProperty(getPropertyPrefix() + ".Address1", ""));
		address2Area.setText(properties.getProperty(getPropertyPrefix() + ".Address2", ""));
		headerRightArea.setText(properties.getProperty(getPropertyPrefix() + ".HeaderRightText", ""));
		autoCountryField.setText(properties.getProperty(getPropertyPrefix() + ".AutoAddressCountry", ""));

		// Site type 0 always uses automatic address selection
		int selectedAddress = (getSiteType() == 0) ? 2 :
			NumberUtils.toInt(properties.getProperty(getPropertyPrefix() + ".SelectedAddress", "0"), 0);

		// A stored 0, or any value other than 1 or 2, leaves Use Address 1 selected. For example,
		// a saved "1" selects Address 2 and a saved "2" selects the automatic rule. Layout 0
		// always arrives here with 2.
		if (selectedAddress == 1) {
			useAddress2Button.setSelected(true);
		}
		if (selectedAddress == 2) {
			autoAddressButton.setSelected(true);
		}

		tabbedPane.addTab(LocaleUtils.getString("Page_Setup"), pageSetupPanel);
		// parentDialog comes from BasePanel and must already be set when this method runs.
		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();
	}

	/**
	 * Returns 0 only when siteCode equals "CPRPR" exactly, with matching case. Any other code,
	 * including null, gives 1.
	 */
	private int getSiteType() {
		return "CPRPR".equals(userPreferences.siteCode) ? 0 : 1;
	}

	/**
	 * Prepares the document for printing.
	 * Generates the complete invoice including header, addresses, items, and totals.
	 *
	 * @return the prepared document
	 */
	public Object prepareDocument(Object graphics, PageFormat pageSetup, int pageIndex) {
		// Creates the inherited document that the flow and every table builder write into, so it
		// has to come first.
		createDocument(graphics, false, pageSetupPanel.getPageSetup(), null, null, null, null, pageSetup, pageIndex);
		JCFlow flow = new JCFlow(document);

		// Initialize text styles
		normalStyle = (JCTextStyle)JCTextStyle.NORMAL.clone();
		boldStyle = (JCTextStyle)JCTextStyle.BOLD.clone();
		normalStyle.setFontFamily("Arial");
		normalStyle.setPointSize(8.0D);
		// Cloned after the size is set, so boldSmallStyle inherits 8 points before it is made
		// bold.
		boldSmallStyle = (JCTextStyle)normalStyle.clone();
		boldSmallStyle.setFontStyle(Font.BOLD);

		boldStyle.setFontFamily("Arial");
		// Once boldStyle is immutable, every variant below is made by cloning it and changing the
		// clone.
		boldStyle.makeImmutable();

		rightStyle = (JCTextStyle)normalStyle.clone();
		rightStyle.setAlignment(4);
		rightStyle.makeImmutable();

		centerBoldStyle = (JCTextStyle)boldStyle.clone();
		centerBoldStyle.setAlignment(3);
		centerBoldStyle.makeImmutable();

		rightBoldStyle = (JCTextStyle)boldStyle.clone();
		rightBoldStyle.setAlignment(4);
		rightBoldStyle.makeImmutable();

		centerStyle = (JCTextStyle)normalStyle.clone();
		centerStyle.setAlignment(3);
		centerStyle.makeImmutable();

		lineStyle = (JCDrawStyle)JCDrawStyle.LINE.clone();
		lineStyle.setForegroundColor(Color.GRAY);

		flow.setCurrentTextStyle(boldStyle);

		// Load contact information
		ContactInfoData[] contacts = ContactInfoLookup.getContacts(invoiceData.contactLinks);
		// Only the first linked contact is looked up. If the invoice has no contacts, findContact
		// is never called. A failed lookup only logs a message and printing continues, and the
		// builders then read the lookup's contact, billing, shipping and other fields as they
		// stand.
		ContactLookup contactLookup = new ContactLookup(application);
		if (contacts.length > 0 && !contactLookup.findContact(contacts[0].getCode(), contacts[0].getUserCode()))
			UVCLogger.logMessage("Contact not found for contacts[0].getCode()");

		// Computed once and passed to every builder, so all sections use the same layout.
		int siteType = getSiteType();

		// Build document sections
		printHeader(flow, siteType, contactLookup);
		JCPageTable addressTable = buildAddressTable(flow, siteType, contactLookup);
		// buildAddressTable returns null when it catches an error, and the address block is then
		// left out.
		if (addressTable != null) {
			flow.print(addressTable);
		}
		flow.newParagraph();
		// The items and totals builders always return a table. The totals table is empty for
		// packing slips.
		flow.print(buildItemsTable(flow, siteType));
		flow.newParagraph();
		flow.print(buildTotalsTable(flow, siteType));
		flow.newParagraph();

		// Build notes/footer section
		JCTextStyle largeStyle = (JCTextStyle)normalStyle.clone();
		// A 9-point, left-aligned copy of normalStyle used for the footer lines.
		largeStyle.setPointSize(9.0D);
		JCTextStyle largeBoldStyle = (JCTextStyle)largeStyle.clone();
		largeBoldStyle.setFontStyle(Font.BOLD);

		// A quote prints only its validity line here. It skips payment, reference, shipping and
		// tracking lines, but it still gets Notes below.
		if (quoteButton.isSelected()) {
			flow.setCurrentTextStyle(rightBoldStyle);
			flow.print("This quote is valid for 30 days");
			flow.newLine();
		} else {
			flow.setCurrentTextStyle(largeBoldStyle);

			// True only for siteCode "WAWAY". getSiteType gives 1 for that code, so such a site
			// uses layout 1 plus fixed payment and tax lines.
			boolean isSpecialSite = "WAWAY".equals(userPreferences.siteCode);

			// Payment lines appear only on invoices whose paymentStatus is not 2, the status
			// printed as PAID in the totals. Other sites print a payment line only for termCode 3,
			// and any other term code prints nothing. A paid invoice or a packing slip gets no
			// line from this block.
			if (invoiceButton.isSelected() && invoiceData.paymentStatus != 2) {
				// Payment instructions
				if (isSpecialSite) {
					flow.print("Please make all cheques payable to Maple Ridge Supply Ltd.");
					flow.newLine();
					flow.setCurrentTextStyle(largeStyle);
					flow.print("Payment is due upon receipt of this invoice");
					flow.newLine();
				} else if (invoiceData.termCode == 3) {
					flow.print("Payment is due within 30 days of receipt of this invoice");
					flow.newLine();
					flow.print("Please make payments payable to " + companyNameField.getText());
					flow.newLine();
				}
			} else if (receiptButton.isSelected()) {
				flow.print("Thank you for your business!");
				flow.newLine();
			}

			flow.setCurrentTextStyle(largeStyle);

			// Tax information
			if (isSpecialSite) {
				// A fixed tax-registration line printed only for the "WAWAY" site.
				flow.print("HST # 12345 6789 RT0001");
				flow.newLine();
			}

			// A blank line separates the payment and tax lines from the reference and shipping
			// details.
			flow.newLine();

			// Reference and shipping information
			if (invoiceData.purchaseOrderReference != null && invoiceData.purchaseOrderReference.length() > 0) {
				flow.print("Reference No.: " + invoiceData.purchaseOrderReference);
				flow.newLine();
			}

			// Shipping method (site type 0 only)
			if (siteType == 0) {
				// Only layout 0 prints the shipping method. Codes outside the known list print an
				// empty name.
				flow.print("Shipping Method: " + getShippingMethodName(invoiceData));
				flow.newLine();
			}

			// Shipping date
			if (invoiceData.shippingDate != null) {
				flow.print("Shipping Date: " + LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(invoiceData.shippingDate));
				flow.newLine();
			}

			// Tracking number
			if (invoiceData.trackingNumber != null && invoiceData.trackingNumber.length() > 0) {
				// Newlines in the tracking number are replaced with spaces, so it prints on one
				// line.
				flow.print("Tracking No.: " + invoiceData.trackingNumber.replace('\n', ' '));
				flow.newLine();
			}
		}

		// Add notes if present
		if (notesField.getText().length() > 0) {
			// Notes print for every document type, including quotes, and no newLine follows them.
			flow.setCurrentTextStyle(largeStyle);
			flow.print("Notes: " + notesField.getText());
		}

		// Returns the inherited document that all sections were printed into.
		return document;
	}

	/**
	 * Prints the invoice header with company logo, info, and document type.
	 */
	private void printHeader(JCFlow flow, int siteType, ContactLookup contactLookup) {
		// Prints the header table, then the document-number table, both into the flow. Widths are
		// in inches and add up to 12 in both layouts. Layout 0 uses logo 2, company 5 and title 5.
		// Layout 1 uses logo 7 and title 5, and its company block moves into the number table.
		double[] columnWidths = { 2, 5, 5 };
		if (siteType == 1) {
			columnWidths = new double[] { 7, 5 };
		}

		// Only a quote changes this. Receipts and packing slips keep "Invoice" in the number line,
		// for example "Invoice # 1042".
		String documentTitle = "Invoice";
		JCPageTable headerTable = new JCPageTable(document,
			JCUnit.doublesToMeasures(JCUnit.INCHES, columnWidths));
		headerTable.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 0.0D));

		headerTable.setAllBorders(JCDrawStyle.BLANK);
		if (siteType == 0) {
			// Only layout 0 draws a 2-point rule under the header.
			headerTable.setBottomBorder(JCDrawStyle.LINE_2POINT);
		}

		initTable(headerTable, flow.getCurrentFrame(), flow.getCurrentTextStyle());

		// Load company logo
		ImageIcon logoImage = null;
		// Fetches the company logo as an attachment keyed by userPreferences.companyId. Only the
		// first row is read, and its column 3 blob is decoded by ImageIcon.
		ResultSetInterface queryResult = new AttachmentQuery(0, 1, 45,
			Integer.toString(userPreferences.companyId),
			globalPool.getUserIDCode(), application).execute();
		if (queryResult != null) {
			if (queryResult.moveNext()) {
				byte[] imageData = null;
				try {
					queryResult.getShort(2);
					imageData = queryResult.getBlob(3);
					// Any failure while reading or decoding is logged and leaves logoImage null,
					// so the header prints without a logo.
					logoImage = new ImageIcon(imageData);
				} catch (Throwable t) {
					UVCLogger.logError(t, "PROCTYPE_SelectBlobAttachment: " + t, false);
				}
			}
			// The result is closed whether or not a row came back.
			queryResult.close();
		}

		// Determine which address to display
		boolean useAddress1 = useAddress1Button.isSelected();
		// The automatic rule compares autoCountryField with the shipping country, ignoring case,
		// and uses the billing country when the shipping country is empty. A match selects Address
		// 1 and anything else selects Address 2. For example, a field of "canada" with shipping
		// "Canada" gives Address 1. With shipping empty and billing "USA", it gives Address 2.
		if (autoAddressButton.isSelected()) {
			if (contactLookup.shippingInfo.country.isEmpty()) {
				useAddress1 = contactLookup.billingInfo.country.equalsIgnoreCase(autoCountryField.getText());
			} else {
				useAddress1 = contactLookup.shippingInfo.country.equalsIgnoreCase(autoCountryField.getText());
			}
		}

		// Print left header cell (logo, company info)
		try {
			// columnIndex moves one cell per block. In layout 1 the company cell is skipped, so
			// the title lands in column 1 instead of 2.
			int columnIndex = 0;
			JCFrame leftFrame = headerTable.getCellFrame(0, columnIndex++);
			JCTextStyle companyStyle = (JCTextStyle)boldStyle.clone();
			companyStyle.setPointSize(20.0D);
			companyStyle.setColor(new Color(0, 64, 128));

			// Add logo
			if (logoImage != null) {
				// Scales the logo to 64 points high and keeps its aspect ratio through integer
				// division. For example, a 200×100 image becomes 64·200/100 = 128 points wide.
				int logoWidth = 64 * logoImage.getIconWidth() / logoImage.getIconHeight();
				leftFrame.embedIcon(normalStyle, logoImage,
					new JCUnit.Dimension(JCUnit.POINTS, logoWidth, 64.0D));
			}

			// Add company name and address for site type 0
			if (siteType == 0) {
				leftFrame = headerTable.getCellFrame(0, columnIndex++);
				leftFrame.newLine(normalStyle);
				leftFrame.print(companyStyle, companyNameField.getText());
				leftFrame.newLine(normalStyle);
				// Prints the address chosen above through the inherited printText, which takes the
				// whole multi-line text.
				printText(leftFrame, normalStyle, useAddress1 ? address1Area.getText() : address2Area.getText());
			}

			// Print right header cell (document title and header text)
			JCTextStyle titleStyle = (JCTextStyle)boldStyle.clone();
			titleStyle.setColor(Color.darkGray);
			titleStyle.setFontStyle(Font.PLAIN);
			titleStyle.setPointSize(24.0D);
			titleStyle.setAlignment(3);
			JCFrame rightFrame = headerTable.getCellFrame(0, columnIndex++);
			// The title follows the selected type. The final else covers Packing Slip, the only
			// remaining button.
			if (invoiceButton.isSelected()) {
				rightFrame.print(titleStyle, "INVOICE");
			} else if (quoteButton.isSelected()) {
				rightFrame.print(titleStyle, "QUOTE");
				documentTitle = "Quote";
			} else if (receiptButton.isSelected()) {
				rightFrame.print(titleStyle, "RECEIPT");
			} else {
				rightFrame.print(titleStyle, "PACKING SLIP");
			}
			rightFrame.newLine(centerStyle);
			printText(rightFrame, centerStyle, headerRightArea.getText());

			flow.print(headerTable);

			// Print document number and date table
			JCPageTable invoiceNumberTable = new JCPageTable(document, 2);
			invoiceNumberTable.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS,
				(siteType == 0) ? 5 : 0));
			invoiceNumberTable.setAllBorders(JCDrawStyle.BLANK);
			invoiceNumberTable.setBottomBorder(lineStyle);

			initTable(invoiceNumberTable, flow.getCurrentFrame(), flow.getCurrentTextStyle());

			JCTextStyle invoiceNumberStyle = (JCTextStyle)boldStyle.clone();
			invoiceNumberStyle.setColor(Color.gray);
			invoiceNumberStyle.setPointSize(10.0D);

			JCFrame numberFrame = invoiceNumberTable.getCellFrame(0, 0);

			// Layout 1 has no company column in the header, so the company name and chosen address
			// go here. The name is printed only when it is non-empty.
			if (siteType == 1) {
				// Site type 1: show company info on left
				if (companyNameField.getText().length() > 0) {
					numberFrame.print(companyStyle, companyNameField.getText());
					numberFrame.newLine(normalStyle);
				}
				printText(numberFrame, normalStyle, useAddress1 ? address1Area.getText() : address2Area.getText());
				numberFrame.newLine(normalStyle);
			} else {
				// Site type 0: show invoice number on left
				numberFrame.print(invoiceNumberStyle, documentTitle + " # " + invoiceData.invoiceNumber);
			}

			// The alignment is set only after the left cell is printed, and the right-cell text
			// uses alignment 3.
			invoiceNumberStyle.setAlignment(3);
			numberFrame = invoiceNumberTable.getCellFrame(0, 1);

			// Show invoice date
			if (siteType == 1) {
				// Layout 1 puts the number and date on two lines without a space after "#" (for
				// example "Quote #1042"). Layout 0 prints "Quote Date: " followed by the date on
				// one line.
				numberFrame.print(invoiceNumberStyle, documentTitle + " #" + invoiceData.invoiceNumber);
				numberFrame.newLine(invoiceNumberStyle);
				numberFrame.print(invoiceNumberStyle, LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(invoiceData.invoiceDate));
			} else {
				numberFrame.print(invoiceNumberStyle, documentTitle + " Date: " +
					LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(invoiceData.invoiceDate));
			}

			flow.print(invoiceNumberTable);
			flow.newParagraph();

		} catch (Throwable t) {
			// Any error inside the header is logged and what was printed so far stays in the flow.
			// The caller then carries on with the address table.
			UVCLogger.logError(t, null, true);
		}
	}

	/**
	 * Builds the address section of the invoice.
	 */
	private JCPageTable buildAddressTable(JCFlow flow, int siteType, ContactLookup contactLookup) {
		// Layout 1 builds a one-column table with a "To:" row and a row holding the name, company
		// and emails. Layout 0 builds three columns: the customer block, the shipping address and
		// the billing address. Any error returns null.
		try {
			if (siteType == 1) {
				// Site type 1: simple "To:" address block
				JCPageTable table = new JCPageTable(document, 1);
				table.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 0.0D));
				table.setAllBorders(JCDrawStyle.BLANK);

				initTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());
				// Row 0 holds the label and row 1 the address, so the label sits above the
				// contact.
				table.getCellFrame(0, 0).print(boldSmallStyle, "To:");

				JCFrame addressFrame = table.getCellFrame(1, 0);
				addressFrame.print(normalStyle, contactLookup.contact.firstName + ' ' + contactLookup.contact.lastName);
				addressFrame.newLine(normalStyle);

				if (contactLookup.contact.companyName.length() > 0) {
					addressFrame.print(normalStyle, contactLookup.contact.companyName);
					addressFrame.newLine(normalStyle);
				}

				// Print email addresses
				boolean hasContent = false;
				// "; " is printed only between non-empty emails. For example, billing "a@x", empty
				// shipping and other "c@y" print "a@x; c@y".
				if (contactLookup.billingInfo.email.length() > 0) {
					addressFrame.print(normalStyle, contactLookup.billingInfo.email);
					hasContent = true;
				}
				if (contactLookup.shippingInfo.email.length() > 0) {
					if (hasContent) {
						addressFrame.print(normalStyle, "; ");
					}
					addressFrame.print(normalStyle, contactLookup.shippingInfo.email);
					hasContent = true;
				}
				if (contactLookup.otherInfo.email.length() > 0) {
					if (hasContent) {
						addressFrame.print(normalStyle, "; ");
					}
					addressFrame.print(normalStyle, contactLookup.otherInfo.email);
				}

				return table;
			} else {
				// Site type 0: detailed customer info with shipping and billing addresses
				JCPageTable table = new JCPageTable(document, 3);
				table.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 5.0D));
				table.setAllBorders(JCDrawStyle.BLANK);

				initTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());

				JCFrame infoFrame = table.getCellFrame(0, 0);
				JCTextStyle labelStyle = (JCTextStyle)boldStyle.clone();
				labelStyle.setColor(Color.gray);
				labelStyle.setPointSize(10.0D);

				// Customer name
				infoFrame.print(boldSmallStyle, contactLookup.contact.firstName + ' ' + contactLookup.contact.lastName);
				infoFrame.newLine(boldSmallStyle);

				if (contactLookup.contact.companyName.length() > 0) {
					infoFrame.print(boldSmallStyle, contactLookup.contact.companyName);
					infoFrame.newLine(boldSmallStyle);
				}

				// Customer number and contact info
				infoFrame.print(boldSmallStyle, "Customer No.: ");
				infoFrame.print(normalStyle, contactLookup.contact.customerNumber);
				infoFrame.newLine(normalStyle);

				infoFrame.print(boldSmallStyle, "Phone: ");
				// A stored phoneFormat of 0 means the user's default format is used. Any other
				// value is reduced by one before being passed, so a stored 3 selects format 2.
				infoFrame.print(normalStyle, PhoneFormatter.format(contactLookup.shippingInfo.phone,
					contactLookup.shippingInfo.phoneFormat == 0 ? userPreferences.defaultPhoneFormat
						: contactLookup.shippingInfo.phoneFormat - 1));
				infoFrame.newLine(normalStyle);

				// Each email is prefixed with a single space and has no other separator. The
				// billing secondary email is included, and no newLine ends the block.
				infoFrame.print(boldSmallStyle, "Email: ");
				if (contactLookup.billingInfo.email.length() > 0) {
					infoFrame.print(normalStyle, " " + contactLookup.billingInfo.email);
				}
				if (contactLookup.shippingInfo.email.length() > 0) {
					infoFrame.print(normalStyle, " " + contactLookup.shippingInfo.email);
				}
				if (contactLookup.otherInfo.email.length() > 0) {
					infoFrame.print(normalStyle, " " + contactLookup.otherInfo.email);
				}
				if (contactLookup.billingInfo.secondaryEmail.length() > 0) {
					infoFrame.print(normalStyle, " " + contactLookup.billingInfo.secondaryEmail);
				}

				// Shipping address
				JCFrame shippingFrame = table.getCellFrame(0, 1);
				shippingFrame.print(labelStyle, "Shipping Address:");
				shippingFrame.newLine(labelStyle);
				// With both shipping address lines empty, only the label prints.
				if (contactLookup.shippingInfo.address1.length() > 0 || contactLookup.shippingInfo.address2.length() > 0) {
					printText(shippingFrame, normalStyle, contactLookup.shippingInfo.formatAddress(null).toString());
				}

				// Billing address
				JCFrame billingFrame = table.getCellFrame(0, 2);
				billingFrame.print(labelStyle, "Billing Address:");
				billingFrame.newLine(labelStyle);

				if (contactLookup.billingInfo.address1.isEmpty()) {
					billingFrame.print(normalStyle, "Same as Shipping");
				} else {
					printText(billingFrame, normalStyle, contactLookup.billingInfo.formatAddress(null).toString());
				}

				return table;
			}
		} catch (Throwable t) {
			UVCLogger.logError(t, null, true);
			return null;
		}
	}

	/**
	 * Builds the items section of the invoice.
	 */
	private JCPageTable buildItemsTable(JCFlow flow, int siteType) {
		// The column widths must match the header cells printed below. Layout 0 has Description,
		// Item No., Quantity, Lot No., Price and Amount (5, 1, 1, 1.5, 1, 1 inches), and a packing
		// slip drops the last two. Layout 1 has Description, Quantity, Price and Amount, and a
		// packing slip gives 7 and 1.
		double[] columnWidths;

		if (siteType == 0) {
			columnWidths = new double[] { 5, 1, 1, 1.5D, 1, 1 };
			if (packingSlipButton.isSelected()) {
				columnWidths = new double[] { 5, 1, 1, 1.5D };
			}
		} else {
			columnWidths = new double[] { 5, 1, 1, 1 };
			if (packingSlipButton.isSelected()) {
				columnWidths = new double[] { 7, 1 };
			}
		}

		JCPageTable table = new JCPageTable(document,
			JCUnit.doublesToMeasures(JCUnit.INCHES, columnWidths));
		table.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 5.0D));
		table.setAllBorders(JCDrawStyle.BLANK);
		// The gray rule goes under the header row only, and every other border is blank.
		table.setHeaderBorder(lineStyle);

		// Load invoice items
		ArrayList items = new ArrayList();
		// The product list from the main panel is searched by product id to find each row's name
		// and item code.
		ArrayList products = mainPanel.getProducts(true);
		// An invoice code of 0 skips the query, so the table prints only its header row.
		if (invoiceData.code != 0) {
			ResultSetInterface rs = (new InvoiceQueries(InvoiceQueries.SELECT_INVOICE_ITEM, invoiceData.userCode,
				invoiceData.code, application)).execute();
			if (rs != null) {
				int maxIndexOffset = 0;
				while (rs.moveNext()) {
					// maxIndexOffset is passed to each row read and only ever rises to the largest
					// indexOffset seen so far.
					InvoiceItem item = InvoiceItem.fromResultSet(rs, globalPool, maxIndexOffset);
					if (maxIndexOffset < item.indexOffset) {
						maxIndexOffset = item.indexOffset;
					}
					items.add(item);
				}
				rs.close();
				// Items are printed in InvoiceItem's natural ordering, not in query order.
				Collections.sort(items);
			}
		}

		// Uses the default-locale currency format for the price and amount cells.
		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
		JCPageTable headerTable = table.createHeaders();

		initTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());

		try {
			int columnIndex = 0;

			// Print column headers
			headerTable.getCellFrame(0, columnIndex++).print(boldStyle, "Description");

			if (siteType == 0) {
				headerTable.getCellFrame(0, columnIndex++).print(boldStyle, "Item No.");
			}

			headerTable.getCellFrame(0, columnIndex++).print(
				(siteType == 0) ? centerBoldStyle : rightBoldStyle, "Quantity");

			if (siteType == 0) {
				headerTable.getCellFrame(0, columnIndex++).print(rightBoldStyle, "Lot No.");
			}

			if (!packingSlipButton.isSelected()) {
				headerTable.getCellFrame(0, columnIndex++).print(centerBoldStyle, "Price");
				headerTable.getCellFrame(0, columnIndex++).print(centerBoldStyle, "Amount");
			}
		} catch (EndOfFrameException e) {
			// End of frame reached, continue with rows
		}

		// Print item rows
		int rowIndex = 0;
		// rowIndex advances once per item in the loop header and once more when the item has
		// notes. For example, item A with notes uses rows 0 and 1, and item B then uses row 2.
		for (Iterator it = items.iterator(); it.hasNext(); rowIndex++) {
			try {
				InvoiceItem invoiceItem = (InvoiceItem) it.next();
				int columnIndex = 0;
				JCFrame descFrame = table.getCellFrame(rowIndex, columnIndex++);
				InventoryItemRef itemInfo = findItemInfo(products, invoiceItem.productCode);
				// A product id not found in the list prints an empty name, and in layout 0 an
				// empty item number too.
				descFrame.print(boldSmallStyle, (itemInfo != null) ? itemInfo.name : "");

				if (siteType == 0) {
					table.getCellFrame(rowIndex, columnIndex++).print(normalStyle,
						(itemInfo != null) ? itemInfo.code : "");
				}

				// Whole quantities print without decimals and others print with two, so 3.0 prints
				// "3" and 2.5 prints "2.50".
				table.getCellFrame(rowIndex, columnIndex++).print(
					(siteType == 0) ? centerStyle : rightStyle,
					(invoiceItem.quantity % 1.0F == 0.0F) ?
						Integer.toString((int)invoiceItem.quantity) :
						String.format("%.02f", invoiceItem.quantity));

				if (siteType == 0) {
					table.getCellFrame(rowIndex, columnIndex++).print(rightStyle,
						invoiceItem.lotNumber);
				}

				// A zero price leaves Price and Amount blank, and compareTo ignores scale, so 0.00
				// counts as zero. The amount is price × BigDecimal(quantity). For example, 4.00 ×
				// 2.5 = 10.000, which the currency format then rounds to the locale's digits.
				if (!packingSlipButton.isSelected() &&
					BigDecimal.ZERO.compareTo(invoiceItem.price) != 0) {
					table.getCellFrame(rowIndex, columnIndex++).print(centerStyle,
						currencyFormat.format(invoiceItem.price));
					table.getCellFrame(rowIndex, columnIndex++).print(centerStyle,
						currencyFormat.format(invoiceItem.price.multiply(
							new BigDecimal(invoiceItem.quantity))));
				}

				// Print notes if present
				String itemNotes = invoiceItem.getNotes();
				if (itemNotes != null) {
					rowIndex++;
					JCFrame notesFrame = table.getCellFrame(rowIndex, 0);
					notesFrame.setMargins(new JCUnit.Margins(0.0D, 0.0D, 0.0D, 0.0D));
					// The notes row sits in column 0 with zero margins and a ten-space indent,
					// under its item.
					notesFrame.print(normalStyle, "          " + itemNotes);
				}
			} catch (Exception e) {
				UVCLogger.logError(e, null, true);
			}
		}

		return table;
	}

	/**
	 * Builds the totals section of the invoice.
	 */
	private JCPageTable buildTotalsTable(JCFlow flow, int siteType) {
		// A four-column table with labels in column 2 and values in column 3, which leaves columns
		// 0–1 empty to push the totals right. A packing slip returns the table with no rows.
		// currencySuffix is set to "" before any use.
		String currencySuffix;
		JCPageTable table = new JCPageTable(document, 4);
		table.setDefaultTopMargin(new JCUnit.Measure(JCUnit.POINTS, 5.0D));
		table.setAllBorders(JCDrawStyle.BLANK);

		initTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());

		JCTextStyle largeCenterStyle = (JCTextStyle)centerStyle.clone();
		if (siteType == 0) {
			// The enlarged style is used for Total, Balance Due and the status text. It is 14
			// points only in layout 0.
			largeCenterStyle.setPointSize(14.0D);
		}

		if (!packingSlipButton.isSelected()) {
			try {
				int rowIndex = 0;

				// Subtotal
				table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Subtotal:");
				// rowIndex is incremented only after the value cell, so each label and its value
				// share a row.
				table.getCellFrame(rowIndex++, 3).print(centerStyle,
					NumberFormat.getCurrencyInstance().format(invoiceData.subTotal));

				// Tax
				table.getCellFrame(rowIndex, 2).print(centerBoldStyle,
					"Tax (" + NumberFormat.getPercentInstance().format(invoiceData.taxPercentage) + "):");
				// The percent formatter multiplies by 100, so a taxPercentage of 0.13 prints "Tax
				// (13%):".
				table.getCellFrame(rowIndex++, 3).print(centerStyle,
					NumberFormat.getCurrencyInstance().format(invoiceData.taxAmount));

				// Additional totals for site type 0
				currencySuffix = "";
				if (siteType == 0) {
					// Shipping
					table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Shipping: ");
					table.getCellFrame(rowIndex++, 3).print(centerStyle,
						NumberFormat.getCurrencyInstance().format(invoiceData.shippingAmount));

					// Credit
					table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Credit: ");
					table.getCellFrame(rowIndex++, 3).print(centerStyle,
						NumberFormat.getCurrencyInstance().format(invoiceData.creditAmount));

					// Total
					table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Total: ");
					JCFrame totalFrame = table.getCellFrame(rowIndex++, 3);
					// A null currency or "CA" (in any case) prints " CAD", and anything else
					// prints " USD". currencySuffix stays empty for site type 1, so its Balance Due has
					// no suffix.
					currencySuffix = (invoiceData.currency != null &&
						!invoiceData.currency.equalsIgnoreCase("CA")) ? " USD" : " CAD";
					totalFrame.print(largeCenterStyle,
						NumberFormat.getCurrencyInstance().format(invoiceData.total) + currencySuffix);
				} else {
					// Totals for site type 1
					table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Total: ");
					table.getCellFrame(rowIndex++, 3).print(largeCenterStyle,
						NumberFormat.getCurrencyInstance().format(invoiceData.total));

					// Balance paid
					table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Balance Paid: ");
					// Balance Paid shows creditAmount unless paymentStatus is 2, in which case it
					// shows the full total.
					table.getCellFrame(rowIndex++, 3).print(centerStyle,
						NumberFormat.getCurrencyInstance().format(
							(invoiceData.paymentStatus != 2) ? invoiceData.creditAmount :
							invoiceData.total));
				}

				// Balance due (not shown for quotes)
				if (!quoteButton.isSelected()) {
					// Balance Due is the total unless paymentStatus is 2, in which case it is
					// zero. Layout 1 prints it with no suffix.
					table.getCellFrame(rowIndex, 2).print(centerBoldStyle, "Balance Due: ");
					table.getCellFrame(rowIndex++, 3).print(largeCenterStyle,
						NumberFormat.getCurrencyInstance().format(
							(invoiceData.paymentStatus != 2) ? invoiceData.total : BigDecimal.ZERO)
							+ currencySuffix);

					// Payment status
					JCFrame statusFrame = table.getCellFrame(rowIndex, 2);
					// compareTo ignores scale, as in the items table, so a total held as 0.00 is zero.
					if (siteType == 0 && (invoiceData.paymentStatus == 2 ||
						invoiceData.total.compareTo(BigDecimal.ZERO) != 0)) {
						// Layout 0 labels the status PENDING or PAID when the invoice is paid or
						// its total is non-zero.
						statusFrame.print(centerBoldStyle, "Payment Status: ");
						table.getCellFrame(rowIndex++, 3).print(largeCenterStyle,
							(invoiceData.paymentStatus != 2) ? "PENDING" : "PAID");
					} else {
						// In layout 1, or in layout 0 for an unpaid invoice with a zero total,
						// only a paid invoice gets an unlabelled 18-point red "PAID". Otherwise no
						// status row prints.
						if (invoiceData.paymentStatus == 2) {
							JCTextStyle paidStyle = (JCTextStyle)centerStyle.clone();
							paidStyle.setPointSize(18.0D);
							paidStyle.setColor(Color.red);
							table.getCellFrame(rowIndex++, 3).print(paidStyle, "PAID");
						}
					}
				}
			} catch (Throwable t) {
				UVCLogger.logError(t, null, true);
			}
		}

		return table;
	}

	/**
	 * Gets shipping method name by code.
	 */
	private String getShippingMethodName(Invoice invoice) {
		// Maps shippingMethodCode by position into nine names. Code 0 gives "none", code 8 gives
		// "N/A", and codes from 9 up give an empty string.
		String[] methods = { "none", "UPS", "Freight", "USPS",
			"Canada Post", "Delivery", "On Account", "Pickup", "N/A" };

		if (invoice.shippingMethodCode < methods.length) {
			return methods[invoice.shippingMethodCode];
		}
		return "";
	}

	/**
	 * Finds product information in list by ID.
	 */
	private InventoryItemRef findItemInfo(ArrayList itemList, int productId) {
		// A linear scan where the first product whose id matches wins. The method returns null
		// when nothing matches, and the caller then prints blanks.
		for (Iterator it = itemList.iterator(); it.hasNext();) {
			InventoryItemRef item = (InventoryItemRef) it.next();
			if (item.id == productId) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Always returns true. Settings are saved only when bValidate is true.
	 */
	public boolean doOk(boolean bValidate) {
		if (!bValidate) {
			return true;
		} else {
			saveSettings();
			return true;
		}
	}

	/**
	 * The superclass settings are saved first. The SelectedAddress values 0, 1 and 2 match the
	 * values initializeComponents reads back, while the document type and notes are not saved.
	 */
	@Override
	protected void saveSettings() {
		super.saveSettings();
		properties.setProperty(getPropertyPrefix() + ".CompanyName", companyNameField.getText());
		properties.setProperty(getPropertyPrefix() + ".Address1", address1Area.getText());
		properties.setProperty(getPropertyPrefix() + ".Address2", address2Area.getText());
		properties.setProperty(getPropertyPrefix() + ".HeaderRightText", headerRightArea.getText());
		properties.setProperty(getPropertyPrefix() + ".AutoAddressCountry", autoCountryField.getText());
		int selectedIndex = 0;
		if (useAddress2Button.isSelected()) {
			selectedIndex = 1;
		} else if (autoAddressButton.isSelected()) {
			selectedIndex = 2;
		}
		properties.setProperty(getPropertyPrefix() + ".SelectedAddress", Integer.toString(selectedIndex));
	}

	/**
	 * Static, so the keys can be built without an instance, for example
	 * "InvoicePrintPanel.CompanyName".
	 */
	public static String getPropertyPrefix() {
		return "InvoicePrintPanel";
	}

	/**
	 * A fixed title string that does not depend on the selected document type.
	 */
	public String getTitle() {
		return "Invoice\\Invoice/Quote";
	}

	/**
	 * The body is empty, so action events delivered to this panel have no effect.
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
	}
}
