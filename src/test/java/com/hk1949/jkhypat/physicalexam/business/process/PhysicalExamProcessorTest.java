/*
 * Checks the processors that price exam packages and orders, pick recommended add-ons, group
 * packages by type, map dictionary entries and prune booking periods. The item and pkg helpers set
 * the origin price to twice and the sale price to one and a half times the promote price, so every
 * expected sum traces back to one number. Each processor is called through static methods on
 * objects built in place, with no screen or network involved.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.physicalexam.data.model.CrowdType;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectChild;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the package screens and the booking rest on: prices with the chosen add-on items, the
 * default choice of add-ons, the items an order keeps, the type grouping of a hospital's packages,
 * dictionary maps and the full booking periods.
 */
public class PhysicalExamProcessorTest {

    /**
     * Only the group name, the three prices and the recommend and present flags are set. The
     * selected flag is left to the processor or to the test.
     */
    private static PhysicalItem item(String name, double price, boolean recommend, int level, boolean present) {
        PhysicalItem item = new PhysicalItem();
        item.setItemGroupName(name);
        item.setPriceOrigin(price * 2);
        item.setPriceSale(price * 1.5);
        item.setPricePromote(price);
        item.setRecommendSign(recommend);
        item.setRecommendLevel(level);
        item.setPresentSign(present);
        return item;
    }

    /**
     * A package of promote price p has an origin price of 2p and a sale price of 1.5p, the same
     * ratios as the items, so totals add like for like.
     */
    private static PhysicalExamService pkg(String type, double promote) {
        PhysicalExamService service = new PhysicalExamService();
        service.setPhysicalType(type);
        service.setPricePromote(promote);
        service.setPriceOrigin(promote * 2);
        service.setPriceSale(promote * 1.5);
        return service;
    }

    @Test
    public void pricesAddOnlyTheChosenRecommendedItems() {
        PhysicalExamService service = pkg("01", 880);
        PhysicalItem base = item("血常规", 30, false, 0, false);
        PhysicalItem level1 = item("颈动脉彩超", 220, true, 1, false);
        PhysicalItem level2 = item("肿瘤标志物", 300, true, 2, false);
        PhysicalItem present = item("体检早餐", 0, false, 0, true);
        service.setPhysicalPackageGroupList(new ArrayList<>(Arrays.asList(base, level1, level2, present)));

        // The recommended items are those with the recommend sign, in list order, so the base and
        // present items are not among them.
        assertTrue(PhysicalExamProcessor.haveRecommend(service));
        assertEquals(Arrays.asList(level1, level2), PhysicalExamProcessor.getRecommendItems(service));
        // Before any choice the promote price is the package's own 880, because unselected
        // recommendations add nothing.
        assertEquals(880, PhysicalExamProcessor.getPromotePrice(service), 0.001);

        // Auto-check selects only the level 1 recommendation and leaves the level 2 one off.
        PhysicalExamProcessor.autoCheckRecommendItem(service);
        assertTrue(level1.isSelected());
        assertFalse(level2.isSelected());
        // 880 plus the chosen 220 gives 1100. The origin price is 1760 plus 2 × 220 = 440, and the
        // sale price is 1320 plus 1.5 × 220 = 330.
        assertEquals(1100, PhysicalExamProcessor.getPromotePrice(service), 0.001);
        assertEquals(1760 + 440, PhysicalExamProcessor.getOriginPrice(service), 0.001);
        assertEquals(1320 + 330, PhysicalExamProcessor.getSalePrice(service), 0.001);

        // An order keeps every non-recommended item plus the selected recommended ones, so the
        // unselected level 2 item drops out.
        assertEquals(Arrays.asList(base, level1, present), PhysicalItemProcessor.getPhysicalItemsForOrder(service.getPhysicalPackageGroupList()));
        // The present item counts as non-recommended.
        assertEquals(Arrays.asList(base, present), PhysicalItemProcessor.getNonRecommentItems(service));
        // The item sum uses promote prices: 30 + 220 = 250.
        assertEquals(250, PhysicalItemProcessor.getPriceOfItems(Arrays.asList(base, level1)), 0.001);
        // A null package is answered with false rather than an error.
        assertFalse(PhysicalExamProcessor.haveRecommend(null));
    }

    @Test
    public void packagesAreGroupedByTypeInOrderOfFirstAppearance() {
        PhysicalExamService a1 = pkg("01", 1);
        PhysicalExamService b1 = pkg("02", 2);
        PhysicalExamService a2 = pkg("01", 3);
        List<PhysicalExamService> packages = Arrays.asList(a1, b1, a2);

        // The type list keeps the first package of each type, in order of first appearance: a1 for
        // type 01 and b1 for type 02.
        assertEquals(Arrays.asList(a1, b1), PhysicalExamProcessor.getPhysicalTypes(packages));
        // Each type contributes its first package as a label entry, followed by all packages of
        // that type: a1, then a1 and a2 for 01, then b1, then b1 for 02.
        assertEquals(Arrays.asList(a1, a1, a2, b1, b1), PhysicalExamProcessor.getClassifyPackages(packages));
        // The label positions 0 and 3 are counted in that classified list, one per type.
        assertEquals(Arrays.asList(0, 3), PhysicalExamProcessor.getClassifyPhysicalPackagesLabelIndex(packages));
        // b1 is first found at index 3, its label entry, rather than at 4.
        assertEquals(3, PhysicalExamProcessor.getTypeIndexOfClassifyPackages(b1,
                PhysicalExamProcessor.getClassifyPackages(packages)));
        // Filtering by type keeps the input order.
        assertEquals(Arrays.asList(a1, a2), PhysicalExamProcessor.getPhysicalPackagesByType(packages, "01"));
        // Type 05 counts as young, and a null type is answered with false.
        assertTrue(PhysicalExamProcessor.isYoungPhysical(pkg("05", 1)));
        assertFalse(PhysicalExamProcessor.isYoungPhysical(pkg(null, 1)));
    }

