package com.quatavel.thedollarbusiness.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quatavel.thedollarbusiness.android.textview.MyBoldTextView;
import com.quatavel.thedollarbusiness.android.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Grid adapter for magazine page thumbnails. Each image is stored as
 * SD_CARD_PATH/TDB/<folder>/<last URL segment>.tdb, and decoded bitmaps are cached in mBitmaps by
 * list position.
 */
@SuppressLint("HandlerLeak")
public class MagazineArchivesAdapter extends BaseAdapter {

	String[] IMAGES;
	int loader = R.drawable.ic_magazine_thumbnail;
	private LayoutInflater mInflater;
	private Context mContext;
	private Map<Integer, Bitmap> mBitmaps;
	/** Pages whose download is on its way, so a redrawn row starts no second one. */
	private final Set<String> mDownloads = Collections.synchronizedSet(new HashSet<String>());
	private String mFolderName;
	/**
	 * Resolved once when the class loads and shared by every adapter instance.
	 */
	private static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static class ViewHolder {

		public ImageView mThumbnailImageView;
		public MyBoldTextView mPageNumberTextView;
		public ProgressBar mProgressBar;

	}

	public MagazineArchivesAdapter(Context context, final String[] images, final String folderName) {

		this.mBitmaps = new HashMap<Integer, Bitmap>();

		IMAGES = images;
		mFolderName = folderName;

		mInflater = LayoutInflater.from(context);

		mContext = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemRow = convertView;
		ViewHolder holder = null;

		if (itemRow == null) {
			itemRow = this.mInflater.inflate(R.layout.magazines_list_row, null);

			holder = new ViewHolder();
			holder.mProgressBar = (ProgressBar) itemRow.findViewById(R.id.progressBarMagThumbnail);
			holder.mPageNumberTextView = (MyBoldTextView) itemRow.findViewById(R.id.textViewDate);
			holder.mThumbnailImageView = (ImageView) itemRow.findViewById(R.id.imageViewMagazine);
			// A transparent placeholder is set so a new row shows nothing until a thumbnail
			// arrives.
			holder.mThumbnailImageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_transaparent));
			itemRow.setTag(holder);
		} else {
			holder = (ViewHolder) itemRow.getTag();
		}

		try {
			String pageNumber = String.valueOf(position + 1);
			String asset = IMAGES[position];

			System.out.println("GRID VIWE POSITIOn " + position);

			holder.mPageNumberTextView.setText(pageNumber);
			// A decode still running for the row's former position checks this before it shows.
			holder.mThumbnailImageView.setTag(position);
			// A recycled row is cleared first so it never keeps the previous position's thumbnail
			// while this one loads.
			holder.mThumbnailImageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_transaparent));
			//	check position has image
			if (this.mBitmaps.containsKey(position)) {

				// get the previously generated bitmap from the map and display it
				holder.mThumbnailImageView.setImageBitmap(this.mBitmaps.get(position));
				holder.mProgressBar.setVisibility(View.GONE);

			} else {
				holder.mThumbnailImageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_transaparent));

				// load from local storage if present, otherwise download it
				boolean local = isFileAvailable(asset);
				// A local file is decoded off the UI thread. Otherwise only the download starts, once,
				// and the saved file is decoded the next time getView runs for this position.
				if (local) {
					this.setImage(holder.mThumbnailImageView, asset, holder.mProgressBar, position);
				} else if (mDownloads.add(asset)) {
					holder.mThumbnailImageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_transaparent));
					DownloadImageTask(asset);
				}

			}

		}

		catch (Exception e) {
			// Any failure while binding is only printed, and the row is still returned.
			System.err.println(e.getMessage());
		}

		return itemRow;

	}

	/**
	 * Runs Download on a separate thread because Android refuses network I/O on the main thread.
	 */
	private void DownloadImageTask(final String asset) {

		Thread t = new Thread() {

			public void run() {

				final boolean isDownloadCompleted = Download(asset);
				mDownloads.remove(asset);

				if (isDownloadCompleted) {
					mHandler.sendEmptyMessage(2);
				}
			}
		};

		t.start();

	}

	/**
	 * Bound to the main looper, so messages sent from the download thread are handled on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {
			super.handleMessage(inputMessage);
			// A finished download redraws the grid, and getView then shows the saved file.
			notifyDataSetChanged();
		}
	};

	/**
	 * Creates a new task to load the bitmap in a background thread.
	 * @param imageView - ImageView to set the bitmap
	 * @param imageUrl - url of the image; its last path segment names the local file
	 * @param progressBar - progress bar hidden once the bitmap is set
	 * @param position - list position used as the key to cache the bitmap
	 */
	private void setImage(final ImageView imageView, final String imageUrl, final ProgressBar progressBar, int position) {

		// Text after the last '/', or the whole string if there is none. For example
		// "issues/p1.jpg" becomes "p1.jpg" and then "p1.jpg.tdb". Download and isFileAvailable
		// must derive the same name.
		final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
		final String imageName = fileName + ".tdb";
		// The position is passed as the task argument so onPostExecute can cache the bitmap under
		// it.
		BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageName, progressBar);
		// let me store the position as the one of the data to be parsed.
		task.execute(position);

	}

	/**
	 * Worker task for decoding a scaled-down preview bitmap and then putting it in the memory cache to prevent re-processing.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * Weak, so a pending task does not keep a scrolled-away row alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final String imageName;
		private final ProgressBar mProgressBar;

		private int position = 0;

		public BitmapWorkerTask(ImageView imageView, String fileName, ProgressBar progressbar) {
			// use a WeakReference to ensure the ImageView can be garbage collected
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.imageName = fileName;
			mProgressBar = progressbar;
		}

		// decode the bitmap in the background
		@Override
		protected Bitmap doInBackground(Integer... params) {
			position = params[0];
			// position is written here and read in onPostExecute. AsyncTask orders the two, so no
			// extra synchronisation is needed.
			return MagazineArchivesAdapter.this.getPreview(SD_CARD_PATH + "/TDB/" + mFolderName + "/" + imageName);
		}

		// set the bitmap to the image view and cache it 
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A null bitmap means the file was missing or not decodable. Nothing is cached and the
			// progress bar stays visible.
			if (this.imageViewReference != null && bitmap != null) {
				final ImageView imageView = this.imageViewReference.get();

				if (imageView != null) {
					MagazineArchivesAdapter.this.mBitmaps.put(position, bitmap);
					// A row recycled for another position meanwhile keeps that position's picture.
					if (Integer.valueOf(position).equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
						this.mProgressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Fetches Constants.DOMAIN_TDB + Url into the folder as <name>.tdb. The bytes go to a temporary
	 * file that takes that name only once the whole body is read; returns false if the URL,
	 * connection, folder, file or read fails.
	 */
	public boolean Download(final String Url) {

		boolean isDownloadCompleted = false;

		try {

			final URL url = new URL(Constants.DOMAIN_TDB + Url);
			final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			final File SDCardRoot = new File(SD_CARD_PATH + "/TDB/" + this.mFolderName);

			// mkdirs also creates the TDB parent when it is missing.
			if (!SDCardRoot.exists()) {
				SDCardRoot.mkdirs();
			}

			final String fileName = Url.substring(Url.lastIndexOf("/") + 1, Url.length());
			final String tdbFileName = fileName + ".tdb";

			final InputStream inputStream = urlConnection.getInputStream();
			final File tdbFileToWrite = File.createTempFile(tdbFileName, null, SDCardRoot);
			if (tdbFileToWrite.createNewFile()) {

				tdbFileToWrite.createNewFile();
			}

			final FileOutputStream fos = new FileOutputStream(tdbFileToWrite);

			int len;

			final byte[] buffer = new byte[1024];

			try {
				// read blocks until data arrives and returns -1 at end of stream, which ends the
				// loop. A read error leaves the temporary file unnamed and is caught below.
				while ((len = inputStream.read(buffer)) > 0) {

					fos.write(buffer, 0, len);

				}
				fos.close();
				isDownloadCompleted = tdbFileToWrite.renameTo(new File(SDCardRoot, tdbFileName));
			} finally {
				fos.close();
				inputStream.close();
				urlConnection.disconnect();
				// Gone already once renamed, so only a broken download's bytes are removed.
				tdbFileToWrite.delete();
			}

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDownloadCompleted;
	}

	
	
    /**
     * Checks only that the folder and the .tdb file exist, not their size or content.
     */
    private boolean isFileAvailable(final String imageUrl) {

		boolean isAvailable = false;

		final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());

		final String tdbFileName = fileName + ".tdb";

		final File SDCardRoot = new File(SD_CARD_PATH + "/TDB/" + this.mFolderName);

		if (SDCardRoot.exists()) {

			File file = new File(SDCardRoot, tdbFileName);

			boolean exists = file.exists();

			if (exists) {
				
				isAvailable = true;
				Log.i("MAGAZINE", "File found at " + file.getAbsolutePath());

			} else {

				Log.i("MAGAZINE", "File not found at " + file.getAbsolutePath());

			}
			
		}

		return isAvailable;

		}
    
    /**
     * Two passes. The first reads only the dimensions; the second decodes a reduced copy.
     */
    Bitmap getPreview(String uri) {
        File image = new File(uri);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        // outWidth or outHeight is -1 when the file is missing or not an image, so null is
        // returned without a full decode.
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
            return null;

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Aims for a longer side of about 100 px. For example, 1200x800 gives 12, which
        // BitmapFactory rounds down to 8, producing 150x100. Images under 100 px give 0, which is
        // treated as 1.
        opts.inSampleSize = originalSize / 100;
        return BitmapFactory.decodeFile(image.getPath(), opts);
    }

 
}
