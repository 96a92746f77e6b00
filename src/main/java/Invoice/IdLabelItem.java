package Invoice;

/**
 * toString returns the label, so lists and combos show the label while id holds the id.
 */
public class IdLabelItem
  {
  String label;
  public int id;

  IdLabelItem(int value,String label)
    {
    this.id=value;
    this.label=label;
    }

  public String toString()
    {
    return label;
    }
  }
