/*
 * Shows one magazine page from a cached file on external storage, downloading it first if it is
 * not there. onCreateView restores the asset and folder from saved state when needed, then checks
 * the cache with isFileAvailable and either calls setImage directly or starts DownloadImageTask.
 * The download thread runs Download, which writes the body to a temporary file and renames it to
 * the page's cached name. On success it messages mHandler, which calls setImage on the main
 * thread. asset, mFolderName, imageView and mProgressBar are shared by all of these steps.
 */
package com.quatavel.thedollarbusiness.android.viewpager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quatavel.thedollarbusiness.android.R;
import com.quatavel.thedollarbusiness.android.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Built through a constructor with arguments. If the system recreates it through the empty
 * constructor, asset and folder come back from the saved state.
 */
@SuppressLint("ValidFragment")
public class ViewPagerFragment extends Fragment {
	/**
	 * Root of the page cache: every page is stored as SD_CARD_PATH/TDB/<folder>/<name>.tdb.
	 */
	private static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	private ProgressBar mProgressBar;
	private String asset;
	private String mFolderName;
	/**
	 * Bound to the main looper so that setImage, which touches views, runs on the UI thread after
	 * a download finishes; the message's content is ignored.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message inputMessage) {
			setImage();
			super.handleMessage(inputMessage);
		}

	};
	
	private SubsamplingScaleImageView imageView;

	public ViewPagerFragment() {

	}

	public ViewPagerFragment(String asset, String folder_name) {
		this.asset = asset;
		this.mFolderName = folder_name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// the layout containing the ImageView and a ProgressBar
		View rootView = inflater.inflate(R.layout.activity_magazine, container,
				false);

		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBarMagazine);

		mProgressBar.setVisibility(View.VISIBLE);

		// Fills asset and folder only when the constructor did not, which is the case after the
		// fragment is recreated through the empty constructor.
		if (savedInstanceState != null && asset == null) {
			asset = savedInstanceState.getString("asset");
			mFolderName = savedInstanceState.getString("folder_name");
		}
		// With no asset, nothing is loaded and the progress bar stays visible.
		if (asset != null) {

			// find the image view; show the cached page or download it first
			imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);
			
			if(isFileAvailable(asset))
				setImage();
			else
				DownloadImageTask();
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		View rootView = getView();

		// The keys are written only while the fragment has a view.
		if (rootView != null) {
			outState.putString("asset", asset);
			outState.putString("folder_name", mFolderName);
		}
	}

	private void DownloadImageTask() {
		Thread t = new Thread() {

			public void run() {
				// Network and file work run on this thread. On failure no message is sent, so the
				// progress bar keeps showing.
				boolean isDownloadCompleted = Download(asset);
				if (isDownloadCompleted) {
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Asset ==> '.tdb' extension name
	 */
	private void setImage() {
		// Takes the text after the last slash and adds ".tdb", so "issues/may/page3.jpg" gives
		// "page3.jpg.tdb"; with no slash, lastIndexOf returns -1 and the whole string is kept.
		String assetName = asset.substring(asset.lastIndexOf("/") + 1,
				asset.length()) + ".tdb";
		imageView.setImageUri(SD_CARD_PATH + "/TDB/"+mFolderName+"/"+assetName);
		
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}
	
	public boolean Download(String Url) {

		try {
			// Url is appended to Constants.DOMAIN_TDB, so it is a path relative to that domain.
			URL url = new URL(Constants.DOMAIN_TDB + Url);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			File SDCardRoot = new File(SD_CARD_PATH + "/TDB/"+mFolderName);
			if (!SDCardRoot.exists())
				SDCardRoot.mkdirs();

			String filename = Url.substring(Url.lastIndexOf("/") + 1,
					Url.length())
					+ ".tdb";
			InputStream inputStream = urlConnection.getInputStream();
			// The page takes its name only once the whole body is read.
			File file = File.createTempFile(filename, null, SDCardRoot);
			if (file.createNewFile()) {
				file.createNewFile();
			}

			FileOutputStream fileOutput = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			try {
				// A read error leaves the page unnamed, and the catch below returns false.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}
				fileOutput.close();
				// The result of the rename is the result of the whole download, so if the rename
				// fails, false is returned and the temporary file is deleted.
				return file.renameTo(new File(SDCardRoot, filename));
			} finally {
				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();
				// Gone already once renamed, so only a broken download's bytes are removed.
				file.delete();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean isFileAvailable(String fileName) {
		boolean fileAvailable = false;
		// Uses the same name rule as setImage, so the cache check and the displayed file match.
		String assetName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()) + ".tdb";

		File SDCardRoot = new File(SD_CARD_PATH + "/TDB/"+mFolderName);
		// A missing folder counts as the file not being available.
		if (SDCardRoot.exists()) {
			File file = new File(SDCardRoot, assetName);
			if (file.exists()) {
				Log.i("MAGAZINE", "File found at " + file.getAbsolutePath());
				fileAvailable = true;
			} else {
				Log.i("MAGAZINE","File not found at " + file.getAbsolutePath());
				fileAvailable = false;
			}
		}
		
		return fileAvailable;
	}
	
	
}
