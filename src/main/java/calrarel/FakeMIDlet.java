/*
 * Base class for hosted MIDlets: subclasses supply the three lifecycle methods, a started flag is
 * held for the host to set and read, and each final method forwards a platform request, with this
 * MIDlet where one is needed, to CalraRel.ref.
 */
package calrarel;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Base for hosted MIDlets. The final methods pass what a MIDlet asks of the platform to
 * CalraRel.ref.
 */
public abstract class FakeMIDlet {	
	private boolean started;
  
  public abstract void destroyApp(boolean arg0) throws MIDletStateChangeException;
	public abstract void pauseApp();
	public abstract void startApp() throws MIDletStateChangeException;
	
	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
  
  public final int checkPermission(String perm) {
  	return CalraRel.ref.checkPermission(perm);
  }  		
  
	public final String getAppProperty(String key) {
		CalraRel.ref.onGetAppProperty(key);
		// The lookup key is CalraRel.getPrefix of the runtime class name without its first
		// character, then a hyphen, then the key; onGetAppProperty saw the unprefixed key.
		key = CalraRel.getPrefix(super.getClass().getName()).substring(1) + "-" + key;
		System.out.println("  " + key);		
  	return CalraRel.ref.getAppProperty(key);
  }  		
  
	public final boolean platformRequest(String URL) throws ConnectionNotFoundException {
  	return CalraRel.ref.platformRequest(URL);
  }  		
  
	public final void resumeRequest() {
  	CalraRel.ref.midletRequestedResume(this);
  }
	
	public final void notifyDestroyed() {
  	CalraRel.ref.midletDestroyed(this);
  }
	
	public final void notifyPaused() {
  	CalraRel.ref.midletPaused(this);
  }
}
