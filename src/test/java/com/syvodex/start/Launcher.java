/*
 * Drives the game's AppActivity from a text script inside a single Robolectric test. main puts the
 * script path in a system property and runs Run through JUnit. Run.play builds the activity, then
 * splits each line into words, handles built-in commands in run or calls a named Java method
 * reflectively through call and args, stores the result for $N references, and calls settle. The
 * Starts shadow records every activity start into the static STARTS list, and settle turns those
 * entries into built screens, delivered results and printed events, while device reports changes
 * to notifications, the clipboard and the volume between steps.
 */
package com.syvodex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.StandInBillingService;
import com.game.framework.java.GameParam;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sollarix.sdk.SDKCallback;
import com.syvodex.app.AppActivity;

import standin.StandInServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: Robolectric is the host. It starts the stand-in server, registers the billing
 * stand-in, builds AppActivity as Android would, then plays the script file given as argument one
 * line at a time and prints what happens (Lua callbacks, toasts, started activities, each result).
 */
public class Launcher {
	/**
	 * Needs the script path as the first argument, because without one args[0] throws before
	 * anything runs. Each failure's stack trace is printed, and the exit status is 0 only when the
	 * Run test passed.
	 */
	public static void main(String[] args) {
		// JUnit creates Run with no arguments, so the path reaches it through this system
		// property.
		System.setProperty("launcher.script", args[0]);
		org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** One activity start: who started it, the intent, the request code (-1 without result). */
	static class Start {
		/**
		 * The starting context. settle rewrites it to the activity that launched an IntentSender,
		 * because deliver calls onActivityResult on it.
		 */
		Context who;
		Intent intent;
		int requestCode;
		/**
		 * Set once a result has been delivered, so neither answer nor a finishing screen delivers
		 * a second time.
		 */
		boolean answered;
		/**
		 * The controller built for the started activity, or null when the intent names no loadable
		 * Activity class.
		 */
		ActivityController<? extends Activity> screen;
	}

	/**
	 * Static because Robolectric creates the shadow with no link to Run, so both reach the list
	 * this way. It is never cleared, so index order is start order.
	 */
	static final List<Start> STARTS = new ArrayList<Start>();

	/** Records who starts each activity, so an answer reaches the activity that asked for it. */
	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		/**
		 * Both overloads record the start and then defer to Robolectric's own handling, so its
		 * started-activity bookkeeping keeps working. The second overload covers starts whose
		 * target is given as a string.
		 */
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

	/**
	 * Stores the intent as given, without copying it.
	 */
	static void record(Context who, Intent intent, int requestCode) {
		Start start = new Start();
		start.who = who;
		start.intent = intent;
		start.requestCode = requestCode;
		STARTS.add(start);
	}

	/**
	 * Native graphics mode lets the shot command draw real pixels, and Starts is installed so that
	 * every activity start is recorded.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = Starts.class)
	public static class Run {
		/**
		 * Screens in start order. Index 0 is the game's activity, which settle never removes, and
		 * the last entry is the top screen that keys and view lookups act on.
		 */
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		/**
		 * Number of STARTS entries already printed and built. toastsSeen does the same for shown
		 * toasts, so each one is reported once.
		 */
		private int startsSeen;
		private int toastsSeen;
		/**
		 * IntentSender requests already matched to a Start, so the next settle does not attribute
		 * the same request again.
		 */
		private final List<Object> senders = new ArrayList<Object>();
		private ActivityController<AppActivity> app;
		/** Each script line's result by its line number, for $N in later lines. */
		private final Map<Integer, String> results = new HashMap<Integer, String>();
		/**
		 * Maps each notification id to its last printed "title: text", which is the baseline that
		 * device compares against.
		 */
		private final Map<Integer, String> notifications = new HashMap<Integer, String>();
		private String clipboard;
		/**
		 * Stays -1 until the first reading, so the starting volume is not printed as a change.
		 */
		private int volume = -1;

		@Test
		public void play() throws Exception {
			// The server starts before the activity is built. The billing bind intent is mapped to
			// StandInBillingService, so a bindService with that intent connects to it.
			StandInServer.start();
			Application application = RuntimeEnvironment.getApplication();
			shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", StandInBillingService.class.getName()),
					new StandInBillingService(application));
			// held is set only while the activity is set up and first settled, and it is cleared
			// before any script line runs.
			StandInServer.held = true;
			app = Robolectric.buildActivity(AppActivity.class).setup();
			stack.add(app);
			settle();
			StandInServer.held = false;
			List<String> lines = Files.readAllLines(Paths.get(System.getProperty("launcher.script")));
			// n counts from 1 over every line in the file, comments and blanks included, so $N
			// refers to line N of the file.
			for (int n = 1; n <= lines.size(); n++) {
				String line = lines.get(n - 1).trim();
				// Skipped lines store no result, so a $N that points at one becomes the text null.
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					// A failing line also stores no result, so a later $N that refers to it reads
					// null.
					Object result = shown(run(words(line, results)));
					results.put(n, String.valueOf(result));
					System.out.println("=> " + result);
				} catch (Throwable e) {
					// Reflective calls wrap the thrown exception in InvocationTargetException, so
					// the cause is printed when there is one.
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					System.out.println("=> error: " + cause);
				}
				// settle runs after an error too, so screens or toasts that a failed call still
				// produced are shown.
				settle();
			}
		}

		private Object run(List<String> w) throws Exception {
			String cmd = w.get(0);
			if (cmd.equals("key")) {
				// The key name is looked up as a KeyEvent constant, so key BACK reads
				// KEYCODE_BACK. An unknown name throws NoSuchFieldException.
				int code = (Integer) KeyEvent.class.getField("KEYCODE_" + w.get(1)).get(null);
				Activity top = top();
				// Both the down and the up event go to the top screen, and the result is whether
				// the down event was handled.
				boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				return handled;
			} else if (cmd.equals("pause")) {
				// pause, resume and destroy act on the game's activity, not on the top screen.
				app.pause();
				return "paused";
			} else if (cmd.equals("resume")) {
				app.resume();
				return "resumed";
			} else if (cmd.equals("destroy")) {
				app.pause().stop().destroy();
				return "destroyed";
			} else if (cmd.equals("type")) {
				// type matches views by their hint and fills the first match.
				EditText edit = (EditText) find(w.get(1), true).get(0);
				edit.setText(w.get(2));
				return "typed";
			} else if (cmd.equals("click")) {
				List<View> views = find(w.get(1), false);
				for (View view : views) {
					// Climbs from each match through its parents to the first view with a click
					// listener, so a label inside a clickable row clicks the row. The first match
					// is clicked directly only when no match has such an ancestor.
					for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
						if (v.hasOnClickListeners()) {
							return v.performClick();
						}
					}
				}
				return views.get(0).performClick();
			} else if (cmd.equals("answer")) {
				return answer(w);
			} else if (cmd.equals("net")) {
				if (!Arrays.asList("wifi", "mobile", "none").contains(w.get(1))) {
					throw new IllegalArgumentException("net wifi|mobile|none");
				}
				Application application = RuntimeEnvironment.getApplication();
				ShadowConnectivityManager cm = shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE));
				// Only the named type is connected, so net none leaves both networks disconnected
				// and the active network null.
				NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, w.get(1).equals("wifi"));
				NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, w.get(1).equals("mobile"));
				cm.setActiveNetworkInfo(wifi.isConnected() ? wifi : mobile.isConnected() ? mobile : null);
				cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
				cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
				// The broadcast goes out after both infos are set, so receivers see the new state.
				application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				return w.get(1);
			} else if (cmd.equals("push")) {
				// The second word and the k=v pairs after it form the RemoteMessage that is handed
				// to FirebaseMessaging.deliver.
				FirebaseMessaging.deliver(RuntimeEnvironment.getApplication(),
						new RemoteMessage(w.get(1), pairs(w.subList(2, w.size())), null));
				return "delivered";
			} else if (cmd.equals("token")) {
				// The token is refreshed first, and the result is whatever getToken reports
				// afterwards.
				FirebaseInstanceId.refreshToken(RuntimeEnvironment.getApplication());
				return FirebaseInstanceId.getInstance().getToken();
			} else if (cmd.equals("broadcast")) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(w.get(1)));
				return "sent";
			} else if (cmd.equals("wait")) {
				// This is a wall-clock wait. Each 20 ms round advances the main looper's clock by
				// 20 ms, sleeps 20 ms so background threads can progress, and then settles, so
				// wait 100 gives about five rounds.
				long end = System.currentTimeMillis() + Long.parseLong(w.get(1));
				while (System.currentTimeMillis() < end) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					Thread.sleep(20);
					settle();
				}
				return "waited";
			} else if (cmd.equals("shot")) {
				View decor = top().getWindow().getDecorView();
				// createBitmap throws when the decor has zero width or height. The PNG is written
				// to the path in the second word, and that path is also the result.
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream(w.get(1));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				return w.get(1);
			}
			// Any other first word is taken as a fully qualified Class.method name.
			return call(w);
		}

		/**
		 * Lua calling a Java method through the bridge (JNI reaches non-public ones too): a static
		 * one, or one of the instance that the class's static accessor returns.
		 */
		private Object call(List<String> w) throws Exception {
			String name = w.get(0);
			// Splits at the last dot, so a.b.Foo.bar gives class a.b.Foo and method bar. A nested
			// class therefore needs the $ form of its name.
			Class<?> cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
			String method = name.substring(name.lastIndexOf('.') + 1);
			for (Method m : methods(cls)) {
				// Every method with that name is tried in list order, and the first one that the
				// words fit is called. Overloads are therefore chosen by list order, not by best
				// match.
				Object[] args = m.getName().equals(method) ? args(m, w.subList(1, w.size())) : null;
				if (args != null) {
					Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : instance(cls), args);
					// A void method reports the string void, which tells it apart from a method
					// that returned null.
					return m.getReturnType() == void.class ? "void" : result;
				}
			}
			throw new NoSuchMethodException(name + " with " + (w.size() - 1) + " arguments");
		}

		private static List<Method> methods(Class<?> cls) {
			// Collects declared methods of every access level, followed by public inherited ones.
			// A public method of the class appears in both lists, which is harmless because the
			// first fit wins.
			List<Method> methods = new ArrayList<Method>(Arrays.asList(cls.getDeclaredMethods()));
			methods.addAll(Arrays.asList(cls.getMethods()));
			for (Method m : methods) {
				// Lets private and protected methods be invoked.
				m.setAccessible(true);
			}
			return methods;
		}

		/** The instance the class's static accessor returns (getInstance(), getInstance(Activity), ...). */
		private Object instance(Class<?> cls) throws Exception {
			for (Method m : methods(cls)) {
				// Only a static method whose return type is exactly this class counts. Its
				// parameters must be fillable without words, meaning Context or SDKCallback only,
				// as in getInstance(Activity).
				Object[] args = Modifier.isStatic(m.getModifiers()) && m.getReturnType() == cls
						? args(m, new ArrayList<String>()) : null;
				if (args != null) {
					return m.invoke(null, args);
				}
			}
			throw new NoSuchMethodException(cls.getName() + " has no static accessor");
		}

		/**
		 * The method's arguments from the words, or null when they don't fit: a Context gets the
		 * game's activity and an SDKCallback the printing one, without a word; a Map, a GameParam
		 * and an object with public fields take the k=v words that follow (a GameParam also one
		 * plain word); ints, booleans and strings take one word each.
		 */
		private Object[] args(Method m, List<String> words) {
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			// Index of the next unused word.
			int next = 0;
			try {
				for (int i = 0; i < types.length; i++) {
					Class<?> type = types[i];
					// A Context parameter is filled only when the game's activity fits its type. A
					// parameter typed as some other Context subclass falls through and needs
					// words.
					if (Context.class.isAssignableFrom(type) && type.isInstance(app.get())) {
						args[i] = app.get();
						continue;
					} else if (type == SDKCallback.class) {
						args[i] = SDK;
						continue;
					} else if (next == words.size()) {
						return null;
					}
					// end marks the end of the run of k=v words starting at next. For example, the
					// words 3 a=1 b=2 with next at 1 give end 3.
					int end = next;
					while (end < words.size() && words.get(end).contains("=")) {
						end++;
					}
					Map<String, String> pairs = pairs(words.subList(next, end));
					// Primitives, strings, and a GameParam facing a plain word each take exactly
					// one word, even a word that contains =.
					if (type.isPrimitive() || type == String.class || type == GameParam.class && end == next) {
						args[i] = type == GameParam.class ? new GameParam(words.get(next)) : value(type, words.get(next));
						next++;
						continue;
					} else if (end == next) {
						return null;
					} else if (type == GameParam.class) {
						args[i] = new GameParam(pairs);
					} else if (Map.class.isAssignableFrom(type)) {
						args[i] = type.isInstance(pairs) ? pairs : new Hashtable<String, String>(pairs);
					} else {
						// Any other type needs a no-argument constructor, and each pair sets the
						// public field of that name after conversion by value.
						args[i] = type.getDeclaredConstructor().newInstance();
						for (Map.Entry<String, String> e : pairs.entrySet()) {
							Field field = type.getField(e.getKey());
							field.set(args[i], value(field.getType(), e.getValue()));
						}
					}
					next = end;
				}
			} catch (Exception e) {
				// Parse, reflection and cast failures just mean this overload does not fit, so
				// call and instance move on to the next one.
				return null;
			}
			// Leftover words also reject the fit. For foo(Context, int, Map), the words 3 a=1 b=2
			// fill all three parameters and use every word.
			return next == words.size() ? args : null;
		}

		/**
		 * Parses int, boolean, long, double and float. Any other type is cast from the string,
		 * which fails for types such as short and so rejects the overload. Boolean.valueOf gives
		 * false for any word except true, ignoring case.
		 */
		private static Object value(Class<?> type, String word) {
			return type == int.class ? Integer.valueOf(word)
					: type == boolean.class ? Boolean.valueOf(word)
					: type == long.class ? Long.valueOf(word)
					: type == double.class ? Double.valueOf(word)
					: type == float.class ? Float.valueOf(word) : type.cast(word);
		}

		/** The SDK's callback as a game that uses the SDK directly hands it: it prints each call. */
		static final SDKCallback SDK = new SDKCallback() {
			public void onInitResult(int code, String msg) {
				System.out.println("sdk onInitResult " + code + " " + msg);
			}

			public void onLoginSuccess(String uid, String token, String uName) {
				System.out.println("sdk onLoginSuccess " + uid + " " + token + " " + uName);
			}

			public void onLogoutSuccess() {
				System.out.println("sdk onLogoutSuccess");
			}

			public void onBindSuccess(int thirdType) {
				System.out.println("sdk onBindSuccess " + thirdType);
			}

			public void onPayResult(int code, String msg) {
				System.out.println("sdk onPayResult " + code + " " + msg);
			}

			public void onCancel() {
				System.out.println("sdk onCancel");
			}
		};

		/** A byte[] result shows as its length and text. */
		private static Object shown(Object result) {
			// Decoded as UTF-8, so the bytes of abc show as 3 bytes: abc.
			return result instanceof byte[] ? ((byte[]) result).length + " bytes: " + new String((byte[]) result, StandardCharsets.UTF_8) : result;
		}

		private static Map<String, String> pairs(List<String> words) {
			Map<String, String> pairs = new LinkedHashMap<String, String>();
			for (String pair : words) {
				// Splits at the first =, so a=b=c gives key a and value b=c. A word without =
				// throws StringIndexOutOfBoundsException. A later duplicate key overwrites the
				// earlier value, and insertion order is kept.
				pairs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			return pairs;
		}

		private static NetworkInfo network(int type, boolean connected) {
			// The arguments are the detailed state, the network type, subtype 0, available, and
			// the coarse state that matches connected.
			return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0,
					true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}

		/** The person answers the screen last started for a result. */
		private Object answer(List<String> w) {
			// Searched from the newest start backwards, so the most recent unanswered
			// start-for-result is the one answered.
			for (int i = STARTS.size() - 1; i >= 0; i--) {
				Start start = STARTS.get(i);
				if (start.requestCode >= 0 && !start.answered) {
					Intent data = new Intent();
					// Words after the second become extras. Only answer cancel with nothing after
					// it sends null data. answer cancel a=1, or any first word other than ok,
					// sends RESULT_CANCELED with an intent.
					for (Map.Entry<String, String> e : pairs(w.subList(2, w.size())).entrySet()) {
						data.putExtra(e.getKey(), e.getValue());
					}
					// a person backing out gives RESULT_CANCELED without data
					deliver(start, w.get(1).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
							w.size() == 2 && w.get(1).equals("cancel") ? null : data);
					// The result is delivered before the screen finishes, and answered is already
					// set, so settle's finishing check does not deliver it again. settle later
					// tears the screen down.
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
			// Marked first, so the same start is never answered twice.
			start.answered = true;
			System.out.println("result " + code + " " + data + " to " + start.who.getClass().getSimpleName());
			// onActivityResult is protected, so it is called reflectively on the recorded starter,
			// which must be an Activity.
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
			// Runs posted main-thread work before looking at what changed.
			shadowOf(Looper.getMainLooper()).idle();
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
				// A new IntentSender request means the last recorded start came from that sender.
				// The start is reassigned to the activity that launched the sender, with the
				// sender's request code, so the answer reaches that activity.
				ShadowActivity.IntentSenderRequest request = shadowOf(c.get()).getLastIntentSenderRequest();
				if (request != null && !senders.contains(request)) {
					senders.add(request);
					Start start = STARTS.get(STARTS.size() - 1);
					start.who = c.get();
					start.requestCode = request.requestCode;
				}
			}
			// STARTS.size() is read on every pass, so activities that a new screen starts during
			// its own setup are handled in the same settle.
			while (startsSeen < STARTS.size()) {
				Start start = STARTS.get(startsSeen++);
				System.out.println("started " + start.intent);
				Class<? extends Activity> screen = activityClass(start.intent);
				// Intents without a loadable Activity component are only printed.
				if (screen != null) {
					start.screen = Robolectric.buildActivity(screen, start.intent);
					stack.add(start.screen);
					start.screen.setup();
				}
			}
			// Walks from the top down to index 1. Removing from the top keeps lower indices valid,
			// and the game's activity is never torn down here.
			for (int i = stack.size() - 1; i > 0; i--) {
				Activity activity = stack.get(i).get();
				if (activity.isFinishing()) {
					for (Start start : STARTS) {
						// A finishing screen's own result goes to its starter unless answer has
						// already delivered one.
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
				// A plain toast keeps its text in the shadow's text field. A custom-view toast has
				// no such text and is described by its TextViews instead.
				Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
				System.out.println("toast: " + (text != null ? text : texts(toast.getView())));
			}
			// A second pass runs the work posted by the lifecycle calls and results above.
			shadowOf(Looper.getMainLooper()).idle();
			device();
		}

		/** What the device shows that changed: notifications, the clipboard, the music volume. */
		private void device() {
			Application application = RuntimeEnvironment.getApplication();
			Map<Integer, String> posted = new HashMap<Integer, String>();
			// Builds the current snapshot of id to text. A missing title or text shows as null.
			for (StatusBarNotification n : ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
					.getActiveNotifications()) {
				Bundle extras = n.getNotification().extras;
				posted.put(n.getId(), extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ extras.getCharSequence(Notification.EXTRA_TEXT));
			}
			// New or changed notifications are printed, ids that are no longer posted are reported
			// as cancelled, and then the snapshot becomes the new baseline.
			for (Map.Entry<Integer, String> e : posted.entrySet()) {
				if (!e.getValue().equals(notifications.get(e.getKey()))) {
					System.out.println("notification " + e.getKey() + " " + e.getValue());
				}
			}
			for (Integer id : notifications.keySet()) {
				if (!posted.containsKey(id)) {
					System.out.println("notification " + id + " cancelled");
				}
			}
			notifications.clear();
			notifications.putAll(posted);
			ClipData clip = ((ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
			String text = clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
			// Only a changed, non-null text is printed. An emptied clipboard resets the baseline
			// silently, so copying the same text again is printed.
			if (text != null && !text.equals(clipboard)) {
				System.out.println("clipboard: " + text);
			}
			clipboard = text;
			int music = ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
			// Printed only when there is a previous reading and the new one differs.
			if (volume >= 0 && music != volume) {
				System.out.println("volume music " + music);
			}
			volume = music;
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				// An intent with no component throws here and, like an unknown class, yields null.
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Once every started screen has finished, this is the game's activity again.
		 */
		private Activity top() {
			return stack.get(stack.size() - 1).get();
		}

		/**
		 * The views showing that text (or hint; or, for @name, that drawable), in the showing dialog
		 * first, then the top activity.
		 */
		private List<View> find(String text, boolean hint) {
			// Only the most recent dialog is searched, and only while it is showing. Its matches
			// come first, so click and type prefer them.
			Dialog dialog = ShadowDialog.getLatestDialog();
			List<View> found = new ArrayList<View>();
			if (dialog != null && dialog.isShowing()) {
				find(dialog.getWindow().getDecorView(), text, hint, found);
			}
			find(top().getWindow().getDecorView(), text, hint, found);
			// Finding nothing throws, so click and type fail with the missing text in the message.
			if (found.isEmpty()) {
				throw new IllegalStateException("no view shows \"" + text + "\"");
			}
			return found;
		}

		private static void find(View view, String text, boolean hint, List<View> found) {
			// A view that is not visible is skipped together with its whole subtree.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (text.startsWith("@")) {
				// @name resolves a drawable resource in the app package. An id of 0 means there is
				// no such resource, and nothing matches.
				int id = view.getResources().getIdentifier(text.substring(1), "drawable", view.getContext().getPackageName());
				Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
				for (Drawable shown : new Drawable[] { view.getBackground(), image }) {
					// The background and the ImageView drawable are each compared by constant
					// state with a fresh load of the resource. A view that shows the drawable in
					// both places is added twice.
					if (id != 0 && shown != null && shown.getConstantState() == view.getContext().getDrawable(id).getConstantState()) {
						found.add(view);
					}
				}
			} else if (view instanceof TextView) {
				CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
				// The shown text is trimmed before the exact comparison, but the searched text is
				// not.
				if (shown != null && shown.toString().trim().equals(text)) {
					found.add(view);
				}
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, hint, found);
			}
		}

		/** The texts a custom toast view shows. */
		private static String texts(View view) {
			// A TextView leaf gives its text, a group joins its children's texts depth first with
			// single spaces, and any other view gives an empty string.
			if (view instanceof TextView) {
				return ((TextView) view).getText().toString();
			}
			String texts = "";
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i)) + " ";
			}
			return texts.trim();
		}

		/** The line's words, each $N in them replaced by the result of script line N. */
		private static List<String> words(String line, Map<Integer, String> results) {
			List<String> words = new ArrayList<String>();
			// A word is a double-quoted run, a single-quoted run, or a run of non-space
			// characters, with the quotes dropped. So type "User name" 'a b' gives type, User name
			// and a b. An unclosed quote stays part of a plain word.
			Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
			while (m.find()) {
				Matcher ref = Pattern.compile("\\$(\\d+)").matcher(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
				StringBuffer word = new StringBuffer();
				while (ref.find()) {
					// quoteReplacement keeps any $ and backslashes in a stored result literal. A
					// line with no stored result inserts null.
					ref.appendReplacement(word, Matcher.quoteReplacement(String.valueOf(results.get(Integer.valueOf(ref.group(1))))));
				}
				words.add(ref.appendTail(word).toString());
			}
			return words;
		}
	}
}