    @Test
    public void everyTopLevelCategoryIsKeptWithItsChildren() {
        ExamProjectCategory routine = category("01", "0101", "0102");
        ExamProjectCategory imaging = category("02", "0201");
        // Each top-level category comes back as one entry holding all its children: two for 01 and
        // one for 02.
        List<ExamProjectCategory> grouped = PhysicalItemProcessor.getClassName(Arrays.asList(routine, imaging));
        assertEquals(2, grouped.size());
        assertEquals(2, grouped.get(0).getChildList().size());
        assertEquals(1, grouped.get(1).getChildList().size());
    }

    @Test
    public void aGroupedCategoryKeepsItsCodeAndName() {
        ExamProjectCategory routine = category("01", "0101");
        routine.setClassName("常规检查");
        // The grouped entry keeps the top-level code and name.
        ExamProjectCategory grouped = PhysicalItemProcessor.getClassName(Arrays.asList(routine)).get(0);
        assertEquals("01", grouped.getClassCode());
        assertEquals("常规检查", grouped.getClassName());
    }

    /**
     * Children are added straight to getChildList(), so a new category must already hold a list.
     */
    private static ExamProjectCategory category(String code, String... childCodes) {
        ExamProjectCategory category = new ExamProjectCategory();
        category.setClassCode(code);
        for (String childCode : childCodes) {
            ExamProjectChild child = new ExamProjectChild();
            child.setClassCode(childCode);
            category.getChildList().add(child);
        }
        return category;
    }

    @Test
    public void dictionaryEntriesMapValueToLabel() {
        CrowdType young = new CrowdType();
        young.setValue("1");
        young.setLabel("青年");
        CrowdType again = new CrowdType();
        again.setValue("1");
        again.setLabel("青少年");
        // Entries with the same value collapse to one key, and the later label wins.
        Map<String, String> crowds = PhysicalExamProcessor.getCrowdType(Arrays.asList(young, again));
        assertEquals(1, crowds.size());
        assertEquals("青少年", crowds.get("1"));
    }

    @Test
    public void orderTotalsAddPostageAndTakeOffCloudsAndBonus() {
        NewPhysicalExamOrder order = new NewPhysicalExamOrder();
        order.setPricePromote(500);
        PhysicalItem chosen = item("彩超", 100, true, 1, false);
        chosen.setSelected(true);
        order.setPhysicalOrderDetailList(new ArrayList<>(Arrays.asList(item("血常规", 30, false, 0, false), chosen)));
        // The origin total is the order's own 500 plus the selected recommended 100. The
        // non-recommended 30 is not added.
        assertEquals(600, PhysicalOrderProcessor.getOriginTotalPrice(order), 0.001);
        order.setPostReportSign(true);
        order.setPostage(12.0);
        // With the report posted, the postage of 12 is added, giving 612.
        assertEquals(612, PhysicalOrderProcessor.getTotalPrice(order), 0.001);
        order.setUseCloud(true);
        order.setMoneyPerCloud(0.01);
        order.setCloudNum(500);
        // 500 clouds at 0.01 each take off 5, so 612 − 5 = 607.
        assertEquals(5, PhysicalOrderProcessor.getDiscountPrice(order), 0.001);
        assertEquals(607, PhysicalOrderProcessor.getActualPrice(order), 0.001);
        order.setCloudNum(100000);
        // A discount larger than the total gives 0, never a negative price.
        assertEquals(0, PhysicalOrderProcessor.getActualPrice(order), 0.001);
        // A null order totals 0.
        assertEquals(0, PhysicalOrderProcessor.getTotalPrice(null), 0.001);
    }

    @Test
    public void fullBookingPeriodsAndEmptyDaysAreDropped() {
        GroupPhysicalBookingTime day1 = new GroupPhysicalBookingTime();
        GroupPhysicalBookingTime.Booking open = booking(20, 5);
        GroupPhysicalBookingTime.Booking full = booking(20, 20);
        day1.setBookings(new ArrayList<>(Arrays.asList(open, full)));
        GroupPhysicalBookingTime day2 = new GroupPhysicalBookingTime();
        day2.setBookings(new ArrayList<GroupPhysicalBookingTime.Booking>());
        GroupPhysicalBookingTime day3 = new GroupPhysicalBookingTime();
        day3.setBookings(new ArrayList<>(Arrays.asList(booking(3, 3))));
        List<GroupPhysicalBookingTime> days = new ArrayList<>(Arrays.asList(day1, day2, day3));

        // Filters the list in place and drops periods whose current count has reached the limit.
        // day2, empty from the start, is removed. day3, emptied only by removing its full period,
        // stays in the list.
        GroupPhysicalTimeProcessor.filterAppointFullDate(days);

        assertEquals(Arrays.asList(day1, day3), days);
        assertEquals(Arrays.asList(open), day1.getBookings());
        assertTrue(day3.getBookings().isEmpty());
    }

    /**
     * A period is full when current equals limit, as with 20 of 20 and 3 of 3.
     */
    private static GroupPhysicalBookingTime.Booking booking(int limit, int current) {
        GroupPhysicalBookingTime.Booking booking = new GroupPhysicalBookingTime.Booking();
        booking.setLimitPersonCount(limit);
        booking.setCurrentPersonCount(current);
        return booking;
    }
}
