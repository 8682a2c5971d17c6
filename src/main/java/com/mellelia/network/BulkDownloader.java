/*
 * Downloads a batch of URLs into destination files in parallel, with at most maxConnection tasks
 * submitted to a six-thread pool while the calling thread blocks. preProcess must run first,
 * because it loads the timeout lists and the connection limit and builds the shared OkHttp client.
 * execute queues one task per file, and executeDownloads submits tasks while slots are free. Each
 * finishing task either refills a slot or, once nothing is queued or running, wakes the caller
 * through finishDownloads. Files that end at the wrong size become a retry data set, and
 * postProcess shuts the pool down and keeps the last progress total.
 */
package com.mellelia.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

class BulkDownloader extends BackgroundDownloader {

	/**
	 * Sets both the worker thread count and the idle connection limit. If maxConnection is above
	 * six, the extra submitted tasks wait in the pool's queue.
	 */
	private final int DEFAULT_CONNECTION_POOL_SIZE = 6;

	/**
	 * Built once by preProcess. Each attempt derives a client from it with its own timeouts, and
	 * those clients share its connection pool.
	 */
	private OkHttpClient httpClient = null;
	/**
	 * Guards writes to downloaderList slots and cancelDownload's pass over the task ids.
	 */
	private final Object lockObject = new Object();
	private final Object waitLock = new Object();
	/**
	 * Timeouts in milliseconds; Downloader walks them from index 0, one step per failed phase.
	 */
	private int[] timeoutList = null;
	private int[] readwriteTimeoutList = null;
	/**
	 * Tasks submitted and not yet finished. It is raised before each submit and lowered by each
	 * task when its file is done.
	 */
	private AtomicInteger downloadingCount = null;
	private String[] requestTaskIds = null;
	private Downloader[] downloaderList = null;
	private final Queue<Callable<Long>> requestCalls = new ConcurrentLinkedQueue<Callable<Long>>();
	/**
	 * Like totalDownloadFileSize and downloadedFileCount, this is not reset by initDownloadData,
	 * so it adds up over every execute on this instance.
	 */
	private int downloadFileCount = 0;
	private long totalDownloadFileSize = 0L;
	/**
	 * Saved by postProcess and returned once downloaderList has been dropped.
	 */
	private long prevTotalDownloadedFileSize = 0L;
	private final AtomicInteger downloadedFileCount = new AtomicInteger(0);

	private ExecutorService executorService;
	private CompletionListener completionListener;
	private int maxConnection;

	protected interface CompletionListener {
		void onComplete();
	}

	/**
	 * The pool is created here and shut down by postProcess, so no tasks can be submitted after
	 * postProcess.
	 */
	public BulkDownloader(BackgroundDownloadData arg) {
		super(arg);
		executorService = Executors.newFixedThreadPool(DEFAULT_CONNECTION_POOL_SIZE);
	}

	public BulkDownloader(BackgroundDownloadData arg, CompletionListener completionListener) {
		super(arg);
		executorService = Executors.newFixedThreadPool(DEFAULT_CONNECTION_POOL_SIZE);
		this.completionListener = completionListener;
	}

	/**
	 * Timeouts and the limit are reloaded on every call, but the client is built only on the
	 * first.
	 */
	@Override public void preProcess() {
		final BackgroundDownloadData arg = getBackgroundDownloadData();
		timeoutList = arg.getTimeoutList();
		readwriteTimeoutList = arg.getReadWriteTimeoutList();
		maxConnection = arg.getMaxConnection();
		if (httpClient == null) {
			// Keeps up to six idle connections, each for at most five minutes, for reuse across
			// files.
			httpClient = new OkHttpClient.Builder()
					.connectionPool(new ConnectionPool(
							DEFAULT_CONNECTION_POOL_SIZE,
							5,
							TimeUnit.MINUTES)
					)
					.build();
		}
	}

	@Override public boolean download() {
		final BackgroundDownloadData arg = getBackgroundDownloadData();
		// A fresh run empties the temp directory so no leftover partial file is resumed. A retry
		// keeps the files so Download can continue each one with a Range request.
		if (!arg.isRetry()) {
			final File dir = new File(arg.getTempDirPath());
			if (dir.exists() && dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					file.delete();
				}
			}
		}

