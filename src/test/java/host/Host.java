// The host's part of the program (a stand-in for the Unity engine's C# side, which is not rebuilt):
// it starts the launcher activity under Robolectric and plays a file of the calls that the game's C#
// makes, one a line, printing what comes back. See README.md for the verbs and the output lines.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.view.KeyEvent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import standin.AdPlatformServer;
import standin.BandServer;
import standin.LitmusConfigServer;
import standin.LocalServer;
import standin.PlatformServer;

import com.tortara.games.newmatgoB.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the app's activities under Robolectric: play reads a script, step runs each line, and
 * settle after every line runs the main looper, prints new Unity log lines and moves activities on
 * the stack. Activities live in a stack of controllers that start pushes and moveActivities pops,
 * and a start aimed at another app is only printed and remembered for pick or a permission answer.
 */
public class Host {
    private final PrintStream out;
    /**
     * The activity showing is at the head: push adds at the front and peek reads it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Keyed by the started activity; the entry is removed when it finishes, and its request code
     * decides whether the parent gets a result.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> startedForResult = new HashMap<>();
    /**
     * Filled by "VAR = LINE" and by "new"; convert also passes a stored object where a JSON string
     * names it.
     */
    private final Map<String, Object> vars = new HashMap<>();
    /**
     * The last URL fetched for each web view, so browse fetches a given load only once; weak keys
     * let dropped views go.
     */
    private final Map<WebView, String> fetched = new WeakHashMap<>();
    /**
     * How many Unity log items report has already printed, so each round prints only new ones.
     */
    private int logsSeen;
    /**
     * The return value of the latest invoke; assignment lines read it.
     */
    private Object last;
    private Intent outsideRequest; // the last intent for another app that asked for a result, and who sent it
    private Activity outsideRequester;

    public Host(PrintStream out) {
        this.out = out;
    }

    /** The Band app registration that the stand-in server holds for this game. */
    public static final String BAND_CLIENT_ID = "matgo", BAND_CLIENT_SECRET = "matgo-secret";
    /** The game's media on the ad platform (the manifest's adiscope meta-data) and its units. */
    public static final String AD_MEDIA_ID = "10245";
    /** The operator's pages and texts that the platform stand-in holds for the game. */
    public static final String TERMS_URL = "https://terms.example.test/matgo", CUSTOMER_CENTER_URL = "https://cs.example.test/",
            PUBLISHER_POLICY = "We keep your game records.";

