/*
 * Serializable image entry with a readable and writable path and file name. invalid can only be
 * set.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * 病历图片
 */
public class DoctorMrImage implements Serializable {
    private String imgPath;
    private String imgFileName;
    private String invalid;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgFileName() {
        return imgFileName;
    }

    public void setImgFileName(String imgFileName) {
        this.imgFileName = imgFileName;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }
}
