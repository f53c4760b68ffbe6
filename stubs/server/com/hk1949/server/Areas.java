package com.hk1949.server;

/**
 * The one list of API areas the server registers. Add an area here (one line).
 */
final class Areas {

    static final Area[] ALL = {
            new AccountApi(),
            new MemberApi(),
            new DictApi(),
            new LocationApi(),
            new HospitalApi(),
            new AdvertisementApi(),
            new FileApi(),
            new HomeApi(),
            new MineApi(),
            new BloodPressureApi(),
            new HealthPlanApi(),
            new DeviceDataApi(),
            new BodyDataApi(),
            new ExamApi(),
            new DoctorApi(),
            new MallApi(),
            new MedicApi(),
            new ReportApi(),
            new DiagApi(),
            new EcgApi(),
    };

    private Areas() {
    }
}
