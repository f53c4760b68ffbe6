/*
 * Flattens one report section into list positions: the title at position 0, then the items in
 * order.
 */
package com.hk1949.jkhypat.assessment.data.model;

import java.util.List;

/**
 * 报告中的一段: 第 0 项是标题, 其后是各条内容
 */
public class AssessResultType {

    private String title;
    private List<String> items;

    public AssessResultType(String title, List<String> items) {
        this.title = title;
        this.items = items;
    }

    public int size() {
        // A section with null items counts as its title alone (size 1); three items give 4.
        return items == null ? 1 : items.size() + 1;
    }

    public Object getItem(int position) {
        // Positions are shifted by one past the title, so position 2 reads items.get(1).
        return position == 0 ? title : items.get(position - 1);
    }
}
