/*
 * Builds address strings for the HealthManagerAPI services and for a few web-page and picture
 * paths, using plain string concatenation. No method sends a request or encodes a value. The
 * private helpers supply the shared pieces: api() gives a service prefix ending in a slash, each
 * public method appends its action and any path ids to it, and token() adds the query string last.
 * A few methods return an unfinished address, ending in a slash or in "?token=", which the caller
 * completes.
 */
package com.hk1949.jkhypat.url;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

/**
 * Request and page addresses of the HealthManagerAPI host, in the layout of the *Url classes:
 * host + "/HealthManagerAPI/" + api + "/" + action, ids as path segments, the token as the query
 * parameter "token". Where the same endpoint already has a *Url class, the path is the same one.
 * Values are inserted as given, so they must already be URL-safe.
 */
public class URL {

    /**
     * Prefix for one service: api("person") gives host + "/HealthManagerAPI/person/", so actions
     * are appended with no leading slash. A name containing a slash, such as "v2/physicalOrder",
     * adds one more path level.
     */
    private static String api(String apiName) {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + apiName + "/";
    }

    /**
     * Starts the query string, so it has to be the last piece of an address whose path has no "?"
     * yet. The getDeviceData* builders already have a query, so they append "&token=" themselves.
     */
    private static String token(String token) {
        return "?token=" + token;
    }

    /**
     * Returns ServiceHost's address unchanged; every builder in this class adds its path starting
     * with a slash.
     */
    public static String getHost() {
        return ServiceHost.getApiHostAddress();
    }

    /**
     * Web pages of the app (tasks, activities); ends with a slash.
     */
    public static String getWebAppAPI() {
        return getHost() + "/webapp/";
    }

    /**
     * Pictures of the assistant catalogue (foods); no trailing slash.
     */
    public static String getAssistantWebAPI() {
        return getHost() + "/HealthManagerAPI/file/pic";
    }

    /**
     * 资讯, 课程, 计划的图片和页面路径
     */
    public static String getHealthPic(String path) {
        // Adds the slash that the picture base leaves off: getHealthPic("a.jpg") gives host +
        // "/HealthManagerAPI/file/pic/a.jpg". A path that already starts with a slash would give a
        // double slash.
        return getAssistantWebAPI() + "/" + path;
    }

    // ---------------------------------------------------------------- 账号 person / verifyCode

    public static String register() {
        // Only the prefix and the action are used here: no token and no path value.
        return api("person") + "register";
    }

    /**
     * 发送验证码, 同 VerifyCodeUrl.sendCode
     */
    public static String getCode() {
        return api("verifyCode") + "sendCode";
    }

    public static String updateUserPassword(String token) {
        // For example, updateUserPassword("t1") gives host +
        // "/HealthManagerAPI/person/updatePassword?token=t1".
        return api("person") + "updatePassword" + token(token);
    }

    /**
     * 修改主用户信息, 调用者在末尾加 token
     */
    public static String updatePersonInfo() {
        // The address ends with an empty token value, so whatever the caller appends becomes part
        // of the token parameter.
        return api("person") + "update?token=";
    }

    /**
     * 上传头像, 调用者在末尾加 personIdNo + "?token=" + token
     */
    public static String uploadHeadPic() {
        // Ends in a slash so that the personIdNo the caller appends becomes its own path segment
        // ahead of the query.
        return api("person") + "uploadHeadPic/";
    }

    /**
     * 头像图片, 调用者在末尾加 personIdNo + "?token=" + token
     */
    public static String getHeadPic() {
        return api("person") + "getHeadPic/";
    }

    /**
     * 健康顾问(签约医生)列表, 同 PersonUrl.getDoctors
     */
    public static String getDoctors(String token) {
        return api("person") + "getDoctors" + token(token);
    }

    public static String commitInviteCode() {
        return api("person") + "commitInviteCode";
    }

    /**
     * 档案授权
     */
    public static String ArchiveAuth(String token) {
        return api("archive") + "auth" + token(token);
    }

    // ---------------------------------------------------------------- 家庭成员, 联系人 family / linkman

    /**
     * 同 FamilyMemberUrl.queryFamliyMembers
     */
    public static String queryFamilyMember(int personId, String token) {
        // The int id is printed in decimal: queryFamilyMember(12, "t") gives
        // .../family/queryMembers/12?token=t.
        return api("family") + "queryMembers/" + personId + token(token);
    }

    public static String addFamilyMember(String token) {
        return api("family") + "addMember" + token(token);
    }

