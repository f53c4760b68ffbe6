package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The mall, its orders, payment and the wallet.
 * <ul>
 * <li>Catalogue from the seed: product classes ("productClasses", a tree), products ("products";
 * the deal price is the promotion price, else the original price), pick-up points
 * ("pickUpLocations"), shipment tracks ("expressTracks").</li>
 * <li>The cart (table "productCart"): rows of the user, totals of the chosen rows computed from the
 * catalogue.</li>
 * <li>Product orders (table "productOrder"): the price is computed from the catalogue, less the
 * clouds and the bonuses used; every order starts unpaid (1); close, delete,
 * refund, receipt and evaluation move its state (1 unpaid, 2 paid, 3 shipped, 4 received,
 * 5 refunding, 6 done, 9 closed).</li>
 * <li>Payment is billing and is not rebuilt: the WeChat pre-pay, the Alipay signature and the
 * UnionPay order answer a payment request for the order, and nothing marks an order paid; the
 * WeChat order query answers NOTPAY.</li>
 * <li>The cloud wallet (tables "cloudAccount", "cloudRecord"): balance, purchases (unpaid
 * orders), gifts, records, payment by balance (checked, answers unpaid); recharge cards from
 * the seed ("rechargeCards", each bound once); the cloud's price from the seed
 * ("virtualCurrency").</li>
 * <li>Bonuses (table "bonus"): every user gets a copy of the seed's "bonuses" on first use;
 * "currentStatus" "0" unused, "1" used; useBonusType "1" everywhere, "2" the mall, "3" exams.</li>
 * </ul>
 */
class MallApi implements Area {

    static final String CART = "productCart";
    static final String ORDERS = "productOrder";
    static final String CLOUD_ACCOUNT = "cloudAccount";
    static final String CLOUD_RECORD = "cloudRecord";
    static final String CLOUD_ORDER = "cloudOrder";
    static final String BONUS = "bonus";
    static final String USED_CARDS = "usedRechargeCard";
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void register(Router router) {
        registerCatalogue(router);
        registerCart(router);
        registerOrders(router);
        registerPayment(router);
        registerWallet(router);
        registerBonus(router);
    }

    // ------------------------------------------------------------------ catalogue

