/*
 * Shows rows of strings in a list, one inflated layout per row, and appends to every row its
 * distance in kilometres from a fixed point. The constructor reads fields 11 and 10 of each row as
 * latitude and longitude and adds the distance as the row's last string. getView writes each
 * string into the view whose id sits at the same index in to, and marks the last one with " Km.".
 */
package mx.com.zenvevel.gazodemo2;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<ArrayList<String>> {
    private final Context context;
    private final int idHoja;
    private final int [] to;
    private ArrayList<ArrayList<String>> itemsArrayList;
    private final double longitud;
    private final double latitud;

    /**
     * Adds one element to every row passed in, so the caller's lists grow. Each row needs at least
     * 12 elements, with numbers at 10 and 11, or parsing throws.
     */
    public MyAdapter(Context context, ArrayList<ArrayList<String>> itemsArrayList, int idHoja, int [] to, double longitud, double latitud ) {
        super(context, idHoja, itemsArrayList);
        this.to = to;
        this.idHoja = idHoja;
        this.context = context;
        this.itemsArrayList = itemsArrayList;
        this.longitud = longitud;
        this.latitud = latitud;
        for(int x=0; x<itemsArrayList.size(); x++) {
        	this.itemsArrayList.get(x).add(getDistance(this.itemsArrayList.get(x).get(11),this.itemsArrayList.get(x).get(10)));
        }
    }
    
    public ArrayList<ArrayList<String>> getArrayList() {
    	return this.itemsArrayList;
    }
    
    public void setArrayList(ArrayList<ArrayList<String>> array) {
    	this.itemsArrayList = array;
    }
    
    /**
     * Location.distanceTo gives metres, so 2500 m becomes "2.5".
     */
    private String getDistance(String lat1, String long1) {
    	Location location = new Location("A");
    	location.setLongitude(longitud);
    	location.setLatitude(latitud);
    	
    	Location locationm = new Location("B");
    	locationm.setLongitude(Double.parseDouble(long1));
    	locationm.setLatitude(Double.parseDouble(lat1));
    		
    	float dist = location.distanceTo(locationm)/1000;
    	
    	return String.valueOf(dist); 
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       View rowView = inflater.inflate(idHoja, parent, false);
       
       // to needs at least as many ids as the row has strings.
       for(int y=0; y<itemsArrayList.get(position).size(); y++) {
	       TextView textView = (TextView) rowView.findViewById(to[y]);
	       textView.setText(itemsArrayList.get(position).get(y));
	       if(y == itemsArrayList.get(position).size()-1) {
		    	   textView.setText(textView.getText()+" Km.");
	       }
       }


       return rowView;
    }


}