    /**
     * What the device holds before the app starts: the app's signing certificate (Android's installer
     * records it; this host signs with its own), the stand-in servers on this machine, and the
     * settings files of the Band SDK and of the security checks pointing at them.
     */
    public static void prepareDevice() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The package's signatures are replaced so signature checks in the app see this fixed
        // certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("host stand-in signing certificate".getBytes())};
        BandServer.get().registerClient(BAND_CLIENT_ID, BAND_CLIENT_SECRET);
        String appId = app.getString(R.string.pp_app_id);
        AdPlatformServer.get().registerMedia(AD_MEDIA_ID, "matgo-media-secret");
        if (PlatformServer.get().registerApp(appId, app.getString(R.string.pp_app_key))) { // the operator's data, declared once
            PlatformServer.get().setTermsUrl(appId, TERMS_URL);
            PlatformServer.get().setCustomerCenterUrl(appId, CUSTOMER_CENTER_URL);
            PlatformServer.get().setPublisherPolicy(appId, PUBLISHER_POLICY);
            PlatformServer.get().addPromotion(appId, "summer", LocalServer.get().url() + "/members/profile/imgs/2.png", "https://event.example.test/summer");
            AdPlatformServer.get().addCrossAd(AD_MEDIA_ID, 31, "Poker", "com.tortara.games.poker", AdPlatformServer.get().url() + "/offerwall/standin/img/poker.png");
            AdPlatformServer.get().addCrossAd(AD_MEDIA_ID, 32, "Baduk", "com.tortara.games.baduk", AdPlatformServer.get().url() + "/offerwall/standin/img/baduk.png");
        }
        // Units, the offerwall unit, campaigns and sponsorships are set on every call, unlike the
        // block above.
        AdPlatformServer.get().setUnits(AD_MEDIA_ID, "RV_MATGO", java.util.Arrays.asList("admob", "applovin", "fan", "mobvista",
                "tapjoy", "unityads", "vungle"), "IS_MATGO", java.util.Arrays.asList("admob", "admanager"));
        AdPlatformServer.get().setOfferwallUnit(AD_MEDIA_ID, "OW_MATGO", true, true, "BLUE", false);
        AdPlatformServer.get().addCampaign(AD_MEDIA_ID, 501, "CPI", "Fishing Day", 300, "coin", "com.standin.fishingday");
        AdPlatformServer.get().addCampaign(AD_MEDIA_ID, 502, "CPE", "Castle Quest", 800, "coin", "com.standin.castlequest");
        AdPlatformServer.get().addCampaign(AD_MEDIA_ID, 503, "CPA", "Card Club sign-up", 500, "coin", null);
        AdPlatformServer.get().addCampaign(AD_MEDIA_ID, 504, "CPS", "Tea Shop order", 1200, "coin", null);
        AdPlatformServer.get().addSponsorship(AD_MEDIA_ID, 601, 6011, "SP_CPA", "Bank Account", 5000, "coin");
        AdPlatformServer.get().addSponsorship(AD_MEDIA_ID, 602, 6021, "SP_CPS", "Book Store", 2000, "coin");
        // Robolectric's external storage directory; mkdirs' result is not checked, as the folder
        // may already be there.
        File storage = Environment.getExternalStorageDirectory();
        File adiscope = new File(storage, "Documents/adiscope");
        adiscope.mkdirs();
        // The three writers are closed by the try, so the files are complete before the activity
        // starts reading them.
        try (FileWriter band = new FileWriter(new File(app.getFilesDir(), "band-sdk.properties"));
             FileWriter ads = new FileWriter(new File(app.getFilesDir(), "adiscopesdk_dev_server.txt"));
             FileWriter litmus = new FileWriter(new File(app.getFilesDir(), "litmus.properties"))) {
            band.write("apiHost=" + LocalServer.get().url() + "\nloggable=true\n");
            litmus.write("configUrl=" + LitmusConfigServer.get().configUrl() + "\n");
            ads.write(LocalServer.get().url() + "\n");
            // An empty marker file in Documents/adiscope; the server address itself goes to the
            // copy in the app's files folder.
            new File(adiscope, "adiscopesdk_dev_server.txt").createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the manifest's launcher activity, as the launcher would. */
    public Activity launch(Intent intent) throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        prepareDevice();
        start(intent, null);
        // Handles what the start set off, such as activities it opened in turn, before the caller
        // gets the top activity.
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public void play(BufferedReader lines) throws Exception {
        String line;
        // Blank lines and lines starting with # are skipped; each other line runs even if the one
        // before failed.
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                step(line);
            } catch (InvocationTargetException e) {
                // A reflective call's own exception is printed rather than the wrapper.
                out.println("error " + e.getCause());
            } catch (Exception e) {
                out.println("error " + e);
            }
            // Runs after failed lines too, so their side effects are settled before the next line.
            settle();
        }
    }

    public void step(String line) throws Exception {
        // The same replace runs again on the inner line of an assignment, which has no effect the
        // second time.
        line = line.replace("${server}", LocalServer.get().url()); // the stand-in servers' address
        java.util.regex.Matcher assign = java.util.regex.Pattern.compile("^(\\w+) = (.*)$").matcher(line);
        if (assign.matches()) { // "VAR = LINE": keeps what the call returns, as AndroidJavaObject does
            // Reset first, so a void method or a verb that sets no value, such as click, stores
            // null under the name.
            last = null;
            step(assign.group(2));
            vars.put(assign.group(1), last);
            return;
        }
        // The verb is the first word and rest is everything after it, such as "call" and "foo [1]"
        // for "call foo [1]".
        String[] w = line.split("\\s+", 2);
        String verb = w[0], rest = w.length > 1 ? w[1] : "";
        switch (verb) {
            case "call": {
                String[] p = rest.split("\\s+", 2);
                // The activity Unity last recorded, falling back to the top of the stack when none
                // is set.
                Object target = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : top();
                last = invoke(target.getClass(), target, p[0], args(p));
                break;
            }
            case "top": { // calls a method of the activity on top, as the SDK hands its own screens their data
                String[] p = rest.split("\\s+", 2);
                last = invoke(top().getClass(), top(), p[0], args(p));
                break;
            }
            case "static": {
                // Form "static CLASS METHOD [JSON]": with a null target only static methods can
                // match.
                String[] p = rest.split("\\s+", 3);
                last = invoke(Class.forName(p[0]), null, p[1], p.length > 2 ? new JSONArray(p[2]) : new JSONArray());
                break;
            }
            case "new": {
                // Form "new NAME CLASS [JSON]": the built object is stored under NAME for later
                // lines.
                String[] p = rest.split("\\s+", 3);
                vars.put(p[0], construct(Class.forName(p[1]), p.length > 2 ? new JSONArray(p[2]) : new JSONArray()));
                break;
            }
            case "click": {
                if (rest.trim().startsWith("permission:")) { // the system's permission dialog: allow or deny
                    answerPermissions(rest.trim().equals("permission:allow"));
                    break;
                }
                if (rest.trim().equals("notification")) { // taps the newest notification in the shade
                    StatusBarNotification newest = null;
                    for (StatusBarNotification n : ((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                        // Using >= makes the later entry in the list win between notifications
                        // posted at the same time.
                        if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
                    }
                    newest.getNotification().contentIntent.send();
                    break;
                }
                // "ID:N" taps the Nth item of a list or grid
                String[] id = rest.trim().split(":(?=\\d+$)");
                View v = view(id[0]);
                if (!v.isEnabled()) { // a person's touch does nothing on a disabled view
                    out.println("disabled " + rest.trim());
                    break;
                }
                // For example "tabs:1" clicks the second child of the view with id tabs.
                if (id.length > 1 && !(v instanceof AdapterView)) { // the Nth child of a row of views, such as tabs
                    ((ViewGroup) v).getChildAt(Integer.parseInt(id[1])).performClick();
                } else if (id.length > 1) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    int n = Integer.parseInt(id[1]);
                    // The adapter builds a fresh row for position n rather than reusing the one on
                    // screen.
                    View row = list.getAdapter().getView(n, null, list);
                    // a row that takes its own taps (no item listener on the list) gets the touch itself
                    if (!list.performItemClick(row, n, list.getAdapter().getItemId(n))) row.performClick();
                } else {
                    v.performClick();
                }
                break;
            }
            case "pick": // the system's picture chooser answers with the file
                // Answers the intent that start last recorded for another app with RESULT_OK and a
                // file: Uri of the path given.
                shadowOf(outsideRequester).receiveResult(outsideRequest, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new File(rest.trim()))));
                break;
            case "type":
                // Form "type ID TEXT"; with no text the field is emptied.
                String[] p = rest.split("\\s+", 2);
                ((TextView) view(p[0])).setText(p.length > 1 ? p[1] : "");
                break;
            case "back":
                // The key goes to the activity first; unless that ends it, back is pressed.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Checked on top() again because the key event may already have finished the
                // activity.
                if (!top().isFinishing()) top().onBackPressed();
                break;
            case "wait":
                // Loads web pages too, which the short waits after calls do not.
                waitFor(Long.parseLong(rest.trim()), true);
                break;
            case "shot":
                shot(rest.trim());
                break;
            default:
                // Form "NAME.method [JSON]" calls a method on an object stored under NAME; the
                // rest, if any, must be a JSON array.
                int dot = verb.indexOf('.');
                if (dot > 0 && vars.containsKey(verb.substring(0, dot))) {
                    Object target = vars.get(verb.substring(0, dot));
                    last = invoke(target.getClass(), target, verb.substring(dot + 1), rest.isEmpty() ? new JSONArray() : new JSONArray(rest));
                } else {
                    out.println("error unknown line: " + line);
                }
        }
    }

    private static JSONArray args(String[] p) throws Exception {
        // The arguments are the second part of the line as a JSON array, or none.
        return p.length > 1 ? new JSONArray(p[1]) : new JSONArray();
    }

    /** Calls a method as JNI does, whatever its access: the C# side reaches package-private ones too. */
    private Object invoke(Class<?> cls, Object target, String name, JSONArray args) throws Exception {
        // Walks from the class up through its superclasses, so a subclass method is tried first;
        // the first method whose name, argument count, static-ness and converted arguments fit is
        // called, and getDeclaredMethods has no fixed order among overloads with the same count.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length()) continue;
                if (target == null && !Modifier.isStatic(m.getModifiers())) continue;
                Object[] values = convert(m.getParameterTypes(), args);
                // Arguments that do not fit these parameter types: the next candidate is tried.
                if (values == null) continue;
                m.setAccessible(true);
                Object r = m.invoke(target, values);
                // Printed for every non-void method, as "return null" when it returns null.
                if (m.getReturnType() != void.class) out.println("return " + show(r));
                waitFor(150, false); // what the call starts at once on other threads lands before the next line
                return r;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length() + " arguments");
    }

    private Object construct(Class<?> cls, JSONArray args) throws Exception {
        // Like invoke, the first constructor with the right count whose arguments convert is used.
        for (java.lang.reflect.Constructor<?> c : cls.getDeclaredConstructors()) {
            if (c.getParameterCount() != args.length()) continue;
            Object[] values = convert(c.getParameterTypes(), args);
            if (values == null) continue;
            c.setAccessible(true);
            return c.newInstance(values);
        }
        throw new NoSuchMethodException(cls.getName() + " constructor with " + args.length() + " arguments");
    }

    /** Converts the JSON arguments as AndroidJavaObject does; null when they do not fit the types. */
    private Object[] convert(Class<?>[] types, JSONArray args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = args.opt(i);
            Class<?> t = types[i];
            // A Context parameter always gets the top activity when it fits, whatever JSON sits in
            // that slot.
            if (Context.class.isAssignableFrom(t) && t.isInstance(top())) {
                values[i] = top();
            } else if (v == null || v == JSONObject.NULL) {
                // A null cannot fill a primitive, so this overload does not fit.
                if (t.isPrimitive()) return null;
                values[i] = null;
            } else if (t == String.class) {
                // Any JSON value becomes its text, so 5 becomes "5" and a variable's name stays a
                // name.
                values[i] = String.valueOf(v);
            } else if (t == int.class || t == Integer.class) {
                if (!(v instanceof Number)) return null;
                // Numbers are narrowed by Number, so 2.7 for an int parameter becomes 2.
                values[i] = ((Number) v).intValue();
            } else if (t == long.class || t == Long.class) {
                if (!(v instanceof Number)) return null;
                values[i] = ((Number) v).longValue();
            } else if (t == double.class || t == Double.class) {
                if (!(v instanceof Number)) return null;
                values[i] = ((Number) v).doubleValue();
            } else if (t == float.class || t == Float.class) {
                if (!(v instanceof Number)) return null;
                values[i] = ((Number) v).floatValue();
            } else if (t == boolean.class || t == Boolean.class) {
                if (!(v instanceof Boolean)) return null;
                values[i] = v;
            } else if (v instanceof String && vars.containsKey(v) && t.isInstance(vars.get(v))) {
                values[i] = vars.get(v);
            } else if (t.isInstance(v)) {
                values[i] = v;
            } else if (t == String[].class && v instanceof JSONArray) { // a C# string[]
                String[] strings = new String[((JSONArray) v).length()];
                for (int k = 0; k < strings.length; k++) strings[k] = ((JSONArray) v).optString(k);
                values[i] = strings;
            } else if (t.isInterface()) {
                values[i] = proxy(t);
            } else {
                return null;
            }
        }
        return values;
    }

    /** A listener that C# hands in as AndroidJavaProxy: it prints each call made on it. */
    private Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            // Object's own methods are answered here, so a proxy can be compared, hashed and
            // printed without printing a callback.
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == a[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + "@proxy";
                }
            }
            List<String> shown = new ArrayList<>();
            if (a != null) for (Object o : a) shown.add(show(o));
            out.println("callback " + type.getSimpleName() + "." + m.getName() + " " + new JSONArray(shown));
            Class<?> r = m.getReturnType();
            // Returns default values: false for boolean, 0 for other primitives, null otherwise.
            if (r == boolean.class) return false;
            if (r.isPrimitive() && r != void.class) return 0;
            return null;
        });
    }

    private static String show(Object r) {
        // Byte arrays are shown as Base64 on one line and object arrays element by element; null
        // shows as "null".
        if (r instanceof byte[]) return Base64.encodeToString((byte[]) r, Base64.NO_WRAP);
        if (r instanceof Object[]) return Arrays.toString((Object[]) r);
        return String.valueOf(r);
    }

    public View view(String idName) {
        int slash = idName.lastIndexOf('/');
        // lastIndexOf makes "a/b/c" look up c inside the view found for "a/b".
        if (slash > 0) { // "OUTER/INNER": the view INNER inside the view OUTER
            View inner = view(idName.substring(0, slash)).findViewById(id(idName.substring(slash + 1)));
            if (inner == null) throw new IllegalArgumentException("no view " + idName);
            return inner;
        }
        Activity a = top();
        int id = id(idName);
        List<Dialog> dialogs = dialogs();
        // The newest dialog is searched first, since it is the one on top.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id);
            if (v != null) return v;
        }
        // A view that is on screen is preferred; findViewById is the fallback and can return a
        // hidden one.
        View v = shown(a.getWindow().getDecorView(), id);
        if (v == null) v = a.findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getName());
        return v;
    }

    /** The first view with the id that is on screen: of the screens in one container, the one showing. */
    private static View shown(View v, int id) {
        // A hidden match is passed over, but its children are still searched.
        if (v.getId() == id && v.isShown()) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private int id(String idName) {
        Activity a = top();
        // The "android:" prefix is eight characters, so "android:text1" looks up text1 among the
        // framework's ids.
        return idName.startsWith("android:")
                ? a.getResources().getIdentifier(idName.substring(8), "id", "android")
                : a.getResources().getIdentifier(idName, "id", a.getPackageName());
    }

    /** The dialogs showing now, oldest first. */
    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        // getShownDialogs can include dialogs since dismissed, hence the isShowing filter.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) showing.add(d);
        return showing;
    }

    /** Lets the main looper and background work run for ms; with web, the web views' pages load too. */
    private void waitFor(long ms, boolean web) throws Exception {
        // Measured by the real clock, with the looper moved 10 ms per pass: "wait 1000" gives
        // about 100 passes, fewer if the work in a pass takes time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (web) browse();
            // Alarms are compared with the real clock, so one set for a few seconds ahead goes off
            // during a wait that long.
            fireAlarms();
            settle();
        }
    }

    /** A person answers the system's permission dialog; the answer goes back to the activity that asked. */
    private void answerPermissions(boolean allow) {
        // The permission names come from the request start recorded; every one is granted or every
        // one denied, never a mix.
        String[] names = outsideRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting on the application is what lets later permission checks see the grant; a denial
        // changes nothing there.
        if (allow) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(outsideRequester).receiveResult(outsideRequest, Activity.RESULT_OK, answer);
        // Cleared so the same request is not answered twice.
        outsideRequest = null;
    }

    /** The system's part: alarms whose wall-clock time has come go off; one whose pending intent is cancelled is dropped. */
    private void fireAlarms() {
        AlarmManager manager = (AlarmManager) top().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        // Copied because cancelling or firing changes the scheduled list while it is walked.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (shadowOf(alarm.operation).isCanceled()) {
                manager.cancel(alarm.operation);
            } else if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                out.println("alarm " + shadowOf(alarm.operation).getSavedIntent().getAction());
                alarms.fireAlarm(alarm);
            }
        }
    }

    /**
     * The web views' network: a page of the stand-in server that a web view was asked to load is
     * fetched; a redirect goes to the view's client as the browser engine would hand it on.
     */
    private void browse() throws IOException {
        Activity a = top();
        if (a == null) return;
        List<WebView> views = new ArrayList<>();
        webViews(a.getWindow().getDecorView(), views);
        for (Dialog d : dialogs()) webViews(d.getWindow().getDecorView(), views);
        for (WebView v : views) {
            String url = shadowOf(v).getLastLoadedUrl();
            if (url == null || url.equals(fetched.get(v)) || !url.startsWith(LocalServer.get().url())) continue;
            fetched.put(v, url);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The redirect is not followed here so the view's client can see the Location, as the
            // browser engine would hand it on.
            c.setInstanceFollowRedirects(false);
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            WebViewClient client = shadowOf(v).getWebViewClient();
            if (code / 100 == 3 && location != null) {
                // If the client does not take it over, the view loads the new address, which a
                // later pass then fetches.
                if (!client.shouldOverrideUrlLoading(v, location)) v.loadUrl(location);
            } else {
                // The page body is never read; only the finished call reaches the client.
                client.onPageFinished(v, url);
            }
        }
    }

    private static void webViews(View v, List<WebView> found) {
        // Recursion goes on into a web view's own children as well.
        if (v instanceof WebView) found.add((WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        List<Dialog> dialogs = dialogs();
        // With a dialog showing, the newest dialog's window is drawn instead of the activity.
        if (!dialogs.isEmpty()) root = dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
        // A window not yet laid out has zero size, so 480 by 800 is used.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("shot " + file);
    }

    /** Runs the main looper, prints what Unity was sent, and moves activities as Android would. */
    public void settle() throws Exception {
        // At most 20 rounds; each moves at most one activity and the loop stops as soon as nothing
        // moved.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            if (!moveActivities()) return;
        }
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; logsSeen < logs.size(); logsSeen++) out.println(logs.get(logsSeen).msg);
    }

    private boolean moveActivities() throws Exception {
        Activity a = top();
        if (a == null) return false;
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        // A start the top activity asked for is handled before checking whether it is finishing.
        if (forResult != null) {
            start(forResult.intent, forResult);
            return true;
        }
        if (a.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            ShadowActivity.IntentForResult how = startedForResult.remove(a);
            done.pause().stop().destroy();
            Activity parent = top();
            if (parent != null) {
                // Only a request code of 0 or more gets a result, as with startActivityForResult.
                if (how != null && how.requestCode >= 0) {
                    shadowOf(parent).receiveResult(how.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                // The result reaches the parent before it resumes, the order Android uses.
                stack.peek().restart().start().resume();
            }
            out.println("finished " + a.getClass().getName());
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, ShadowActivity.IntentForResult forResult) throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        // An explicit component names the class; otherwise only an activity that resolves inside
        // this app's package is started here.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName) ? ri.activityInfo.name : null;
        Class<?> cls = null;
        try {
            if (name != null) cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            // A start aimed at another app, or at a class that is not an activity, is only
            // printed.
            out.println("started intent " + intent.toUri(0));
            if (forResult != null && forResult.requestCode >= 0) {
                // Remembered so that pick or a permission answer can reply to it later.
                outsideRequest = intent;
                outsideRequester = top();
            }
            return;
        }
        // The old top is paused and stopped before the new one is created, as when Android covers
        // it.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // setup runs the new activity through create, start and resume before it is pushed.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        stack.push(c);
        if (forResult != null) startedForResult.put(c.get(), forResult);
        out.println("started " + cls.getName());
    }
}
