// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves.
// Builds the menu that each row of a SwipeMenuListView reveals when swiped left.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