    /**
     * 修改家庭成员信息, 调用者在末尾加 token; 同 FamilyMemberUrl.updateFamilyMember
     */
    public static String updateFamilyMemberInfo() {
        return api("family") + "updateMember?token=";
    }

    public static String deleteFamilyMember(int familyId, String token) {
        // The id goes into the path before the token, which keeps the query string at the end.
        return api("family") + "delete/" + familyId + token(token);
    }

    public static String queryAllFriends(int personId, String token) {
        return api("linkman") + "queryList/" + personId + token(token);
    }

    public static String addFriends(String token) {
        return api("linkman") + "save" + token(token);
    }

    // ---------------------------------------------------------------- 地区, 字典, 医院, 广告

    public static String queryAllProvince() {
        return api("location") + "queryAllProvince";
    }

    /**
     * 同 LocationUrl.searchCity
     */
    public static String searchCities() {
        return api("location") + "searchCity";
    }

    /**
     * 同 SysDictUrl.query
     */
    public static String querySysDict() {
        return api("sysDict") + "query";
    }

    public static String queryAdvertisement() {
        return api("advertisement") + "queryList";
    }

    /**
     * 科室字典(含医生数), hospitalId 为空时不限医院
     */
    public static String getDictDeptInfos(String hospitalId) {
        // The hospitalId is appended as given: an empty string leaves the address ending in
        // "queryDeptInfos/", and null appends the text "null".
        return api("dictDept") + "queryDeptInfos/" + hospitalId;
    }

    public static String queryDeps() {
        return api("dictDept") + "queryList";
    }

    // ---------------------------------------------------------------- 收藏 favorite

    public static String collect(String type, String token) {
        // The type goes into the path just before the token: collect("2", "t") gives
        // .../favorite/save/2?token=t. The other favorite builders put it in the same place.
        return api("favorite") + "save/" + type + token(token);
    }

    public static String collectFood(String type, String token) {
        return api("favorite") + "saveFood/" + type + token(token);
    }

    public static String isCollected(String type, String token) {
        return api("favorite") + "isCollected/" + type + token(token);
    }

    public static String cancelCollect(String type, String dataId, String token) {
        // Two path segments, type first and then dataId: cancelCollect("2", "15", "t") gives
        // .../favorite/cancel/2/15?token=t.
        return api("favorite") + "cancel/" + type + "/" + dataId + token(token);
    }

    public static String queryCollectedList(String type, String token) {
        return api("favorite") + "queryList/" + type + token(token);
    }

    public static String isDoctorCollected(String personId, String doctorId, String token) {
        // personId comes before doctorId in the path. Swapping the arguments still gives a
        // well-formed address, but with the ids in the wrong places.
        return api("favorite") + "isDoctorCollected/" + personId + "/" + doctorId + token(token);
    }

    public static String cancelCollectDoctor(String personId, String doctorId, String token) {
        return api("favorite") + "cancelDoctor/" + personId + "/" + doctorId + token(token);
    }

    public static String queryFavoriteDoctorInfo(String personId, String token) {
        return api("favorite") + "queryDoctors/" + personId + token(token);
    }

    // ---------------------------------------------------------------- 收货地址 address

    public static String queryAllAddress(String personId, String token) {
        return api("address") + "queryList/" + personId + token(token);
    }

    public static String addAddress(String token) {
        return api("address") + "save" + token(token);
    }

    public static String updateAddress(String token) {
        return api("address") + "update" + token(token);
    }

    public static String deleteAddress(String addressId, String token) {
        return api("address") + "delete/" + addressId + token(token);
    }

    public static String setDefaultAddress(int personId, String addressId, String token) {
        // Takes personId as an int and addressId as a String; both become path segments, in that
        // order, before the token.
        return api("address") + "setDefault/" + personId + "/" + addressId + token(token);
    }

    public static String queryPickUpLocation(String token) {
        return api("pickUpLocation") + "queryList" + token(token);
    }

    // ---------------------------------------------------------------- 血压, 血糖, 体脂, 体温

    /**
     * 同 BloodPressureUrl.query
     */
    public static String queryBP(String token) {
        // The query, save and update builders for each measurement put no id in the address; only
        // the delete builders take one.
        return api("bloodPressure") + "query" + token(token);
    }

    public static String saveBP(String token) {
        return api("bloodPressure") + "save" + token(token);
    }

    public static String updateBP(String token) {
        return api("bloodPressure") + "update" + token(token);
    }

