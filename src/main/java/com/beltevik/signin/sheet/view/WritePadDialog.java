/*
 * Shows a dialog holding a finger-drawing view and hands back the drawing as a bitmap. onCreate
 * inflates the write_pad layout, adds a new PadView into its frame and wires three buttons: OK
 * renders the current strokes into a bitmap, passes it to the listener and dismisses; clear
 * empties the strokes; cancel closes without calling the listener. PadView keeps every stroke in
 * one Path, which onDraw and getSignature both paint with the same Paint.
 */
package com.beltevik.signin.sheet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvetix.signinforms.R;

/**
 * A signature pad. OK hands the drawn signature, as a Bitmap, to the listener's refreshActivity.
 */
public class WritePadDialog extends Dialog {

	private final DialogListener dialogListener;
	private PadView padView;

	public WritePadDialog(Context context, DialogListener dialogListener) {
		super(context);
		this.dialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Signature");
		setContentView(R.layout.write_pad);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		padView = new PadView(getContext());
		((FrameLayout) findViewById(R.id.tablet_view)).addView(padView);
		findViewById(R.id.tablet_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before dismiss, with a bitmap sized to the pad as it is
				// laid out at that moment.
				dialogListener.refreshActivity(padView.getSignature());
				dismiss();
			}
		});
		findViewById(R.id.tablet_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				padView.clear();
			}
		});
		findViewById(R.id.tablet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Draws the finger's strokes in black on white.
	 */
	private static class PadView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint();

		PadView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			paint.setAntiAlias(true);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A DOWN starts a new stroke without joining it to the previous one; every other
			// action, MOVE and UP included, draws a line from the last point to the touch point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			return true;
		}

		void clear() {
			path.reset();
			invalidate();
		}

		Bitmap getSignature() {
			// Width and height are raised to at least 1 because createBitmap rejects a size of
			// zero, which a view that has not been laid out reports.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A new ARGB bitmap starts transparent and the view's white background is not part of
			// it, so white is filled in before the path is drawn.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}
	}
}