    private void registerCatalogue(Router router) {
        router.on("productClass/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonArray tree = new JsonArray();
                for (JsonObject top : Seed.list("productClasses")) {
                    tree.add(classView(req, top));
                }
                return Reply.ok(tree);
            }
        });
        router.on("product/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String productClass = req.param("productClass");
                String search = req.param("search");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject product : Seed.list("products")) {
                    if (productClass != null && !productClass.isEmpty()
                            && !inClass(Json.str(product, "productClass"), productClass)) {
                        continue;
                    }
                    if (search != null && !search.isEmpty() && !Json.str(product, "productName").contains(search)) {
                        continue;
                    }
                    rows.add(productView(req, product));
                }
                return Reply.page(rows, req);
            }
        });
        router.on("product/getById/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(productView(req, product(req.argInt(0))));
            }
        });
        router.on("product/queryStatus", new Handler() {
            @Override
            public Object handle(Request req) {
                // "1" in stock where the product is sold, "0" in the counties of its notSalesArea.
                JsonObject product = product(req.intParam("productIdNo", 0));
                String county = req.param("countyCode", "");
                String notSold = Json.str(product, "notSalesArea");
                boolean sold = notSold == null || county.isEmpty() || !(("," + notSold + ",").contains("," + county + ","));
                return Reply.ok(sold ? "1" : "0");
            }
        });
        router.on("product/descPage/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject product = product(req.argInt(0));
                return Reply.html(Json.str(product, "productName"), "<h3>" + Json.str(product, "productName")
                        + "</h3><p>" + Json.str(product, "promoteDesc") + "</p><p>" + Json.str(product, "productSpec") + "</p>");
            }
        });
        router.on("pickUpLocation/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject place : Seed.list("pickUpLocations")) {
                    if (matches(place, "province", req.param("province")) && matches(place, "city", req.param("city"))
                            && matches(place, "county", req.param("county"))) {
                        rows.add(place);
                    }
                }
                return Reply.ok(Reply.array(rows));
            }
        });
        router.on("kuaidi100/query", new Handler() {
            @Override
            public Object handle(Request req) {
                String company = req.required("type");
                String number = req.required("postid");
                for (JsonObject track : Seed.list("expressTracks")) {
                    if (company.equals(Json.str(track, "company")) && number.equals(Json.str(track, "nu"))) {
                        return Reply.ok(track);
                    }
                }
                throw new ApiException("查询无结果, 请检查快递单号");
            }
        });
    }

    private static boolean matches(JsonObject row, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(Json.str(row, field));
    }

    /** A class node as ProductClassBean: pictures made absolute, no product of its own. */
    private static JsonObject classView(Request req, JsonObject node) {
        JsonObject view = node.deepCopy();
        FileApi.absolutePic(req, view, "picPath");
        FileApi.absolutePic(req, view, "appHomepagePic");
        view.add("productInfo", JsonNull.INSTANCE);
        if (node.has("childList")) {
            JsonArray children = new JsonArray();
            for (JsonElement child : node.getAsJsonArray("childList")) {
                children.add(classView(req, child.getAsJsonObject()));
            }
            view.add("childList", children);
        }
        return view;
    }

    /** True when the product's class is the wanted class or one of its sub-classes. */
    private static boolean inClass(String productClass, String wanted) {
        if (wanted.equals(productClass)) {
            return true;
        }
        for (JsonObject top : Seed.list("productClasses")) {
            if (wanted.equals(Json.str(top, "classCode")) && top.has("childList")) {
                for (JsonElement child : top.getAsJsonArray("childList")) {
                    if (productClass.equals(Json.str(child.getAsJsonObject(), "classCode"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static JsonObject product(int productIdNo) {
        JsonObject product = Seed.find("products", "productIdNo", productIdNo);
        if (product == null) {
            throw new ApiException(ApiException.NOT_FOUND, "商品不存在");
        }
        return product;
    }

    /** A product as ProductBean: pictures and the description page as addresses the app loads. */
    static JsonObject productView(Request req, JsonObject product) {
        JsonObject view = product.deepCopy();
        FileApi.absolutePic(req, view, "productPic");
        FileApi.absolutePic(req, view, "productThumbPic");
        view.addProperty("productDesc", req.baseUrl() + Router.API_PREFIX + "product/descPage/" + Json.str(product, "productIdNo"));
        return view;
    }

    /** The price a buyer pays for one piece: the promotion price, else the original price. */
    static double dealPrice(JsonObject product) {
        JsonElement promote = product.get("pricePromote");
        if (promote != null && !promote.isJsonNull()) {
            return promote.getAsDouble();
        }
        return product.get("priceOrigin").getAsDouble();
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ------------------------------------------------------------------ cart

    private void registerCart(Router router) {
        router.on("productCart/save", new Handler() {
            @Override
            public Object handle(Request req) {
                int userId = req.userId();
                JsonObject body = req.object();
                JsonObject product = product(Json.integer(body, "productIdNo", 0));
                int buyNumber = Json.integer(body, "buyNumber", 1);
                if (buyNumber <= 0) {
                    throw new ApiException("购买数量无效");
                }
                boolean selfCarry = Json.bool(body, "isSelfCarry");
                String position = selfCarry ? Json.str(body, "selfGetPosition") : null;
                // The same product delivered the same way is one row whose quantity grows.
                for (JsonObject row : Store.where(CART, "personIdNo", userId)) {
                    if (Json.integer(row, "productIdNo", 0) == Json.integer(product, "productIdNo", 0)
                            && Json.bool(row, "isSelfCarry") == selfCarry
                            && (position == null ? Json.str(row, "selfGetPosition") == null : position.equals(Json.str(row, "selfGetPosition")))) {
                        row.addProperty("buyNumber", Json.integer(row, "buyNumber", 0) + buyNumber);
                        return Reply.ok(row);
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("personIdNo", userId);
                row.addProperty("productIdNo", Json.integer(product, "productIdNo", 0));
                row.addProperty("stockIdNo", Json.str(product, "stockIdNo"));
                row.addProperty("buyNumber", buyNumber);
                row.addProperty("isChosen", !body.has("isChosen") || Json.bool(body, "isChosen"));
                row.addProperty("isSelfCarry", selfCarry);
                row.addProperty("selfGetPosition", position);
                return Reply.ok(Store.insert(CART, "cartIdNo", row));
            }
        });
        router.on("productCart/queryList/*", new Handler() {
            @Override
            public Object handle(Request req) {
                MemberApi.personOfUser(req.user(), req.argInt(0));
                return Reply.ok(cartView(req, req.argInt(0)));
            }
        });
        router.on("productCart/count/*", new Handler() {
            @Override
            public Object handle(Request req) {
                MemberApi.personOfUser(req.user(), req.argInt(0));
                return Reply.ok(Store.where(CART, "personIdNo", req.argInt(0)).size());
            }
        });
        router.on("productCart/update", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(updateCartRow(req.userId(), req.object()));
            }
        });
        router.on("productCart/updateList", new Handler() {
            @Override
            public Object handle(Request req) {
                int userId = req.userId();
                for (JsonElement item : req.array()) {
                    updateCartRow(userId, item.getAsJsonObject());
                }
                return Reply.ok();
            }
        });
        router.on("productCart/deleteList", new Handler() {
            @Override
            public Object handle(Request req) {
                int userId = req.userId();
                JsonArray ids = req.array();
                for (JsonElement id : ids) {
                    Store.owned(CART, id.getAsInt(), userId);
                }
                for (JsonElement id : ids) {
                    Store.remove(CART, id.getAsInt());
                }
                return Reply.ok();
            }
        });
    }

    private static JsonObject updateCartRow(int userId, JsonObject body) {
        JsonObject row = Store.owned(CART, Json.integer(body, "cartIdNo", 0), userId);
        if (body.has("buyNumber")) {
            int buyNumber = Json.integer(body, "buyNumber", 0);
            if (buyNumber <= 0) {
                throw new ApiException("购买数量无效");
            }
            row.addProperty("buyNumber", buyNumber);
        }
        if (body.has("isChosen")) {
            row.addProperty("isChosen", Json.bool(body, "isChosen"));
        }
        return row;
    }

    /**
     * The cart as ShoppingCartResBean: the rows with their products, and for the chosen rows the
     * goods total at deal prices, the postage (the highest postage of the chosen products: one
     * parcel) and what the promotions took off the original prices.
     */
    private static JsonObject cartView(Request req, int personIdNo) {
        JsonArray rows = new JsonArray();
        double total = 0;
        double postage = 0;
        double reduced = 0;
        for (JsonObject row : Store.where(CART, "personIdNo", personIdNo)) {
            JsonObject product = product(Json.integer(row, "productIdNo", 0));
            JsonObject view = row.deepCopy();
            view.add("productInfo", productView(req, product));
            rows.add(view);
            if (Json.bool(row, "isChosen")) {
                int n = Json.integer(row, "buyNumber", 0);
                total += dealPrice(product) * n;
                reduced += (product.get("priceOrigin").getAsDouble() - dealPrice(product)) * n;
                postage = Math.max(postage, product.get("postage").getAsDouble());
            }
        }
        JsonObject cart = new JsonObject();
        cart.add("productCartList", rows);
        cart.addProperty("finalTotalPrice", money(total));
        cart.addProperty("finalPostage", money(postage));
        cart.addProperty("reducedPrice", money(reduced));
        return cart;
    }

    // ------------------------------------------------------------------ orders

    private void registerOrders(Router router) {
        router.on("productOrder/save", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(saveOrder(req, req.user(), req.object()));
            }
        });
        router.on("productOrder/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                List<JsonObject> rows = Store.where(ORDERS, "personIdNo", personIdNo);
                Collections.reverse(rows);
                return Reply.page(rows, req);
            }
        });
        router.on("productOrder/update", new Handler() {
            @Override
            public Object handle(Request req) {
                // The consignee may change; the state is not the client's to set.
                JsonObject body = req.object();
                JsonObject order = Store.owned(ORDERS, Json.integer(body, "orderIdNo", 0), req.userId());
                if (body.has("consigneeAddr")) {
                    order.add("consigneeAddress", body.get("consigneeAddr"));
                }
                Json.copy(body, order, "consignee", "consigneeAddress", "consigneePhone");
                return Reply.ok(order);
            }
        });
        router.on("productOrder/close/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = move(req, 9, 1);
                releaseBonuses(order);
                return Reply.ok(order);
            }
        });
        router.on("productOrder/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = Store.owned(ORDERS, req.argInt(0), req.userId());
                int state = Json.integer(order, "currentStatus", 0);
                if (state != 9 && state != 6 && state != 11) {
                    throw new ApiException("该订单不能删除");
                }
                Store.remove(ORDERS, req.argInt(0));
                return Reply.ok();
            }
        });
        router.on("productOrder/refund/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = move(req, 5, 2, 3);
                order.addProperty("refundReason", req.param("refundReason"));
                return Reply.ok(order);
            }
        });
        router.on("productOrder/received/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(move(req, 4, 3));
            }
        });
        router.on("orderappraise/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                JsonObject order = Store.owned(ORDERS, Json.integer(body, "orderIdNo", 0), req.userId());
                if (Json.integer(order, "currentStatus", 0) != 4) {
                    throw new ApiException("该订单不能评价");
                }
                JsonObject appraise = new JsonObject();
                Json.copy(body, appraise, "pointsCover", "pointsSpeed", "pointsAttitude");
                order.add("orderAppraise", appraise);
                order.addProperty("currentStatus", 6);
                return Reply.ok(order);
            }
        });
        router.on("productappraise/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                JsonObject order = Store.owned(ORDERS, Json.integer(body, "orderIdNo", 0), req.userId());
                int state = Json.integer(order, "currentStatus", 0);
                if (state != 4 && state != 6) {
                    throw new ApiException("该订单不能评价");
                }
                for (JsonElement item : order.getAsJsonArray("productOrderDetailList")) {
                    JsonObject detail = item.getAsJsonObject();
                    if (Json.integer(detail, "productIdNo", 0) == Json.integer(body, "productIdNo", -1)) {
                        detail.addProperty("currentStatus", 1);
                        Json.copy(body, detail, "pointsAll", "comment");
                        return Reply.ok(detail);
                    }
                }
                throw new ApiException(ApiException.NOT_FOUND, "订单中没有该商品");
            }
        });
    }

    /** Moves the user's order in the path to state "to" when it is in one of the states "from". */
    private static JsonObject move(Request req, int to, int... from) {
        JsonObject order = Store.owned(ORDERS, req.argInt(0), req.userId());
        int state = Json.integer(order, "currentStatus", 0);
        for (int allowed : from) {
            if (state == allowed) {
                order.addProperty("currentStatus", to);
                return order;
            }
        }
        throw new ApiException("订单状态不允许此操作");
    }

    /**
     * Creates an order from its product lines (productIdNo, buyNum): prices from the catalogue,
     * the postage of one parcel, the clouds (cloudNum, worth the cloud's price each, at most the
     * balance) and the bonuses (bonusIdNos, the user's unused ones) taken off. Every order starts
     * unpaid, also one that the clouds and bonuses cover: only billing marks an order paid, and
     * billing answers unpaid. The ordered products leave the cart.
     */
    static JsonObject saveOrder(Request req, JsonObject user, JsonObject body) {
        int userId = user.get("personIdNo").getAsInt();
        JsonArray lines = body.has("productOrderDetailList") ? body.getAsJsonArray("productOrderDetailList") : new JsonArray();
        if (lines.size() == 0) {
            throw new ApiException("订单中没有商品");
        }
        JsonArray details = new JsonArray();
        double goods = 0;
        double postage = 0;
        Set<Integer> productIds = new HashSet<>();
        for (JsonElement item : lines) {
            JsonObject line = item.getAsJsonObject();
            JsonObject product = product(Json.integer(line, "productIdNo", 0));
            int n = Json.integer(line, "buyNum", 0);
            if (n <= 0) {
                throw new ApiException("购买数量无效");
            }
            double price = dealPrice(product);
            JsonObject detail = new JsonObject();
            detail.addProperty("detailIdNo", Store.nextId("productOrderDetail"));
            detail.addProperty("personIdNo", userId);
            Json.copy(product, detail, "productIdNo", "stockIdNo", "productClass", "productCode", "productName", "postage", "priceSale");
            detail.addProperty("productPic", Json.str(product, "productThumbPic"));
            FileApi.absolutePic(req, detail, "productPic");
            detail.addProperty("buyNum", n);
            detail.addProperty("priceSell", price);
            detail.addProperty("charge", money(price * n));
            detail.addProperty("currentStatus", 0);
            details.add(detail);
            goods += price * n;
            postage = Math.max(postage, product.get("postage").getAsDouble());
            productIds.add(Json.integer(product, "productIdNo", 0));
        }
        double total = goods + postage;

        double bonusMoney = 0;
        List<JsonObject> bonuses = new ArrayList<>();
        if (body.has("bonusIdNos") && body.get("bonusIdNos").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("bonusIdNos")) {
                JsonObject bonus = Store.owned(BONUS, id.getAsInt(), userId);
                if (!usable(bonus, "2") || goods < bonus.get("minGoodsAmount").getAsDouble()) {
                    throw new ApiException("红包不可用: " + Json.str(bonus, "bonusTitle"));
                }
                bonuses.add(bonus);
                bonusMoney += bonus.get("bonusMoney").getAsDouble();
            }
        }
        bonusMoney = Math.min(bonusMoney, total);

        double price = cloudPrice();
        double cloudNum = body.has("cloudNum") ? body.get("cloudNum").getAsDouble() : 0;
        if (cloudNum < 0 || cloudNum > balance(userId)) {
            throw new ApiException("彩云余额不足");
        }
        double cloudMoney = Math.min(cloudNum * price, total - bonusMoney);
        cloudNum = cloudMoney / price;
        double finalTotal = money(total - bonusMoney - cloudMoney);

        JsonObject order = new JsonObject();
        order.addProperty("personIdNo", userId);
        order.addProperty("orderDateTime", System.currentTimeMillis());
        order.addProperty("currentStatus", 1);
        Json.copy(body, order, "consignee", "consigneeAddress", "consigneePhone", "invoiceInfo", "message", "productOrderBilling");
        order.addProperty("productsMoney", money(goods));
        order.addProperty("freightCost", money(postage));
        order.addProperty("bonus", money(bonusMoney));
        order.addProperty("accountPayment", money(cloudMoney));
        order.addProperty("cloudNum", cloudNum);
        order.addProperty("charge", finalTotal);
        order.add("productOrderDetailList", details);
        JsonArray bonusIds = new JsonArray();
        for (JsonObject bonus : bonuses) {
            bonusIds.add(bonus.get("bonusIdNo"));
        }
        order.add("bonusIdNos", bonusIds);
        Store.insert(ORDERS, "orderIdNo", order);
        for (JsonObject bonus : bonuses) {
            bonus.addProperty("currentStatus", "1");
        }
        if (cloudNum > 0) {
            addClouds(userId, -cloudNum, "商品订单抵扣", 0);
        }
        for (JsonObject row : Store.where(CART, "personIdNo", userId)) {
            if (productIds.contains(Json.integer(row, "productIdNo", 0))) {
                Store.remove(CART, Json.integer(row, "cartIdNo", 0));
            }
        }

        JsonObject priceInfo = new JsonObject();
        priceInfo.addProperty("productsMoney", money(goods));
        priceInfo.addProperty("postage", money(postage));
        priceInfo.addProperty("bonusMoney", money(bonusMoney));
        priceInfo.addProperty("cloudMoney", money(cloudMoney));
        priceInfo.addProperty("finalTotalPrice", finalTotal);
        JsonObject data = new JsonObject();
        data.add("orderIdNo", order.get("orderIdNo"));
        data.add("priceInfo", priceInfo);
        data.add("order", order);
        return data;
    }

    /** A closed order gives its bonuses and clouds back. */
    private static void releaseBonuses(JsonObject order) {
        int userId = Json.integer(order, "personIdNo", 0);
        if (order.has("bonusIdNos")) {
            for (JsonElement id : order.getAsJsonArray("bonusIdNos")) {
                JsonObject bonus = Store.get(BONUS, id.getAsInt());
                if (bonus != null) {
                    bonus.addProperty("currentStatus", "0");
                }
            }
            order.add("bonusIdNos", new JsonArray());
        }
        double clouds = order.has("cloudNum") ? order.get("cloudNum").getAsDouble() : 0;
        if (clouds > 0) {
            addClouds(userId, clouds, "取消订单退回", 1);
            order.addProperty("cloudNum", 0);
        }
    }

    // ------------------------------------------------------------------ payment (billing: unpaid)

    private void registerPayment(Router router) {
        router.on("weixinPay/prePayOrder", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject payment = payment(req, req.required("out_trade_no"), "weixin");
                JsonObject data = new JsonObject();
                data.addProperty("return_code", "SUCCESS");
                // The app id, merchant id and sign are fixed texts, so the WeChat client cannot
                // start a payment with this answer; a real WeChat pre-pay answer carries the
                // merchant's own ids and a signature computed over its fields.
                data.addProperty("appid", "wx_stand_in");
                data.addProperty("mch_id", "stand_in");
                data.addProperty("prepay_id", "wx" + Json.str(payment, "paymentIdNo"));
                data.addProperty("nonce_str", Long.toHexString(System.nanoTime()));
                data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("sign", "stand_in");
                return Reply.ok(data);
            }
        });
        router.on("weixinPay/orderQuery", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                JsonObject data = new JsonObject();
                data.addProperty("out_trade_no", req.param("out_trade_no"));
                data.addProperty("trade_state", "NOTPAY");
                return Reply.ok(data);
            }
        });
        router.on("aliAppPay/sign", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject payment = payment(req, req.required("orderIdNo"), "ali");
                // The order string holds only the order number, total_fee and the fixed sign
                // "stand_in"; a real Alipay app-pay order string carries the full set of order
                // parameters and a signature that Alipay checks.
                return Reply.ok("out_trade_no=\"" + Json.str(payment, "orderIdNo") + "\"&total_fee=\""
                        + req.param("total_fee") + "\"&sign=\"stand_in\"");
            }
        });
        router.on("unionPay/getOrder", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject payment = payment(req, req.required("orderId"), "union");
                JsonObject data = new JsonObject();
                data.addProperty("respCode", "00");
                data.addProperty("tn", "tn" + Json.str(payment, "paymentIdNo"));
                return Reply.ok(data);
            }
        });
    }

    /**
     * Records a payment request for an order of the user that is still to be paid (a product
     * order, else a cloud purchase or another area's order); the request stays unpaid.
     */
    private static JsonObject payment(Request req, String orderIdNo, String channel) {
        int userId = req.userId();
        if (orderIdNo.matches("\\d+")) {
            JsonObject order = Store.get(ORDERS, Integer.parseInt(orderIdNo));
            if (order != null && Json.integer(order, "personIdNo", -1) == userId
                    && Json.integer(order, "currentStatus", 0) != 1) {
                throw new ApiException("订单无需支付");
            }
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("personIdNo", userId);
        payment.addProperty("orderIdNo", orderIdNo);
        payment.addProperty("channel", channel);
        payment.addProperty("paid", false);
        return Store.insert("payment", "paymentIdNo", payment);
    }

    // ------------------------------------------------------------------ wallet

    static double cloudPrice() {
        return Seed.object("virtualCurrency").get("virtualCurrencyValue").getAsDouble();
    }

    static double balance(int personIdNo) {
        JsonObject account = Store.get(CLOUD_ACCOUNT, personIdNo);
        return account == null ? 0 : account.get("balance").getAsDouble();
    }

    /** Changes the balance by "clouds" and writes the record (dispatchType 1 in, 0 out). */
    static void addClouds(int personIdNo, double clouds, String content, int dispatchType) {
        JsonObject account = Store.get(CLOUD_ACCOUNT, personIdNo);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("personIdNo", personIdNo);
            account.addProperty("balance", 0);
            Store.insert(CLOUD_ACCOUNT, "personIdNo", account);
        }
        account.addProperty("balance", money(account.get("balance").getAsDouble() + clouds));
        JsonObject record = new JsonObject();
        record.addProperty("personIdNo", personIdNo);
        record.addProperty("content", content);
        record.addProperty("dispatchType", dispatchType);
        record.addProperty("dispatchCloudNumber", money(Math.abs(clouds)));
        record.addProperty("dispatchCloudTime", System.currentTimeMillis());
        Store.insert(CLOUD_RECORD, "recordNo", record);
    }

    private void registerWallet(Router router) {
        router.on("virtualCurrency/getNumber/*", new Handler() {
            @Override
            public Object handle(Request req) {
                MemberApi.personOfUser(req.user(), req.argInt(0));
                return Reply.ok(balance(req.argInt(0)));
            }
        });
        router.on("virtualCurrency/queryInfo/*", new Handler() {
            @Override
            public Object handle(Request req) {
                double n = Double.parseDouble(req.arg(0));
                JsonObject info = Seed.object("virtualCurrency").deepCopy();
                info.addProperty("virtualCurrencyNum", n);
                info.addProperty("charge", money(n * cloudPrice()));
                return Reply.ok(info);
            }
        });
        router.on("virtualCurrency/purchase", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                int userId = req.userId();
                double n = Json.str(body, "virtualCurrencyNum") == null ? 0 : Double.parseDouble(Json.str(body, "virtualCurrencyNum"));
                if (n <= 0) {
                    throw new ApiException("请输入彩云数量");
                }
                JsonObject order = new JsonObject();
                order.addProperty("personIdNo", userId);
                order.addProperty("virtualCurrencyCode", Json.str(Seed.object("virtualCurrency"), "virtualCurrencyCode"));
                order.addProperty("virtualCurrencyNum", n);
                order.addProperty("charge", money(n * cloudPrice()));
                order.addProperty("orderDateTime", System.currentTimeMillis());
                order.addProperty("currentStatus", 1);
                Store.insert(CLOUD_ORDER, "cloudOrderNo", order);
                order.addProperty("orderIdNo", "C" + Json.str(order, "cloudOrderNo"));
                return Reply.ok(order);
            }
        });
        router.on("virtualCurrency/pay", new Handler() {
            @Override
            public Object handle(Request req) {
                // Paying an order from the balance is payment too (billing, not rebuilt): the
                // balance is checked but never taken, and the order stays unpaid.
                int userId = req.userId();
                double amount = Double.parseDouble(req.required("transactionAmount"));
                if (amount <= 0 || amount / cloudPrice() > balance(userId)) {
                    throw new ApiException("彩云余额不足");
                }
                throw new ApiException("余额支付未完成, 订单未支付");
            }
        });
        router.on("virtualCurrency/give", new Handler() {
            @Override
            public Object handle(Request req) {
                int userId = req.userId();
                double n = Double.parseDouble(req.required("dispatchCloudNumber"));
                if (n <= 0) {
                    throw new ApiException("请输入赠送数量");
                }
                if (n > balance(userId)) {
                    throw new ApiException("彩云余额不足");
                }
                String name = req.param("dispatchPersonName", "");
                addClouds(userId, -n, "赠送给" + name, 0);
                int receiver = req.intParam("dispatchPersonIdNo", -1);
                // A person of this server (a member or a friend with an account) gets the clouds;
                // a doctor only sees the gift in his record of the user.
                if (req.intParam("dispatchPersonType", 0) == 0 && Store.get(Accounts.PERSON, receiver) != null) {
                    addClouds(receiver, n, "收到" + Json.str(req.user(), "personName") + "的赠送", 1);
                }
                return Reply.ok(balance(userId));
            }
        });
        router.on("virtualCurrency/queryRecord", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                List<JsonObject> rows = Store.where(CLOUD_RECORD, "personIdNo", personIdNo);
                Collections.reverse(rows);
                return Reply.page(rows, req);
            }
        });
        router.on("rechargecard/queryCard", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject card = card(req.param("cardId"), req.param("cardKey"));
                JsonObject view = card.deepCopy();
                view.remove("cardKey");
                FileApi.absolutePic(req, view, "cardPicURL");
                return Reply.ok(view);
            }
        });
        router.on("rechargecard/bindCard", new Handler() {
            @Override
            public Object handle(Request req) {
                int userId = req.userId();
                String shortUrl = req.param("shortURL");
                JsonObject card;
                if (shortUrl != null) {
                    card = null;
                    for (JsonObject c : Seed.list("rechargeCards")) {
                        if (shortUrl.equals(Json.str(c, "shortURL"))) {
                            card = card(Json.str(c, "cardId"), md5(Json.str(c, "cardKey")));
                        }
                    }
                    if (card == null) {
                        throw new ApiException("无效的充值卡");
                    }
                } else {
                    card = card(req.param("cardId"), req.param("cardKey"));
                }
                JsonObject used = new JsonObject();
                used.addProperty("cardId", Json.str(card, "cardId"));
                used.addProperty("personIdNo", userId);
                Store.insert(USED_CARDS, "usedNo", used);
                addClouds(userId, card.get("cardValue").getAsDouble(), "充值卡充值", 1);
                return Reply.ok(balance(userId));
            }
        });
    }

    /**
     * The seed card with this number and password (the app sends the MD5 of the password printed
     * on the card), if it is neither used nor expired.
     */
    private static JsonObject card(String cardId, String cardKey) {
        for (JsonObject card : Seed.list("rechargeCards")) {
            if (cardId != null && cardId.equals(Json.str(card, "cardId")) && cardKey != null
                    && cardKey.equalsIgnoreCase(md5(Json.str(card, "cardKey")))) {
                if (!Store.where(USED_CARDS, "cardId", cardId).isEmpty()) {
                    throw new ApiException("该充值卡已被使用");
                }
                if (Json.lng(card, "cardDeadline", 0) < System.currentTimeMillis()) {
                    throw new ApiException("该充值卡已过期");
                }
                return card;
            }
        }
        throw new ApiException("卡号或密码错误");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ bonus

    /** The user's bonuses; the seed's welcome bonuses are given on first use. */
    static List<JsonObject> bonusesOf(int personIdNo) {
        if (Store.where("bonusGiven", "personIdNo", personIdNo).isEmpty()) {
            JsonObject given = new JsonObject();
            given.addProperty("personIdNo", personIdNo);
            Store.insert("bonusGiven", "givenNo", given);
            for (JsonObject bonus : Seed.list("bonuses")) {
                bonus.remove("bonusIdNo");
                bonus.addProperty("personIdNo", personIdNo);
                Store.insert(BONUS, "bonusIdNo", bonus);
            }
        }
        return Store.where(BONUS, "personIdNo", personIdNo);
    }

    /** Unused, within its dates, and valid everywhere or in the given area ("2" mall, "3" exams). */
    static boolean usable(JsonObject bonus, String area) {
        String now = new SimpleDateFormat(DATE_PATTERN).format(new Date());
        String type = Json.str(bonus, "useBonusType");
        return "0".equals(Json.str(bonus, "currentStatus"))
                && now.compareTo(Json.str(bonus, "useStartDate")) >= 0
                && now.compareTo(Json.str(bonus, "useEndDate")) <= 0
                && ("1".equals(type) || area.equals(type));
    }

    private void registerBonus(Router router) {
        router.on("productBonus/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int userId = req.userId();
                List<JsonObject> rows = bonusesOf(userId);
                if (req.param("physicalPackageCode") != null) {
                    List<JsonObject> usable = new ArrayList<>();
                    for (JsonObject bonus : rows) {
                        if (usable(bonus, "3")) {
                            usable.add(bonus);
                        }
                    }
                    rows = usable;
                }
                return Reply.ok(Reply.array(rows));
            }
        });
        router.on("bonus/listProducts", new Handler() {
            @Override
            public Object handle(Request req) {
                // The products of the order (productIdNo, buyNum), priced from the catalogue; a
                // bonus is offered when the goods reach its minimum amount.
                int userId = req.userId();
                JsonArray details = new JsonArray();
                double goods = 0;
                for (JsonElement item : req.array()) {
                    JsonObject line = item.getAsJsonObject();
                    JsonObject product = product(Json.integer(line, "productIdNo", 0));
                    int n = Json.integer(line, "buyNum", 0);
                    goods += dealPrice(product) * n;
                    JsonObject detail = new JsonObject();
                    detail.addProperty("productIdNo", Json.integer(product, "productIdNo", 0));
                    detail.addProperty("productClass", Json.integer(product, "productClass", 0));
                    detail.addProperty("pricePromote", (int) dealPrice(product));
                    detail.addProperty("buyNum", n);
                    detail.addProperty("adminSys", false);
                    details.add(detail);
                }
                JsonArray offers = new JsonArray();
                for (JsonObject bonus : bonusesOf(userId)) {
                    if (usable(bonus, "2") && goods >= bonus.get("minGoodsAmount").getAsDouble()) {
                        JsonObject offer = new JsonObject();
                        offer.add("bonus", bonus);
                        offer.add("orderDetails", details);
                        offers.add(offer);
                    }
                }
                return Reply.ok(offers);
            }
        });
    }
}
