/*
 * Shows an editable text prefilled from the "START_POINT" extra and hands it back to the caller as
 * the "SMEMO" extra with RESULT_OK, or returns RESULT_CANCELED with no data. Both buttons share
 * one click listener that dispatches by view id.
 */
package com.calsavan.longthanh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

public class DialogRequest extends AppCompatActivity implements View.OnClickListener {

    private EditText m_et_origin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request);
        setTitle("");

        onInit();
    }

    private void onInit() {
        Intent i = getIntent();
        String _start_point = i.getStringExtra("START_POINT");

        m_et_origin = findViewById(R.id.et_request_origin);

        findViewById(R.id.btn_request_ok).setOnClickListener(this);
        findViewById(R.id.btn_request_cancel).setOnClickListener(this);

        // The trailing space lets the user type straight after the start point once the cursor is
        // moved past it.
        m_et_origin.setText(_start_point + " ");

        // edittext에 focus가 되면서 글이 쓰여 커서를 글 끝으로 이동
        Editable _editable = m_et_origin.getText();
        Selection.setSelection(_editable, _editable.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_request_ok: onRequestOK(); break;
            case R.id.btn_request_cancel: onRequestCancel(); break;
        }
    }

    private void onRequestOK() {
        Intent i = new Intent();
        // The field is read at tap time, so the caller receives whatever edits the user made.
        i.putExtra("SMEMO", m_et_origin.getText().toString());
        setResult(RESULT_OK, i);
        finish();
    }

    private void onRequestCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
