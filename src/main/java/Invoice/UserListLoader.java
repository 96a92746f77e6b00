/*
 * run loads the access users in the background. runSwingUpdate refills the combo, reselects the
 * user with the same code as before or falls back to the first entry, and then applies the
 * selection once.
 */
package Invoice;

import com.uvc.data.UserInfoData;
import com.uvc.gui.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;

// Loads the users for the user combo box:
class UserListLoader implements BackgroundTask
{
	private ArrayList users;
	final UserSelectionPanel owner;

	UserListLoader(final UserSelectionPanel owner) {
		this.owner=owner;
	}

	public void run() { //@Override
		// Raised before the combo is refilled, so the combo's own action events are ignored by
		// UserSelectionPanel until the final applySelectedUser call.
		owner.updatingUsers=true;
		users=owner.mainPanel.loadAccessUsers();
	}

	public void runSwingUpdate() { //@Override
		UserInfoData selectedItem=(UserInfoData)owner.userCombo.getSelectedItem();
		int newItemIndex=0;
		owner.userCombo.removeAllItems();
		for(Iterator i=users.iterator();i.hasNext();) {
			UserInfoData user=(UserInfoData)i.next();
			if(selectedItem!=null &&
					selectedItem.getUserCode()==user.getUserCode())
				newItemIndex=owner.userCombo.getItemCount();
			owner.userCombo.addItem(user);
		}
		owner.mainPanel.onLayoutRefresh();
		owner.userCombo.setSelectedIndex(newItemIndex);
		owner.updatingUsers=false;
		owner.mainPanel.setCursor(null);
		owner.applySelectedUser(false);
	}
}
