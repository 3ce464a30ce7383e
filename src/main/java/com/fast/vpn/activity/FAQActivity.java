/*
 * Shows an expandable FAQ list under a toolbar whose up arrow closes the screen; onCreate sets the
 * layout, then setupViews wires the toolbar and fills the list from FaqAdapter.
 */
package com.fast.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.FaqAdapter;

import com.fast.vpn.base.BaseActivity;
import com.free.superfast.vpn.proxy.R;

public class FAQActivity extends BaseActivity {

    private ExpandableListView listView;
    private FaqAdapter faqAdapter;


    private void closePage() {
        finish();
    }

    private void setupViews () {
        Toolbar toolbar = findViewById(R.id.faq_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        listView = findViewById(R.id.list);
        // Passing null removes the default expand indicator drawn beside each group.
        listView.setGroupIndicator(null);
        faqAdapter = new FaqAdapter();
        // The texts are loaded before the adapter is attached, so the list receives an already
        // filled adapter.
        faqAdapter.loadTexts();
        listView.setAdapter(faqAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setupViews();
    }
}
