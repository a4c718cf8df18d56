package com.lannolor.deathrace;

import unnamed.Engine;
import unnamed.ScrollList;

final class ListScroller extends ScrollList
{
  private final InventoryPanel layout;

  ListScroller(InventoryPanel layout, int inputX, int inputY, int inputHeight)
  {
    super(inputX, inputY, 151);
    this.layout = layout;
  }

  public final void moveDown()
  {
    if (getSelected() >= getItems().length - 1)
      return;
    setSelected(getSelected() + 1);
    int cellHeight = InventoryPanel.getMaxRowHeight(layout);
    // Scrolls one row plus the 5-pixel gap while the rows from the selection down overflow the
    // view. For example, 10 items, 30-pixel rows and a 151-pixel view at selection 5 give (11 - 5)
    // * 30 = 180 > 151.
    if ((getItems().length + 1 - getSelected()) * cellHeight > getViewHeight())
    {
      scrollBy(InventoryPanel.getMaxRowHeight(layout) + 5);
    }
    // Jump to the last item once the remaining rows fit into the view
    if (getItems().length - getSelected() > getViewHeight() / cellHeight)
      return;
    setSelected(getItems().length - 1);
  }

  public final void moveUp()
  {
    if (getSelected() <= 0)
      return;
    int cellHeight = InventoryPanel.getMaxRowHeight(layout);
    if (getSelected() == getItems().length - 1)
    {
      // Leaving the last item first returns to the lowest index that moveDown jumps from, clamped
      // to 0 when all rows fit. A zero row height here throws ArithmeticException.
      int last = getItems().length - getViewHeight() / cellHeight;
      if (last < 0)
        last = 0;
      setSelected(last);
    }
    if (getSelected() > 0)
      setSelected(getSelected() - 1);
    setScrollOffset(Engine.abs(getScrollOffset() + getSelected() * (InventoryPanel.getMaxRowHeight(layout) + 5)));
  }
}
