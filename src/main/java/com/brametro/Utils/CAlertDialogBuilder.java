/*
 * Builds an AlertDialog whose buttons do not close it on their own. The setters only record button
 * texts, listeners, a dismiss listener and the outside-touch flag, and show() applies them to a
 * dialog made by the base builder. Only show() can build the dialog, since create() throws. After
 * the dialog is shown, each recorded button listener replaces the button's own click handling, so
 * a listener that wants the dialog closed must dismiss it itself.
 */
package com.brametro.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class CAlertDialogBuilder extends AlertDialog.Builder {
	
	private DialogInterface.OnDismissListener mOnDismissListener = null;
	private DialogInterface.OnClickListener mPositiveButtonListener = null,
			mNegativeButtonListener = null, mNeutralButtonListener = null;

	private CharSequence mPositiveButtonText = null, mNegativeButtonText = null,
			mNeutralButtonText = null;

	/**
	 * Boxed so that null means the dialog's default is left untouched.
	 */
	private Boolean mCancelOnTouchOutside = null;

	/**
	 * Used by the resource-id overloads to turn ids into strings.
	 */
	private Context mContext = null;
	

	public CAlertDialogBuilder(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public CAlertDialogBuilder setOnDismissListener(
			DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
		return this;
	}

	@Override
	public CAlertDialogBuilder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mNegativeButtonListener = listener;
		mNegativeButtonText = text;
		return this;
	}

	@Override
	public CAlertDialogBuilder setNeutralButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mNeutralButtonListener = listener;
		mNeutralButtonText = text;
		return this;
	}

	@Override
	public CAlertDialogBuilder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mPositiveButtonListener = listener;
		mPositiveButtonText = text;
		return this;
	}

	/**
	 * Resolves the id to text and delegates, so the text is stored like the CharSequence overloads
	 * rather than passed to the base builder.
	 */
	@Override
	public CAlertDialogBuilder setNegativeButton(int id,
			DialogInterface.OnClickListener listener) {
		return setNegativeButton(mContext.getString(id), listener);
	}

	@Override
	public CAlertDialogBuilder setNeutralButton(int id,
			DialogInterface.OnClickListener listener) {
		return setNeutralButton(mContext.getString(id), listener);
	}

	@Override
	public CAlertDialogBuilder setPositiveButton(int id,
			DialogInterface.OnClickListener listener) {
		return setPositiveButton(mContext.getString(id), listener);
	}

	public CAlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		mCancelOnTouchOutside = cancel;
		return this;
	}

	@Override
	public AlertDialog create() {
		// Throws because the button handling is only wired up inside show().
		throw new UnsupportedOperationException(
				"CustomAlertDialogBuilder.create():" + " use show() instead..");
	}

	@Override
	public AlertDialog show() {
		final AlertDialog alertDialog = super.create();
		// Buttons are registered with a no-op listener only so that they exist; their real
		// handlers are attached after show().
		DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		if (mPositiveButtonText != null)
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					mPositiveButtonText, emptyListener);

		if (mNegativeButtonText != null)
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mNegativeButtonText, emptyListener);

		if (mNeutralButtonText != null)
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
					mNeutralButtonText, emptyListener);

		if (mOnDismissListener != null)
			alertDialog.setOnDismissListener(mOnDismissListener);

		if (mCancelOnTouchOutside != null)
			alertDialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);

		// Must come before getButton, because the button views are only available once the dialog
		// is shown.
		alertDialog.show();

		// Replace the default click handling so the dialog is not dismissed automatically
		if (mPositiveButtonListener != null) {
			final Button b = alertDialog
					.getButton(DialogInterface.BUTTON_POSITIVE);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mPositiveButtonListener.onClick(alertDialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
		}

		// A button given text but a null listener keeps the default handling, so clicking it still
		// dismisses the dialog.
		if (mNegativeButtonListener != null) {
			final Button b = alertDialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mNegativeButtonListener.onClick(alertDialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}

		if (mNeutralButtonListener != null) {
			final Button b = alertDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mNeutralButtonListener.onClick(alertDialog,
							DialogInterface.BUTTON_NEUTRAL);
				}
			});
		}

		return alertDialog;
	}
}
