/*
 * Does all its work from the constructor: a new thread copies the logo URL into a file in 10 KB
 * reads and, only after a complete copy, posts to the main looper, where the view's background is
 * set from the decoded file. The caller gets no handle to wait on or cancel.
 */
package worldwide.news.gate.radiobbc;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a station's logo off the UI thread into logPath, then shows it as the image's
 * background. A failed download leaves the image as it was.
 */
public class ItemGetIcon {
	public ItemGetIcon(final String logPath, final String iconUrl, final ImageView imageView,
			final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(logPath);
				// Creates app_logo/ or any other missing parent folder before the file is opened
				// for writing.
				file.getParentFile().mkdirs();
				try (InputStream in = new URL(iconUrl).openStream();
						OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024 * 10];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
				} catch (Exception e) {
					// A part-written logo would pass for a copy next time.
					file.delete();
					return;
				}
				// Views may only be changed on the main thread, hence the post.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
								BitmapFactory.decodeFile(logPath)));
					}
				});
			}
		}).start();
	}
}
