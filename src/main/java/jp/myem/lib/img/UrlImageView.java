/*
 * An ImageView whose setImageUrl downloads and decodes an image on a new background thread, then
 * posts the bitmap to the UI thread.
 */
package jp.myem.lib.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * URLの画像を表示するImageView<br>
 * 読み込みはUIスレッド外で行い、失敗した時は空のまま
 */
public class UrlImageView extends ImageView {

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Each call starts its own thread, so when calls overlap, the bitmap posted
					// last is the one shown.
					InputStream in = new URL(url).openStream();
					final Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					if (bm != null) {
						post(new Runnable() {
							public void run() {
								// setImageBitmap must run on the UI thread, and post arranges
								// that.
								setImageBitmap(bm);
							}
						});
					}
				} catch (Exception e) { }
			}
		}).start();
	}
}
