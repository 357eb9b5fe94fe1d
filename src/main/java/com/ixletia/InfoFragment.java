/*
 * Shows a device information page that prefixes its headings with emoji and prints the
 * manufacturer, model and OS release. For certain devices it replaces the first heading with a
 * not-supported notice and shows a contact button.
 */
package com.ixletia;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.monotype.android.font.fontchangerforemoji.R;

public class InfoFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String manufacturer = Build.MANUFACTURER;
		// A single space instead of an empty string keeps the substring(0, 1) call below from
		// failing.
		if (manufacturer == null || manufacturer.length() == 0)
			manufacturer = " ";
		String model = Build.MODEL;
		if (model == null)
			model = "";

        boolean isSupported = true;
        // Devices from one manufacturer, matched case-insensitively, count as unsupported when the
        // lowercased model contains either of two substrings.
        if (manufacturer.equalsIgnoreCase("samsung") && (model.toLowerCase().contains("s7") || model.toLowerCase().contains("note 5"))) {
            isSupported = false;
        }
		
		View view = inflater.inflate(R.layout.fragment_info, container,
				false);
		TextView title1 = view.findViewById(R.id.title1);
		if (isSupported)
			title1.setText("\uD83D\uDE0D" + title1.getText());
		else
			title1.setText("\u2755Your Device is not supported!");

		TextView title2 = view.findViewById(R.id.title2);
		title2.setText("\uD83D\uDEA9" + title2.getText());
		
		TextView title3 = view.findViewById(R.id.title3);
		title3.setText("\uD83D\uDEA9" + title3.getText());
		
		TextView tv = view.findViewById(R.id.device_info);
		// Capitalizes the first letter of the manufacturer, so acme with model X1 and release 9 is
		// shown as Acme X1 9.
		tv.setText(manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1) + " " + model + " " + Build.VERSION.RELEASE); 


		View contact_us = view.findViewById(R.id.contact_us);
		if (isSupported)
		    contact_us.setVisibility(View.GONE);
		else {
		    contact_us.setVisibility(View.VISIBLE);
		    contact_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instanceof check skips the call when the fragment is detached or is
                    // hosted by another activity.
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity)getActivity()).contactUs();
                }
            });

		}

		return view;
	}
}
