/*
 * Builds an order from a package with a promote price of 300, three detail items and a postage of
 * 12. It then checks how the total, the discount and the actual price are derived. The order
 * helper returns a fresh order on each call, so flags and counts changed in one test never reach
 * the other.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.wealth.data.model.Bonus;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The exam order's price: package plus chosen recommended items, postage when the report is
 * posted, less cloud coins and the bonus, never below zero.
 */
public class PhysicalOrderProcessorTest {

    /**
     * Only the promote price and the two flags matter for the totals checked here.
     */
    private static PhysicalItem item(double price, boolean recommended, boolean selected) {
        PhysicalItem item = new PhysicalItem();
        item.setPricePromote(price);
        item.setRecommendSign(recommended);
        item.setSelected(selected);
        return item;
    }

    private static NewPhysicalExamOrder order() {
        NewPhysicalExamOrder order = new NewPhysicalExamOrder();
        PhysicalExamService info = new PhysicalExamService();
        info.setPricePromote(300.0);
        order.setPhysicalInfo(info);
        // only the selected recommended item counts
        order.setPhysicalOrderDetailList(Arrays.asList(item(50, true, true), item(80, true, false), item(20, false, true)));
        order.setPostage(12.0);
        return order;
    }

    @Test
    public void totalAddsChosenRecommendedItemsAndPostageOnlyWhenPosted() {
        NewPhysicalExamOrder order = order();
        // 300 plus the selected recommended 50 gives 350. The unselected 80 and the
        // non-recommended 20 are left out.
        assertEquals(350, PhysicalOrderProcessor.getOriginTotalPrice(order), 1e-9);
        assertEquals(350, PhysicalOrderProcessor.getTotalPrice(order), 1e-9);
        order.setPostReportSign(true);
        // Postage applies only once the report is posted: 350 + 12 = 362.
        assertEquals(362, PhysicalOrderProcessor.getTotalPrice(order), 1e-9);
        // without the package info the order's own price stands for the package
        order.setPhysicalInfo(null);
        order.setPricePromote(100);
        // 100 + 50 + 12 = 162.
        assertEquals(162, PhysicalOrderProcessor.getTotalPrice(order), 1e-9);
    }

    @Test
    public void discountCountsCloudsOnlyWhenUsedAndTheBonusAlways() {
        NewPhysicalExamOrder order = order();
        order.setCloudNum(500);
        order.setMoneyPerCloud(0.1);
        // Clouds count nothing until useCloud is set, even with 500 clouds at 0.1 each.
        assertEquals(0, PhysicalOrderProcessor.getDiscountPrice(order), 1e-9);
        order.setUseCloud(true);
        Bonus bonus = new Bonus();
        bonus.setBonusMoney(10);
        order.setLocUsedBonus(bonus);
        // 500 × 0.1 = 50 plus the bonus of 10 makes 60. The report is not posted here, so 350 − 60
        // = 290.
        assertEquals(60, PhysicalOrderProcessor.getDiscountPrice(order), 1e-9);
        assertEquals(290, PhysicalOrderProcessor.getActualPrice(order), 1e-9);
        order.setCloudNum(5000);
        // 5000 clouds are worth 500, more than the total, so the price stops at 0.
        assertEquals(0, PhysicalOrderProcessor.getActualPrice(order), 1e-9);
    }
}
