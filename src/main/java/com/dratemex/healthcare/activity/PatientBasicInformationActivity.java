/*
 * Shows the name, sex, birth date and phone number of the Patient passed in the "patient" extra,
 * and closes when the back button is tapped.
 */
package com.dratemex.healthcare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Patient;

public class PatientBasicInformationActivity extends BaseActivity {
    private Patient patient;
    private TextView pbi_patientName;
    private TextView pbi_patientSex;
    private TextView pbi_patientBrith;
    private TextView pbi_patientPhoneNum;
    private ImageButton pbi_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_basic_info);
        init();
    }

    public void init() {
        // The extra is required, because the setText calls below use it without a null check.
        patient = (Patient) getIntent().getSerializableExtra("patient");
        pbi_patientName = (TextView) findViewById(R.id.pbi_patientName);
        pbi_patientSex = (TextView) findViewById(R.id.pbi_patientSex);
        pbi_patientBrith = (TextView) findViewById(R.id.pbi_patientBrith);
        pbi_patientPhoneNum = (TextView) findViewById(R.id.pbi_patientPhoneNum);
        pbi_back = (ImageButton) findViewById(R.id.pbi_back);
        pbi_patientName.setText(patient.getPatientName());
        pbi_patientSex.setText(patient.getSex());
        pbi_patientBrith.setText(patient.getBirthdate());
        pbi_patientPhoneNum.setText(patient.getPhoneNo());
        pbi_back.setOnClickListener(new back());

    }

    /**
     * Finishes the activity and returns to whichever screen started it.
     */
    public class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PatientBasicInformationActivity.this.finish();
        }
    }
}
