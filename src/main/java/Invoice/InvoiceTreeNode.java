/*
 * Wraps an Invoice as a row of the invoice tree table. applyIcon builds the displayed cell. An
 * invoice with code 0 becomes a non-editable folder without colour, and any other invoice becomes
 * a row tinted by its invoiceColor. node stays null until applyIcon runs, and getNode and toString
 * return or use it.
 */
package Invoice;

import com.uvc.gui.table.CellStyle;
import com.uvc.gui.table.TableCell;
import com.uvc.gui.tree.TreeNodeInterface;
import com.uvc.gui.tree.TreeParentInfo;
import com.uvc.utils.DateUtils;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;

class InvoiceTreeNode implements TreeNodeInterface
  {
  Invoice invoice;
  TableCell node;
  TreeParentInfo parentInfo;
  CellStyle cellColors
           = new CellStyle(null,null);
  /**
   * Value given to empty date cells, so they still carry a Date value.
   */
  private static final Date EPOCH_DATE=new Date(0);

  /**
   * White with alpha 0, so colour index 0 adds no visible tint.
   */
  private static final Color TRANSPARENT = new Color( 255, 255, 255, 0);
 /**
  * Indexed by invoiceColor, so only values 0 to 7 have a colour.
  */
 private static final Color[] STATUS_COLORS=new Color[] {
                                             TRANSPARENT,
                                             new Color(255,255,192),
						  new Color(192,255,192),  //green
						  new Color(192,192,255),  //blue
						  new Color(255,192,192),  //red
						  Color.orange,
                                             new Color(128,255,255),
						  new Color(255,128,255)
						  };

   InvoiceTreeNode(final Invoice invoice,
                   TreeParentInfo parentInfo)
      {
      this.invoice=invoice;
      this.parentInfo=parentInfo;
      }

   public Object getNode() //@Override
      {
      return node;
      }

  public TreeParentInfo getParentInfo() //@Override
      {
      return parentInfo;
      }

   TableCell createDateNode(final Date date,
                                                       final CellStyle cellColor)
     {
     // The cell starts with empty text and the epoch value; a non-null date replaces both with its
     // short-format text and the date itself.
     TableCell cell=new TableCell("",cellColor,EPOCH_DATE);
     if(date!=null)
       {
       cell.text=DateUtils.formatDate(date,
			     null,
			     null,
			     DateUtils.getDateFormat(DateFormat.SHORT),
			     true,false);
       cell.value=date;
       }
     return cell;
     }

  public String toString() //@Override
      {
      return node.toString();
      }

   void applyIcon(ImageIcon icon)
      {
      if(invoice.code==0)
	{
        // Folder:
        Color cellColor=null;
        node=new TableCell(invoice.invoiceNumber,
                                     new CellStyle(cellColor,icon),"0");
        node.style.editable=false;
	node.style.folder=true;
        cellColors.background=cellColor;
	cellColors.editable=false;
	}
      else
	{
	node=new TableCell(invoice.invoiceNumber,
				 new CellStyle(STATUS_COLORS[invoice.invoiceColor],icon),
				 null);
	cellColors.background=STATUS_COLORS[invoice.invoiceColor];
	}
      }

  }
