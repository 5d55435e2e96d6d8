/*
 * Login screen that checks a username and password against the local UsuariosAdministrados table
 * and opens MainActivity when they match. onCreate first registers that table with Synchronization
 * and synchronizes it when getStatusConnection reports 1 or 2; otherwise the check runs on the
 * rows already stored on the device.
 */
package mx.com.zenvevel.gazodemo2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.DatabaseSync.Synchronization;

import java.util.ArrayList;

public class LoginActivity extends ActionBarActivity {

	
	private Synchronization sync;
	private EditText username;
	private EditText password;
	private Button btnlog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		btnlog = (Button) findViewById(R.id.idBtnLogin);
		username = (EditText) findViewById(R.id.idUsuarioLog);
		password = (EditText) findViewById(R.id.idPassLog);
		
		sync = new Synchronization(this);
        sync.setTables("UsuariosAdministrados");
        
        //Sincroniza solo si tiene conexion
        int connectionStatus = sync.getStatusConnection();
        if(connectionStatus == 1 || connectionStatus == 2) {
        	 sync.Synchronize();
        }
		
        btnlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Escape single quotes so user input cannot alter the query
				String user = username.getText().toString().replace("'", "''");
				String pass = password.getText().toString().replace("'", "''");
		        // Exactly one active row (Estado = 1) must match; zero rows, or more than one, are
		        // rejected.
		        ArrayList<ArrayList<String>> cursor = sync.ExecuteSelect("SELECT Id FROM UsuariosAdministrados WHERE Usuario = '"+user+"' AND Contrasena = '"+pass+"' AND Estado = 1", null);
		        // A null result gets the same message as a wrong password.
		        if (cursor != null){
		        	if (cursor.size() == 1){
		        		Toast.makeText(getApplicationContext(), "Entrando...", Toast.LENGTH_SHORT).show();
		        		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		            	// finish() is not called, so this screen stays in the back stack behind
		            	// MainActivity.
		            	startActivity(intent);
		        	}else{
		        		Toast.makeText(getApplicationContext(), "Usuario o Contraseña Incorrectos", Toast.LENGTH_SHORT).show();
		        	}
		        }else{
		        	Toast.makeText(getApplicationContext(), "Usuario o Contraseña Incorrectos", Toast.LENGTH_SHORT).show();
		        }
			}
        });
	}
}
