/*
 * Builds and sends one SMTP mail from a MailInfo. The constructor sets the host and auth
 * properties, creates a session and an empty MIME message with a multipart container, then sets
 * subject, plain-text body, attachments, sender and recipients. Every setter that touches the
 * message needs createMimeMessage to have run first, because it creates the message and the
 * multipart. send() then attaches the multipart, connects with the MailInfo host, user and
 * password, and sends to all TO and CC addresses. Failures are rethrown as AppException with
 * ExceptionCode.MAILEXCEPTION.
 */
package com.solvovex.framework.mail;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;
import com.solvovex.framework.log.LogHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮件发送类
 */
public class MailUtil {

	private MimeMessage mimeMsg;
	private Session session;
	private Properties props;
	/**
	 * Holds the body and attachment parts; it becomes the message content only inside send(), so
	 * parts added before send() is called are included.
	 */
	private Multipart mp;
	/**
	 * Kept for send(), which reads the SMTP host, user and password from it again when connecting.
	 */
	private MailInfo mailInfo;

	/**
	 * The host must be in props before the session is created, and the message must exist before
	 * any setter uses it; the body is added before attachments, so the text is the first part.
	 */
	public MailUtil(MailInfo mail) throws AppException {
		mailInfo = mail;
		setSmtpHost(mail.getSmtp());
		createMimeMessage();
		setNeedAuth(true);
		setSubject(mail.getSubject());
		setBody(mail.getContent());
		// A null attachment array or null copy list is skipped, while setTo rejects a null or
		// empty recipient list.
		if (mail.getAttachment() != null) {
			addFileAffix(mail.getAttachment());
		}
		setFrom(mail.getFrom());
		setTo(mail.getTo());
		if(mail.getCopyTo()!=null){
			setCopyTo(mail.getCopyTo());
		}
	}

	public void setSmtpHost(String hostName) {
		LogHandler.saveSystemRun("\u8bbe\u7f6e\u7cfb\u7edf\u5c5e\u6027\uff1amail.smtp.host = " + hostName);

		// props is the JVM-wide system property set, so the host put here is visible to any code
		// that reads system properties.
		if (props == null)
			props = System.getProperties();
		props.put("mail.smtp.host", hostName);
	}

	public void createMimeMessage() throws AppException {
		LogHandler.saveSystemRun("\u51c6\u5907\u83b7\u53d6\u90ae\u4ef6\u4f1a\u8bdd\u5bf9\u8c61\uff01");
		try {
			session = Session.getInstance(props, null);

		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u83b7\u53d6\u90ae\u4ef6\u4f1a\u8bdd\u5bf9\u8c61\u65f6\u53d1\u751f\u9519\u8bef\uff01");
		}
		LogHandler.saveSystemRun("\u51c6\u5907\u521b\u5efaMIME\u90ae\u4ef6\u5bf9\u8c61\uff01");
		try {
			mimeMsg = new MimeMessage(session);

			mp = new MimeMultipart();
		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u521b\u5efaMIME\u90ae\u4ef6\u5bf9\u8c61\u5931\u8d25\uff01" + e.getMessage());
		}
	}

	public void setNeedAuth(boolean need) {
		LogHandler.saveSystemRun("\u8bbe\u7f6esmtp\u8eab\u4efd\u8ba4\u8bc1\uff1amail.smtp.auth = " + need);
		if (props == null)
			props = System.getProperties();
		// Passing false adds nothing, so an earlier mail.smtp.auth value stays in place.
		if (need) {
			props.put("mail.smtp.auth", "true");
		}
	}

	public void setSubject(String mailSubject) throws AppException {
		LogHandler.saveSystemRun("\u8bbe\u7f6e\u90ae\u4ef6\u4e3b\u9898\uff1a" + mailSubject);
		try {
			mimeMsg.setSubject(mailSubject);

		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u8bbe\u7f6e\u90ae\u4ef6\u4e3b\u9898\u53d1\u751f\u9519\u8bef\uff01" + e.getMessage());
		}

	}

	public void setBody(String mailBody) throws AppException {
		LogHandler.saveSystemRun("\u8bbe\u7f6e\u90ae\u4ef6\u6b63\u6587\uff1a" + mailBody);
		try {
			BodyPart bp = new MimeBodyPart();
			// The body is sent as plain text declared with the GBK charset.
			bp.setContent(mailBody, "text/plain;charset=GBK");
			mp.addBodyPart(bp);
		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u8bbe\u7f6e\u90ae\u4ef6\u6b63\u6587\u65f6\u53d1\u751f\u9519\u8bef\uff01" + e.getMessage());
		}
	}

