/*
 * A preference row whose widget layout holds a button; binding wires that button's click to
 * Util.sendShortcut with the preference's context.
 */
package com.miberia.lockscreen;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ButtonPreference extends Preference {

	public ButtonPreference(Context context, AttributeSet attr) {
		super(context, attr);
		setWidgetLayoutResource(R.layout.preference_add_shortcut);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The button is looked up in the widget layout set in the constructor.
		Button addShortcut = (Button)view.findViewById(R.id.add_shortcut);
		addShortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.sendShortcut(getContext());
			}
		});
	}

}
