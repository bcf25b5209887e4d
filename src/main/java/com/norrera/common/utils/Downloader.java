/*
 * Downloads files one at a time on a single background thread and reports start, progress and
 * completion to per-request listeners through a Handler. addDownloadQueue appends a Node under
 * lock, starting the worker on first use and waking it on later calls. run takes nodes from the
 * queue, and tryDownload streams each URL into a file named after the encoded URL. The helper
 * methods post messages that mHandler turns into listener calls. The stop and init flags and the
 * queue are shared between callers and the worker, guarded by lock.
 */
package com.norrera.common.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.conn.ConnectionPoolTimeoutException;

public final class Downloader implements Runnable {

	private static Downloader mInstance;
	private final Byte lock = 0x00;
	private final int SLEEP_TIME = 20;
	private final int WHAT_MESSAGE = 100;
	private volatile boolean stop = false;
	private volatile boolean init = false;
	/**
	 * Every isEmpty, add and poll happens inside synchronized(lock), so the wait/notify handshake
	 * sees a consistent empty check.
	 */
	private Queue<Node> mQueue = new LinkedBlockingQueue<>();
	/**
	 * Created along with the instance but started only once, by the first addDownloadQueue, as
	 * guarded by init.
	 */
	private Thread mThread = new Thread(Downloader.this);
	/**
	 * Created on the thread that first calls getInstance, so listener callbacks run on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("incomplete-switch")
		public void handleMessage(android.os.Message msg) {
			// Message kinds are told apart by arg1: -1 means started, arg1 equal to arg2 means
			// finished, and any other pair is progress passed as downloading(arg1, arg2). A node
			// with succeed false reports failure whatever its args.
			switch (msg.what) {
			case WHAT_MESSAGE: {
				Node node = (Node) msg.obj;
				if (node.succeed) {
					if (msg.arg1 == -1) {
						node.callback.startDownload();
					} else if (msg.arg1 == msg.arg2) {
						node.callback.downloaded(true, node.file, node.url);
					} else {
						node.callback.downloading(msg.arg1, msg.arg2);
					}
				} else {
					node.callback.downloaded(false, node.file, node.url);
				}
				break;
			}
			}
		}
	};

	private Downloader() {

	}

	public static Downloader getInstance() {
		if (mInstance == null) {
			synchronized (Downloader.class) {
				if (mInstance == null) {
					mInstance = new Downloader();
				}
			}
		}
		return mInstance;
	}

	/**
	 * After this the worker exits at its next loop and addDownloadQueue throws. The thread cannot
	 * be started again.
	 */
	public void onDestroy() {
		synchronized (lock) {
			stop = true;
			lock.notify();
		}
	}

	public void addDownloadQueue(String path, String url, OnDownloadListener callback) {
		// A null or empty URL is dropped without any listener call.
		if (url == null || url.length() < 1) {
			return;
		}
		synchronized (lock) {
			if (stop) {
				throw new IllegalMonitorStateException("the thread is stoped!");
			}
			mQueue.add(new Node(path, url, callback));
			if (!init) {
				init = true;
				mThread.start();
			} else {
				lock.notify();
			}
		}
	}

	@Override
	public void run() {
		Node node = null;
		while (true) {
			node = null;
			synchronized (lock) {
				if (stop) {
					break;
				}
				try {
					if (mQueue.isEmpty()) {
						// After a wake-up node is still null, so tryDownload returns at once and
						// the next pass polls the queue or exits on stop.
						lock.wait();
					} else {
						node = mQueue.poll();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				tryDownload(node);
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void tryDownload(Node node) {
		if (node == null) {
			return;
		}
		try {
			if (!node.path.endsWith(File.separator)) {
				node.file = node.path + File.separator + URLEncoder.encode(node.url);
			} else {
				node.file = node.path + URLEncoder.encode(node.url);
			}
			node.succeed = true;
			File file = new File(node.file);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			URL url = new URL(node.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int l = 0;
			int total = 0;
			startDownload(node);
			total = conn.getContentLength();
			// 没有 Content-Length 时改用可读字节数
			if (total < 1) {
				total = is.available();
			}
			// Example with total 20000 and full 8192-byte reads: progress goes out at 8192 and
			// 16384, the last read reaches 20000 and sends nothing, and downloaded then posts
			// 20000/20000.
			while ((len = is.read(buffer)) != -1) {
				l += len;
				fos.write(buffer, 0, len);
				// Progress goes out with arg1 as total and arg2 as bytes so far. The equal pair is
				// left to downloaded, so the handler reads it as completion.
				if (l < total) {
					Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
					msg.obj = node;
					msg.arg1 = total;
					msg.arg2 = l;
					mHandler.sendMessage(msg);
				}
				Thread.sleep(2);
			}
			fos.flush();
			fos.close();
			is.close();
			downloaded(node, total);
		} catch (ConnectionPoolTimeoutException ie) {
			downloadFailed(node);
			ie.printStackTrace();
		} catch (MalformedURLException ie) {
			downloadFailed(node);
			ie.printStackTrace();
		} catch (ProtocolException ie) {
			downloadFailed(node);
			ie.printStackTrace();
		} catch (IOException ie) {
			downloadFailed(node);
			ie.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void startDownload(Node node) {
		Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
		msg.obj = node;
		msg.arg1 = -1;
		msg.arg2 = 0;
		mHandler.sendMessage(msg);
	}

	private void downloaded(Node node, int total) {
		Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
		msg.obj = node;
		msg.arg1 = total;
		msg.arg2 = total;
		mHandler.sendMessage(msg);
	}

	/**
	 * Removes the partial file and flags the node; arg1 and arg2 stay zero, which the handler
	 * ignores because it checks succeed first.
	 */
	private void downloadFailed(Node node) {
		File f = new File(node.file);
		if (f.exists()) {
			f.delete();
		}
		node.succeed = false;
		Message msg = mHandler.obtainMessage(WHAT_MESSAGE);
		msg.obj = node;
		mHandler.sendMessage(msg);
	}

	public interface OnDownloadListener {
		public void startDownload();

		public void downloaded(boolean succeed, String file, String url);

		public void downloading(int max, int value);
	}

	private class Node {
		String path;
		String file;
		String url;
		OnDownloadListener callback;
		boolean succeed;

		Node(String p, String u, OnDownloadListener c) {
			path = p;
			url = u;
			callback = c;
			succeed = true;
		}
	}

}
