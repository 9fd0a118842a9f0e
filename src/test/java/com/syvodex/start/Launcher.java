package com.syvodex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StandInBillingService;
import com.syvodex.app.AppActivity;

import standin.StandInServer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: Robolectric is the host. It starts the stand-in server, registers the billing
 * stand-in, builds AppActivity as Android would, then plays the script file given as argument one
 * line at a time and prints what happens (Lua callbacks, toasts, started activities, each result).
 */
public class Launcher {
	public static void main(String[] args) {
		System.setProperty("launcher.script", args[0]);
		org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** One activity start: who started it, the intent, the request code (-1 without result). */
	static class Start {
		Context who;
		Intent intent;
		int requestCode;
		boolean answered;
		ActivityController<? extends Activity> screen;
	}

	static final List<Start> STARTS = new ArrayList<Start>();

	/** Records who starts each activity, so an answer reaches the activity that asked for it. */
	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		@Implementation
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
				IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
			record(who, intent, requestCode);
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}

		@Implementation
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
				IBinder token, String target, Intent intent, int requestCode, Bundle options) {
			record(who, intent, requestCode);
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}
	}

	static void record(Context who, Intent intent, int requestCode) {
		Start start = new Start();
		start.who = who;
		start.intent = intent;
		start.requestCode = requestCode;
		STARTS.add(start);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = Starts.class)
	public static class Run {
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		private int startsSeen;
		private int toastsSeen;
		private final List<Object> senders = new ArrayList<Object>();
		private ActivityController<AppActivity> app;

		@Test
		public void play() throws Exception {
			StandInServer.start();
			Application application = RuntimeEnvironment.getApplication();
			shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", StandInBillingService.class.getName()),
					new StandInBillingService(application));
			StandInServer.held = true;
			app = Robolectric.buildActivity(AppActivity.class).setup();
			stack.add(app);
			settle();
			StandInServer.held = false;
			for (String line : Files.readAllLines(Paths.get(System.getProperty("launcher.script")))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					System.out.println("=> " + run(words(line)));
				} catch (Throwable e) {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					System.out.println("=> error: " + cause);
				}
				settle();
			}
		}

		private Object run(List<String> w) throws Exception {
			String cmd = w.get(0);
			if (cmd.equals("key")) {
				int code = (Integer) KeyEvent.class.getField("KEYCODE_" + w.get(1)).get(null);
				Activity top = top();
				boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				return handled;
			} else if (cmd.equals("pause")) {
				app.pause();
				return "paused";
			} else if (cmd.equals("resume")) {
				app.resume();
				return "resumed";
			} else if (cmd.equals("destroy")) {
				app.pause().stop().destroy();
				return "destroyed";
			} else if (cmd.equals("type")) {
				EditText edit = (EditText) find(w.get(1), true);
				edit.setText(w.get(2));
				return "typed";
			} else if (cmd.equals("click")) {
				View view = find(w.get(1), false);
				while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
					view = (View) view.getParent();
				}
				return view.performClick();
			} else if (cmd.equals("answer")) {
				return answer(w);
			} else if (cmd.equals("broadcast")) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(w.get(1)));
				return "sent";
			} else if (cmd.equals("wait")) {
				long end = System.currentTimeMillis() + Long.parseLong(w.get(1));
				while (System.currentTimeMillis() < end) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					Thread.sleep(20);
					settle();
				}
				return "waited";
			} else if (cmd.equals("shot")) {
				View decor = top().getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream(w.get(1));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				return w.get(1);
			}
			return call(w);
		}

		/** Lua calling a static Java method through the bridge. */
		private Object call(List<String> w) throws Exception {
			String name = w.get(0);
			Class<?> cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
			String method = name.substring(name.lastIndexOf('.') + 1);
			for (Method m : cls.getMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == w.size() - 1) {
					Object[] args = new Object[w.size() - 1];
					for (int i = 0; i < args.length; i++) {
						Class<?> type = m.getParameterTypes()[i];
						String arg = w.get(i + 1);
						args[i] = type == int.class ? Integer.valueOf(arg)
								: type == boolean.class ? Boolean.valueOf(arg)
								: type == long.class ? Long.valueOf(arg)
								: type == double.class ? Double.valueOf(arg)
								: type == float.class ? Float.valueOf(arg) : arg;
					}
					Object result = m.invoke(null, args);
					return m.getReturnType() == void.class ? "void" : result;
				}
			}
			throw new NoSuchMethodException(name + " with " + (w.size() - 1) + " arguments");
		}

		/** The person answers the screen last started for a result. */
		private Object answer(List<String> w) {
			for (int i = STARTS.size() - 1; i >= 0; i--) {
				Start start = STARTS.get(i);
				if (start.requestCode >= 0 && !start.answered) {
					Intent data = new Intent();
					for (String pair : w.subList(2, w.size())) {
						data.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
					deliver(start, w.get(1).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
					if (start.screen != null) {
						start.screen.get().finish();
					}
					return "answered " + start.intent.getComponent().getClassName();
				}
			}
			throw new IllegalStateException("no screen waits for an answer");
		}

		/** Android hands a screen's result to the activity that started it for one. */
		private static void deliver(Start start, int code, Intent data) {
			start.answered = true;
			System.out.println("result " + code + " " + data + " to " + start.who.getClass().getSimpleName());
			ReflectionHelpers.callInstanceMethod(Activity.class, start.who, "onActivityResult",
					ClassParameter.from(int.class, start.requestCode),
					ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, data));
		}

		/**
		 * Runs posted work, then shows what changed: started activities (each becomes the top one;
		 * one started through the store's IntentSender answers its requester), closed screens
		 * (their result goes to their starter), toasts.
		 */
		private void settle() {
			shadowOf(Looper.getMainLooper()).idle();
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
				ShadowActivity.IntentSenderRequest request = shadowOf(c.get()).getLastIntentSenderRequest();
				if (request != null && !senders.contains(request)) {
					senders.add(request);
					Start start = STARTS.get(STARTS.size() - 1);
					start.who = c.get();
					start.requestCode = request.requestCode;
				}
			}
			while (startsSeen < STARTS.size()) {
				Start start = STARTS.get(startsSeen++);
				System.out.println("started " + start.intent);
				Class<? extends Activity> screen = activityClass(start.intent);
				if (screen != null) {
					start.screen = Robolectric.buildActivity(screen, start.intent);
					stack.add(start.screen);
					start.screen.setup();
				}
			}
			for (int i = stack.size() - 1; i > 0; i--) {
				Activity activity = stack.get(i).get();
				if (activity.isFinishing()) {
					for (Start start : STARTS) {
						if (start.screen == stack.get(i) && start.requestCode >= 0 && !start.answered) {
							deliver(start, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
						}
					}
					stack.remove(i).pause().stop().destroy();
				}
			}
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			while (toastsSeen < toasts.size()) {
				Toast toast = toasts.get(toastsSeen++);
				Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
				System.out.println("toast: " + (text != null ? text : texts(toast.getView())));
			}
			shadowOf(Looper.getMainLooper()).idle();
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
			} catch (Exception e) {
				return null;
			}
		}

		private Activity top() {
			return stack.get(stack.size() - 1).get();
		}

		/** The view showing that text (or hint), in the showing dialog first, then the top activity. */
		private View find(String text, boolean hint) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			View found = null;
			if (dialog != null && dialog.isShowing()) {
				found = find(dialog.getWindow().getDecorView(), text, hint);
			}
			if (found == null) {
				found = find(top().getWindow().getDecorView(), text, hint);
			}
			if (found == null) {
				throw new IllegalStateException("no view shows \"" + text + "\"");
			}
			return found;
		}

		private static View find(View view, String text, boolean hint) {
			if (view.getVisibility() != View.VISIBLE) {
				return null;
			}
			if (view instanceof TextView) {
				CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
				if (shown != null && shown.toString().trim().equals(text)) {
					return view;
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View found = find(((ViewGroup) view).getChildAt(i), text, hint);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}

		/** The texts a custom toast view shows. */
		private static String texts(View view) {
			if (view instanceof TextView) {
				return ((TextView) view).getText().toString();
			}
			String texts = "";
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i)) + " ";
			}
			return texts.trim();
		}

		private static List<String> words(String line) {
			List<String> words = new ArrayList<String>();
			Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
			while (m.find()) {
				words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
			}
			return words;
		}
	}
}
