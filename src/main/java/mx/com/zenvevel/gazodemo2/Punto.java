/*
 * Holds a point as longitude and latitude, with an optional image string and name, in public
 * fields that the setters and getters also reach.
 */
package mx.com.zenvevel.gazodemo2;

public class Punto {

	public double longitud;
	public double latitud;
	public String imagen;
	public String nombre;
	
	/**
	 * With this constructor imagen and nombre stay null. Both constructors take longitude before
	 * latitude.
	 */
	public Punto(double longitud, double latitud) {
		this.longitud = longitud;
		this.latitud = latitud;
	}
	
	public Punto(double longitud, double latitud, String imagen, String nombre) {
		this.longitud = longitud;
		this.latitud = latitud;
		this.imagen = imagen;
		this.nombre = nombre;
	}
	
	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}
	
	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}
	
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;	
	}
	
	public double getLongitud() {
		return this.longitud;
	}
	
	public double getLatitud() {
		return this.latitud;
	}
	
	public String getImagen() {
		return this.imagen;
	}
	
	
	public String getNombre() {
		return this.nombre;	
	}
	
	
}