    public static String deleteBP(String id, String token) {
        // The record id becomes the last path segment: deleteBP("8", "t") gives
        // .../bloodPressure/delete/8?token=t.
        return api("bloodPressure") + "delete/" + id + token(token);
    }

    /**
     * 同 BloodSugarUrl.query
     */
    public static String queryBS(String token) {
        return api("bloodSugar") + "query" + token(token);
    }

    public static String updateBS(String token) {
        return api("bloodSugar") + "update" + token(token);
    }

    public static String deleteBS(String id, String token) {
        return api("bloodSugar") + "delete/" + id + token(token);
    }

    public static String queryBMI(String token) {
        return api("bmi") + "query" + token(token);
    }

    public static String updateBMI(String token) {
        return api("bmi") + "update" + token(token);
    }

    public static String deleteBMI(String id, String token) {
        return api("bmi") + "delete/" + id + token(token);
    }

    public static String queryTemperature(String token) {
        return api("temperature") + "query" + token(token);
    }

    public static String addTemperature(String token) {
        return api("temperature") + "save" + token(token);
    }

    /**
     * 设备数据报告页面
     */
    public static String getDeviceDataReport(int queryType, int reportType, int personId, String token, long from, long to) {
        // Every value goes into the query string, with the token last after "&". For example,
        // getDeviceDataReport(1, 2, 5, "t", 100, 200) ends in
        // report?queryType=1&reportType=2&personIdNo=5&startDate=100&endDate=200&token=t.
        return api("deviceData") + "report?queryType=" + queryType + "&reportType=" + reportType + "&personIdNo=" + personId
                + "&startDate=" + from + "&endDate=" + to + "&token=" + token;
    }

    /**
     * 设备数据勋章页面
     */
    public static String getDeviceDataBadge(int queryType, int reportType, int personId, String token, long from, long to) {
        // Same query layout as getDeviceDataReport; only the action name, badge, differs.
        return api("deviceData") + "badge?queryType=" + queryType + "&reportType=" + reportType + "&personIdNo=" + personId
                + "&startDate=" + from + "&endDate=" + to + "&token=" + token;
    }

    // ---------------------------------------------------------------- 健康计划 healthPlan

    public static String queryPlanPage() {
        return api("healthPlan") + "queryList";
    }

    public static String getMyPlan(int personId, String token) {
        return api("healthPlan") + "queryMine/" + personId + token(token);
    }

    public static String queryHealthPlan(int planIdNo) {
        // Builds getById/<planIdNo> with no query string, so no token is sent.
        return api("healthPlan") + "getById/" + planIdNo;
    }

    public static String addHealthPlan(String token) {
        return api("healthPlan") + "save" + token(token);
    }

    public static String completeHealthPlan(String token) {
        return api("healthPlan") + "complete" + token(token);
    }

    public static String queryPlanComments() {
        return api("healthPlan") + "queryComments";
    }

    public static String addPlanComment(String token) {
        return api("healthPlan") + "saveComment" + token(token);
    }

    // ---------------------------------------------------------------- 用药 medicRecord / medicRemind

    public static String addMedicRecord(String token) {
        return api("medicRecord") + "save" + token(token);
    }

    public static String queryMedicRecord(String token) {
        return api("medicRecord") + "queryList" + token(token);
    }

    public static String updateMedicInfo(String token) {
        return api("medicRecord") + "update" + token(token);
    }

    public static String deleteMedicRecord(int id, String token) {
        // The int id is printed in decimal as the last path segment before the token.
        return api("medicRecord") + "delete/" + id + token(token);
    }

    public static String addMedicRemind(String token) {
        return api("medicRemind") + "save" + token(token);
    }

    public static String queryMedicRemind(String token) {
        return api("medicRemind") + "queryList" + token(token);
    }

    public static String deleteMedicRemind(String id, String token) {
        // Same shape as deleteMedicRecord, but the id is taken as a String.
        return api("medicRemind") + "delete/" + id + token(token);
    }

    // ---------------------------------------------------------------- 体检 physical exam

    public static String queryPhyAllExams() {
        return api("physicalItem") + "queryAll";
    }

    public static String searchExamByCon() {
        return api("physicalItem") + "queryList";
    }

    public static String queryProjectAllType() {
        return api("phyItemClass") + "queryClasses";
    }

    /**
     * 体检项目详情页面
     */
    public static String queryDetailExams(int physicalIdNo) {
        return api("physicalItem") + "detail/" + physicalIdNo;
    }

