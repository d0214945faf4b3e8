/*
 * Shows the contact screen, with a toolbar whose title reads the contact string and whose up
 * button closes the activity.
 */
package com.lorrelin.jinsha.jinsha;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.parent.ImmersiveActivity;

public class ContactActivity extends ImmersiveActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initialViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * mToolbar is not declared here, so it is inherited from ImmersiveActivity; it is set to this
     * layout's toolbar before becoming the action bar.
     */
    private void initialViews(){
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        TextView title = mToolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.contact_us);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
