package com.hk1949.jkhypat.mine.collection.activity;

import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper.CollectEnum;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The collection types as the server knows them: every type maps there and back, food as
 * "Recipe"; an unknown type has none.
 */
public class CollectionHelperTest {

    @Test
    public void typesMapBothWays() {
        for (CollectEnum type : CollectEnum.values()) {
            assertEquals(type, CollectionHelper.getCollectEnum(CollectionHelper.getEnumValue(type)));
        }
        assertEquals("Recipe", CollectionHelper.getEnumValue(CollectEnum.Food));
        assertEquals(CollectEnum.Food, CollectionHelper.getCollectEnum("Recipe"));
        assertNull(CollectionHelper.getCollectEnum("Food"));
        assertNull(CollectionHelper.getCollectEnum(null));
    }
}