    /**
     * 体检项目详情页面(按项目编码)
     */
    public static String queryDetailExams(String itemCode) {
        // Shares the detail/ path with the int overload. Which overload runs is decided at compile
        // time from the argument's type, so a numeric code held in a String comes here.
        return api("physicalItem") + "detail/" + itemCode;
    }

    public static String queryPhyExceptionRead() {
        return api("exceptionProject") + "queryList";
    }

    /**
     * 异常项解读页面
     */
    public static String queryDetailException(int exceptionIdNo) {
        return api("exceptionProject") + "detail/" + exceptionIdNo;
    }

    public static String queryExceptionItems(String token) {
        return api("exceptionProject") + "queryItems" + token(token);
    }

    /**
     * 体检套餐详情页面
     */
    public static String phyPackageDetail(int serviceIdNo, int contentType, int page) {
        // Builds its own query string after the id and adds no token: phyPackageDetail(3, 1, 2)
        // gives .../physicalPackage/detail/3?contentType=1&page=2.
        return api("physicalPackage") + "detail/" + serviceIdNo + "?contentType=" + contentType + "&page=" + page;
    }

    public static String addPhysicalGroupOrder(String token) {
        return api("physicalgroup") + "saveOrder" + token(token);
    }

    public static String commentExamOrder(String token) {
        return api("physicalAppraise") + "save" + token(token);
    }

    public static String deleteNewPhysicalOrder(String orderId, String token) {
        // The v2 service name adds a path level:
        // .../HealthManagerAPI/v2/physicalOrder/delete/<orderId>?token=<token>.
        return api("v2/physicalOrder") + "delete/" + orderId + token(token);
    }

    public static String payExamOrder(String serviceIdNo, String token) {
        // Uses the same v2 service as deleteNewPhysicalOrder, with serviceIdNo as the path
        // segment.
        return api("v2/physicalOrder") + "pay/" + serviceIdNo + token(token);
    }

    /**
     * 同 DictPhysicalItemUrl.queryDicPhysicalItem
     */
    public static String queryDicPhysicalItem(int groupIdNo, String token) {
        return api("dicPhysicalItem") + "getByGroupId/" + groupIdNo + token(token);
    }

    /**
     * 同 PhysicalReportUrl.queryReportByVisitId
     */
    public static String queryReportByVisitId(int visitIdNo, String token) {
        // The int visit id is printed in decimal as the path segment before the token.
        return api("haPhysicalVisit") + "queryById/" + visitIdNo + token(token);
    }

    /**
     * 同 PhysicalReportUrl.saveReport
     */
    public static String saveReport(String token) {
        return api("haPhysicalVisit") + "uploadVisitInfo" + token(token);
    }

    /**
     * 同 PhysicalReportUrl.updateReport
     */
    public static String updateReport(String token) {
        return api("haPhysicalVisit") + "updateVisitInfo" + token(token);
    }

    /**
     * 同 PhysicalReportTypeUrl.queryArchiveType
     */
    public static String queryArchiveType(String token) {
        return api("archive") + "getArchiveType" + token(token);
    }

    /**
     * 报告附件(图片, pdf)下载地址
     */
    public static String downloadPhysicalFile(String fileId, String token) {
        return api("file") + "download/" + fileId + token(token);
    }

    // ---------------------------------------------------------------- 医生, 私人医生订单

    public static String queryAllDoctor() {
        return api("doctor") + "queryList";
    }

    /**
     * 同 DoctorUrl.getDoctorById
     */
    public static String getDoctorDetailInfo(String doctorId, String token) {
        // The doctorId goes into the path as given, followed by the token.
        return api("doctor") + "getDoctorById/" + doctorId + token(token);
    }

    /**
     * 扫描二维码签约医生
     */
    public static String scanningDimensionalCode() {
        // No token and no path value; the address ends at the action name.
        return api("doctor") + "scanCode";
    }

    public static String addNewPrivateDoctorOrder(String token) {
        return api("privateDoctorOrder") + "save" + token(token);
    }

    public static String queryPrivateOder(String token) {
        return api("privateDoctorOrder") + "queryList" + token(token);
    }

    public static String cancelPrivateDoctorOrder(String orderId, String token) {
        return api("privateDoctorOrder") + "cancel/" + orderId + token(token);
    }

    public static String deletePrivateDoctorOrder(String orderId, String token) {
        return api("privateDoctorOrder") + "delete/" + orderId + token(token);
    }