	public void addFileAffix(File[] file) throws AppException {
		for (int i = 0; i < file.length; i++) {
			// Null array entries are skipped without error.
			if (file[i] != null) {
				String fileName = file[i].getName();
				if (fileName != null && !"".equals(fileName)) {
					try {
						// This re-encoded name is used only in the log and error messages; the
						// attachment's own name comes from the FileDataSource below.
						fileName = new String(fileName.getBytes("gbk"));
					} catch (UnsupportedEncodingException e1) {
						throw new AppException(ExceptionCode.MAILEXCEPTION, "\u83b7\u53d6\u6587\u4ef6\u540d\u79f0\u65f6\u53d1\u751f\u9519\u8bef"
								+ e1.getMessage());
					}
				}
				LogHandler.saveSystemRun("\u589e\u52a0\u90ae\u4ef6\u9644\u4ef6\uff1a" + fileName);
				try {

					BodyPart bp = new MimeBodyPart();
					FileDataSource fileds = new FileDataSource(file[i]);
					bp.setDataHandler(new DataHandler(fileds));
					bp.setFileName(fileds.getName());

					mp.addBodyPart(bp);
				} catch (Exception e) {
					throw new AppException(ExceptionCode.MAILEXCEPTION, "\u589e\u52a0\u90ae\u4ef6\u9644\u4ef6\uff1a" + fileName
							+ "\u53d1\u751f\u9519\u8bef\uff01" + e.getMessage());
				}
			}
		}
	}

	public void setFrom(String from) throws AppException {
		LogHandler.saveSystemRun("\u8bbe\u7f6e\u53d1\u4fe1\u4eba:" + from);
		try {
			mimeMsg.setFrom(new InternetAddress(from));

		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u8bbe\u7f6e\u53d1\u4fe1\u4eba\u65f6\u51fa\u9519" + e.getMessage());
		}
	}

	public void setTo(String[] to) throws AppException {
		// An empty list is rejected before any address is parsed, so the message never goes out
		// without a TO header.
		if (to == null || to.length == 0)
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u8bbe\u7f6e\u6536\u4fe1\u90ae\u7bb1\u65f6\uff0c\u6536\u4fe1\u90ae\u7bb1\u4e3a\u7a7a");
		
		try {
			InternetAddress[] address = new InternetAddress[to.length];
			for(int i=0;i<address.length;i++){
				address[i] = new InternetAddress(to[i]);
			}
			mimeMsg.setRecipients(Message.RecipientType.TO,address);

		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u8bbe\u7f6e\u6536\u4fe1\u90ae\u7bb1\u65f6\uff0c\u6536\u4fe1\u90ae\u7bb1\u4e3a\u7a7a"
					+ e.getMessage());
		}
	}
	
	public void setCopyTo(String[] copyto)throws AppException{
		try{
			// An empty array leaves the CC header unset rather than failing.
			if (copyto.length>0){
				InternetAddress[] address = new InternetAddress[copyto.length];
				for(int i=0;i<address.length;i++){
					address[i] = new InternetAddress(copyto[i]);
				}
				mimeMsg.setRecipients(Message.RecipientType.CC,address);
			}
		}catch(Exception e){
			throw new AppException(ExceptionCode.MAILEXCEPTION,"\u8bbe\u7f6e\u6284\u9001\u65f6\uff0c\u6284\u9001\u90ae\u7bb1\u4e3a\u7a7a"+e.getMessage());
		}
	}

	public void send() throws AppException {
		try {
			// Date, content and saveChanges run here, so the headers are computed from the final
			// multipart.
			mimeMsg.setSentDate(new Date());
			mimeMsg.setContent(mp); 
			mimeMsg.saveChanges();
			LogHandler.saveSystemRun("\u6b63\u5728\u53d1\u9001\u90ae\u4ef6....");

			Transport transport = session.getTransport("smtp");
			try {
				transport.connect(mailInfo.getSmtp(), mailInfo.getSmtpUser(), mailInfo
						.getSmtpPassword());
				// getAllRecipients returns both the TO and CC addresses set earlier.
				transport.sendMessage(mimeMsg, mimeMsg.getAllRecipients());
				LogHandler.saveSystemRun("\u53d1\u9001\u90ae\u4ef6\u6210\u529f\uff01");
			} finally {
				// Closing in finally releases the connection even when connect or sendMessage
				// fails; that exception then reaches the outer catch.
				transport.close();
			}
		} catch (Exception e) {
			throw new AppException(ExceptionCode.MAILEXCEPTION, "\u90ae\u4ef6\u53d1\u9001\u5931\u8d25\uff01" + e.getMessage());
		}
	}
}
