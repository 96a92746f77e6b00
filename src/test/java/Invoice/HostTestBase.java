/*
 * Starts a fresh host for every test. Each test gets a new in-memory H2 database and temporary
 * settings folder, the main window is shown on the event thread, and every dialog question is
 * recorded and answered with answer. The helpers run code on the event thread and rethrow its
 * exceptions, wait for background work to finish, read query results as text, and find and click
 * buttons by their text. stopHost disposes every window and clears the auto answer, so neither
 * carries into the next test.
 */
package Invoice;

import app.HostMain;
import com.uvc.ModuleManager;
import com.uvc.ui.OptionDialog;
import frames.DetailFrame;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the program as the start class does, on an in-memory database, and drives its screen. */
abstract class HostTestBase {
   /**
    * Static, so each test in the JVM gets its own database name, such as test1 and then test2.
    */
   private static final AtomicInteger DATABASES = new AtomicInteger();
   @TempDir
   Path settings;
   ModuleManager app;
   HostMain host;
   InvoiceMainPanel panel;
   /** Questions the dialogs asked; each is answered with `answer`. */
   final List<String> asked = new ArrayList<>();
   int answer = JOptionPane.YES_OPTION;

   interface EdtAction {
      void run() throws Exception;
   }

   @BeforeEach
   void startHost() throws Exception {
      // The lambda reads answer at each call, so a test can change answer between steps.
      OptionDialog.autoAnswer = message -> {
         this.asked.add(message);
         return this.answer;
      };
      // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, until
      // the JVM ends.
      this.app = new ModuleManager("jdbc:h2:mem:test" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1", 1, this.settings.toFile());
      onEdt(() -> {
         this.host = new HostMain(this.app);
         this.host.show();
      });
      this.panel = this.host.module;
      settle();
   }

   @AfterEach
   void stopHost() throws Exception {
      onEdt(() -> {
         for (Window window : Window.getWindows()) {
            window.dispose();
         }
      });
      OptionDialog.autoAnswer = null;
   }

   static void onEdt(EdtAction action) throws Exception {
      // Exceptions caught inside are carried out in this array and rethrown unchanged. Errors such
      // as failed assertions escape the runnable, and invokeAndWait wraps them in
      // InvocationTargetException.
      Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(() -> {
         try {
            action.run();
         } catch (Exception e) {
            failure[0] = e;
         }
      });
      if (failure[0] != null) {
         throw failure[0];
      }
   }

   /** Waits until the background tasks and the screen updates they post are done. */
   void settle() throws Exception {
      // Three rounds are needed because a screen update can start another background task that
      // posts its own update. Each empty invokeAndWait lets the events already queued run first.
      for (int i = 0; i < 3; i++) {
         this.app.getThreadPool().waitIdle(20000);
         onEdt(() -> { });
      }
   }

   /** Every value of the query's rows, joined by "|". */
   String values(String sql) throws Exception {
      try (ResultSet rs = this.app.getGlobalPool().getConnection().createStatement().executeQuery(sql)) {
         List<String> values = new ArrayList<>();
         while (rs.next()) {
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
               // Columns count from 1, and a SQL NULL becomes the text null. Two rows of two
               // columns give a|b|c|d, with no marker between rows.
               values.add(String.valueOf(rs.getObject(c)));
            }
         }
         return String.join("|", values);
      }
   }

   /** The first component of that type under the container that passes the test. */
   static <T> T find(Container root, Class<T> type, Predicate<T> test) {
      // A JMenu keeps its items in its popup, so getMenuComponents is needed to reach them.
      for (Component child : root instanceof JMenu ? ((JMenu)root).getMenuComponents() : root.getComponents()) {
         // The search is depth-first, so a match earlier in child order wins over one nested under
         // a later child.
         if (type.isInstance(child) && test.test(type.cast(child))) {
            return type.cast(child);
         }
         if (child instanceof Container) {
            T found = find((Container)child, type, test);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** Clicks the button or menu item with that text in the main window or the given container. */
   void click(Container root, String text) throws Exception {
      Container where = root != null ? root : this.host.frame;
      AbstractButton button = find(where, AbstractButton.class, b -> text.equals(b.getText()));
      if (button == null && root == null) {
         button = find(this.host.frame.getJMenuBar(), AbstractButton.class, b -> text.equals(b.getText()));
      }
      if (button == null) {
         throw new AssertionError("no button " + text);
      }
      // button is reassigned above, so a final copy is needed for the method reference.
      AbstractButton target = button;
      onEdt(target::doClick);
      settle();
   }

   /** The open invoice editor windows. */
   static List<DetailFrame> editors() {
      List<DetailFrame> frames = new ArrayList<>();
      for (Window window : Window.getWindows()) {
         // getWindows can still list disposed windows, so only displayable ones count as open.
         if (window instanceof DetailFrame && window.isDisplayable()) {
            frames.add((DetailFrame)window);
         }
      }
      return frames;
   }
}
