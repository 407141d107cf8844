/*
 * Mutable carrier for one message; every field starts null and stays null until its setter is
 * called.
 */
package com.solvovex.framework.mail;

import java.io.File;

/**
 * 邮件信息：SMTP服务器及认证用户、发信人、收信人、抄送、主题、正文和附件
 */
public class MailInfo {

	private String smtp;
	private String smtpUser;
	/**
	 * Held as a plain String and returned unchanged by getSmtpPassword.
	 */
	private String smtpPassword;
	private String from;
	/**
	 * Recipient addresses; setTo stores the array passed in and getTo returns that same array, so
	 * later changes to it show through here.
	 */
	private String[] to;
	/**
	 * Carbon-copy addresses, kept by reference in the same way as to.
	 */
	private String[] copyTo;
	private String subject;
	private String content;
	/**
	 * Files to attach, kept by reference like the address arrays; the field is null when no files
	 * were set.
	 */
	private File[] attachment;

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCopyTo() {
		return copyTo;
	}

	public void setCopyTo(String[] copyTo) {
		this.copyTo = copyTo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public File[] getAttachment() {
		return attachment;
	}

	public void setAttachment(File[] attachment) {
		this.attachment = attachment;
	}
}
