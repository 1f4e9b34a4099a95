/*
 * One medical record. Its id, report date, type, content and image list can only be read, while
 * the patient and doctor ids can only be set. DoctorMrImage, the element type of the image list,
 * is Serializable as well.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;
import java.util.List;

/**
 * 病历档案中的一份病历
 */
public class DoctorMaintainMr implements Serializable {
    private String doctorMaintainMrId;
    private String reportDate;
    private String mrTypeUserId;
    private String mrContent;
    private List<DoctorMrImage> doctorMrImages;
    private String userspatientId;
    private String doctorId;

    public String getDoctorMaintainMrId() {
        return doctorMaintainMrId;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getMrTypeUserId() {
        return mrTypeUserId;
    }

    public String getMrContent() {
        return mrContent;
    }

    public List<DoctorMrImage> getDoctorMrImages() {
        return doctorMrImages;
    }

    public void setUserspatientId(String userspatientId) {
        this.userspatientId = userspatientId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
