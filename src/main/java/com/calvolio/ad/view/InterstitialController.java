/*
 * Builds the interstitial screen for one content entry: a black frame holding an image that can be
 * tapped and a close button. getView makes the views once and starts a thread that downloads the
 * creative for the current orientation, then posts the bitmap back to the UI thread. The listener
 * given to setListener hears of clicks and of dismissal. getView must run before setImage, because
 * the image view only exists after it.
 */
package com.calvolio.ad.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvolio.ad.json.op.Interstitial;
import com.calvolio.ad.util.AdUtils;

/**
 * The interstitial's view: the creative filling the screen and a close button.
 */
public class InterstitialController {

	public interface InterstitialListener {
		void onShow();

		void onDismiss();

		void onClick();
	}

	/** Called by PluginActivity on each resume; set with the listener. */
	public InterstitialListener resumeCallback;

	private final Activity activity;
	private final Interstitial.Content content;
	private InterstitialListener listener;
	private FrameLayout view;
	private ImageView image;

	public InterstitialController(Activity activity, Interstitial.Content content, int viewStyle) {
		this.activity = activity;
		this.content = content;
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
		this.resumeCallback = listener;
	}

	public View getView() {
		// Cached, so repeated calls return the same frame and start no second download.
		if (this.view != null) {
			return this.view;
		}
		this.view = new FrameLayout(this.activity);
		this.view.setBackgroundColor(Color.BLACK);

		this.image = new ImageView(this.activity);
		this.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told before the store starts, so it hears the click even when no
				// app can open the link.
				if (listener != null) {
					listener.onClick();
				}
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.getIntent().uri)));
				} catch (ActivityNotFoundException e) {
					// no store app
				}
			}
		});
		this.view.addView(this.image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(this.activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDismiss();
				}
				// The listener hears of the dismissal first, then the activity finishes.
				activity.finish();
			}
		});
		// Added after the image so it draws on top of it, in the top right corner.
		this.view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		// Orientation is read once, here: landscape picks the _l creative, such as
		// img_hoops_l.png, and any other orientation picks the portrait one.
		final String url = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? this.content.getCreative().landscape : this.content.getCreative().portrait;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// fetchImage gives null on failure, and setImage(null) leaves the image empty.
				final Bitmap bitmap = AdUtils.fetchImage(url);
				// Views may only be touched on the UI thread, so the bitmap is posted back there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setImage(bitmap);
					}
				});
			}
		}, "InterstitialController").start();
		return this.view;
	}

	public void setImage(Bitmap bitmap) {
		// image is created in getView, so calling this before getView throws NullPointerException.
		this.image.setImageBitmap(bitmap);
	}
}
