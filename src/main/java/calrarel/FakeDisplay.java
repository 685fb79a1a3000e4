/*
 * Stands in for a MIDP Display for each hosted MIDlet class, passing screen changes to one shared
 * real Display only while that MIDlet is current and queuing them otherwise. setCurrent and
 * setCurrentItem ask ensureCurrent first. On success they go through showDisplayable, showAlert or
 * showItem, which record currentDisplayable and run trackDisplayable before touching the real
 * display. Queued calls wait in pendingCalls until flushPendingCalls replays them with flushing
 * set, and getCurrent reports the newest queued target ahead of currentDisplayable. setRealDisplay
 * must run before any show or query call, since every delegate reads the static realDisplay.
 */
package calrarel;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import my.QueuedCall;

public class FakeDisplay {																															  												  										  
  /**
   * Keyed by the MIDlet's Class, so all instances of one MIDlet class share one FakeDisplay.
   */
  private static Hashtable displays = new Hashtable();												  												  	
  private static Display realDisplay;
	
	public static final Command cmdMINIMIZE = new Command("Minimize", Command.SCREEN, 1000);			
		
  private FakeMIDlet midlet;	
  private boolean flushing = false;		
  
  private Vector pendingCalls = new Vector();
  private Displayable currentDisplayable;	  		 
  private Displayable visibleDisplayable;
		
  public FakeDisplay(FakeMIDlet midlet) {
    this.midlet = midlet;
  }
  
  /**
   * Creates the entry on the first call for a class; later calls return that entry and keep the
   * midlet given first.
   */
  public static FakeDisplay getDisplay(FakeMIDlet midlet) {
    if (!displays.containsKey(midlet.getClass()))
      displays.put(midlet.getClass(), new FakeDisplay(midlet));
    
    return (FakeDisplay) displays.get(midlet.getClass());
  }  		  
  	
  /**
   * Returns false during a flush, so calls made meanwhile are queued rather than shown. The MIDlet
   * is brought forward only when ignoreDontRun is true and bringForward is set, so flashBacklight
   * never switches MIDlets.
   */
  private boolean ensureCurrent(boolean ignoreDontRun) {	
		if (flushing)
			return false;	
			
    // bring this midlet to the foreground if the options allow it
    if (CalraRel.ref.currentMIDletClass() != midlet.getClass() && ignoreDontRun && 	
          CalraRel.currOptions.bringForward)					
      CalraRel.ref.setCurrentMIDlet(midlet);
		
		return CalraRel.ref.currentMIDletClass() == midlet.getClass();
	}
		
	/**
	 * Example: with trackMode 1 and only Form enabled, showing a Form while nothing is visible
	 * records it, and a later List then leaves visibleDisplayable unchanged.
	 */
	private void trackDisplayable(Displayable d) {		
		// reset the visible displayable if its type is disabled
		if (visibleDisplayable instanceof Form && !CalraRel.currOptions.trackedTypes[0] ||
				visibleDisplayable instanceof List && !CalraRel.currOptions.trackedTypes[1] ||
				visibleDisplayable instanceof TextBox && !CalraRel.currOptions.trackedTypes[2])				
				visibleDisplayable = null;		
		
		// trackMode 0 disables tracking. Otherwise d must be of an enabled type and must match the
		// visible displayable, or none is visible, or trackMode is 2. Only mode 1 records it.
		if (d == null || CalraRel.currOptions.trackMode == 0 || !((d == visibleDisplayable || visibleDisplayable == null || CalraRel.currOptions.trackMode == 2) && 
				(d instanceof Form && CalraRel.currOptions.trackedTypes[0] ||
				 d instanceof List && CalraRel.currOptions.trackedTypes[1] ||
				 d instanceof TextBox && CalraRel.currOptions.trackedTypes[2])))
			return;
			
		if (CalraRel.currOptions.trackMode == 1)
			visibleDisplayable = d;						
	}		 
		
	private void showAlert(Alert alert, Displayable next) {		
		currentDisplayable = next;
		trackDisplayable(currentDisplayable);													  																	
		realDisplay.setCurrent(alert, next);
	}
		
  private void showDisplayable(Displayable p) {
		currentDisplayable = p;
		trackDisplayable(currentDisplayable);										
    realDisplay.setCurrent(p);
  }			
  
  private void showItem(Item item) {									
    realDisplay.setCurrentItem(item);
		// Waits 200 ms after setCurrentItem before reading getCurrent, so the displayable recorded
		// is taken from the real display after the item request; an interrupt only shortens the
		// wait.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {}
		currentDisplayable = realDisplay.getCurrent();						
		trackDisplayable(currentDisplayable);											  																	 			  
  }

  	// queue
  
  public void setCurrent(Alert alert, Displayable next) {  		
	if (ensureCurrent(true))
		showAlert(alert, next);		
	else
		pendingCalls.addElement(new QueuedCall(this, alert, next));  								  								
  }
  
