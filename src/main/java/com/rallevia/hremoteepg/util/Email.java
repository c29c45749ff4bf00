/*
 * Sends one email on its own thread, using settings from an EmailProperties instance that each
 * Email creates for itself. A constructor fills in the body and may replace the recipient.
 * setsrcfile may pick an attachment, and start() then runs either a plain-text send or a send with
 * the file as a second MIME part. Both send paths build SMTP properties, a Session with an
 * optional login and a MimeMessage, then record the outcome in the success flag. getSendState
 * waits for the thread to end before reading that flag.
 */
package com.rallevia.hremoteepg.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Email extends Thread 
{    
	/**
	 * Created per Email, so a constructor's changes to TO or Email_Body affect only this message.
	 */
	private EmailProperties emailProperties = new EmailProperties();
	/**
	 * Starts true and is rewritten by whichever send path runs; read it through getSendState once
	 * the thread has finished.
	 */
	private boolean success = true;
	/**
	 * Null makes run() send without an attachment.
	 */
	private File srcfile = null;
	/**
	 * 发送邮件的线程
	 */
	
	public Email(String content)
	{
		emailProperties.Email_Body = content;
		srcfile = null;
	}	
	public Email(String sendToAddress,String content)
	{
		emailProperties.TO = sendToAddress;//覆盖默认的收件人地址
		emailProperties.Email_Body = content;
		srcfile = null;
	}	
	/**
	 * Keeps the file only if it exists at call time; a missing file clears any earlier choice and
	 * returns false, so the mail goes out as plain text. Call it before start() so run() sees the
	 * file.
	 */
	public boolean setsrcfile(File file)
	{
		if (file.exists()) 
		{
			srcfile = file;
			return true;
		}
		else
		{
			srcfile = null;
			return false;
		}
	}	

	/**
	 * Any exception from building or sending is caught, printed and turns success to false, so
	 * nothing propagates out of the thread.
	 */
	private void doSendNormalMail()
	{
		Properties prop = new Properties();
		MailAuthenticator auth = null;
		// Login details are supplied only when validate is true; otherwise the session gets a null
		// authenticator.
		if (emailProperties.validate)//校验
			auth = new MailAuthenticator(emailProperties.FROM_NAME, emailProperties.PSWD);		
		prop.put("mail.smtp.host", emailProperties.Email_Host);
		prop.put("mail.smtp.port", emailProperties.Email_Port);
		// Stored as a Boolean object rather than a string.
		prop.put("mail.smtp.auth", emailProperties.validate);
		prop.put("mail.smtp.connectiontimeout", "10000");//10s连接超时
		prop.put("mail.smtp.timeout","10000");//10s读取内容超时
	    
		// The first call in the process creates the shared default session, and later calls get
		// that same session back.
		Session session = Session.getDefaultInstance(prop,auth); //生成一个新的mail.Session实例 session
		session.setDebug(false);

		Message message = new MimeMessage(session); //依据session创建消息类
		try 
		{
			message.setSubject(emailProperties.Email_Subject);//设置主题标题
			message.setHeader("Header", emailProperties.Email_Header);
			message.setSentDate(new Date());//添加发件时间
			Address address = new InternetAddress(emailProperties.FROM,emailProperties.MAIL_NAME);
			message.setFrom(address);			
			Address toAddress = new InternetAddress(emailProperties.TO);			
			message.setRecipient(Message.RecipientType.TO, toAddress);
			Address ccAddress = new InternetAddress(emailProperties.CC);
			message.setRecipient(Message.RecipientType.CC, ccAddress);
			message.setContent("Content", emailProperties.Email_Content);			
			// setText replaces the content set on the line above with a plain-text body.
			message.setText(emailProperties.Email_Body);//邮件正文
			message.saveChanges();//保存修改
			Transport.send(message);
			success = true;
		} 
		catch (Exception e) 
		{
			success = false;
			e.printStackTrace();
		}
	}

	/**
	 * Sends the body text plus the given file as a two-part multipart message. Errors while
	 * attaching or assembling the parts are only printed, and the code still goes on to
	 * Transport.send. Errors from the addresses or from sending set success to false.
	 */
	private void doSendAdjunctMail(File str_file_path)
	{
		Properties prop = new Properties();
		MailAuthenticator auth = null;
		if (emailProperties.validate)//校验
			auth = new MailAuthenticator(emailProperties.FROM_NAME, emailProperties.PSWD);		
		prop.put("mail.smtp.host", emailProperties.Email_Host);
		prop.put("mail.smtp.port", emailProperties.Email_Port);
		prop.put("mail.smtp.auth", emailProperties.validate);
		prop.put("mail.smtp.connectiontimeout", "10000");//10s连接超时
		prop.put("mail.smtp.timeout","10000");//10s读取内容超时
	    
		Session session = Session.getDefaultInstance(prop,auth); //生成一个新的mail.Session实例 session
		session.setDebug(false);

		MimeMessage message = new MimeMessage(session); //依据session创建消息类
		try 
		{
			message.setSubject(emailProperties.Email_Subject);//设置主题标题
			message.setHeader("Header", emailProperties.Email_Header);
			message.setSentDate(new Date());//添加发件时间
			Address address = new InternetAddress(emailProperties.FROM,emailProperties.MAIL_NAME);
			message.setFrom(address);			
			Address toAddress = new InternetAddress(emailProperties.TO);			
			message.setRecipient(Message.RecipientType.TO, toAddress);
			Address ccAddress = new InternetAddress(emailProperties.CC);
			message.setRecipient(Message.RecipientType.CC, ccAddress);
			
			//文件附件
			MimeBodyPart attachPart = new MimeBodyPart();

			DataHandler dh;
			FileDataSource fds = new FileDataSource(str_file_path);
			try 
			{
				dh = new DataHandler(fds);
				attachPart.setDataHandler(dh);
				// The attachment is named after the file's own name, without its directory.
				attachPart.setFileName(fds.getName());
			} 
			catch (MessagingException e) 
			{
				e.printStackTrace();
			}
			//文本
			BodyPart textBodyPart = new MimeBodyPart();
			textBodyPart.setText(emailProperties.Email_Body);
			//两者混合
			MimeMultipart allMultipart = new MimeMultipart();
			try 
			{
				// The text part comes first so it is read as the message body, with the file after
				// it.
				allMultipart.addBodyPart(textBodyPart);
				allMultipart.addBodyPart(attachPart);
				message.setContent(allMultipart);//设置信件内容
				message.saveChanges();
			} 
			catch (MessagingException e) 
			{
				e.printStackTrace();
			}
			Transport.send(message);
			success = true;
		} 
		catch (Exception e) 
		{
			success = false;
			e.printStackTrace();
		}
	}

	/**
	 * Hands the stored user name and password to JavaMail whenever the session asks for SMTP
	 * credentials.
	 */
	class MailAuthenticator extends Authenticator 
	{
		private String username;
		private String password;
		/**
		 * 提供SMTP登录所用的用户名和密码
 		 * @param userName
		 * @param password
		 */
		public MailAuthenticator(String userName, String password) 
		{
			this.username = userName;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication()
		{
			return new PasswordAuthentication(username, password);
		}
	}
	/**
	 * 返回是否正确发送文件
	 * @return success
	 */
	public boolean getSendState() 
	{
		// While the thread is still running this blocks in join() until it ends, and an interrupt
		// while waiting counts as a failure. If it is called before start(), isAlive is false and
		// the initial true comes back.
		if (isAlive()) 
		{
			try
			{
				join();
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	@Override
	public void run()
	{
		// A file kept by setsrcfile leads to the attachment path; otherwise the plain-text path
		// runs.
		if (srcfile != null) 
		{
			doSendAdjunctMail(srcfile);
		}
		else 
		{
			doSendNormalMail();
		}
	}	
}
