/*
 * A summary list whose key navigation steps by the panel's row height plus the 5 px gap that
 * paintSummary uses between stripes. Moving down scrolls one step while the rows from the
 * selection on do not fit, and jumps to the last row once they do. Moving up from the last row
 * first jumps back to the top of the last screenful.
 */
package com.lannolor.deathrace;

import unnamed.ListView;

final class WeaponScrollList extends ListView 
{
    private final WeaponPanel panel;

    WeaponScrollList(final WeaponPanel panel, final int width, final int height, final int style) {
        super(width, height, 149);
        this.panel = panel;
    }


    public final void selectNext() {
        if (this.getSelectedIndex() < this.getRows().length - 1) {
            this.select(this.getSelectedIndex() + 1);
            // With 10 rows of 60 px and a 320 px list, selecting row 3 gives (11-3)*60 = 480 >
            // 320, so it scrolls by 65.
            if ((this.getRows().length + 1 - this.getSelectedIndex()) * WeaponPanel.getRowHeight(this.panel) > this.getHeight()) {
                this.scrollBy(WeaponPanel.getRowHeight(this.panel) + 5);
            }
            // the remaining rows fit on screen: jump to the last one
            if (this.getRows().length - this.getSelectedIndex() <= this.getHeight() / WeaponPanel.getRowHeight(this.panel)) {
                this.select(this.getRows().length - 1);
            }
        }
    }

    public final void selectPrevious() {
        if (this.getSelectedIndex() > 0) {
            if (this.getSelectedIndex() == this.getRows().length - 1) {
                // With 10 rows of 60 px and a 320 px list, 5 rows fit, so it jumps to row 5 and
                // then moves up to row 4.
                int first = this.getRows().length - this.getHeight() / WeaponPanel.getRowHeight(this.panel);
                if (first < 0) {
                    first = 0;
                }
                this.select(first);
            }
            if (this.getSelectedIndex() > 0) {
                this.select(this.getSelectedIndex() - 1);
            }
            this.scrollTo(Math.abs(this.getScrollY() + this.getSelectedIndex() * (WeaponPanel.getRowHeight(this.panel) + 5)));
        }
    }

}
