/*
 * Holds default mail settings as public mutable fields. Each Email gets a fresh instance and
 * overwrites TO or Email_Body as needed. Host and port are read from system properties when the
 * instance is created.
 */
package com.rallevia.hremoteepg.util;

public class EmailProperties 
{
	public String BCC = "user1@mail.example";
	public String CC = "user2@mail.example";
	public String Email_Body = "<a href=\"http://www.baidu.com\">This Is Email Body</a>";
	public String Email_Content = "text/plain";
	public String Email_Header = "get user ideas.";
	/** The SMTP server; the system properties hremote.smtp.host and hremote.smtp.port point the mail elsewhere. */
	public String Email_Host = System.getProperty("hremote.smtp.host", "mail.example");
	public String Email_Port = System.getProperty("hremote.smtp.port", "25");
	public String Email_Subject = "看啥意见反馈-Android";
	public String Email_Subject2 = "看啥反馈";	
	public String FROM = "feedback@mail.example";
	public String FROM_NAME = "YOUR_SMTP_USER";
	public String MAIL_NAME ="产品反馈";
	public String PSWD = "YOUR_SMTP_PASSWORD";
	public String TO = "support@mail.example";
 
	/**
	 * When true, the sender passes FROM_NAME and PSWD to the SMTP server and sets mail.smtp.auth.
	 */
	public boolean validate = true;
}
