/*
 * Shared base for the screens where a user enters personal details for a physical exam appointment
 * before paying. The static lookup maps each business type to its concrete subclass. The launch
 * intent must carry the exam service and the business type. initValue creates an empty order.
 * jumpToPay has the subclass fill in and check that order, then opens ExamAppointPayActivity. A
 * local broadcast with the pay-success close action finishes the screen.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalItemProcessor;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.utils.AgeUtil;

import java.util.List;

public abstract class InputPersonInfoActivity extends NewBaseActivity {
    protected PhysicalExamService examService;
    protected PhysicalBusinessType physicalBusinessType;// 体检业务类型（目前共有：NORMAL、YOUNG、YOUNG_LYG、GROUP类型）
    /**
     * Created in initValue, filled by the subclass in jumpToPay, then sent to
     * ExamAppointPayActivity; jumpToPay needs initValue to have run first.
     */
    private NewPhysicalExamOrder physicalExamAppoint;

    /**
     * Lets another screen close this one through LocalBroadcastManager. It is registered in
     * onCreate and unregistered in onDestroy, so it listens only while this activity exists.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("physical_order_pay_success.action_close".equals(action)) {
                finish();
            }
        }
    };
    private IntentFilter closeReceiverFilter = new IntentFilter("physical_order_pay_success.action_close");


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeReceiverFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    /**
     * Returns null for any business type other than the four listed, so a caller should check the
     * result before building an Intent with it.
     */
    public static Class<? extends InputPersonInfoActivity> getInputPersonInfoActivity(PhysicalBusinessType businessType) {
        return businessType == PhysicalBusinessType.NORMAL
                ? InputPersonInfoActivityNormal.class
                : businessType == PhysicalBusinessType.YOUNG
                ? InputPersonInfoActivityYoung.class
                : businessType == PhysicalBusinessType.YOUNG_LYG
                ? InputPersonInfoActivityLYGYoung.class
                : businessType == PhysicalBusinessType.GROUP
                ? InputPersonInfoActivityGroup.class
                : null;
    }

    @Override
    @CallSuper
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        examService = (PhysicalExamService) intent.getSerializableExtra("phyHosInfo");
        physicalBusinessType = (PhysicalBusinessType) intent.getSerializableExtra("key_physical_business_type");
        // Both extras are required; if either is missing, this returns false.
        return (examService != null && physicalBusinessType != null);
    }

    @Override
    @CallSuper
    protected void initValue() {
        // A fresh order each time this runs, so details from earlier input are not carried over.
        physicalExamAppoint = new NewPhysicalExamOrder();
    }

    @Override
    protected void initRequest() {}

    protected String getDate(int year, int month, int day) {
        // Parts are joined without zero padding, so month 3 and day 5 end in "-3-5".
        return year + "-" + month + "-" + day;
    }

    /**
     * 跳转到支付界面（并判断是否已经录入了必要数据）
     */
    protected void jumpToPay() {
        // 先绑定填入的数据
        inflatePhysicalExamAppoint(physicalExamAppoint);

        // The check runs after binding, so the subclass judges the values just entered; if it
        // returns false, nothing is started.
        if (alreadyInputNecessaryData(physicalExamAppoint)) {
            Intent intent = new Intent(getActivity(), ExamAppointPayActivity.class);
            intent.putExtra("key_exam_appoint", physicalExamAppoint);
            intent.putExtra("key_physical_business_type", physicalBusinessType);
            startActivity(intent);
        }
    }

    /**
     * 判断用户是否录入了必要数据，为避免跳转到支付界面时必须录入的数据为空的情况
     */
    protected abstract boolean alreadyInputNecessaryData(@NonNull NewPhysicalExamOrder physicalExamAppoint);

    /**
     * 绑定数据，即用户录入的数据
     *
     * @param physicalExamAppoint 预约订单数据集
     */
    protected abstract void inflatePhysicalExamAppoint(@NonNull NewPhysicalExamOrder physicalExamAppoint);

    /**
     * 得到用户主动录入的对象数据
     */
    protected Person getPerson(Intent data) {
        // Age is recomputed from the date of birth whenever one is set; otherwise the person keeps
        // the age carried in the extra.
        Person person = (Person) data.getSerializableExtra("person");
        // 根据出生日期设置年龄
        if (person.getDateOfBirth() != null) {
            person.setAge(AgeUtil.getAge(person.getDateOfBirth()));
        }
        return person;
    }

    /**
     * 得到对象为当前登录用户的数据
     */
    protected Person getDefaultPerson() {
        // The current user from mUserManager, with age derived by the same rule as in getPerson.
        Person person = mUserManager.getCurrentUser();
        // 根据出生日期设置年龄
        if (person.getDateOfBirth() != null) {
            person.setAge(AgeUtil.getAge(person.getDateOfBirth()));
        }
        return person;
    }

    protected List<PhysicalItem> getGroups() {
        // Depends on examService, which getAndVerifyLaunchParams reads from the launch intent.
        return PhysicalItemProcessor.getPhysicalItemsForOrder(examService.getPhysicalPackageGroupList());
    }
}
