/*
 * Computes order amounts in a chain. The base price is the package promote price plus the promote
 * prices of selected recommended items. The total adds postage when a posted report is requested,
 * the discount sums cloud-coin value and bonus money, and the actual price is the total minus the
 * discount, clamped at zero. A null order yields 0 from every method.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;

import java.util.List;

public class PhysicalOrderProcessor {

    public static double getOriginTotalPrice(NewPhysicalExamOrder order) {
        double price;
        if(order == null) {
            price = 0;
        } else {
            price = 0;
            double packagePrice;
            // Prefers the package info's promote price and falls back to the order's own. Despite
            // the name, promote prices are used throughout.
            if(order.getPhysicalInfo() == null){
                packagePrice = order.getPricePromote();
            }else{
                packagePrice = order.getPhysicalInfo().getPricePromote();
            }
            double recommendItemPrice = 0;
            List<PhysicalItem> items = order.getPhysicalOrderDetailList();
            if (items != null)
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isRecommendSign() && items.get(i).isSelected())
                        recommendItemPrice += items.get(i).getPricePromote();
                }
            price += packagePrice + recommendItemPrice;
        }
        return price;
    }

    public static double getTotalPrice(NewPhysicalExamOrder order) {
        double price = 0;
        if(order != null){
            // Postage counts only when report posting is flagged. Example: base 230 plus postage
            // 10 gives 240.
            if(order.isPostReportSign()){
                price = order.getPostage();
            }
            price += getOriginTotalPrice(order);
        }
        return price;
    }

    public static double getActualPrice(NewPhysicalExamOrder order) {
        double price = 0;
        if(order != null){
            price = getTotalPrice(order)
                    - getDiscountPrice(order);
            // Example: total 240 minus discount 70 gives 170. A discount of 300 would give -60,
            // which is clamped to 0.
            price = Math.max(price, 0);
        }
        return price;
    }

    /**
     * 项目中积分和云币的优惠价值
     * @return double
     */
    public static double getDiscountPrice(NewPhysicalExamOrder order) {
        double price = 0;
        if (order != null) {
            double cloudPrice = 0;
            if (order.isUseCloud()) {
                // Cloud value is the price per coin times the coin count, for example 0.1 × 500 =
                // 50. It counts only when cloud use is flagged.
                cloudPrice = order.getMoneyPerCloud() * order.getCloudNum();
            }

            double scorePrice = 0;
            // With no bonus attached to the order, the score part stays 0.
            if (order.getLocUsedBonus() != null) {
               scorePrice = order.getLocUsedBonus().getBonusMoney();
            }
            price = cloudPrice + scorePrice;
        }

        return price;
    }
}
