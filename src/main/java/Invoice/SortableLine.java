/*
 * Orders lines by code ignoring case, then by sequence, with 0 treated as unnumbered and placed
 * last.
 */
package Invoice;

import java.math.BigDecimal;

class SortableLine implements Comparable
  {
  int groupId;
  int lineId;
  int flags;
  int sequence;
  String code;
  BigDecimal quantity;
  boolean flagged;

  SortableLine(int groupId,
	       int lineId,
               int flags,
               int sequence,
	       String code,
	       BigDecimal quantity)
    {
    this.groupId=groupId;
    this.lineId=lineId;
    this.flags=flags;
    this.sequence=sequence;
    this.code=code;
    this.quantity=quantity;
    }

  public int compareByCodeThenSequence(SortableLine item)
    {
    // Codes that differ only in case fall through to the sequence check: sequences 3, 0 and 1 for
    // the same code sort as 1, 3, 0.
    if(code.equalsIgnoreCase(item.code))
	{
	// Second order: put unnumbered records at bottom:
	if(sequence==0)
	  return item.sequence==0 ? 0 : 1;
	else if(item.sequence==0)
	  return -1;
	else
	  return Integer.valueOf(sequence).compareTo(Integer.valueOf(item.sequence));
	}
      else
	return code.compareToIgnoreCase(item.code);
    }

  public int compareTo(Object other) //@Override
    {
    return compareByCodeThenSequence((SortableLine)other);
    }

  }
