/*
 * Gives every BackgroundDownloader method a fixed result. download reports failure, counts and
 * sizes are zero, and preProcess, postProcess, cancelDownload and the connection setter do
 * nothing.
 */
package com.mellelia.network;

import java.util.ArrayList;
import java.util.List;

public class PlayAssetDeliveryOndemandDownloader extends BackgroundDownloader {

	public PlayAssetDeliveryOndemandDownloader(BackgroundDownloadData arg) {
		super(arg);
	}

	/**
	 * Returns a new empty list for any names passed.
	 */
	public static List<String> getAssetPackLocations(String[] assetPackNames) {
		return new ArrayList<String>();
	}

	@Override public void preProcess() {
	}

	@Override public boolean download() {
		return false;
	}

	@Override public void postProcess() {
	}

	@Override public int getDownloadCount() {
		return 0;
	}

	@Override public int getDownloadedFileCount() {
		return 0;
	}

	@Override public long getTotalDownloadFileSize() {
		return 0;
	}

	@Override public long getTotalDownloadedFileSize() {
		return 0;
	}

	@Override public void cancelDownload() {
	}

	@Override public void setBackgroundDownloadMaxConnectionSize(int maxConnection) {
	}
}
