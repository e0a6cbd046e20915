/*
 * Builds the app's alert dialogs, each on the given context and shown at once. Every builder first
 * dismisses the alert it is handed, so at most one of these dialogs is up at a time, provided the
 * caller stores the returned dialog and passes it back next time. The network and GPS warnings
 * share one builder and differ only in the message and the settings action they open. The
 * transport mode dialog writes the chosen index back into BikePump.
 */
package dk.telvevia.cykelpumpe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Builds and shows the app's alert dialogs. Each takes the alert that BikePump holds, dismisses it
 * if it is still showing, and returns the new one.
 */
public class Dialogs {

	/** Asks to open the wireless settings when there is no network. **/
	public AlertDialog buildAlertMessageNoNetwork(Context context, AlertDialog alert) {
		return buildAlertMessageSettings(context, alert, R.string.networkDisabled, Settings.ACTION_WIRELESS_SETTINGS);
	}

	/** Asks to open the location settings when GPS is off. **/
	public AlertDialog buildAlertMessageNoGps(Context context, AlertDialog alert) {
		return buildAlertMessageSettings(context, alert, R.string.gpsDisabled, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/** Lets the user choose car, bicycle or walk; the choice becomes BikePump's transport mode. **/
	public AlertDialog buildAlertMessageTransportMode(Context context, int transportMode, final BikePump bikePump, AlertDialog alert) {
		dismiss(alert);
		// The array order is the mode numbering: index 0 is car, 1 bicycle and 2 walk, so the
		// transportMode passed in selects the checked row and the same index comes back as which.
		String[] modes = { context.getString(R.string.car), context.getString(R.string.bicycle), context.getString(R.string.walk) };
		return new AlertDialog.Builder(context).setTitle(R.string.chooseTransportMode).setSingleChoiceItems(modes, transportMode, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The row tapped is applied at once and the dialog closes; no OK button is needed.
				bikePump.setTransportMode(which);
				dialog.dismiss();
			}
		}).show();
	}

	/** Shows the help text. **/
	public AlertDialog buildAlertMessageHelp(Context context, AlertDialog alert) {
		dismiss(alert);
		return new AlertDialog.Builder(context).setTitle(R.string.helpTitle).setMessage(R.string.help).setNeutralButton(R.string.close, null).show();
	}

	private AlertDialog buildAlertMessageSettings(final Context context, AlertDialog alert, int message, final String settings) {
		dismiss(alert);
		// Not cancelable, so the back key does not close the warning; only Yes or No does. No has
		// a null listener, which just closes the dialog.
		return new AlertDialog.Builder(context).setMessage(message).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the system settings screen named by the action string; the dialog's own
				// buttons dismiss it after the click.
				context.startActivity(new Intent(settings));
			}
		}).setNegativeButton(R.string.no, null).show();
	}

	private void dismiss(AlertDialog alert) {
		// The first time a dialog is built there is no alert yet, so null must be allowed here.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}
}
