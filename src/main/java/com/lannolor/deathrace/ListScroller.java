package com.lannolor.deathrace;

import unnamed.Bootstrap;
import unnamed.ListView;

final class ListScroller extends ListView
{
  private final InventoryPanel panel;

  ListScroller(InventoryPanel panel, int listWidth, int listHeight, int spriteId)
  {
    super(listWidth, listHeight, 151);
    this.panel = panel;
  }

  public final void selectNext()
  {
    if (getSelectedIndex() >= getRows().length - 1)
      return;
    select(getSelectedIndex() + 1);
    int cellHeight = InventoryPanel.getMaxRowHeight(panel);
    // Scrolls one row plus the 5-pixel gap while the rows from the selection down overflow the
    // view. For example, 10 items, 30-pixel rows and a 151-pixel view at selection 5 give (11 - 5)
    // * 30 = 180 > 151.
    if ((getRows().length + 1 - getSelectedIndex()) * cellHeight > getHeight())
    {
      scrollBy(InventoryPanel.getMaxRowHeight(panel) + 5);
    }
    // Jump to the last item once the remaining rows fit into the view
    if (getRows().length - getSelectedIndex() > getHeight() / cellHeight)
      return;
    select(getRows().length - 1);
  }

  public final void selectPrevious()
  {
    if (getSelectedIndex() <= 0)
      return;
    int cellHeight = InventoryPanel.getMaxRowHeight(panel);
    if (getSelectedIndex() == getRows().length - 1)
    {
      // Leaving the last item first returns to the lowest index that selectNext jumps from, clamped
      // to 0 when all rows fit. A zero row height here throws ArithmeticException.
      int last = getRows().length - getHeight() / cellHeight;
      if (last < 0)
        last = 0;
      select(last);
    }
    if (getSelectedIndex() > 0)
      select(getSelectedIndex() - 1);
    scrollTo(Bootstrap.abs(getScrollY() + getSelectedIndex() * (InventoryPanel.getMaxRowHeight(panel) + 5)));
  }
}
