/**
 * Stand-in for the maker's request library (not served by any registry): an HTTP request over HttpURLConnection.
 * GET sends the URL as given; POST sends the params url-encoded (UTF-8), or as multipart/form-data when there are
 * file params. On the main thread the listener gets onRequestPrepare, then onDone or onRequestFailed.
 */
package com.veldedor.request.extension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldedor.request.extension.config.CacheConfig;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.config.Priority;
import com.veldedor.request.extension.interfaces.OnRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class IRequest extends VeldeDorRequest<String> {

	private final RequestBody mBody = new RequestBody();
	private String mUrl;
	private OnRequestListener<?> mListener;
	private HttpURLConnection mConnection;

	public IRequest(Context context) {
	}

	/** Nothing cancels or looks up requests by tag here, so the tag is not kept. */
	public void setTag(Object tag) {
	}

	/** Every request runs at once on its own thread, so the priority is not kept. */
	public void setPriority(Priority priority) {
	}

	/** Responses are not cached, so the cache settings are not kept. */
	public void setCacheConfig(CacheConfig cacheConfig) {
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setOnRequestListener(OnRequestListener<?> listener) {
		mListener = listener;
	}

	public RequestBody getDefaultRequestBody() {
		return mBody;
	}

	/** The connection of the last run, left open so its response headers stay readable. */
	public HttpURLConnection getHttpURLConnection() {
		return mConnection;
	}

	@Override
	void perform() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				mListener.onRequestPrepare();
			}
		});
		String response = null;
		String error = null;
		try {
			response = send();
		} catch (Exception e) {
			error = e.toString();
		}
		final String body = response;
		final String message = error;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (message == null) {
					mListener.onDone(IRequest.this, body, DataType.NETWORK);
				} else {
					mListener.onRequestFailed(message);
				}
			}
		});
	}

	private String send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		mConnection = conn;
		for (Map.Entry<String, String> header : mBody.getHeaders().entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		if (mBody.getMethod() == 1) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (mBody.getFileParams().isEmpty()) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> param : mBody.getParams().entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			} else {
				writeMultipart(conn);
			}
		}
		int code = conn.getResponseCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, bytes);
		in.close();
		return bytes.toString("UTF-8");
	}

	private void writeMultipart(HttpURLConnection conn) throws IOException {
		String boundary = "----VeldeDor" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> param : mBody.getParams().entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n" + param.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> param : mBody.getFileParams().entrySet()) {
			File file = param.getValue();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		out.close();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