    public static String refundPrivateDoctorOrder(String token) {
        return api("privateDoctorOrder") + "refund" + token(token);
    }

    public static String startPrivateDoctorService(String serviceIdNo, String token) {
        // serviceIdNo becomes the path segment, the same way as in payPrivateDoctorOrder below.
        return api("privateDoctorOrder") + "startService/" + serviceIdNo + token(token);
    }

    public static String commentPrivateDoctorOrder(String token) {
        return api("privateDoctorOrder") + "comment" + token(token);
    }

    public static String payPrivateDoctorOrder(String serviceIdNo, String token) {
        return api("privateDoctorOrder") + "pay/" + serviceIdNo + token(token);
    }

    // ---------------------------------------------------------------- 商城 product, cart, order

    public static String queryProducts() {
        return api("product") + "queryList";
    }

    public static String queryProductById(int productId) {
        // The int product id becomes a path segment, with no token added.
        return api("product") + "getById/" + productId;
    }

    public static String queryProductStatus() {
        return api("product") + "queryStatus";
    }

    public static String getProductClass() {
        return api("productClass") + "queryList";
    }

    public static String addProductToCart(String token) {
        return api("productCart") + "save" + token(token);
    }

    public static String queryProductCart(String personId, String token) {
        return api("productCart") + "queryList/" + personId + token(token);
    }

    public static String getProductCartCount(String personId, String token) {
        // For example, getProductCartCount("9", "t") gives .../productCart/count/9?token=t;
        // queryProductCart builds the same shape under queryList.
        return api("productCart") + "count/" + personId + token(token);
    }

    public static String updateProductCart(String token) {
        return api("productCart") + "update" + token(token);
    }

    public static String updateProductCartList(String token) {
        // Differs from updateProductCart only in its action name; the address carries no cart ids.
        return api("productCart") + "updateList" + token(token);
    }

    public static String deleteProductCartList(String token) {
        return api("productCart") + "deleteList" + token(token);
    }

    public static String addProductOder(String token) {
        return api("productOrder") + "save" + token(token);
    }

    public static String queryProductOrder(String token) {
        return api("productOrder") + "queryList" + token(token);
    }

    public static String updateProductOrder(String token) {
        return api("productOrder") + "update" + token(token);
    }

    public static String deleteProductOrder(String orderId, String token) {
        return api("productOrder") + "delete/" + orderId + token(token);
    }

    /**
     * 同 ProductOrderUrl.refundProductOrder
     */
    public static String refundProductOrder(String orderId, String token) {
        return api("productOrder") + "refund/" + orderId + token(token);
    }

    public static String closeProductOder(String orderId, String token) {
        // orderId is a path segment before the token, as in deleteProductOrder and
        // refundProductOrder.
        return api("productOrder") + "close/" + orderId + token(token);
    }

    /**
     * 同 ProductBonusUrl.queryBonus
     */
    public static String queryProductBonus(String token) {
        return api("productBonus") + "queryList" + token(token);
    }

    // ---------------------------------------------------------------- 支付, 彩云(虚拟币)

    public static String getWeiXinPrePayOrder(String token) {
        // Each payment provider has its own service name (weixinPay, unionPay, aliAppPay); these
        // builders append only an action and the token.
        return api("weixinPay") + "prePayOrder" + token(token);
    }

    public static String getWeiXinOrderQuery(String token) {
        return api("weixinPay") + "orderQuery" + token(token);
    }

    public static String getUnionPayOrder(String token) {
        return api("unionPay") + "getOrder" + token(token);
    }

    public static String getAliSign(String token) {
        return api("aliAppPay") + "sign" + token(token);
    }

    public static String payByAccount(String token) {
        return api("virtualCurrency") + "pay" + token(token);
    }

    public static String queryCloudInfo(int virtualCurrency, String token) {
        // The int argument becomes a path segment in decimal before the token.
        return api("virtualCurrency") + "queryInfo/" + virtualCurrency + token(token);
    }

    public static String getCloudNumb(String personId, String token) {
        // personId is a path segment: getCloudNumb("9", "t") gives
        // .../virtualCurrency/getNumber/9?token=t.
        return api("virtualCurrency") + "getNumber/" + personId + token(token);
    }

    public static String purchaseCloud(String token) {
        return api("virtualCurrency") + "purchase" + token(token);
    }

    public static String giveCloud(String token) {
        return api("virtualCurrency") + "give" + token(token);
    }

    public static String queryAllCloudRecord(String token) {
        return api("virtualCurrency") + "queryRecord" + token(token);
    }

