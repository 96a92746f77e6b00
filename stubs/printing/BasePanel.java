// Stand-in for the host's print panel base and its print dialog: page setup, document building, preview and printing.
package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.uvc.module.PluggablePanelInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public abstract class BasePanel extends JPanel implements PluggablePanelInterface {
   protected Properties properties = new Properties();
   protected boolean bDefaultPanel;
   protected JCDocument document;
   protected PageSetupPanel pageSetupPanel;
   protected Component parentDialog;
   private String settingsPrefix;
   private boolean initialized;

   /** Paper, orientation and margins (inches) of the printed pages. */
   public static class PageSetupPanel extends JPanel {
      private static final String[] PAPERS = { "Letter", "Legal", "A4" };
      private static final double[][] SIZES = { { 8.5, 11 }, { 8.5, 14 }, { 8.27, 11.69 } };
      private static final String[] SIDES = { "Top", "Left", "Bottom", "Right" };
      final JComboBox<String> paper = new JComboBox<>(PAPERS);
      final JRadioButton portrait = new JRadioButton("Portrait", true), landscape = new JRadioButton("Landscape");
      final JSpinner[] margins = new JSpinner[4];

      PageSetupPanel(String paperName, boolean isLandscape, double... inches) {
         super(new BorderLayout());
         JPanel grid = new JPanel(new GridLayout(0, 2, 8, 4));
         paper.setSelectedItem(paperName);
         grid.add(new JLabel("Paper:"));
         grid.add(paper);
         ButtonGroup group = new ButtonGroup();
         group.add(portrait);
         group.add(landscape);
         landscape.setSelected(isLandscape);
         grid.add(portrait);
         grid.add(landscape);
         for (int i = 0; i < 4; i++) {
            margins[i] = new JSpinner(new SpinnerNumberModel(inches[i], 0.0, 3.0, 0.05));
            grid.add(new JLabel(SIDES[i] + " margin (inches):"));
            grid.add(margins[i]);
         }
         setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         add(grid, BorderLayout.NORTH);
      }

      double margin(int i) {
         return ((Number) margins[i].getValue()).doubleValue();
      }

      /** The page format of the chosen paper, orientation and margins. */
      public PageFormat getPageSetup() {
         double[] size = SIZES[Math.max(0, paper.getSelectedIndex())];
         double w = size[0] * 72, h = size[1] * 72, t = margin(0) * 72, l = margin(1) * 72;
         Paper p = new Paper();
         p.setSize(w, h);
         p.setImageableArea(l, t, Math.max(72, w - l - margin(3) * 72), Math.max(72, h - t - margin(2) * 72));
         PageFormat format = new PageFormat();
         format.setPaper(p);
         format.setOrientation(landscape.isSelected() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
         return format;
      }
   }

   /** Creates pageSetupPanel from the saved settings under prefix, else from the given defaults. */
   protected void initPageSetup(String prefix, boolean bHeaderFooter, String title, String paper, boolean landscape,
         double top, double left, double bottom, double right) {
      settingsPrefix = prefix;
      double[] m = { top, left, bottom, right };
      for (int i = 0; i < 4; i++) {
         try {
            m[i] = Double.parseDouble(properties.getProperty(prefix + ".Margin" + PageSetupPanel.SIDES[i], "" + m[i]));
         } catch (NumberFormatException e) {
            // keep the default
         }
      }
      pageSetupPanel = new PageSetupPanel(properties.getProperty(prefix + ".Paper", paper),
         "Landscape".equals(properties.getProperty(prefix + ".Orientation", landscape ? "Landscape" : "Portrait")), m);
   }

   /** Stores the page setup under the prefix given to initPageSetup. */
   protected void saveSettings() {
      properties.setProperty(settingsPrefix + ".Paper", String.valueOf(pageSetupPanel.paper.getSelectedItem()));
      properties.setProperty(settingsPrefix + ".Orientation", pageSetupPanel.landscape.isSelected() ? "Landscape" : "Portrait");
      for (int i = 0; i < 4; i++) {
         properties.setProperty(settingsPrefix + ".Margin" + PageSetupPanel.SIDES[i], "" + pageSetupPanel.margin(i));
      }
   }

   /** Sets document to a new empty document on the page setup's format. */
   protected void createDocument(Object graphics, boolean bPreview, PageFormat pageSetup, Object header, Object footer,
         Object header2, Object footer2, PageFormat format, int pageIndex) {
      document = new JCDocument(pageSetup);
   }

   /** Column widths are fitted to the frame's width when the document is laid out, so nothing is kept here. */
   protected void initTable(JCPageTable table, JCFrame frame, JCTextStyle style) {
   }

   /** Prints multi-line text, one printed line per text line (trailing line breaks dropped). */
   protected void printText(JCFrame frame, JCTextStyle style, String text) {
      if (text != null && !text.isEmpty()) {
         frame.print(style, text.replaceAll("[\\r\\n]+$", ""));
      }
   }

   protected void initializeComponents() {
   }

   public void initialize(Window parent, Object data) {
      parentDialog = parent != null ? parent : this;
      if (!initialized) {
         initialized = true;
         initializeComponents();
      }
   }

   public Component getPanel() {
      return this;
   }

   public abstract Object prepareDocument(Object graphics, PageFormat pageSetup, int pageIndex);

   /** Lays out the document on the current page setup (initializing the panel first if needed). */
   public JCDocument buildDocument() {
      if (!initialized) {
         initialize(null, null);
      }
      return (JCDocument) prepareDocument(null, pageSetupPanel.getPageSetup(), 0);
   }

   // ---- the print dialog

   /** Modal dialog with the panels in tabs and Print, Preview, OK and Cancel; preview opens on the preview. */
   public static void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview) {
      JDialog dialog = new JDialog(owner, "Print", true);
      JTabbedPane tabs = new JTabbedPane();
      for (PluggablePanelInterface panel : panels) {
         panel.initialize(dialog, null);
         String title = String.valueOf(panel.getTitle());
         tabs.addTab(title.substring(title.lastIndexOf('\\') + 1), panel.getPanel());
      }
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(button("Print", e -> {
         List<JCDocument> docs = documents(panels);
         if (docs != null) {
            if (print(dialog, docs)) {
               dialog.dispose();
            } else {
               showPreview(dialog, docs);
            }
         }
      }));
      buttons.add(button("Preview", e -> {
         List<JCDocument> docs = documents(panels);
         if (docs != null) {
            showPreview(dialog, docs);
         }
      }));
      buttons.add(button("OK", e -> {
         if (documents(panels) != null) {
            dialog.dispose();
         }
      }));
      buttons.add(button("Cancel", e -> dialog.dispose()));
      dialog.add(tabs, BorderLayout.CENTER);
      dialog.add(buttons, BorderLayout.SOUTH);
      dialog.pack();
      dialog.setLocationRelativeTo(owner);
      if (preview) {
         SwingUtilities.invokeLater(() -> {
            List<JCDocument> docs = documents(panels);
            if (docs != null) {
               showPreview(dialog, docs);
            }
         });
      }
      dialog.setVisible(true);
   }

   private static JButton button(String text, ActionListener action) {
      JButton b = new JButton(text);
      b.addActionListener(action);
      return b;
   }

   /** doOk(true) on every panel, then the documents of the print panels; null when a panel refuses. */
   private static List<JCDocument> documents(PluggablePanelInterface[] panels) {
      for (PluggablePanelInterface panel : panels) {
         if (!panel.doOk(true)) {
            return null;
         }
      }
      List<JCDocument> docs = new ArrayList<>();
      for (PluggablePanelInterface panel : panels) {
         if (panel instanceof BasePanel) {
            docs.add(((BasePanel) panel).buildDocument());
         }
      }
      return docs;
   }

   /** Sends the pages to a printer; false (after a message) when there is none or printing failed. */
   private static boolean print(Component parent, List<JCDocument> docs) {
      if (PrinterJob.lookupPrintServices().length == 0) {
         JOptionPane.showMessageDialog(parent, "No printer is available. The pages are shown in the preview.",
            "Print", JOptionPane.WARNING_MESSAGE);
         return false;
      }
      PrinterJob job = PrinterJob.getPrinterJob();
      Book book = new Book();
      for (JCDocument doc : docs) {
         int first = book.getNumberOfPages();
         book.append((g, format, index) -> {
            doc.drawPage((Graphics2D) g, index - first);
            return java.awt.print.Printable.PAGE_EXISTS;
         }, doc.getPageFormat(), doc.getPageCount());
      }
      job.setPageable(book);
      try {
         if (job.printDialog()) {
            job.print();
         }
         return true;
      } catch (PrinterException ex) {
         JOptionPane.showMessageDialog(parent, "Printing failed: " + ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
         return false;
      }
   }

   private static void showPreview(Window owner, List<JCDocument> docs) {
      JDialog preview = new JDialog(owner, "Print Preview", JDialog.ModalityType.DOCUMENT_MODAL);
      JPanel pages = new JPanel() {
         static final int GAP = 16;

         @Override
         public Dimension getPreferredSize() {
            double w = 0, h = GAP;
            for (JCDocument doc : docs) {
               PageFormat f = doc.getPageFormat();
               w = Math.max(w, f.getWidth());
               h += doc.getPageCount() * (f.getHeight() + GAP);
            }
            return new Dimension((int) w + 2 * GAP, (int) h);
         }

         @Override
         protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int y = GAP;
            for (JCDocument doc : docs) {
               PageFormat f = doc.getPageFormat();
               int w = (int) f.getWidth(), h = (int) f.getHeight();
               for (int i = 0, n = doc.getPageCount(); i < n; i++) {
                  g.setColor(Color.DARK_GRAY);
                  g.fillRect(GAP + 4, y + 4, w, h);
                  g.setColor(Color.WHITE);
                  g.fillRect(GAP, y, w, h);
                  Graphics2D pg = (Graphics2D) g.create(GAP, y, w, h);
                  pg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                  pg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                  doc.drawPage(pg, i);
                  pg.dispose();
                  y += h + GAP;
               }
            }
         }
      };
      pages.setBackground(Color.GRAY);
      JScrollPane scroll = new JScrollPane(pages);
      scroll.getVerticalScrollBar().setUnitIncrement(24);
      int count = 0;
      for (JCDocument doc : docs) {
         count += doc.getPageCount();
      }
      JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      bar.add(new JLabel(count + (count == 1 ? " page" : " pages")));
      bar.add(button("Print", e -> {
         if (print(preview, docs)) {
            preview.dispose();
         }
      }));
      bar.add(button("Close", e -> preview.dispose()));
      preview.add(scroll, BorderLayout.CENTER);
      preview.add(bar, BorderLayout.SOUTH);
      Dimension size = pages.getPreferredSize();
      int screen = owner != null ? owner.getGraphicsConfiguration().getBounds().height : 900;
      preview.setSize(size.width + 40, Math.min(size.height + 80, screen - 60));
      preview.setLocationRelativeTo(owner);
      preview.setVisible(true);
   }
}
