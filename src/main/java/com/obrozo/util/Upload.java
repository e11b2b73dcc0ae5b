/*
 * Posts one local file to an upload endpoint chosen by its type, as a single multipart form part.
 * upload2PHPServer picks the URL and lets a shared preference replace the host. It then builds the
 * whole body as a string: an identity line, a time-and-version line, a sample-rate flag line for
 * ECG only, then the file's text. After the POST, the file is deleted when the server answers
 * "OK", except for sync logs. Errors inside the request are printed, and the connection is
 * released afterwards.
 */
package com.obrozo.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Upload {

	// 日志TAG
	private static final String TAG = "Upload";
	/**
	 * Type strings accepted by upload2PHPServer; each selects its own endpoint, and some also
	 * change the body layout.
	 */
	private static final String uploadTypeECG = "ECG",
			uploadTypePED = "PED", uploadTypeSLEEP = "SLEEP",
			uploadTypeFAT = "FAT", uploadTypePROFILE = "PROFILE",
			uploadTypeSYNCLOG = "SYNCLOG";
	private Context mContext;
	/**
	 * Read only for ECG uploads, where it becomes the flag line: 256 sends 1, 512 sends 0, and any
	 * other value sends -1.
	 */
	int sampleRate = 256;

	public Upload(Context context) {
		super();
		this.mContext = context;
	}

	public void upload2PHPServer(String filePath, String filename,
			String uploadType, String name, String copyTimeFromECG,
			String version, Context context) {

		// select upload type contact and upload // 选择请求上传的地址

		String uploadUrl = null;
		// uploadType must equal one of the six type strings, since uploadUrl is used unchecked
		// right after this chain and that step sits outside the try block.
		if (uploadType.equals(uploadTypeECG)) {
			uploadUrl = "https://203.0.113.1/httppost_ecg_single_hr_hrv.php";// 选择强化版的接口（带hr等数据）
		} else if (uploadType.equals(uploadTypePED)) {
			uploadUrl = "https://203.0.113.1/httppost_ped.php";
		} else if (uploadType.equals(uploadTypeSLEEP)) {
			uploadUrl = "https://203.0.113.1/httppost_sleep.php";
		} else if (uploadType.equals(uploadTypeFAT)) {
			uploadUrl = "https://203.0.113.1/httppost_fat.php";
		} else if (uploadType.equals(uploadTypePROFILE)) {
			uploadUrl = "https://203.0.113.1/httppost_userpro.php";
		} else if (uploadType.equals(uploadTypeSYNCLOG)) {
			uploadUrl = "https://203.0.113.1/httppost_synclog.php";
		}
		// The pref "upload_server" (host or host:port) points the uploads at another server.
		uploadUrl = uploadUrl.replace("203.0.113.1", mContext.getSharedPreferences("obrozo",
				Context.MODE_MULTI_PROCESS).getString("upload_server", "203.0.113.1"));

		HttpURLConnection conn = null;
		try {
			URL url = new URL(uploadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			StringBuffer sb = new StringBuffer();
			String BOUNDARY = "ObroZo128";

			String CONTENT_TYPE = String.format("multipart/form-data; boundary=%s",
					BOUNDARY);
			conn.addRequestProperty("Content-Type", CONTENT_TYPE);

			String fileString;
			InputStream inputStream;
			inputStream = new FileInputStream(filePath + filename);
			// The buffer is sized by available() and filled with one read. It is turned into text
			// with the platform charset and re-encoded as UTF-8 on write.
			byte[] bytes = new byte[inputStream.available()];
			inputStream.read(bytes);
			inputStream.close();
			fileString = new String(bytes);

			// Only one part is written; its field name is the upload type itself, and every
			// following line up to the closing boundary is its value.
			sb.append(String.format("--%s\r\n", BOUNDARY));
			sb.append(String.format(
					"Content-Disposition: form-data; name=\"%s\"\r\n\r\n",
					uploadType));
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				System.out.println("device_id====" + tm.getDeviceId());
				// The first value line joins the telephony device ID and name with a hyphen; it is
				// left out when no telephony service is returned.
				sb.append(String.format("%s-%s\r\n", tm.getDeviceId(), name));
			}
			// For these types, the appended time is the moment of upload in UTC; ECG and FAT
			// instead take the recording time parsed from the file name.
			if (!uploadType.equals(uploadTypeECG)
					&& !uploadType.equals(uploadTypeFAT)) {
				SimpleDateFormat sdfLogName = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
				sdfLogName.setTimeZone(TimeZone.getTimeZone("GMT"));
				String start = sdfLogName.format(new Date()).toString();
				copyTimeFromECG = copyTimeFromECG + "-" + start;
			} else {
				{
					System.out.println("filename===" + filename);
					SimpleDateFormat sfd = new SimpleDateFormat(
							"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
					// a synced EKGData or FATData name is the band's UTC time; a live RTData name is local time
					if (!filePath.contains("RTData")) {
						sfd.setTimeZone(TimeZone.getTimeZone("GMT"));
					}
					// parse reads the leading date fields of the file name; a name not matching
					// the pattern throws, and the upload is abandoned. Synced names are read as
					// GMT and RTData names as local time, then both are written out in UTC.
					Date date = sfd.parse(filename);
					SimpleDateFormat utcFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
					utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					String start = utcFormat.format(date).toString();
					copyTimeFromECG = copyTimeFromECG + "-" + start;
				}
			}
			System.out.println("copyTimeFromECG==" + copyTimeFromECG);
			// Sync logs send a slice of their name instead, from after the first underscore up to
			// index 16, so "log_ABCDEFGHIJKL.txt" yields "ABCDEFGHIJKL". This throws if the first
			// underscore lies past index 15.
			if (uploadType.equals(uploadTypeSYNCLOG)) {
				sb.append(String.format(
						"%s\r\n",
						filename.substring(filename.indexOf("_") + 1, 16)));
			} else
				sb.append(String.format("%s-%s\r\n", copyTimeFromECG, version));
			if (uploadType.equals(uploadTypeECG)) {
				if (sampleRate == 256) {
					sb.append(String.format("%s\r\n", String.valueOf(1)));
				} else if (sampleRate == 512) {
					sb.append(String.format("%s\r\n", String.valueOf(0)));
				} else {
					sb.append(String.format("%s\r\n", String.valueOf(-1)));
				}
			}
			// 这里就是数据段，将之前读取流得到的String赋值给sb即可把数据加入POST请求中
			sb.append(fileString);
			sb.append("\r\n");
			sb.append(String.format("--%s--\r\n", BOUNDARY));

			String http_body = sb.toString();
			conn.setDoOutput(true);
			conn.connect();
			OutputStream out = new BufferedOutputStream(
					conn.getOutputStream());
			out.write(http_body.getBytes("UTF-8"));
			out.close();
			String message = conn.getResponseMessage();
			if (uploadType.equals(uploadTypeECG)) {
				Log.d(TAG, "message=======" + message + "  name:"
						+ filePath + filename);
			}
			// Deletion hinges on the status text, not the status code, so any other message keeps
			// the file; sync log files are never deleted here.
			if ("OK".equals(message)
					&& !uploadType.equals(uploadTypeSYNCLOG)) {
				File file = new File(filePath + filename);
				file.delete();
			}
			Log.d(TAG,
					"getResponseMessage: " + conn.getResponseMessage()
							+ "  name:" + filePath + filename);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success and after caught errors alike, so the connection is released
			// either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
