// Stand-in for the host's detail window: a frame around one detail panel with its menus and toolbar.
package frames;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.WindowInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.ui.support.WindowRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DetailFrame extends JFrame implements WindowInterface {
   private final Frame owner;
   private final AbstractDetailPanel panel;
   private final WindowRegistry registry;
   private JToolBar toolBar;
   private boolean closed;
   /** Set once the panel's load has built it and placed the window. */
   private boolean placed;

   public DetailFrame(Frame owner, AbstractDetailPanel panel, WindowRegistry registry) {
      this.owner = owner;
      this.panel = panel;
      this.registry = registry;
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.getContentPane().add(panel, BorderLayout.CENTER);
      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent event) {
            DetailFrame.this.doClose(true);
         }

         @Override
         public void windowOpened(WindowEvent event) {
            DetailFrame.this.panel.componentShown();
         }
      });
   }

   /** Builds the menu bar from the components, in order. */
   public void setMenuItems(ModuleActionComponentData[] items) {
      JMenuBar bar = new JMenuBar();
      for (ModuleActionComponentData item : items) {
         if (item != null && item.getComponent() != null) {
            bar.add(item.getComponent());
         }
      }
      this.setJMenuBar(bar);
      this.getRootPane().revalidate();
   }

   /** Builds the toolbar above the panel from the components, in order. */
   public void setToolbarItems(ModuleActionComponentData[] items) {
      if (this.toolBar != null) {
         this.getContentPane().remove(this.toolBar);
      }
      this.toolBar = new JToolBar();
      this.toolBar.setFloatable(false);
      for (ModuleActionComponentData item : items) {
         if (item != null && item.getComponent() != null) {
            this.toolBar.add(item.getComponent());
         }
      }
      this.getContentPane().add(this.toolBar, BorderLayout.NORTH);
      this.getContentPane().revalidate();
   }

   /**
    * With save the panel may veto (it then asks about unsaved changes); a panel not yet built is not
    * asked. The bounds go to the registry.
    */
   public void doClose(boolean save) {
      if (this.closed || this.placed && !this.panel.componentClosing(save)) {
         return;
      }
      this.closed = true;
      this.registry.windowClosed(this, this.isShowing() ? this.getBounds() : null);
      this.dispose();
   }

   public void activate() {
      if ((this.getExtendedState() & Frame.ICONIFIED) != 0) {
         this.setExtendedState(this.getExtendedState() & ~Frame.ICONIFIED);
      }
      this.toFront();
      this.requestFocus();
   }

   public AbstractDetailPanel getDetailPanel() {
      return this.panel;
   }

   /**
    * Takes the registry's saved bounds, else the packed size centred on the owner; sets the title and
    * icon from the panel (now built) and, with show, shows the window.
    */
   public void setupWindowLocation(boolean show, int offset) {
      if (this.closed) {
         return;
      }
      this.placed = true;
      ImageIcon icon = this.panel.getIcon(PluggablePanelInterface.IconType.SMALL);
      if (icon != null) {
         this.setIconImage(icon.getImage());
      }
      if (this.getTitle() == null || this.getTitle().isEmpty()) {
         this.setTitle(this.panel.getTitle());
      }
      if (!this.isShowing()) {
         Rectangle bounds = this.registry.getWindowBounds(this);
         if (bounds != null) {
            bounds.translate(offset, offset);
            this.setBounds(bounds);
         } else {
            this.pack();
            Dimension size = this.getSize();
            this.setSize(Math.max(size.width, 760), Math.max(size.height, 560));
            this.setLocationRelativeTo(this.owner);
         }
      }
      if (show) {
         this.setVisible(true);
      }
   }

   /** A Window menu listing the registry's open windows; selecting one brings it forward. */
   public WindowMenuInterface createWindowMenu(AbstractApplication.MenuBuilder builder, boolean unused1, boolean unused2) {
      JMenu menu = new JMenu("Window");
      menu.addMenuListener(new MenuListener() {
         public void menuSelected(MenuEvent event) {
            menu.removeAll();
            for (WindowInterface window : DetailFrame.this.registry.getWindows()) {
               JMenuItem item = new JMenuItem(window instanceof Frame ? ((Frame)window).getTitle() : window.toString());
               item.addActionListener(e -> window.activate());
               menu.add(item);
            }
         }

         public void menuDeselected(MenuEvent event) {
         }

         public void menuCanceled(MenuEvent event) {
         }
      });
      return () -> menu;
   }
}
