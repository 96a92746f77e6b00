/*
 * Places a user combo above the invoice main panel and passes the chosen user to it through
 * setCurrentUser. The user list loads lazily. refreshScreen while hidden only marks needsRefresh
 * and refreshes the main panel, while visible it loads at once. componentShown loads when marked,
 * unless the pool is disconnected and not offline, in which case it reconnects instead.
 * UserListLoader sets updatingUsers during a reload so actionPerformed ignores the combo's own
 * events.
 */
package Invoice;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.gui.ComboBox;
import com.uvc.gui.ModulePanel;
import com.uvc.gui.panels.ComboPanel;
import com.uvc.services.GlobalPoolInterface;

import app.core.ModuleHost;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class UserSelectionPanel extends ModulePanel implements
                                                        RefreshScreenInterface,
                                                        ActionListener,
							ComponentListener
{
	private final GlobalPoolInterface globalPool;
	private final Frame ownerFrame;
	boolean updatingUsers=false;
	private boolean needsRefresh;
	final InvoiceMainPanel mainPanel;
	final ComboBox userCombo;
	final ComboPanel userSelectorPanel;
	private final AbstractApplication application;

	public UserSelectionPanel(final Frame ownerFrame,
			final GlobalPoolInterface globalPool,
			final InvoiceMainPanel mainPanel,
			final AbstractApplication application) {
		super(true);
		initLayout();
		this.globalPool=globalPool;
		this.ownerFrame=ownerFrame;
		this.mainPanel=mainPanel;
		this.application=application;
		// Starts true, so the users are loaded the first time the panel is shown.
		needsRefresh=true;
		userSelectorPanel=new ComboPanel();
		userCombo=userSelectorPanel.getComboBox();
		userSelectorPanel.add(userCombo,BorderLayout.CENTER);
		super.add(userSelectorPanel,BorderLayout.NORTH);
		super.add(mainPanel,BorderLayout.CENTER);
		mainPanel.buildSearchPanel(userSelectorPanel);
		userCombo.setActionCommand("UserComboAction");
		userCombo.addActionListener(this);
	}

	public void onModuleShown() {
	}
	
	/** Call to force loading of data **/
	private void loadUsers() {
		// Cleared before the background load is queued; the wait cursor set here is reset by
		// UserListLoader.
		needsRefresh=false;
		mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		application.getThreadPool().invokeInBackground(
                       new UserListLoader(this));
	}
	
	private void initLayout() {
		BorderLayout bdr=new BorderLayout();
		this.setLayout(bdr);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand()=="UserComboAction") {
			if (updatingUsers)
				return;
			applySelectedUser(true);
		}
	}

	final void applySelectedUser(final boolean clearDetails) {
		UserInfoData selectedUser=(UserInfoData)userCombo.getSelectedItem();
		// An empty combo gives no selection, and nothing is changed.
		if (selectedUser==null)
			return;
		mainPanel.setCurrentUser(selectedUser);
	}

	public void refreshScreen(RefreshScreenInterface.RefreshType refreshType,
			Object originalScreen) {
		if(!isShowing()) {
			// delayed until activation:
			needsRefresh=true;
			// Only the main panel refreshes now; the user list reloads on the next componentShown.
			mainPanel.refreshScreen(refreshType,null);
		}
		else
			loadUsers();
	}

	public void componentShown(ComponentEvent e) {
		if(!isShowing())
			return;
		application.modulePanelShown(this);
		// While disconnected and not working offline, the panel reconnects and neither refreshes
		// the main panel nor loads users; needsRefresh keeps its value for a later show.
		if(globalPool.isDisconnected() &&
				!globalPool.isWorkingOffline())
        	((ModuleHost)globalPool).getConnectionHandler().reconnect(true);
		else {
			mainPanel.onComponentShown(e,!needsRefresh);
			if(needsRefresh)
				loadUsers();
		}
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
}
