/*
 * Holds one inventory item's reference data. equals matches on id alone, while compareTo orders by
 * code ignoring case, so equality and sorted order use different keys.
 */
package Invoice;

// Inventory Codes:
public class InventoryItemRef implements Comparable
{
	public int id;
	public String code;
	public String name;
	public int quantity;
	public int flags;
	public int sortOrder;
	boolean modified;

	InventoryItemRef(int id,
			String code,
			String name,
			int quantity,
			int flags,
			int sortOrder)
	{
		this.id=id;
		this.code=code;
		this.name=name;
		this.quantity=quantity;
		this.flags=flags;
		this.sortOrder=sortOrder;
	}

	/**
	 * The copy leaves modified false, whatever the source holds.
	 */
	InventoryItemRef(InventoryItemRef item)
	{
		this(item.id,item.code,item.name,item.quantity,item.flags,
				item.sortOrder);
	}

	boolean isNonStock()
	{
		// Bit value 2 of flags marks a non-stock item: flags 3 gives true, flags 1 gives false.
		return (flags&2)>0;
	}

	public String toString()
	{
		return code+" "+name;
	}

	public int compareByCode(InventoryItemRef item)
	{
		return code.compareToIgnoreCase(item.code);
	}

	public boolean equals(Object o)
	{
		if(!(o instanceof InventoryItemRef))
			return false;
		return id==((InventoryItemRef)o).id;
	}

	public int compareTo(Object other)
	{
		return compareByCode((InventoryItemRef)other);
	}
}
