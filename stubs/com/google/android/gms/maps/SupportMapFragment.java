// Stand-in for Google Maps' SupportMapFragment: a plain placeholder view in place of a map, and the one GoogleMap that getMap() hands out.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(getActivity());
		placeholder.setBackgroundColor(Color.rgb(200, 230, 201));
		return placeholder;
	}

	public GoogleMap getMap() {
		return map;
	}
}
