/*
 * Builds dictionary items with a group code, a group name derived from that code, a name and
 * either a text or a number result. It then checks InputProcessor's rules for what counts as
 * entered and how items are grouped. An item is entered when it has a number, or text that is
 * neither empty nor the word null in any letter case. classifyByGroup keys its map by group
 * objects that compare equal by code.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Typed-in report values: which items count as entered, and how items fall into their groups.
 */
public class InputProcessorTest {

    private static DictPhysicalItem item(String group, String name, String text, Double number) {
        DictPhysicalItem item = new DictPhysicalItem();
        item.setItemGroupCode(group);
        item.setItemGroupName(group + "组");
        item.setItemName(name);
        item.setQualitativeResult(text);
        item.setQuantityResult(number);
        return item;
    }

    private static DictPhysicalGroup group(String code) {
        DictPhysicalGroup group = new DictPhysicalGroup();
        group.setItemGroupCode(code);
        return group;
    }

    @Test
    public void anItemIsEnteredByANumberOrByTextOtherThanNull() {
        // Of items a to e, only a (a number) and d (a single space) pass. b is null in mixed case,
        // c is empty, and e has neither a number nor text.
        List<DictPhysicalItem> items = Arrays.asList(item("XCG", "a", null, 5.6), item("XCG", "b", "NuLL", null),
                item("XCG", "c", "", null), item("XCG", "d", " ", null), item("GGN", "e", null, null));
        List<DictPhysicalItem> entered = InputProcessor.removeAllNotInputedItem(items);
        assertEquals(2, entered.size());
        assertEquals("a", entered.get(0).getItemName());
        assertEquals("d", entered.get(1).getItemName());
        assertTrue(InputProcessor.hasInputed(group("XCG"), items));
        assertFalse(InputProcessor.hasInputed(group("GGN"), items));
        // A null group is answered with false rather than an error.
        assertFalse(InputProcessor.hasInputed(null, items));
    }

    @Test
    public void itemsAreFilteredAndClassifiedByGroupCode() {
        List<DictPhysicalItem> items = Arrays.asList(item("XCG", "a", "x", null), item("GGN", "b", "y", null), item("XCG", "c", "z", null));
        assertEquals(2, InputProcessor.filterByGroup(items, group("XCG")).size());
        Map<DictPhysicalGroup, List<DictPhysicalItem>> groups = InputProcessor.classifyByGroup(items);
        assertEquals(2, groups.size());
        // The lookup uses a new group with only its code set, so map keys must match on code.
        // Within a group, items keep their input order.
        assertEquals(Arrays.asList(items.get(0), items.get(2)), groups.get(group("XCG")));
        // The key kept for a group carries the name GGN组, which only the items hold. The key is
        // therefore built from an item rather than from the lookup group.
        assertEquals("GGN组", groups.keySet().stream().filter(g -> "GGN".equals(g.getItemGroupCode())).findFirst().get().getItemGroupName());
    }
}
