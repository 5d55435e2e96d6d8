/*
 * Shows natural gas stations and workshops from the local gaserataller table in three tabs: a
 * list, a map with one marker per station, and a row of phone numbers to dial. onCreate loads the
 * rows through Synchronization with the WHERE clause from filtroEstaciones, hands them to
 * MyAdapter with the current position from GetUbic, sorts them by their last column and opens
 * Empresas with the tapped row's fields. setUpMapIfNeeded runs from onCreate and onResume, but
 * setUpMap runs only once, when mMap first becomes non-null; it places the markers and wires the
 * search button to GeocoderTask. One LocationSensor, created by the first GetUbic call, is shared
 * and its updates are removed in onDestroy.
 */
package mx.com.zenvevel.gazodemo2;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.DatabaseSync.Synchronization;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GasN extends ActionBarActivity {

	
	TabHost th;
	LatLng latLng;
	MarkerOptions markerOptions;
	ImageButton btn_search;
	EditText etxsearch;
	private String from;
	Synchronization sync;
	private SimpleAdapter sa;
	private TextView txtlist;
	ListView lista;
	/**
	 * Written by every GetUbic call; both are 0.0 when no fix is available.
	 */
	public Double lat;
	public Double lon;
	/**
	 * Created on the first GetUbic call and reused afterwards, so later calls re-register the same
	 * listener instead of adding new ones.
	 */
	private LocationSensor loc;
	
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	private String _id;
	private String Nombre;
	private String Direccion;
	private String Telefono;
	private String Correo;
	private String Responsable;
	private String Servicios;
	private String HorarioServicio;
	private String HorarioFacturacion;
	private String PrecioLitro;
	private String Longitud;
	private String Latitud;
	private String FechaHora;
	private String ZonaHoraria;
	private String Tipo;
	private String Seguridad;
	private String Limpieza;
	private String Servicio;
	private String IconoNum;
	private String Icono;
	private String Estado;
	
	private String[] todasColumnas = {_id,Nombre,Direccion,Telefono,Correo,Responsable,Servicios,HorarioServicio,HorarioFacturacion,PrecioLitro,
			Longitud,Latitud,FechaHora,ZonaHoraria,Tipo,Seguridad,Limpieza,Servicio,IconoNum,Icono,Estado};

	private GoogleMap mMap;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_n);

		lista = (ListView)findViewById(R.id.lvGLP);
		// Tries to fill the map before the tabs exist; onResume calls this again, and it does work
		// only while mMap is still null.
		setUpMapIfNeeded();
	
		Resources res = getResources(); 
        TabHost tabs=(TabHost)findViewById(R.id.thGLP);
        // setup() must run before addTab because this TabHost is found by id rather than hosted by
        // a TabActivity.
        tabs.setup(); 
      
        // Tab order is list, map, phones; setCurrentTab(0) below opens on the list.
        TabHost.TabSpec spec=tabs.newTabSpec("tab1");
        spec.setContent(R.id.thList);
        spec.setIndicator("",res.getDrawable(android.R.drawable.ic_menu_compass));
        tabs.addTab(spec);
       
        spec=tabs.newTabSpec("tab2");
        spec.setContent(R.id.thMap);
        spec.setIndicator("",res.getDrawable(android.R.drawable.ic_dialog_map));
        tabs.addTab(spec);
        
        spec=tabs.newTabSpec("tab3");
        spec.setContent(R.id.thTel);//fijo
        spec.setIndicator("",res.getDrawable(android.R.drawable.ic_menu_call));
        tabs.addTab(spec);
        
        
        tabs.setCurrentTab(0);
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) { 
				Log.i("AndroidTabsDemo", "Pulsada pestaña: " + tabId); 
			}
        }); 
        
        ImageView iv = (ImageView)findViewById(R.id.idimgpublicidad1GN);
        ImageView iv2 = (ImageView)findViewById(R.id.idimgpublicidad2GN);
        ImageView iv3 = (ImageView)findViewById(R.id.idimgpublicidad3GN);
        ImageView iv4 = (ImageView)findViewById(R.id.idimgpublicidad4GN);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.traslacion_derecha);
        // Keeps each image at the end position of the animation instead of snapping back; the one
        // Animation object drives all four views.
        a.setFillAfter(true);    
        iv.startAnimation(a);
        iv2.startAnimation(a);
        iv3.startAnimation(a);
        iv4.startAnimation(a);   
   
		// The 22 view ids of formato_fila handed to MyAdapter, ending with idkmF.
		int to[] = { R.id.idFormato, R.id.Nom_empresaF, R.id.idDirFormato, R.id.telefonoF, 
				R.id.correoF, R.id.responsableF, R.id.idServiciosF, R.id.idHorServF, R.id.idHorFactF, R.id.idPrecioLitroF, R.id.idlongitudF, R.id.idlatitudF, 
				R.id.idFechaHoraF, R.id.idZHorariaF, R.id.idTipoF, R.id.idSegF, R.id.idLimpiezaF, R.id.idServicioF, R.id.idIconoNumF, R.id.idIconoF,
				R.id.idEstadoF, R.id.idkmF};
		
		
		sync = new Synchronization(this);
		// SELECT * returns every column of each matching row as strings, one inner list per row,
		// in the table's column order.
		ArrayList<ArrayList<String>> cursor = sync.ExecuteSelect("SELECT * FROM gaserataller WHERE " + filtroEstaciones(), null);
		// Before the first load there is no table, and so no stations
		if (cursor == null) cursor = new ArrayList<ArrayList<String>>();
	
		LatLng latLng = GetUbic();
		
		// MyAdapter takes longitude before latitude.
		MyAdapter adapter=new MyAdapter(GasN.this,cursor,
                R.layout.formato_fila,to,latLng.longitude,latLng.latitude);	
		
		// Sort rows by the last column; with no rows there is nothing to sort
		if (!adapter.getArrayList().isEmpty())
		adapter.setArrayList(Sort(adapter.getArrayList(),adapter.getArrayList().get(0).size()-1));	

		adapter.notifyDataSetChanged();
			
		lista.setAdapter(adapter);	

		// Values come from the tapped row's TextViews, not from the adapter's list, so Empresas
		// receives exactly what the row shows.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
		
			// Sent as the "clase" extra, here always "GasN".
			String clase = GasN.this.getClass().getSimpleName();
				
		    TextView txtHoja = (TextView) view.findViewById(R.id.idFormato);
		    TextView nom = (TextView) view.findViewById(R.id.Nom_empresaF);
		    TextView dir = (TextView) view.findViewById(R.id.idDirFormato);
		    TextView tel= (TextView) view.findViewById(R.id.telefonoF);
		    TextView correo= (TextView) view.findViewById(R.id.correoF);
		    TextView resp= (TextView) view.findViewById(R.id.responsableF);
		    TextView Servicios= (TextView) view.findViewById(R.id.idServiciosF);
		    TextView HorarioS= (TextView) view.findViewById(R.id.idHorServF);
		    TextView HorarioF= (TextView) view.findViewById(R.id.idHorFactF);
		    TextView PrecioL= (TextView) view.findViewById(R.id.idPrecioLitroF);
	
		    String aux_txtId = txtHoja.getText().toString();
		    String aux_nom = nom.getText().toString();
		    String aux_dir = dir.getText().toString();
		    String aux_tel = tel.getText().toString();
		    String aux_correo= correo.getText().toString();
		    String aux_resp= resp.getText().toString();
		    String aux_servicios= Servicios.getText().toString();
		    String aux_hs= HorarioS.getText().toString();
		    String aux_hf= HorarioF.getText().toString();
		    String aux_precioL= PrecioL.getText().toString();
	
		    
		    System.out.println("ID que clickeaste: "+aux_txtId);
		    
		    // Only the first ten row fields are passed, each under a short key.
		    Intent modify_intent = new Intent(getApplicationContext(), Empresas.class);
		    modify_intent.putExtra("id",aux_txtId);
		    modify_intent.putExtra("nom",aux_nom);
		    modify_intent.putExtra("dir",aux_dir);
		    modify_intent.putExtra("tel",aux_tel);
		    modify_intent.putExtra("correo",aux_correo);
		    modify_intent.putExtra("resp",aux_resp);
		    modify_intent.putExtra("serv",aux_servicios);
		    modify_intent.putExtra("hs",aux_hs);
		    modify_intent.putExtra("hf",aux_hf);
		    modify_intent.putExtra("precio",aux_precioL);
		    modify_intent.putExtra("clase",clase);
		    
		    startActivity(modify_intent);
		
		}});
		
		
        
		// Each number is read once from the layout's text, so every click dials the text shown
		// when the screen was created.
		String Num1,Num2,Num3,Num4;
		
		//---------------------------TELEFONOS------------------------
		LinearLayout linearemergencias = (LinearLayout) findViewById(R.id.linearLayout066n);
		TextView num1 = (TextView) findViewById(R.id.id066n);
		Num1 = num1.getText().toString();
		
		LinearLayout linearemergencias2 = (LinearLayout) findViewById(R.id.linearLayout065n);
		TextView num2 = (TextView) findViewById(R.id.id065n);
		Num2 = num2.getText().toString();
		
		LinearLayout linearemergencias3 = (LinearLayout) findViewById(R.id.linearLayout078n);
		TextView num3 = (TextView) findViewById(R.id.id078n);
		Num3 = num3.getText().toString();
		
		LinearLayout lineargazo = (LinearLayout) findViewById(R.id.linearLayoutGazotelN);
		TextView num4 = (TextView) findViewById(R.id.idGazotelN);
		Num4 = num4.getText().toString();
		
		linearemergencias.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
		    // ACTION_CALL places the call directly, without the dialer's confirmation, and needs
		    // the CALL_PHONE permission.
		    Intent callIntent = new Intent(Intent.ACTION_CALL);
		    callIntent.setData(Uri.parse("tel:"+Num1));
		    startActivity(callIntent);
		    Toast.makeText(GasN.this, "Marcando al "+Num1, Toast.LENGTH_LONG).show();
			}
		});
		
		linearemergencias2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent callIntent = new Intent(Intent.ACTION_CALL);
			    callIntent.setData(Uri.parse("tel:"+Num2));
			    startActivity(callIntent);
			    Toast.makeText(GasN.this, "Marcando al "+Num2, Toast.LENGTH_LONG).show();
				}
		});
		
		linearemergencias3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent callIntent = new Intent(Intent.ACTION_CALL);
			    callIntent.setData(Uri.parse("tel:"+Num3));
			    startActivity(callIntent);
			    Toast.makeText(GasN.this, "Marcando al "+Num3, Toast.LENGTH_LONG).show();
				}
		});
		
		lineargazo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent callIntent = new Intent(Intent.ACTION_CALL);
			    // The comma makes the dialer pause after Num4 and then send the digits that
			    // follow.
			    callIntent.setData(Uri.parse("tel:"+Num4+",140"));
			    startActivity(callIntent);
			    Toast.makeText(GasN.this, "Marcando al "+Num4, Toast.LENGTH_LONG).show();
				}
		});
			
	
	}
	
	

	/** WHERE filter of the stations that the list and the map show: natural gas stations and workshops. */
	protected String filtroEstaciones() {
		// Used by both onCreate and setUpMap, so the list and the markers always come from the
		// same rows.
		return "((Tipo = 2 and Id in (3,4,6)) OR Tipo = 3) and Estado = 1";
	}

	// Selection sort, ascending by the numeric value in column "comparer"
	private ArrayList<ArrayList<String>> Sort(ArrayList<ArrayList<String>> array, int comparer) {
		// Sorts in place and returns the same list. Example with column values 3.5, 1.2, 2: x=0
		// finds 1.2 at pos 1 and swaps, giving 1.2, 3.5, 2; x=1 finds 2 at pos 2 and swaps, giving
		// 1.2, 2, 3.5. A value that Float.parseFloat cannot read throws; zero or one row skips the
		// loop.
		int count = array.size();
		float value1,value2;
		for (int x = 0; x < count - 1; x++) {
			value1 = Float.parseFloat(array.get(x).get(comparer));
			int pos = x;
			for (int y = x + 1; y < count; y++) {
				value2 = Float.parseFloat(array.get(y).get(comparer));
				// Strict less-than, so among equal values the earliest one found stays the
				// minimum.
				if (value2 < value1) {
					pos = y;
					value1 = value2;
				}
			}
			if (pos != x) {
				ArrayList<String> aux = array.get(x);
				array.set(x, array.get(pos));
				array.set(pos, aux);
			}
		}

		return array;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Retries fetching the map when it was not ready during onCreate.
		setUpMapIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the location updates that GetUbic asked for, so the listener stops receiving them
		// once the screen is gone.
		loc.removeUpdates();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
			.findFragmentById(R.id.mapn))
		.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// Markers and the search listener are set up only here, so they are added once per
				// map instance.
				setUpMap();
			}
		}
	}
	private void toggleGPS(boolean enable) {
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // Nothing is sent when the gps entry in the allowed-providers setting already matches
        // enable.
        if(provider.contains("gps") == enable) {
            return; 
        } else {
            Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3")); 
            sendBroadcast(poke);
        }
    }
	
	/**
	 * Returns the device position, fetched between two toggleGPS calls, and also stores it in lat
	 * and lon.
	 */
	public LatLng GetUbic() {
		
		// One sensor for the screen: asking it again replaces its request for updates
		if (loc == null) loc = new LocationSensor(this);
        toggleGPS(true);
        // Only the last known fix is read now; later fixes reach loc through onLocationChanged and
        // show up on the next GetUbic call.
        loc.getLocation();
        toggleGPS(false);
        // Fall back to 0,0 when no location is available
        if (loc.canGetLocation()) {
        	// These getters return null when loc has no Location even though canGetLocation is
        	// true, which is why the null check follows.
        	lat = loc.getLatitude();
        	lon = loc.getLongitude();
        	
        } else {
        	lat = 0.0;
        	lon = 0.0;
        }
        if (lat == null || lon == null) {
        	lat = 0.0;
        	lon = 0.0;
        }
              
        return new LatLng(lat, lon);
    
	}
	
	
	private void setUpMap() {
		
		// Shows the device's own position dot, which needs location permission.
		mMap.setMyLocationEnabled(true);
		LatLng latLng = GetUbic();
		// Centers on the current position first, then zooms to level 12.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(12));	
		
		Synchronization sync = new Synchronization(this);

		ArrayList<Punto> marker = new ArrayList<Punto>();
		
		sync.ExecuteSelect("SELECT Nombre, Longitud, Latitud, Icono FROM gaserataller WHERE " + filtroEstaciones(), null);
		
// An exception in this block, such as an unparsable coordinate or a null result, ends the loop
// silently; markers already collected are still drawn.
try {
	
		ArrayList<ArrayList<String>> cursor = sync.ExecuteSelect("SELECT Nombre, Longitud, Latitud, Icono FROM gaserataller WHERE " + filtroEstaciones(), null);
		for (int x=0; x < cursor.size(); x++){ 

  		// Columns are 0 Nombre, 1 Longitud, 2 Latitud, 3 Icono; Punto receives longitude,
  		// latitude, icon, name in that order.
  		Punto p = new Punto(Double.parseDouble(cursor.get(x).get(1)), Double.parseDouble(cursor.get(x).get(2)),cursor.get(x).get(3),cursor.get(x).get(0));
 		marker.add(p);	
		}
		
	}catch(Exception e){
	}
		for (int i =0; i<marker.size(); i++){
			
			double lat = marker.get(i).getLatitud();
			double lon = marker.get(i).getLongitud();	
		
			// Icon is a base64 data URI; keep only the part after the comma
			String imagedecode = marker.get(i).getImagen();
			// With no comma, indexOf returns -1 and the +1 gives 0, so the whole string is
			// decoded; for "data:image/png;base64,AAAA" only "AAAA" is kept.
			String imagedata = imagedecode.substring(imagedecode.indexOf(",") + 1);
			
			InputStream stream = new ByteArrayInputStream(Base64.decode(imagedata.getBytes(), Base64.DEFAULT));
			Bitmap mybitmap = BitmapFactory.decodeStream(stream);
			// An icon that does not decode leaves the marker with the map's default icon
			Bitmap resized = mybitmap == null ? null : Bitmap.createScaledBitmap(mybitmap, 60,30, false);
			LatLng latlon = new LatLng(lat,lon);
			
			mMap.addMarker(new MarkerOptions().title(marker.get(i).getNombre()).position(latlon).icon(resized == null ? null : BitmapDescriptorFactory.fromBitmap(resized)));
		 
			
		}
		
		/************** Called when the buttons is clicked **************/
		
		
	     btn_search = (ImageButton) findViewById(R.id.btn_searchn);
	     // The search text is read on every click, not once when the listener is set.
	     View.OnClickListener findClickListener = new View.OnClickListener() {
	        
	          @Override
	          public void onClick(View v) {    
	        	  EditText etLocation = (EditText) findViewById(R.id.etxsearch);
	        	    // Getting user input location
	        	    String location = etLocation.getText().toString();
	        	
	        	    // getText().toString() is not null here; the check means empty input starts no
	        	    // lookup.
	        	    if(location!=null && !location.equals("")){
	        	        // A new task is needed on every click because an AsyncTask instance can
	        	        // run only once.
	        	        new GeocoderTask().execute(location);
	        	    }
	          }
	     };
		 btn_search.setOnClickListener(findClickListener);
	     
	}

    /** Looks up addresses matching a location name with the Geocoder */
	private class GeocoderTask extends AsyncTask<String, Void, List<Address>>{

	    /**
	     * Runs off the UI thread because getFromLocationName can use the network; an IOException
	     * leaves the result null.
	     */
	    @Override
	    protected List<Address> doInBackground(String... locationName) {
	        // Creating an instance of Geocoder class
	        Geocoder geocoder = new Geocoder(getBaseContext());
	        List<Address> addresses = null;
	 
	        try {
	            // Getting a maximum of 3 Address that matches the input text
	            addresses = geocoder.getFromLocationName(locationName[0], 3);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return addresses;
	    }
	     @Override
	      protected void onPostExecute(List<Address> addresses) {
	        // A null result (an IOException) and an empty one both give the same toast.
	        if(addresses==null || addresses.size()==0){
	            Toast.makeText(getBaseContext(), "No Location found", Toast.LENGTH_SHORT).show();
	            return;
	        }
	  
	        // Moving the camera to the first matching address
	        for(int i=0;i<addresses.size();i++){
	            Address address = addresses.get(i);
	           
	           LatLng latLngd = new LatLng(address.getLatitude(), address.getLongitude());
	   
	            
	                String.format("%s, %s",
	                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
	                        address.getCountryName());
	   
	            
	            // Only the first address moves the camera; the zoom stays at its current level.
	            if(i==0) mMap.animateCamera(CameraUpdateFactory.newLatLng(latLngd));        
	              
	            }                
	        }
	}
}
