package com.hk1949.jkhypat.bean;

/**
 * Health-plan reminder setting. DailyEventReveiver only declares a field of this type.
 */
public class HealthSettingBean {
}
