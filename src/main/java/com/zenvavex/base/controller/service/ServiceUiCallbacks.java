package com.zenvavex.base.controller.service;

/** What the reservation forms ask of the service presenter. */
public interface ServiceUiCallbacks {

    /**
     * Sends a reservation: the subject ids (comma separated), the type (ServiceBean's), the dates
     * and times asked for (UTC), the school (0 for none), the notes, who asks (name, sex, city,
     * age), the UTC periods (comma separated) and the consultant asked (uid, "0" for anyone).
     */
    void createService(String token, String subjectIds, int type, String startDate, String endDate, String startTime,
                       String endTime, long schoolId, String notes, String name, int sex, String city, int age,
                       String periods, String consultantUid);
}
