/*
 * Asks fetchInventoryForItems, off the Swing thread, which items the owner's validation errors
 * refer to. Then, on the Swing thread, it either saves the invoice at once or first shows a yes/no
 * question that lists those items with their quantities. run stores the list in exceededItems and
 * runSwingUpdate reads it, so run must finish first. The save after the question is left to
 * SaveButtonListener with the same action number.
 */
package Invoice;

import com.uvc.gui.BackgroundTask;
import com.uvc.gui.MessagePane;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

class ExceededWarningTask implements BackgroundTask
{
	final InvoiceItemsPanel owner;
	private List exceededItems;
	final int actionNumber;

	ExceededWarningTask(InvoiceItemsPanel owner,
		            int actionNumber)
	{
		this.owner=owner;
		this.actionNumber=actionNumber;
	}

	public void run()
	{ //@Override
		exceededItems=owner.mainPanel.fetchInventoryForItems(
				owner.validationErrors);
	}

	public void runSwingUpdate()
	{ //@Override
		// A null or empty list skips the question and saves at once with the same action number.
		if(exceededItems!=null && !exceededItems.isEmpty())
		{
			// Display message:
			StringBuilder exceededList=new StringBuilder();
			for(Iterator j=exceededItems.iterator();j.hasNext();)
			{
				InventoryItemRef item=(InventoryItemRef)j.next();
				// Entries are joined with HTML line breaks, so two items give "A: <b>3</b><br>B:
				// <b>0</b>", which then replaces %1 in the localized question.
				if(exceededList.length()>0)
					exceededList.append("<br>");
				exceededList.append(item.name).append(": <b>").append(item.quantity).append(
						"</b>");
			}
			String infoMsg=LocaleUtils.getString("Resources/Invoice/LocaleInfo",
					"InventoryExceededQuestion");
			infoMsg=StringUtils.replace(infoMsg,"%1",exceededList.toString());
			// Saving after the prompt is left to SaveButtonListener for the same action.
			MessagePane.showOptionDialog(MessagePane.getFrameForComponent(owner),
					infoMsg,
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Info"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					10,
					new SaveButtonListener(owner.parentDialog,
							actionNumber),
					true);
		}
		else
			owner.parentDialog.saveInvoice(actionNumber,true,false,true);
	}
}
