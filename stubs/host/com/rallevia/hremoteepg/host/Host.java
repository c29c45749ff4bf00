package com.rallevia.hremoteepg.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevia.hremoteepg.server.GuideServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Plays the host's part under Robolectric, which starts nothing by itself: it launches the
 * activities and services the app asks for, runs the main looper as time passes, and shows what a
 * screen displays. The guide server replacement runs on the port in hremote.guide.port, the
 * address the app is pointed at by hremote.server; an SMTP server on hremote.smtp.port receives
 * the app's mail.
 */
public final class Host {
	private static GuideServer server;
	private static final List<MimeMessage> mails = new CopyOnWriteArrayList<MimeMessage>();
	private static SMTPServer smtp;
	/** While set, the SMTP server refuses every mail, as a failing mail server would. */
	public static volatile boolean refuseMail;
	/** The services running in the application servicesApp, by class. */
	private static final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();
	private static Application servicesApp;

	private Host() {
	}

	public static synchronized GuideServer server() throws Exception {
		if (server == null) {
			server = GuideServer.start(Integer.getInteger("hremote.guide.port", 0));
		}
		return server;
	}

	/** The mail that the SMTP server on hremote.smtp.port has received; it accepts any login. */
	public static synchronized List<MimeMessage> mailbox() {
		if (smtp == null) {
			smtp = SMTPServer.port(Integer.getInteger("hremote.smtp.port", 2525))
					.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
					}))
					.messageHandler((context, from, to, data) -> {
						if (refuseMail) {
							throw new RejectException("refused");
						}
						try {
							mails.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data)));
						} catch (MessagingException e) {
							throw new IllegalStateException(e);
						}
					}).build();
			smtp.start();
		}
		return mails;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Creates and starts the service, or hands the one already running its new start command, as
	 * a device would; later bindService calls for that service get its binder.
	 */
	public static <T extends Service> T startService(Class<T> cls, Intent intent) {
		if (servicesApp != app()) {
			services.clear();
			servicesApp = app();
		}
		ServiceController<?> running = services.get(cls);
		if (running != null) {
			// A repeated start passes flags 0 and start id 1 again, whereas Android gives each
			// start of a running service a new, higher start id.
			return cls.cast(running.withIntent(intent).startCommand(0, 1).get());
		}
		ServiceController<T> controller = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		services.put(cls, controller);
		Intent own = new Intent(app(), cls);
		// The binder registered here is the one onBind returns for the start intent, taken once
		// when the service is created. Android calls onBind with the intent passed to bindService.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(own, own.getComponent(), controller.get().onBind(intent));
		return controller.get();
	}

	/** Runs the main looper, time passing as it does, until the condition holds. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next activity the app asks to start, waited for. */
	public static Intent nextActivity(long millis) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Starts the activity the app asks for next, as the host would. */
	public static Activity followActivity(long millis) throws ClassNotFoundException {
		Intent intent = nextActivity(millis);
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Creates and starts every service the app has asked for so far. */
	public static void followServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			startService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
		}
	}

	/** The texts shown on the activity's screen, one a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG under target/screens. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