		return execute(arg.getUrlList(), arg.getHeaderList(), arg.getFilePathList(),
				arg.getExpectedFileSizeList(), arg.getTempDirPath());
	}

	/**
	 * Returns true only when the run was not canceled and every file reached exactly its expected
	 * size. Each array must be at least as long as urlList.
	 */
	protected boolean execute(
			final String[] urlList,
			final String[] headerList,
			final String[] filePathList,
			final long[] expectedFileSizeList,
			final String tempDirPath) {

		Logger.d("Start backgroundDownload.");

		final int length = urlList.length;
		final ConcurrentLinkedQueue<Integer> errorIdxQueue = new ConcurrentLinkedQueue<Integer>();

		initDownloadData(length);

		// Totals are summed up front, so getTotalDownloadFileSize is complete before any transfer
		// starts.
		for (int i=0; i < length; ++i) {
			++downloadFileCount;
			totalDownloadFileSize += expectedFileSizeList[i];
		}

		for (int i=0; i < length; ++i) {
			final int requestIdx = i;
			final String url = urlList[i];
			final String header = headerList[i];
			final String filePath = filePathList[i];
			final long expectedFileSize = expectedFileSizeList[i];
			final String taskId = UUID.randomUUID().toString();
			requestTaskIds[i] = taskId;
			requestCalls.add(new Callable<Long>() {
				// Runs on a pool thread. It records its Downloader for progress, starts at timeout
				// index 0 for both lists, and counts the file as done only on an exact size match;
				// otherwise it queues the file's index as failed.
				@Override
				public Long call() {
					Downloader downloader = new Downloader(taskId);
					synchronized (lockObject) {
						downloaderList[requestIdx] = downloader;
					}
					final long downloadedFileSize = downloader.download(
							httpClient,
							url,
							header,
							filePath,
							expectedFileSize,
							tempDirPath,
							0,
							0);

					if (downloadedFileSize == expectedFileSize) {
						downloadedFileCount.incrementAndGet();
					} else {
						errorIdxQueue.add(requestIdx);
					}

					// The count is lowered first so the last task sees zero. With nothing queued
					// it wakes the caller; otherwise executeDownloads refills the freed slot.
					// Example: with maxConnection 3 and 10 files, 7 stay queued after the first
					// batch, and each finishing task starts one more.
					if (downloadingCount.decrementAndGet() <= 0 && requestCalls.isEmpty()) {
						finishDownloads();
					} else {
						executeDownloads();
					}

					return downloadedFileSize;
				}
			});

			if (isCanceled()) {
				break;
			}
		}

		try {
			// Starts the first batch of up to maxConnection tasks.
			executeDownloads();

			// The calling thread blocks here until no call is queued or running; finishDownloads
			// wakes it. The queue is read first, since a running task takes its next call off it.
			synchronized (waitLock) {
				while (!requestCalls.isEmpty() || downloadingCount.get() > 0) waitLock.wait();
			}

			// A canceled run returns false with no error data. A run with failures stores a retry
			// data set and returns false.
			if (isCanceled()) {
				Logger.d("Call onCancel.");
			} else if (errorIdxQueue.isEmpty()) {
				Logger.d("Call onComplete.");
				return true;
			} else {
				setErrorData(urlList, headerList, filePathList, expectedFileSizeList, tempDirPath, errorIdxQueue);
				Logger.d("Call onError. error count:" + errorIdxQueue.size());
			}

		} catch (InterruptedException e) {
			// An interrupted wait is logged and the method returns false.
			Logger.e(e);
		} finally {
			// Runs in every outcome, so canceled ids in the shared Download instance do not carry
			// into a later run.
			Download.getInstance().clearCancelTaskId();
		}

		return false;
	}

	private void initDownloadData(final int length) {
		downloadingCount = new AtomicInteger(0);
		downloaderList = new Downloader[length];
		requestTaskIds = new String[length];
		requestCalls.clear();
		Download.getInstance().clearCancelTaskId();
		prevTotalDownloadedFileSize = 0;
	}

	/**
	 * Synchronized so that two tasks finishing together cannot both pass the limit check and
	 * submit past maxConnection.
	 */
	private synchronized void executeDownloads() {
		while (downloadingCount.get() < maxConnection && !requestCalls.isEmpty()) {
			// Raised before the submit, so the task's own decrement always has a matching
			// increment and the count never reads zero while the task runs.
			int downloadRequest = downloadingCount.incrementAndGet();
			executorService.submit(requestCalls.poll());
			Logger.d("request remain count:%d, downloadRequest:%d, MAX:%d",
					requestCalls.size(), downloadRequest, maxConnection);
		}
	}

	/**
	 * Notifies under waitLock, the lock the caller checks its condition under, so the wakeup
	 * cannot be missed.
	 */
	private synchronized void finishDownloads() {
		synchronized (waitLock) {
			waitLock.notifyAll();
			requestCalls.clear();
		}
	}

	@Override
	public void cancelDownload() {
		// Acts once per run, while in progress. The flag stops queuing, retries and a true result.
		// Clearing the queue keeps unstarted files from starting. The ids sent to Download stop
		// running transfers at their next chunk.
		if (isInProgress() && !isCanceled()) {
			Logger.d("Cancel background download.");
			setCanceled(true);

			synchronized (lockObject) {
				requestCalls.clear();
				ArrayList<String> ids = new ArrayList<String>();
				final String[] requestTaskIds = this.requestTaskIds;
				if (requestTaskIds != null) {
					for (String id : requestTaskIds) {
						if (id != null) ids.add(id);
					}
					Download.getInstance().cancel(ids);
				}
			}
		}
	}

	@Override
	public int getDownloadCount() {
		return downloadFileCount;
	}

	@Override
	public int getDownloadedFileCount() {
		return downloadedFileCount.get();
	}

	@Override
	public long getTotalDownloadFileSize() {
		return totalDownloadFileSize;
	}

	/**
	 * During a run, sums the live progress of started files. After postProcess, returns the
	 * snapshot taken then.
	 */
	@Override
	public long getTotalDownloadedFileSize() {
		final Downloader[] downloaderList = this.downloaderList;
		long totalDownloadedFileSize = 0;
		if (downloaderList != null) {
			for (Downloader downloader : downloaderList) {
				if (downloader != null) {
					totalDownloadedFileSize += downloader.downloadedFileSize;
				}
			}
		} else {
			Logger.d("prevTotalDownloadedFileSize:%d", prevTotalDownloadedFileSize);
			totalDownloadedFileSize = prevTotalDownloadedFileSize;
		}
		return totalDownloadedFileSize;
	}

	/**
	 * The new limit is read at each executeDownloads check, so a higher value adds tasks only when
	 * a task next finishes. preProcess overwrites it from the data.
	 */
	@Override
	public void setBackgroundDownloadMaxConnectionSize(int maxConnection) {
		this.maxConnection = maxConnection;
	}

	@Override public void postProcess() {
		executorService.shutdown();
		if (completionListener != null) {
			completionListener.onComplete();
			completionListener = null;
		}
		if (requestTaskIds != null) {
			requestTaskIds = null;
		}
		if (downloaderList != null) {
			// The snapshot must be taken before the list is dropped, because
			// getTotalDownloadedFileSize reads the list.
			prevTotalDownloadedFileSize = getTotalDownloadedFileSize();
			downloaderList = null;
		}
	}

	/**
	 * One per started file. phase shows how far the latest attempt got.
	 */
	private class Downloader {
		private final String taskId;
		private DownloadPhase phase = DownloadPhase.Init;
		private long downloadedFileSize = 0;

		private Downloader(final String taskId) {
			this.taskId = taskId;
		}

		/**
		 * Makes one attempt, then calls itself with the failed phase's index raised by one. It
		 * stops when the run is canceled, the file is complete, or an index passes the end of its
		 * list. Example: with two connect and three read timeouts, two attempts that fail before
		 * any 200 or 206 answer stop at connect index 2.
		 */
		long download(
				final OkHttpClient prevHttpClient,
				final String url,
				final String header,
				final String filePath,
				final long expectedFileSize,
				final String tempDirPath,
				final int timeoutIdx,
				final int readwriteTimeoutIdx) {

			int timeout = timeoutList[timeoutIdx];
			int readwriteTimeout = readwriteTimeoutList[readwriteTimeoutIdx];
			ConnectionPool connectionPool = prevHttpClient.connectionPool();
			Logger.d("URL:%s, FilePath:%s, Timeout:%d, ReadWriteTimeout:%d, ConnectionPoolSize:%s, IdleConnection:%s",
					url, filePath, timeout, readwriteTimeout, connectionPool.connectionCount(), connectionPool.idleConnectionCount());

			OkHttpClient httpClient = prevHttpClient.newBuilder()
					.connectTimeout(timeout, TimeUnit.MILLISECONDS)
					.readTimeout(readwriteTimeout, TimeUnit.MILLISECONDS)
					.build();

			final File destFile = new File(filePath);
			// Within one temp dir, files are kept apart by a hash of their destination path, then
			// their file name, so a retry finds the same temp file again.
			final File tempFile = new File(tempDirPath + File.separator
					+ Integer.toHexString(destFile.getPath().hashCode()) + "_" + destFile.getName());

			// Phase becomes Requested when the request is sent and Downloading once a 200 or 206
			// answer arrives. Progress is kept only for this task's id.
			DownloadListener downloadListener = new DownloadListener() {
				@Override
				public void notifySendDelegate(String taskId) {
					phase = DownloadPhase.Requested;
				}
				@Override
				public void notifyReceiveDelegate(String taskId) {
					phase = DownloadPhase.Downloading;
				}
				@Override
				public void notifyProgressDelegate(String taskId, long downloadedFileSize) {
					if (Downloader.this.taskId.equals(taskId)) {
						Downloader.this.downloadedFileSize = downloadedFileSize;
					}
				}
			};

			long currentFileSize = Download.getInstance().download(
					downloadListener, taskId, url, header, tempFile.getPath(), expectedFileSize, httpClient);

			if (currentFileSize == expectedFileSize) {
				// An existing destination is removed first so the moved file can take its place.
				if (destFile.exists()) {
					destFile.delete();
				}
				if (destFile.getAbsoluteFile().getParentFile().mkdirs()) {
					Logger.d("mkdirs failed");
				}

				// If renameTo fails, the file is copied and the temp file deleted. If the copy
				// fails, the partial destination is removed, nothing counts as downloaded and phase
				// stays below Completed, so a retry may follow.
				if (tempFile.renameTo(destFile)) {
					Logger.d("tempFile.renameTo ok");
					phase = DownloadPhase.Completed;
				} else {
					Logger.d("tempFile.renameTo failed");
					try {
						copyFile(tempFile.getPath(), destFile.getPath());
						tempFile.delete();
						phase = DownloadPhase.Completed;
					} catch (IOException e) {
						if (destFile.exists()) {
							destFile.delete();
						}
						// A failed copy reports zero bytes, so the caller sees a size mismatch.
						currentFileSize = 0;
					}
				}
			} else {
				Logger.d("File size test failed. expected:%d actual:%d url:%s", expectedFileSize, currentFileSize, url);
			}

			// Retry with the next timeout for the phase that failed
			int nextTimeoutIndex = timeoutIdx;
			int nextReadwriteTimeoutIndex = readwriteTimeoutIdx;
			// Requested means no 200 or 206 answer came, so the connect timeout is raised.
			// Downloading means the body ended short, so the read timeout is raised.
			switch (phase) {
			case Requested:
				++nextTimeoutIndex;
				break;
			case Downloading:
				++nextReadwriteTimeoutIndex;
				break;
			default:
				break;
			}

			return (isCanceled()
					|| phase == DownloadPhase.Completed
					|| nextTimeoutIndex >= timeoutList.length
					|| nextReadwriteTimeoutIndex >= readwriteTimeoutList.length) ? currentFileSize
					: download(prevHttpClient, url, header, filePath, expectedFileSize, tempDirPath,
					nextTimeoutIndex, nextReadwriteTimeoutIndex);
		}
	}

	protected enum DownloadPhase {
		Init,
		Requested,
		Downloading,
		Completed
	}

	/**
	 * Builds a data set of only the failed files, in the order their tasks finished, with the same
	 * timeouts, limit and temp directory.
	 */
	private void setErrorData(
			final String[] urlList,
			final String[] headerList,
			final String[] filePathList,
			final long[] expectedFileSizeList,
			final String tempDirPath,
			final ConcurrentLinkedQueue<Integer> errorIdxQueue) {

		// All tasks have finished by now, so the queue cannot change while it is copied.
		final int length = errorIdxQueue.size();
		final String[] errorUrlList = new String[length];
		final String[] errorHeaderList = new String[length];
		final String[] errorFilePathList = new String[length];
		final long[] errorExpectedFileSizeList = new long[length];
		int arrayIdx = 0;

		for (Integer idx : errorIdxQueue) {
			errorUrlList[arrayIdx] = urlList[idx];
			errorHeaderList[arrayIdx] = headerList[idx];
			errorFilePathList[arrayIdx] = filePathList[idx];
			errorExpectedFileSizeList[arrayIdx] = expectedFileSizeList[idx];
			++arrayIdx;
		}

		final BackgroundDownloadData errorData = new BackgroundDownloadData();
		errorData.setUrlList(errorUrlList);
		errorData.setHeaderList(errorHeaderList);
		errorData.setFilePathList(errorFilePathList);
		errorData.setExpectedFileSizeList(errorExpectedFileSizeList);
		errorData.setTimeoutList(timeoutList);
		errorData.setReadWriteTimeoutList(readwriteTimeoutList);
		errorData.setMaxConnection(maxConnection);
		errorData.setTempDirPath(tempDirPath);

		BackgroundDownloadController controller = BackgroundDownloadController.getInstance();
		controller.setErrorData(errorData);
	}

	/**
	 * Copies in 8 KiB chunks. On failure the exception reaches the caller after both streams are
	 * closed.
	 */
	private void copyFile(final String srcPath, final String destPath) throws IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(srcPath));
			out = new BufferedOutputStream(new FileOutputStream(destPath));

			int size = 8 * 1024;
			byte[] buf = new byte[size];
			int length;
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}

		} finally {
			try {
				// close() flushes first and closes the file even when that flush fails.
				if (out != null) {
					out.close();
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}
}
