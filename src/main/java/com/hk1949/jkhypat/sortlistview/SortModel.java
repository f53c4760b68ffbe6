package com.hk1949.jkhypat.sortlistview;

/**
 * An entry of an alphabetically sorted list. The sorted lists' updateListView(List&lt;SortModel&gt;)
 * takes such entries; none of them reads a member of it.
 */
public class SortModel {
}
