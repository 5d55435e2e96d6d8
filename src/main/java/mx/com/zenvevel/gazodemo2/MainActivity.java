package mx.com.zenvevel.gazodemo2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.DatabaseSync.Synchronization;

public class MainActivity extends Activity {

	
	private ImageButton gaslp;
	private ImageButton gasn;
	private int progressStatus=0;
	public ProgressBar bar;
	public TextView progreso;
	public TextView seleccionar;
	
	/**
	 * Each message advances the bar by one step. When it reaches 100, or the sync thread has set
	 * ok, the loading views are hidden and the two buttons are shown, once: isRunning is then cleared.
	 */
	public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            bar.incrementProgressBy(1);
            progreso.setText("Progreso: "+bar.getProgress()+"%");
            if (isRunning && (bar.getProgress() == 100 || ok)) {
            isRunning = false;
            Toast.makeText(MainActivity.this, "Carga Finalizada", Toast.LENGTH_LONG).show();
		    progreso.setVisibility(ProgressBar.GONE);
		    bar.setVisibility(ProgressBar.GONE);
		    seleccionar.setVisibility(TextView.VISIBLE);
		    gaslp.setVisibility(View.VISIBLE);
	    	gasn.setVisibility(View.VISIBLE);
                  }
        };
    };

    boolean isRunning = false;

    /**
     * DatabaseSync Synchronization object to use.
     */
	public Synchronization sync;
	
	/**
	 * Set once the synchronization has finished
	 */
	public boolean ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		sync = new Synchronization(this);   
		sync.UseUrlConnection(false);
		
		gaslp = (ImageButton) findViewById(R.id.btnglp);
		gasn = (ImageButton) findViewById(R.id.btngn);
		bar = (ProgressBar) findViewById(R.id.idproBar);
		progreso = (TextView)findViewById(R.id.idprogreso);
		seleccionar = (TextView)findViewById(R.id.idopciontext);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gaslp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,GasLp.class);
				startActivity(intent);
			
			}
		});
		
		gasn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,GasN.class);
				startActivity(intent);
			
			}
		});
		

		// The flag defaults to true, so only a launch with no stored preference loads the
		// database. It is set to false once the load has ended without an error, so a later
		// launch skips the load only after one has worked.
		boolean isFirstRunBoolean = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getBoolean("isfirstrun", true);
		
		if (isFirstRunBoolean) {
			Toast.makeText(MainActivity.this, "Cargando Base de datos espere", Toast.LENGTH_LONG).show();
			ok = false;
			bar.setProgress(0);
	    	// Two threads run here. The inner one synchronizes and posts one final message. The
	    	// outer one posts 99 ticks 200 ms apart, about 20 s in all, so the bar moves while the
	    	// sync runs.
	    	Thread background = new Thread (new Runnable() {
	    		   public void run() {
	    		        try {
	    		        	
	    		        	Thread t = new Thread(new Runnable() {
					            public void run() {
					            	try {
						            	int scn = sync.getStatusConnection();
						            	/*Verify if the device is connected to the server*/
						            	if (scn == 1 || scn == 2) {
						            		System.gc();
						            		/*Synchronize*/
							            	sync.Synchronize();
							            	getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isfirstrun", false).commit();
							            }
					            	} catch(Exception e) {
					            	} finally {
					            		System.gc();
					            		// This is in finally so that ok and the final message
					            		// happen even when the sync throws or the status check
					            		// skips it.
					            		ok = true;
					            		handler.sendMessage(handler.obtainMessage());
					            	}
					            }
					        });
			                t.start();
	    		        	
	    		        	// The 99 ticks here plus the sync thread's final message make 100
	    		        	// steps.
	    		        	int Max = 99;
	    		        	for (int i=0; i<Max; i++){
		    		                Thread.sleep(200);
		    		                handler.sendMessage(handler.obtainMessage());
		    		        }
				            
	    		        }
	    		        catch (Throwable t){
	    		         // just end the background thread
	    		        }
	    		   }
	    		});

	    		isRunning = true;
	    		background.start();
			
			Toast.makeText(MainActivity.this, "Cargando..", Toast.LENGTH_LONG).show();
			bar.setProgress(progressStatus);
			progreso.setText("cargando.....");
			// The buttons stay hidden until the handler shows them.
			gaslp.setVisibility(View.INVISIBLE);
			gasn.setVisibility(View.INVISIBLE);
			seleccionar.setVisibility(TextView.INVISIBLE);
		}
		else
		{
			// On later launches there is no load, so the buttons are shown at once.
			bar.setVisibility(ProgressBar.GONE);
			Toast.makeText(MainActivity.this, "Bienvenido otra vez", Toast.LENGTH_LONG).show();
			gaslp.setVisibility(View.VISIBLE);
    		gasn.setVisibility(View.VISIBLE);
			
		}
		System.gc();
	}
}