    // ---------------------------------------------------------------- 资讯, 课程 information / lesson

    public static String queryInfoColumnList() {
        return api("informationColumn") + "queryList";
    }

    public static String queryHealthInformation() {
        return api("information") + "queryList";
    }

    /**
     * 资讯详情页面
     */
    public static String getInfoDetailURL(int contentIdNo) {
        // The contentIdNo is printed as the last path segment, with no token.
        return api("information") + "detail/" + contentIdNo;
    }

    public static String queryLessonList() {
        return api("lesson") + "queryList";
    }

    // ---------------------------------------------------------------- 饮食 food / recipe / nutrition

    public static String queryFoodColumns() {
        return api("foodColumn") + "queryList";
    }

    public static String queryFoodADs(String classCode) {
        // classCode is inserted as a path segment with no token, so it must not contain a slash or
        // a "?".
        return api("foodColumn") + "queryAds/" + classCode;
    }

    public static String queryRecipeLists() {
        return api("recipe") + "queryList";
    }

    public static String queryAllRecipeType() {
        return api("recipe") + "queryTypes";
    }

    public static String queryRecipe(String token) {
        return api("recipe") + "search" + token(token);
    }

    /**
     * 食谱详情页面
     */
    public static String queryRecipeDetail(int recipeIdNo) {
        return api("recipe") + "detail/" + recipeIdNo;
    }

    public static String queryRecommendOneDayRecipe(String personId, String token) {
        // Builds recommendOneDay/<personId>; queryRecommendOneWeekRecipe differs only in its
        // action name.
        return api("recipe") + "recommendOneDay/" + personId + token(token);
    }

    public static String queryRecommendOneWeekRecipe(String personId, String token) {
        return api("recipe") + "recommendOneWeek/" + personId + token(token);
    }

    public static String queryNutritionAccess(String token) {
        return api("nutrition") + "assess" + token(token);
    }

    // ---------------------------------------------------------------- 疾病, 检验, 症状, 问诊

    public static String getHotDisease() {
        return api("disease") + "queryHot";
    }

    public static String queryDiseaseByName() {
        return api("disease") + "queryByName";
    }

    public static String listDiseaseByClass() {
        return api("disease") + "queryByClass";
    }

    public static String queryDiseases() {
        return api("disease") + "queryList";
    }

    public static String queryDiseaseDict() {
        return api("disease") + "queryBySymptom";
    }

    /**
     * 疾病详情页面
     */
    public static String getDiseaseDetailURL(int diseaseIdNo) {
        // The int disease id is printed as the last path segment, with no token.
        return api("disease") + "detail/" + diseaseIdNo;
    }

    public static String queryBodies() {
        return api("bodyPart") + "queryList";
    }

    public static String queryBodyPartDict() {
        return api("bodyPart") + "queryDict";
    }

    public static String queryByPart() {
        return api("symptom") + "queryByPart";
    }

    public static String querySymptomByCon() {
        return api("symptom") + "queryList";
    }

    public static String getHotItem() {
        return api("inspectItem") + "queryHot";
    }

    public static String queryItemByName() {
        return api("inspectItem") + "queryByName";
    }

    public static String listItemByClass() {
        return api("inspectItem") + "queryByClass";
    }

    public static String listItemByMedClass() {
        return api("inspectItem") + "queryByMedClass";
    }

    public static String queryMedical() {
        return api("inspectItem") + "queryMedClasses";
    }

    /**
     * 检验项目详情页面
     */
    public static String getItemDetailURL(int itemIdNo) {
        // Same detail/<id> shape as the disease and information pages, under the inspectItem
        // service.
        return api("inspectItem") + "detail/" + itemIdNo;
    }

    public static String getInquiryQuestion() {
        return api("inquiry") + "queryQuestions";
    }

    public static String queryInquiryList() {
        return api("inquiry") + "queryList";
    }

    // ---------------------------------------------------------------- 药品 drug

    public static String queryAllClass() {
        return api("drug") + "queryClasses";
    }

    public static String searchDrug() {
        return api("drug") + "queryList";
    }

    public static String queryDrugByGroup() {
        return api("drug") + "queryByGroup";
    }

    /**
     * 药品详情页面, 调用者在末尾加 "?id=" + drugIdNo
     */
    public static String getDrugDetailURL() {
        // No trailing slash and no query, so the caller's "?id=" starts the query string:
        // appending "?id=4" gives .../drug/detail?id=4.
        return api("drug") + "detail";
    }
}
