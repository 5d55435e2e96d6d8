/*
 * Shows one fuel station or workshop whose details arrive as string extras on the launching
 * Intent, lets the user rate it on three criteria, and opens directions to it. onCreate copies the
 * extras into the layout's text views and then wires two buttons. The rating button turns the
 * three RatingBar values into three evaluacion rows sent through Synchronization, applies them,
 * and then starts the activity named by the "clase" extra. The directions button builds a maps URL
 * from the device's last known position and the record's coordinates, which onCreate reads from
 * the gaserataller table.
 */
package mx.com.zenvevel.gazodemo2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DatabaseSync.Synchronization;

import java.util.ArrayList;

/**
 * Holds the buttons and rating bars that onCreate looks up, and the sync instance the rating click
 * handler writes through.
 */
public class Empresas extends Activity {
	Button btnevaluar;
	ImageButton btnLLegar;
	ListView lista;
	RatingBar seguridad,limpieza,servicio;
	Synchronization sync;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hoja);
        // Resource ids in a fixed order; entries 0 to 9 are read below and paired by index with
        // the extras, so entries 0 and 1 both show the name.
        int []id={R.id.IdLay,R.id.IdNomEmpLay,R.id.IdDirLay,R.id.idTelLay,R.id.idCorreoLay,R.id.idRespLay,
        		R.id.IdServiciosLay,R.id.idHSLay,R.id.idHFlay,R.id.IdPrecioLitLay,R.id.idLongLay,R.id.idLatLay,
        		R.id.idFechLay,R.id.idZHlay,R.id.idTipoLay,R.id.idSeguridadLay,R.id.idLimpiezaLay,R.id.idServLay};
    	
        final Intent i = getIntent();
        final String ID= i.getStringExtra("id");
        // The "id" extra must hold a whole number, optionally padded with spaces because trim runs
        // first; a missing extra or non-numeric text throws before any view is filled.
        final long idGaseraTaller = Long.parseLong(ID.trim());
        String nom= i.getStringExtra("nom");
        String dir=i.getStringExtra("dir");
        String tel=i.getStringExtra("tel");
        String correo=i.getStringExtra("correo");
        String resp=i.getStringExtra("resp");
        String serv=i.getStringExtra("serv");
        String hs=i.getStringExtra("hs");
        String hf=i.getStringExtra("hf");
        String precio=i.getStringExtra("precio");
        // Simple class name of the activity to open after rating. It is resolved inside package
        // mx.com.zenvevel.gazodemo2.
        final String clase2=i.getStringExtra("clase");
        
           TextView campo= (TextView)findViewById(id[0]);
           TextView campo1=(TextView)findViewById(id[1]);
           TextView campo2=(TextView)findViewById(id[2]);
           TextView campo3=(TextView)findViewById(id[3]);
           TextView campo4=(TextView)findViewById(id[4]);
           TextView campo5=(TextView)findViewById(id[5]);
           TextView campo6=(TextView)findViewById(id[6]);
           TextView campo7=(TextView)findViewById(id[7]);
           TextView campo8=(TextView)findViewById(id[8]);
           TextView campo9=(TextView)findViewById(id[9]);
           campo.setText(nom);
           campo1.setText(nom);
           campo2.setText(dir);
           campo3.setText(tel);
           campo4.setText(correo);
           campo5.setText(resp);
           campo6.setText(serv);
           campo7.setText(hs);
           campo8.setText(hf);
           campo9.setText(precio);
           System.out.println(ID);
           // The rating handler uses this instance; the coordinate query further down creates its
           // own local Synchronization.
           sync=new Synchronization(Empresas.this);
           Toast.makeText(Empresas.this,String.valueOf(nom) ,Toast.LENGTH_LONG).show();
           seguridad=(RatingBar)findViewById(R.id.idratingBarSeg);
           limpieza=(RatingBar)findViewById(R.id.idratingBarLimp);
           servicio=(RatingBar)findViewById(R.id.idratingBarServ);
           
           btnevaluar=(Button)findViewById(R.id.btnEvaluar);
           btnevaluar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// getRating returns a float such as 3.5; it is turned into text for the toast and
				// parsed back into a Float for the SQL value, so 3.5 appears as 3.5 in both
				// places.
				String criterioseguridad=String.valueOf(seguridad.getRating());
				String criteriolimpieza=String.valueOf(limpieza.getRating());
				String criterioservicio=String.valueOf(servicio.getRating());
				
				Float estadoseg=Float.parseFloat(criterioseguridad);
				Float estadolim=Float.parseFloat(criteriolimpieza);
				Float estadoserv=Float.parseFloat(criterioservicio);
				// Values stored in IdCriterioEvaluacion: 1 for security, 2 for cleanliness and 3
				// for service, matching the bar each rating came from.
				int cs=1;
				int cl=2;
				int csc=3;
				// The same empty string fills both Usuario and Comentario in every row.
				String usuario="";
				
			 
				Toast.makeText(Empresas.this,
					        "Seguridad: " +criterioseguridad
					        +"\n Limpieza: "+criteriolimpieza
					        +"\n Servicio: "+criterioservicio,Toast.LENGTH_LONG).show();
				
			// Each statement is built by concatenation; for record 7 with a security rating of
			// 4.0, query1 ends in VALUES(7,1,'','',4.0).
			String query1="INSERT INTO evaluacion (IdGaseraTaller, IdCriterioEvaluacion, Usuario, Comentario, Calificacion) VALUES("+idGaseraTaller+","+cs+",'"+usuario+"','"+usuario+"',"+estadoseg+")";
			String query2="INSERT INTO evaluacion (IdGaseraTaller, IdCriterioEvaluacion, Usuario, Comentario, Calificacion) VALUES("+idGaseraTaller+","+cl+",'"+usuario+"','"+usuario+"',"+estadolim+")";
			String query3="INSERT INTO evaluacion (IdGaseraTaller, IdCriterioEvaluacion, Usuario, Comentario, Calificacion) VALUES("+idGaseraTaller+","+csc+",'"+usuario+"','"+usuario+"',"+estadoserv+")";
			 	sync.ExecuteNonQuery(query1,0);
				sync.ExecuteNonQuery(query2,0);
				sync.ExecuteNonQuery(query3,0);
				
				// Called once, after all three ExecuteNonQuery calls.
				sync.ApplyChanges();
				
				Toast.makeText(Empresas.this, "Evaluacion Exitosa", Toast.LENGTH_LONG).show();
				
				int launch = 0;
				Class c=null;
                 try {
                  // clase2 is a simple name, so a value such as Inicio loads
                  // mx.com.zenvevel.gazodemo2.Inicio.
                  c=Class.forName("mx.com.zenvevel.gazodemo2."+clase2);
                 
                  
				if(c==null) return;
				// launch is set only after forName succeeds; the finally block reads it to decide
				// whether to start the activity, so an unknown name leaves the user on this screen
				// after the toast.
				launch = 1;
		        
                 } catch (ClassNotFoundException e) {
                	 
                	 
                	 Toast.makeText(Empresas.this,"Clase "+String.valueOf(c) , Toast.LENGTH_LONG).show();
					
                 }finally {
                    if (launch > 0) {
                        Intent intent = new Intent(Empresas.this, c);
                        startActivity(intent);
                    }
                }

				
			}
		});
           
    
           /*recibir la latitudlongitud del servidor*/
           
            Synchronization sync = new Synchronization(Empresas.this);
           ArrayList<Punto> arraypuntos = new ArrayList<Punto>();
           
           
           // Each returned row is a list of strings in select order, so index 0 is Longitud and
           // index 1 is Latitud.
           ArrayList<ArrayList<String>> reccoor = sync.ExecuteSelect("SELECT Longitud, Latitud" +
		   		" FROM gaserataller WHERE Id = "+idGaseraTaller, null);
           for (int x = 0; x < reccoor.size(); x++) {
				
					String strLon = reccoor.get(x).get(0);
					String strLat = reccoor.get(x).get(1);
					// Punto receives longitude first and latitude second, in the same order as the
					// select columns.
					Punto puntos = new Punto(Double.parseDouble(strLon), Double.parseDouble(strLat));

					arraypuntos.add(puntos);
			}
           
           // Only the first row is read, so the id must exist in gaserataller or this get fails
           // during onCreate.
           double lat=arraypuntos.get(0).getLatitud();
            double lon=arraypuntos.get(0).getLongitud();
   	 	
		// Get a handle to the Location Manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Ask the locationManager to return a LocationProvider object that
		// corresponds to the best location service that meets the Criteria.
		Criteria criteria = new Criteria();

		// With an empty Criteria any provider qualifies; passing true limits the choice to enabled
		// providers, and null comes back when none is enabled.
		String provider = locationManager.getBestProvider(criteria, true);

		// Fetch last-known location; there is none with no enabled provider or no fix yet
		final Location mylocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
    
    	
    	 /*latitud y longuitu */
        final double latitude  = mylocation == null ? 0 : mylocation.getLatitude();
        // Both default to 0 without a fix; the directions handler tests mylocation itself, so 0,0
        // is never put into the URL.
        final double longitude = mylocation == null ? 0 : mylocation.getLongitude();
    
    	
    	btnLLegar=(ImageButton)findViewById(R.id.btnComoLlegar);
    	btnLLegar.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				 final String homeLatitude = String.valueOf(latitude);
				 final String homeLongitude = String.valueOf(longitude);
				 final String destlat=String.valueOf(lat);
				 final String destlon=String.valueOf(lon);
				// saddr is the origin and daddr the destination, each as "latitude,longitude". With no
				// known position saddr is left empty, for the maps app to fill in.
				final String uri = "http://maps.google.com/maps?f=d&hl=en&saddr=" + (mylocation == null ? "" : homeLatitude + "," + homeLongitude)
		                + "&daddr="+destlat+","+destlon;

		        // ACTION_VIEW on an http URI lets the system pick a maps app or browser to show
		        // the route.
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		        startActivity(intent);

			}});
    
 

  }
}
