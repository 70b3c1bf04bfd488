/*
 * Asks the user to confirm deleting an ad. Yes starts MarkPostSoldAsyncTask for the given post,
 * and No only closes the dialog.
 */
package com.zalnolin.apputils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalnolin.model.Post;
import com.zalnolin.tasks.MarkPostSoldAsyncTask;

public class AlertDialogManager {

	public static void showAlertDeletePost(final Activity activity, final Post post) {
		new AlertDialog.Builder(activity)
				.setTitle("Delete Ad")
				.setMessage("Are you sure you want to delete this ad?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new MarkPostSoldAsyncTask(activity, post).execute();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}
}