  public void setCurrent(Displayable p) {    	
    // A null target shows CalraRel's list when this MIDlet is current, and is dropped rather than
    // queued otherwise.
    if (ensureCurrent(true)) {
			if (p != null)
				showDisplayable(p);
			else
				CalraRel.ref.showList();
		} else {			 
			if (p == null) 
				return; 			
			pendingCalls.addElement(new QueuedCall(this, p));  		
		}
  }
  
  public void setCurrentItem(Item item) {									
    if (ensureCurrent(true))
			showItem(item);			
		else		
		  pendingCalls.addElement(new QueuedCall(this, item));
  }		

	/**
	 * While calls are queued, answers with the newest one's displayable, then its
	 * fallbackDisplayable, then null, even if currentDisplayable is set.
	 */
	public Displayable getCurrent() {		
		if (pendingCalls.size() > 0) {
			QueuedCall qc = (QueuedCall)pendingCalls.elementAt(pendingCalls.size()-1);
			if (qc.displayable != null) return qc.displayable;
			else if (qc.fallbackDisplayable != null) return qc.fallbackDisplayable;
			else return null;
		}
		return currentDisplayable;			
	}  		
	
	public void flushPendingCalls() {		
		if (pendingCalls.size() > 0) {  		
			flushing = true;
			try {
				// The size is read on each pass, so calls added to the queue during replay are
				// replayed in the same loop.
				for (int i = 0; i < pendingCalls.size(); ++i) {
					QueuedCall c = (QueuedCall) pendingCalls.elementAt(i);
					c.replay();
				}
			} finally {
				// Runs even if a replay throws, so flushing is cleared and the queue emptied
				// either way.
				flushing = false;
				pendingCalls.removeAllElements();
			}
		} else {			
			// With nothing queued, the last recorded displayable is shown again, and a null one is
			// left alone.
			if (currentDisplayable == null) return;
			showDisplayable(currentDisplayable);
		}
	}
	
 	public void callSerially(Runnable r) {  		
		realDisplay.callSerially(r);
  }  		  		  		  		
  	/**
  	 * Identity equality, while hashCode returns the shared real display's hash, so all instances
  	 * hash alike, which still agrees with equals.
  	 */
  	public boolean equals(Object obj) {
		return obj == this;
	}
	
	public boolean flashBacklight(int duration) {													  												  												  										  												  												  											  									
		// Passes false so a backlight request never brings this MIDlet forward; it returns false
		// unless the MIDlet is already current.
		if (ensureCurrent(false))
			return realDisplay.flashBacklight(duration);
		else
			return false;
	}
															  												  										  												  												  									
	public int getBestImageHeight(int imageType) {
		return realDisplay.getBestImageHeight(imageType);
	}
															  											  												  																																  
	public int getBestImageWidth(int imageType) {
		return realDisplay.getBestImageWidth(imageType);
	}
															  											  												  										  									
	public int getBorderStyle(boolean highlighted) {
		return realDisplay.getBorderStyle(highlighted);
	}
													
	public int getColor(int colorSpecifier) {
		return realDisplay.getColor(colorSpecifier);
	}
	
	public int hashCode() {
		return realDisplay.hashCode();
	}
	
	public boolean isColor() {
		return realDisplay.isColor();
	}
	
	public int numAlphaLevels() {
		return realDisplay.numAlphaLevels();
	}
	
	public int numColors() {
		return realDisplay.numColors();
	}
	
	public String toString() {
		return realDisplay.toString();
	}
																  												  										  												  																															  
	public boolean vibrate(int duration) {
		return realDisplay.vibrate(duration);
	}	

	public static void setRealDisplay(Display realDisplay) {
		FakeDisplay.realDisplay = realDisplay;
	}

	public FakeMIDlet getMidlet() {
		return midlet;
	}

	/**
	 * Clears the queue and currentDisplayable of the class's existing display but keeps
	 * visibleDisplayable and the map entry; an unknown class does nothing.
	 */
	public static void resetFor(FakeMIDlet midlet) {
		if (!displays.containsKey(midlet.getClass()))
			return;	
			
		FakeDisplay d = (FakeDisplay)displays.get(midlet.getClass());
		d.pendingCalls.removeAllElements();
		d.currentDisplayable = null;
	}

	/**
	 * Shows directly, skipping ensureCurrent and the queue, so the caller decides when this
	 * display may draw.
	 */
	public static void showDisplayableOf(FakeDisplay display, Displayable displayable) {
		display.showDisplayable(displayable);
	}

	public static void showAlertOf(FakeDisplay display, Alert a, Displayable next) {
		display.showAlert(a, next);
	}

	public static void showItemOf(FakeDisplay display, Item item) {
		display.showItem(item);
	}
	
	
}
