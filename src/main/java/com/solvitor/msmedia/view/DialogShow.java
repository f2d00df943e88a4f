/*
 * Shows a short toast, or a two-button AlertDialog that reports the chosen button through an
 * ICallBack. Either callback may be null, in which case that button only closes the dialog.
 */
package com.solvitor.msmedia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solvitor.msmedia.interfaces.ICallBack;

public class DialogShow {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void dialogShow(Context context, String title, String msg, String postxt, String negtxt,
						   final ICallBack callBackPos, final ICallBack callBackNeg) {
		// Any exception thrown while building or showing the dialog is swallowed, so the caller
		// gets no signal.
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(postxt, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callBackPos != null) {
								// Both callbacks get isOK true; only which callback runs tells the
								// buttons apart, and its return value is ignored.
								callBackPos.OnCallBackDispath(true, null);
							}
						}
					})
					.setNegativeButton(negtxt, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callBackNeg != null) {
								callBackNeg.OnCallBackDispath(true, null);
							}
							dialog.dismiss();
						}
					});
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
		}
	}

}
