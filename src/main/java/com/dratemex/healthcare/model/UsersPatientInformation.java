/*
 * Carries one user-to-patient link record as flat strings. It covers the user and patient ids,
 * card numbers, hospital, contact details, birth and age, dates and several flags. Fields are
 * declared between accessor pairs rather than grouped, but order has no effect on behavior. No
 * field is derived from another, and nothing is validated. Because the class is Serializable, its
 * field set governs whether older serialized instances can still be read.
 */
package com.dratemex.healthcare.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding or
 * removing fields changes it and breaks reading instances serialized before the change.
 */
public class UsersPatientInformation implements Serializable {
	private String his_out_pat_id;

    public String getHis_out_pat_id() {
        return his_out_pat_id;
    }

    public void setHis_out_pat_id(String his_out_pat_id) {
        this.his_out_pat_id = his_out_pat_id;
    }
	
    private String source_type;
    /**
     * Held as text with no format imposed. Ordering or comparing these dates means parsing them
     * outside this class.
     */
    private String login_date;

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getLogin_date() {
        return login_date;
    }

    public void setLogin_date(String login_date) {
        this.login_date = login_date;
    }

    private String patient_id;

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }
    /**
     * Independent of his_card_code below, so setting one never updates the other.
     */
    private String his_card_code2;

    public String getHis_card_code2() {
		return his_card_code2;
	}

	public void setHis_card_code2(String his_card_code2) {
		this.his_card_code2 = his_card_code2;
	}

	private String phone;
    private String create_date;
    private String birth;
    private String bl_card;
    /**
     * user_id, patient_id and userspatient_id are separate fields. Nothing here enforces that they
     * refer to the same link.
     */
    private String user_id;
    private String user_name;
    private String sex;

	/**
	 * These flags are strings, not booleans, so tests against them need equals(); == compares
	 * references.
	 */
	private String default_userpatient;
    private String invalid_flag;
    /**
     * Age is not computed from birth, so the two can disagree if only one is updated.
     */
    private String age;
    private String user_code;
	/**
	 * The camelCase hospitalCode yields bean property "hospitalCode", while its neighbors keep
	 * underscores, such as "hospital_name". Renaming a getter changes the property name that
	 * name-based mapping relies on.
	 */
	private String hospitalCode;
	private String hospital_name;
	private String userspatient_id;

    public String getUserspatient_id() {
		return userspatient_id;
	}

	public void setUserspatient_id(String userspatient_id) {
		this.userspatient_id = userspatient_id;
	}

	private String his_card_code;
	private String patient_name;
	/*虚拟卡ID*/
	private String virtualcard_id;
	private String flage;
	/**
	 * Separate from bl_card above. The two are set and read independently.
	 */
	private String bl_code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getBl_card() {
        return bl_card;
    }

    public void setBl_card(String bl_card) {
        this.bl_card = bl_card;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDefault_userpatient() {
        return default_userpatient;
    }

    public void setDefault_userpatient(String default_userpatient) {
        this.default_userpatient = default_userpatient;
    }

    public String getInvalid_flag() {
        return invalid_flag;
    }

    public void setInvalid_flag(String invalid_flag) {
        this.invalid_flag = invalid_flag;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getHis_card_code() {
		return his_card_code;
	}

	public void setHis_card_code(String his_card_code) {
		this.his_card_code = his_card_code;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getVirtualcard_id() {
		return virtualcard_id;
	}

	public void setVirtualcard_id(String virtualcard_id) {
		this.virtualcard_id = virtualcard_id;
	}

	public String getFlage() {
		return flage;
	}

	public void setFlage(String flage) {
		this.flage = flage;
	}

	public String getBl_code() {
		return bl_code;
	}

	public void setBl_code(String bl_code) {
		this.bl_code = bl_code;
	}
}
