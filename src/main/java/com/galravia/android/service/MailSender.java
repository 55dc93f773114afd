/*
 * Speaks SMTP by hand over a socket: read the greeting, upgrade to TLS, greet again, log in, name
 * the sender and each recipient, send headers and body, then quit. command writes one line and
 * waits for the reply through read, which throws on an error code, so any refused step stops the
 * send.
 */
package com.galravia.android.service;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a plain text mail over SMTP (port 25, STARTTLS, AUTH LOGIN) with the sender's account, on the mail
 * host "smtp." + the domain of the account. Blocks, so it must not run on the main thread.
 */
public class MailSender {
	private String user;
	private String password;

	public MailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** recipients is a comma-separated list of addresses. */
	public void sendMail(String subject, String body, String sender, String recipients) {
		try {
			// Takes everything after the first '@'; with no '@', indexOf gives -1, so the whole
			// user string follows "smtp.".
			String host = "smtp." + user.substring(user.indexOf('@') + 1);
			Socket socket = new Socket(host, 25);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			read(in);
			command(in, out, "EHLO localhost");
			command(in, out, "STARTTLS");
			// Wraps the connected socket instead of opening a new one; the final true makes
			// closing the TLS socket close the plain one too.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, 25, true);
			ssl.startHandshake();
			// The handshake alone does not match the certificate to the host name, so the default
			// verifier checks that here.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
				ssl.close();
				throw new IOException("SMTP: host not verified");
			}
			socket = ssl;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = socket.getOutputStream();
			command(in, out, "EHLO localhost");
			command(in, out, "AUTH LOGIN");
			command(in, out, Base64.encodeToString(user.getBytes("UTF-8"), Base64.NO_WRAP));
			command(in, out, Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP));
			command(in, out, "MAIL FROM:<" + user + ">");
			String[] to = recipients.split(",");
			for (int i = 0; i < to.length; i++) {
				command(in, out, "RCPT TO:<" + to[i].trim() + ">");
			}
			command(in, out, "DATA");
			// The subject becomes a base64 encoded word so non-ASCII text survives, a dot after a
			// newline gets doubled, and the trailing "\r\n." plus the "\r\n" added by command form
			// the end-of-data line.
			command(in, out, "From: " + sender + "\r\nTo: " + recipients + "\r\nSubject: =?UTF-8?B?"
					+ Base64.encodeToString(subject.getBytes("UTF-8"), Base64.NO_WRAP)
					+ "?=\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body.replace("\n.", "\n..") + "\r\n.");
			command(in, out, "QUIT");
			socket.close();
		} catch (IOException e) {
			// Failures are only logged and sendMail returns normally, so callers cannot tell a
			// sent mail from a failed one.
			Log.e("MailSender", "mail not sent", e);
		}
	}

	private static void command(BufferedReader in, OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes("UTF-8"));
		out.flush();
		read(in);
	}

	/** Reads one reply, multi-line replies included; an error reply (4xx/5xx) throws. */
	private static void read(BufferedReader in) throws IOException {
		String line;
		// A reply continues while its fourth character is '-': "250-SIZE" reads on, "250 OK" ends
		// it.
		do {
			line = in.readLine();
			if (line == null || line.startsWith("4") || line.startsWith("5"))
				throw new IOException("SMTP: " + line);
		} while (line.length() > 3 && line.charAt(3) == '-');
	}
}
