/*
 * Represents an order for a private doctor service: who booked it and for whom, the doctor and an
 * optional team, the time span, charge, status code and a group chat id. Equality and hashing are
 * built from the doctor id and the group id, so collections treat orders with the same doctor and
 * the same group, or with no group on either side, as one entry. getLastMessage uses the same pair
 * to decide how the IM message query is asked for the latest message of that conversation.
 */
package com.hk1949.jkhypat.bean;

import android.content.Context;

import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.MessageQuery;
import com.hk1949.jkhypat.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class PrivateDoctorOrderBean implements Serializable {
	/**
	 * 待支付
	 */
	public static final int WAIT_TO_PAY = 1;
	/**
	 * 待服务
	 */
	public static final int WAIT_TO_SERVICE = 2;
	/**
	 * 待退款
	 */
	public static final int WAIT_TO_REFUND = 3;
	/**
	 * 服务中
	 */
	public static final int SERVICING = 4;
	/**
	 * 待评论
	 */
	public static final int WAIT_TO_COMMENT = 5;
	/**
	 * 服务完成
	 */
	public static final int FINISHED = 6;
	/**
	 * 已取消
	 */
	public static final int CANCELED = 7;
	/**同意退款
	*/
	public static final int AGREE_TO_REFUND = 9;
	/**
	 *已退款
	 */
	public static final int REFUNDED = 10;
	/**
	 *拒绝退款
	 */
	public static final int REDECT_TO_REFUND = 11;
	
	private static final long serialVersionUID = 1L;
	String serviceIdNo;//服务单号 (预约id  付费id)
	int personIdNo;     // 服务发起人    预约人id
	int serviceToPersonId ;//服务对象人
	String personName;
	private int doctorIdNo;  //服务接受人ID, 医生
	private String doctorName;//医生名字
	/**
	 * This field is public and is read through getDoctorInfo, which fills it lazily; equals,
	 * hashCode and getLastMessage all go through this object rather than the separate doctorIdNo
	 * field below.
	 */
	public DoctorBean doctorInfo;
	long serviceStartDate;//服务起始时间
	long serviceEndDate;//服务结束时间
	/**
	 * Holds one of the status constants declared above, which run from 1 to 7 and from 9 to 11; no
	 * constant uses 8.
	 */
	int currentStatus; //服务状态: 1待支付, 2待服务, 3待退款, 4服务中, 5待评论, 6服务完成
	double charge;
	public DoctorServicePrivates doctorService;
	private boolean    refundSign;
	
	private String huanxinGroupid;
	private List<DoctorBean>  teamDoctors;
	
	private long     orderDateTime;
	public Person   personInfo;
	
	public String getServiceIdNo() {
		return serviceIdNo;
	}
	public void setServiceIdNo(String serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}
	public int getPersonIdNo() {
		return personIdNo;
	}
	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}
	public int getServiceToPersonId() {
		return serviceToPersonId;
	}
	public void setServiceToPersonId(int serviceToPersonId) {
		this.serviceToPersonId = serviceToPersonId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public DoctorBean getDoctorInfo() {
		// Creating an empty DoctorBean on first read means callers, including equals and hashCode,
		// never get null here, but reading also changes this field as a side effect.
		if (doctorInfo==null) {
			doctorInfo = new DoctorBean();
		}
		return doctorInfo;
	}
	public void setDoctorInfo(DoctorBean doctorInfo) {
		this.doctorInfo = doctorInfo;
	}
	public long getServiceStartDate() {
		return serviceStartDate;
	}
	public void setServiceStartDate(long serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}
	public long getServiceEndDate() {
		return serviceEndDate;
	}
	public void setServiceEndDate(long serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	public double getCharge() {
		return charge;
	}
	public void setCharge(double charge) {
		this.charge = charge;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public boolean isRefundSign() {
		return refundSign;
	}
	public void setRefundSign(boolean refundSign) {
		this.refundSign = refundSign;
	}
	public DoctorServicePrivates getDoctorService() {
		return doctorService;
	}
	public void setDoctorService(DoctorServicePrivates doctorService) {
		this.doctorService = doctorService;
	}
	public Person getPersonInfo() {
		return personInfo;
	}
	public void setPersonInfo(Person personInfo) {
		this.personInfo = personInfo;
	}
	
	public String getHuanxinGroupid() {
		return huanxinGroupid;
	}
	public void setHuanxinGroupid(String huanxinGroupid) {
		this.huanxinGroupid = huanxinGroupid;
	}
	
	
	
	public List<DoctorBean> getTeamDoctors() {
		return teamDoctors;
	}
	public void setTeamDoctors(List<DoctorBean> teamDoctors) {
		this.teamDoctors = teamDoctors;
	}
	
	
	
	public int getDoctorIdNo() {
		return doctorIdNo;
	}
	public void setDoctorIdNo(int doctorIdNo) {
		this.doctorIdNo = doctorIdNo;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof PrivateDoctorOrderBean) {
			PrivateDoctorOrderBean order=(PrivateDoctorOrderBean)o;
			// A group id that StringUtil.isNull reports as missing is replaced by "0" on both
			// sides, so two orders without a group compare equal when their doctor ids match.
			String orderGroupId=StringUtil.isNull(order.getHuanxinGroupid())?"0":order.getHuanxinGroupid();
			String groupId=StringUtil.isNull(getHuanxinGroupid())?"0":getHuanxinGroupid();
			//服务人要一致 
			if (order.getDoctorInfo().getDoctorIdNo()==(getDoctorInfo().getDoctorIdNo())
				&& orderGroupId.equals(groupId)) {
					return true;
				}
		}
		return false;
	}
	@Override
	public int hashCode() {
		// The offset separates the group and no-group cases: without a group id, the doctor id is
		// added to Integer.MIN_VALUE, and otherwise it is added to Integer.MAX_VALUE. Int addition
		// wraps, so doctor id 5 with a group gives MAX_VALUE + 5 = MIN_VALUE + 4.
		int hashCodeAddition=StringUtil.isNull(getHuanxinGroupid())?Integer.MIN_VALUE:Integer.MAX_VALUE;
		return  getDoctorInfo().doctorIdNo+hashCodeAddition;
	}
	
	/**
	 * 获取该订单最后一条信息
	 * @param context
	 * @return
	 */
	public HKMessage getLastMessage(Context context){
		MessageQuery query=IMFactoryProxy.getInstance().getMessageQuery();
		// Without a group id, the conversation is looked up by the doctor id converted to a
		// string, with the flag set to false; otherwise the group id is passed with the flag set
		// to true.
		if (StringUtil.isNull(getHuanxinGroupid())) {
			return query.getLastMessage(context, getDoctorInfo().getDoctorIdNo()+"",false);
		}else{
			return query.getLastMessage(context, getHuanxinGroupid(), true);
		}
	}
	
	
	public long getOrderDateTime() {
		return orderDateTime;
	}
	public void setOrderDateTime(long orderDateTime) {
		this.orderDateTime = orderDateTime;
	}
	
}
