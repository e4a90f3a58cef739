/*
 * Stand-in for the preference-fix library's EditTextPreference: the support one, named by this
 * class in res/xml.
 */
package com.takisoft.fix.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextPreference extends android.support.v7.preference.EditTextPreference {

    /**
     * Unlike the fix library, EditText attributes such as inputType are not applied to the dialog.
     */
    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
