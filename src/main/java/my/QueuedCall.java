package my;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

import calrarel.FakeDisplay;

/**
 * One setCurrent/setCurrentItem call made while its MIDlet was in the background. replay() shows
 * it through the FakeDisplay.show*Of wrappers, which do not queue again.
 */
public class QueuedCall {
	/** What getCurrent reports for this call: the shown Displayable (the alert for an Alert call). */
	public Displayable displayable;
	/** Reported when displayable is null; for an Alert call, the Displayable shown after it. */
	public Displayable fallbackDisplayable;

	private FakeDisplay display;
	private Alert alert;
	private Item item;

	public QueuedCall(FakeDisplay d, Alert alert, Displayable next) {
		display = d;
		this.alert = alert;
		// An Alert call reports the alert itself while it is queued.
		displayable = alert;
		fallbackDisplayable = next;
	}

	public QueuedCall(FakeDisplay d, Displayable p) {
		display = d;
		// fallbackDisplayable stays null for a plain call.
		displayable = p;
	}

	/** The Item's Screen cannot be known, so getCurrent keeps reporting what was current. */
	public QueuedCall(FakeDisplay d, Item item) {
		display = d;
		this.item = item;
		// Captured when the call is queued, not when it is replayed.
		fallbackDisplayable = d.getCurrent();
	}

	public void replay() {
		// Checked in this order because an Item call has a null displayable and a null alert, and
		// an Alert call needs its saved next screen.
		if (item != null)
			FakeDisplay.showItemOf(display, item);
		else if (alert != null)
			FakeDisplay.showAlertOf(display, alert, fallbackDisplayable);
		else
			FakeDisplay.showDisplayableOf(display, displayable);
	}
}
