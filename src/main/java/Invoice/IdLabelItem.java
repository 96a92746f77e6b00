package Invoice;

/**
 * toString returns the label, so lists and combos show the label while value holds the id.
 */
public class IdLabelItem
  {
  String label;
  public int value;

  IdLabelItem(int value,String label)
    {
    this.value=value;
    this.label=label;
    }

  public String toString()
    {
    return label;
    }
  }
