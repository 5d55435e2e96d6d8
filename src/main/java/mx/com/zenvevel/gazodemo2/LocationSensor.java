/*
 * Wraps LocationManager as a LocationListener that keeps the latest fix in location. getLocation
 * checks whether the GPS and network providers are enabled, subscribes this listener to updates
 * (at most once a minute and every 10 m), and seeds location from the last known fix, preferring
 * GPS and falling back to network; it returns 0 for GPS and 1 for network. The getters read only
 * from location, so they return null until a fix comes from the seed or later through
 * onLocationChanged. The provider callbacks keep canGetLocation in step with the two flags, and
 * removeUpdates ends the subscription.
 */
package mx.com.zenvevel.gazodemo2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationSensor implements LocationListener {

	/**
	 * Metres the device must move before another update is delivered.
	 */
	private static final long MIN_DISTANCE_FOR_UPDATE = 10;
	/**
	 * 1000 * 60 * 1 = 60000 ms, so at most one update a minute per provider.
	 */
	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 1;

	private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;

	/**
	 * 0 when GPS was chosen, 1 for network; not reset when both providers are off, so getLocation
	 * then returns the previous value.
	 */
	private int methodLocalization = 0;

	/**
	 * The only source the getters read; the Double and Long fields below are refreshed from it on
	 * every getter call.
	 */
	protected Location location = null;
	private Double latitude = null;
    private Double longitude = null;
    private Double altitude = null;
    private Long time = null;

	protected LocationManager locationManager;
	
	/**
	 * Only looks up the service; no updates are requested until getLocation is called.
	 */
	public LocationSensor(Context context) {  

		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public int getLocation() {

		try {			
			
            // getting GPS status
            this.isGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);			
 
            // getting network status
            this.isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
            // Clears the previous fix, so a provider with no last known location leaves the
            // getters returning null instead of an old value.
            this.location = null;
			
            if (this.isGPSEnabled || this.isNetworkEnabled) {

            	// Set before any request, so it stays true if a later step throws.
            	this.canGetLocation = true;
            	
            	if (this.isGPSEnabled) {  
            		
            		this.methodLocalization = 0;
            		
            		if (this.location == null) {  
            			
                        // The GPS subscription stays active even when a last fix is found or the
                        // code falls back to network; this form of requestLocationUpdates needs a
                        // thread with a Looper, here the activity's main thread.
                        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
                        if (this.locationManager != null) {  
                        	
                        	this.location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (this.location != null) {  

                            	// Copies the seed fix into the cached fields just as a delivered
                            	// update would.
                            	onLocationChanged(this.location);
                            					
                            } else if (this.isNetworkEnabled){
                            	
                            	/*******************************************/
        	    				// If GPS does not work have location Network
        	    				/*******************************************/
        	    				
                                // Sets the localization method = Network
                            	this.methodLocalization = 1;
                            	this.location = null;
        	    	    		
        	    	    		// Network is subscribed as well, so both providers may now deliver
        	    	    		// updates to this listener.
        	    	    		this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
        	    	    		if (this.locationManager != null) {  

                                	this.location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    if (this.location != null) {  

                                    	onLocationChanged(this.location);
                                    					
                                    } else {
                                    	
                                    	// No seed from either provider: the cache is cleared and
                                    	// the getters return null until an update arrives.
                                    	this.latitude = null;
                                        this.longitude = null;
                                        this.altitude= null;
                                        this.time = null;
                                        
                                    }                        	
        	    	    			
        	    	    		} else {
        	    	    			
        	    	    			this.latitude = null;
                                    this.longitude = null;
                                    this.altitude= null;
                                    this.time = null;
        	    	    			
        	    	    		}

                            } else {
                            	
                            	this.latitude = null;
                                this.longitude = null;
                                this.altitude= null;
                                this.time = null;
                            	
                            }
	    	    			
	    	    		} else {
	    	    			
	    	    			this.latitude = null;
                            this.longitude = null;
                            this.altitude= null;
                            this.time = null;
	    	    			
	    	    		}
	    	    		
                    }
            		else {
            			
            			if (this.locationManager != null) {  
                        	
                        	this.location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (this.location != null) {  

                            	onLocationChanged(this.location);
                            					
                            } else if (this.isNetworkEnabled){
                            	
                            	/*******************************************/
        	    				// If GPS does not work have location Network
        	    				/*******************************************/
        	    				
                                // Sets the localization method = Network
                            	this.methodLocalization = 1;
        	    	    		
        	    	    		this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
        	    	    		if (this.locationManager != null) {  

                                	this.location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    if (this.location != null) {  

                                    	onLocationChanged(this.location);
                                    					
                                    } else {
                                    	
                                    	this.latitude = null;
                                        this.longitude = null;
                                        this.altitude= null;
                                        this.time = null;
                                        
                                    }                        	
        	    	    			
        	    	    		} else {
        	    	    			
        	    	    			this.latitude = null;
                                    this.longitude = null;
                                    this.altitude= null;
                                    this.time = null;
        	    	    			
        	    	    		}

                            } else {
                            	
                            	this.latitude = null;
                                this.longitude = null;
                                this.altitude= null;
                                this.time = null;
                            	
                            }

	    	    		} else {
	    	    			
	    	    			this.latitude = null;
                            this.longitude = null;
                            this.altitude= null;
                            this.time = null;
	    	    			
	    	    		}
	    	    		
            			
            		}

	    		} else {
	    			
	    			/*******************************************/
    				// If GPS does not work have location Network
    				/*******************************************/
    				
                    // Sets the localization method = Network
                	this.methodLocalization = 1;
    	    		
    	    		// The GPS-disabled path: only the network provider is asked, and
    	    		// methodLocalization becomes 1.
    	    		this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
    	    		if (this.locationManager != null) {  

                    	this.location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (this.location != null) {  

                        	onLocationChanged(this.location);
                        					
                        } else {
                        	
                        	this.latitude = null;
                            this.longitude = null;
                            this.altitude= null;
                            this.time = null;
                            
                        }                        	
	    	    			
	    	    	} else {
	    	    			
	    	    	    this.latitude = null;
	                    this.longitude = null;
	                    this.altitude= null;
	                    this.time = null;
	    	    			
	    	    	}
	    	    	
		    	} 
            
            } else {
            	
                // location is already null, so the getters also return null.
                this.canGetLocation = false;
                
                // User Location Status
                Log.w(this.getClass().getSimpleName(), "GPS & Network Disabled...");
            }			
			
		} catch (Exception e) { 
			
			// Any exception, such as a missing location permission, is only logged; whatever was
			// set before it stays, and the method still returns.
			e.printStackTrace();
			
		}
		
		Log.w(this.getClass().getSimpleName(), "Method Localization: " + this.methodLocalization + "...");
		
		return this.methodLocalization;
	}
	
	/**
	 * Each getter refreshes its cached field from location and returns null when no fix is held.
	 */
	public Double getLatitude() {  
    	
    	if (this.location != null) {
    		
    		this.latitude = this.location.getLatitude();
    	} else {
    		
    		this.latitude = null;
    		
    	}
    	
        return this.latitude;  
    }


    public Double getLongitude() {  
    	if (this.location != null) {
    		
    		this.longitude = this.location.getLongitude();
    	} else {
    		
    		this.longitude = null;
    		
    	}
    	
        return this.longitude;  
    }


    public Double getAltitude() { 
    	if (this.location != null) {
    		
    		this.altitude= this.location.getAltitude();
    	} else {
    		
    		this.altitude = null;
    		
    	}
    	
        return this.altitude;
    }


    /**
     * Location time in milliseconds since the epoch, in UTC.
     */
    public Long getTime() { 
    	if (this.location != null) {
    		
    		this.time = this.location.getTime();
    	} else {
    		
    		this.time = null;
    		
    	}
    	
        return this.time;
    }
    

    /**
     * True when a provider is enabled, not when a fix exists; a caller must still expect null from
     * the getters.
     */
    public boolean canGetLocation() {  
        return this.canGetLocation;  
    }

    /** Stops the updates that getLocation asked for. */
    public void removeUpdates() {
    	// One call cancels both the GPS and network subscriptions because both were registered
    	// with this same listener.
    	this.locationManager.removeUpdates(this);
    }
    
    @Override
    public void onLocationChanged(Location loc) { 
    	if (loc != null) {
    		this.location = loc;
    		this.latitude = loc.getLatitude();
    		this.longitude = loc.getLongitude();
    		this.altitude= loc.getAltitude();
    		this.time = loc.getTime();
    		Log.w(this.getClass().getSimpleName(), "Latitude: " + this.latitude);
    		Log.w(this.getClass().getSimpleName(), "Longitude: " + this.longitude);
    		Log.w(this.getClass().getSimpleName(), "Altitude: " + this.altitude);
    		Log.w(this.getClass().getSimpleName(), "Time: " + this.time);    		
    	}    	    	
    }
    
    @Override
    public void onProviderDisabled(String provider) {
    	// Any provider name other than "gps" is counted as the network provider.
    	if (provider.equals("gps")) {
    		
    		this.isGPSEnabled = false;    		
    	} else {
    		
    		this.isNetworkEnabled = false;
    	}
    	
    	// Recomputed from both flags, so disabling one provider keeps canGetLocation true while
    	// the other is still enabled.
    	if (this.isGPSEnabled || this.isNetworkEnabled) {
    		
    		canGetLocation = true;
    	} else {
    		
    		canGetLocation = false;
    	}
    }
    
    @Override
    public void onProviderEnabled(String provider) {
    	if (provider.equals("gps")) {
    		
    		this.isGPSEnabled = true;    		
    	} else {
    		
    		this.isNetworkEnabled = true;
    	}
    	
    	if (this.isGPSEnabled || this.isNetworkEnabled) {
    		
    		canGetLocation = true;
    	} else {
    		
    		canGetLocation = false;
    	}
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
