/*
 * Shows the company's name and call number from the shared app manager, and lets a tap on the
 * number start a call through that manager. onCreate sets the layout and the common header before
 * onInit runs, so the view lookups find the inflated layout. Click ids this screen does not handle
 * fall through to the base activity's handler.
 */
package com.calsavan.longthanh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ActivityCompanyInfo extends BaseActivity implements View.OnClickListener {

    private TextView m_tv_name = null, m_tv_num = null;

    /*------------------------------------------------------------------------------------------------------
     * Android Events.
     *------------------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_company_inform);
        setBaseCommonControl(getString(R.string.title_company));
        onInit();
    }

    private void onInit() {

        m_tv_name = findViewById(R.id.tv_company_connect_name);
        m_tv_num = findViewById(R.id.tv_company_connect_num);

        // The text views are filled only when a company id is set; with a zero id both keep
        // whatever the layout defines.
        if (m_app_mgr.m_coid != 0) {
            m_tv_num.setText(m_app_mgr.m_str_call_num);
            m_tv_name.setText(m_app_mgr.m_str_co_name);
        }

        findViewById(R.id.iv_logo_url).setOnClickListener(this);
        findViewById(R.id.tv_logo_url).setOnClickListener(this);
        m_tv_num.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo_url:
            case R.id.tv_logo_url:
                break;
            case R.id.tv_company_connect_num:
                m_app_mgr.ActionCall(this);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


}
