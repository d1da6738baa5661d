/*
 * Adapts one object to many unrelated roles: each constructor stores an int kind and a target
 * object, and each method casts target to the type its role needs, so calling a method on a
 * wrapper built for another role fails with ClassCastException. The roles include a logger
 * registry, content-info accessors and builder calls, cascading-menu dismissal, a single-thread
 * loader, profile-install result logging, recursive JSON value writing and DSA or elliptic-curve
 * signature checks. writeValue, writeCollection and writeMap call one another to walk nested
 * values. scheduleDismiss and cancelPending work on callbacks posted to the same menu handler.
 */
package app.profileinstaller;

import content.ContentDetails;
import content.ContentHolder;
import content.ValueType;

import splitting.SplitIterator;
import splitting.SplitStrategy;

import status.StatusCallback;

import ec.BinaryCurve;
import ec.Curve;
import ec.CurveConstants;
import ec.CurvePoint;
import ec.IntTable;
import ec.WnafTable;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContentInfo;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.emoji2.text.i_2;
import androidx.emoji2.text.k_2;
import androidx.fragment.app.O_2;
import androidx.fragment.app.r_2;
import androidx.profileinstaller.ProfileInstallReceiver;

import accessibility.NodeInfo;
import accessibility.NodeProvider;

import cancel.CancelListener;

import contentapi.ContentInfoCalls;

import io.sentry.DateUtils;

import glv.GlvEndomorphism;

import host.Delegate;

import crypto.AsymmetricKey;
import crypto.DSAPrivateKey;
import crypto.DsaSignature;
import crypto.ECDomainParameters;
import crypto.ECPublicKey;

import loading.LoadCallback;

import logapi.Logger;
import logapi.LoggerProvider;

import menu.CascadingPopup;
import menu.HoverTask;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupInfo;

import io.sentry.JsonReflectionObjectSerializer;

import signing.SignerParams;

import textsplit.TextSplitter;

import textview.TextViewHelper;

import io.sentry.B0_2;
import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.E_2;
import io.sentry.internal.debugmeta.TaggedDelegate;

import widget.ModelLighting;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * The class keeps no per-role fields beyond kind and target, so a wrapper's meaning comes entirely
 * from which constructor made it.
 */
public class Wrapper implements LoggerProvider, ValueType, ContentDetails, SplitStrategy, StatusCallback,
        CurveConstants, i_2, CancelListener, ModelLighting {

    /**
     * onCancel, toString and verifySignature branch on this value: 20 ends an animator, 3 prints
     * the content-info form, and 15 picks the DSA check.
     */
    public final int kind;

    /**
     * The char and SignerParams constructors leave this null, so it must be assigned before any
     * method that casts it is called.
     */
    public Object target;

    /** Returns the clipboard's text, which a clipboard kind keeps in target. */
    public Object getClipboard() {
        return target;
    }

    /**
     * Both lookups return null for every key, so callers get no node from this wrapper.
     */
    public NodeInfo lookupEntry(int key) {
        return null;
    }

    public NodeInfo lookupFallback(int key) {
        return null;
    }

    @Override
    public void onCancel() {
        // Every kind other than 20 casts target to O_2, so a kind whose target is neither type
        // throws ClassCastException here.
        switch (kind) {
            case 20: ((Animator) target).end();

                break;
            default: ((O_2) target).a();
                break;
        }
    }

    @Override
    public ClipData getClip2() {
        // The read-side content methods expect target to be a ContentInfo, as stored by the kind-3
        // constructor, including the wrapper that build() creates.
        return ((ContentInfo) target).getClip();
    }

    @Override
    public void setLinkUri(Uri uri) {
        // setLinkUri, setFlagsValue, setExtras and build all cast target to ContentInfo.Builder,
        // so they belong to a wrapper whose target is a builder.
        ContentInfoCalls.setLinkUri((ContentInfo.Builder) target, uri);
    }

    @Override
    public void scheduleDismiss(MenuModel owner, MenuEntry listener) {
        // Clears the handler, finds owner among the showing popups, then posts a HoverTask that
        // carries the popup shown after owner; cancelPending removes that task if it runs first.
        CascadingPopup material = (CascadingPopup) target;

        // A null token removes every pending callback and message on the handler, not only those
        // of this menu.
        material.handler.removeCallbacksAndMessages(null);

        // Identity search for the popup whose menu is owner; the first match wins, and no match
        // means nothing is scheduled.
        int index = -1;
        ArrayList<PopupInfo> menusToDismiss = material.showingMenus;
        int menuCount = menusToDismiss.size();
        for (int i = 0; i < menuCount; ++i) {
            PopupInfo item = menusToDismiss.get(i);
            if (owner == item.menu) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            // Menu was not found, fail silently.
            return;
        }

        // The popup after owner, or null when owner is the last one; with three popups and owner
        // at index 2, next is null.
        PopupInfo next = index + 1 < menusToDismiss.size() ? menusToDismiss.get(index + 1) : null;
        // owner is the token, so cancelPending can remove exactly this task; the time is 200 ms
        // ahead on the uptime clock that postAtTime uses.
        material.handler.postAtTime(new HoverTask(this, next, listener, owner), owner,
                SystemClock.uptimeMillis() + 200);

    }

    @Override
    public Iterator iterateMatches(TextSplitter charSet, CharSequence input) {
        // Each call returns a new iterator, so separate iterations never share a position.
        return new SplitIterator(this, charSet, input, 0);
    }

    @Override
    public int getFlags2() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) target;
    }

    @Override
    public void cancelPending(MenuModel parent, MenuItem itemThatRequestedClose) {
        // Unlike scheduleDismiss, which clears everything, this removes only callbacks posted with
        // parent as their token.
        CascadingPopup material = (CascadingPopup) target;

        // Cancel any pending dismiss scheduled for this menu.
        material.handler.removeCallbacksAndMessages(parent);
    }

    @Override
    public void l(LoadCallback task) {
        // The thread factory is built with the name string "EmojiCompatInitializer" and given to
        // the executor below.
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        // Core size 0 and maximum 1 give at most one worker, which exits after 15 idle seconds;
        // the unbounded deque queues further tasks instead of rejecting them.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L,
                TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        final k_2 startTask = new k_2(
                this, task, executor, 0);

        // Queues the start task and returns at once; the task runs on the executor's thread, not
        // the caller's.
        executor.execute(startTask);

    }

    @Override
    public void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps the code to a name, logs it, and finally passes the raw code to target as a
     * ProfileInstallReceiver whatever the name was.
     */
    @Override
    public void onResult(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            // Code 9 and any code outside 1 to 11 log an empty message.
            default:
                message = "";
                break;
        }
        // Failures carry the causing throwable in data
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            // Only codes 6, 7 and 8 take this path, and data is cast to Throwable, so for them it
            // must be a Throwable or null.
            E_2.d("ProfileInstaller", message, (Throwable) data);
        }
        ((ProfileInstallReceiver) target).setResultCode(code);
    }

    @Override
    public String toString() {
        // Only kind 3 has a custom form, built from target's own toString inside
        // "ContentInfoCompat{...}".
        switch (kind) {
            case 3:
                return "ContentInfoCompat{" + target + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public int getSource2() {
        return ((ContentInfo) target).getSource();
    }

    @Override
    public void setFlagsValue(int flags) {
        ContentInfoCalls.setFlags((ContentInfo.Builder) target, flags);
    }

    @Override
    public ContentHolder build() {
        // The built ContentInfo goes into a new kind-3 wrapper, whose constructor rejects null,
        // and that wrapper into a ContentHolder.
        return new ContentHolder(new Wrapper(((ContentInfo.Builder) target).build()));
    }

    /**
     * Tests obj's runtime type in a fixed order, so the first matching branch wins: a B0_2 that is
     * also a Collection uses its own serialize, and enums are reached only after every other
     * check. Unmatched types go through target, which must be the reflection serializer set by the
     * int constructor.
     */
    public void writeValue(TaggedDelegate gsonDelegate, ILogger debugDelegate, Object obj) {
        // Null is handled first because the array and enum checks below call obj.getClass(), which
        // would throw on null.
        if (obj == null) {
            gsonDelegate.writeString(null);
            return;
        }

        if (obj instanceof Character) {
            // A Character becomes a one-character string, so 'x' is written as "x".
            gsonDelegate.writeString(Character.toString((char) ((Character) obj)));
        } else if (obj instanceof String) {
            gsonDelegate.writeString((String) obj);
        } else if (obj instanceof Boolean) {
            gsonDelegate.writeNullableBoolean((Boolean) obj);
        } else if (obj instanceof Number) {
            gsonDelegate.writeNumber((Number) obj);
        } else if (obj instanceof Date) {
            Date date = (Date) obj;
            // A formatting failure is logged at ERROR level instead of thrown, so one bad date
            // does not stop the surrounding output.
            try {
                final String dateStr = DateUtils.getTimestamp(date);
                gsonDelegate.writeString(dateStr);
            } catch (Exception e) {
                debugDelegate.log(SentryLevel.ERROR, "Error when serializing Date", e);
                // fall back to null
                gsonDelegate.writeString(null);
            }
        } else if (obj instanceof TimeZone) {
            TimeZone timeZone = (TimeZone) obj;
            try {
                final String timeZoneStr = timeZone.getID();
                gsonDelegate.writeString(timeZoneStr);
            } catch (Exception e) {
                debugDelegate.log(SentryLevel.ERROR, "Error when serializing TimeZone", e);
                // fall back to null
                gsonDelegate.writeString(null);
            }
        } else if (obj instanceof B0_2) {
            ((B0_2) obj).serialize(gsonDelegate, debugDelegate);
        } else if (obj instanceof Collection<?>) {
            writeCollection(gsonDelegate, debugDelegate, (Collection<?>) obj);
        } else if (obj.getClass().isArray()) {
            // The array is viewed as a list without copying and written exactly like a collection.
            writeCollection(gsonDelegate, debugDelegate, Arrays.asList((Object[]) obj));
        } else if (obj instanceof Map<?, ?>) {
            writeMap(gsonDelegate, debugDelegate, (Map<?, ?>) obj);
        } else if (obj instanceof Locale) {
            gsonDelegate.writeString(obj.toString());
        } else if (obj instanceof AtomicIntegerArray) {
            AtomicIntegerArray atomicIntegerArray = (AtomicIntegerArray) obj;
            Charset charset = io.sentry.util.b.a;
            // Each slot is read separately into a boxed list, so [1, 2] is written as the array 1,
            // 2 but is not one atomic snapshot.
            int length = atomicIntegerArray.length();
            ArrayList<Integer> values = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                values.add(Integer.valueOf(atomicIntegerArray.get(i)));
            }
            writeCollection(gsonDelegate, debugDelegate, values);
        } else if (obj instanceof AtomicBoolean) {
            AtomicBoolean atomicBoolean = (AtomicBoolean) obj;
            gsonDelegate.writeNullableBoolean(atomicBoolean.get());
        } else if (obj instanceof URI) {
            URI uri = (URI) obj;
            gsonDelegate.writeString(uri.toString());
        } else if (obj instanceof InetAddress) {
            InetAddress inetAddress = (InetAddress) obj;
            gsonDelegate.writeString(inetAddress.toString());
        } else if (obj instanceof UUID) {
            UUID uuid = (UUID) obj;
            gsonDelegate.writeString(uuid.toString());
        } else if (obj instanceof Currency) {
            Currency currency = (Currency) obj;
            gsonDelegate.writeString(currency.toString());
        } else if (obj instanceof Calendar) {
            Calendar calendar = (Calendar) obj;
            writeMap(gsonDelegate, debugDelegate, io.sentry.util.b.a(calendar));
        } else if (obj.getClass().isEnum()) {
            gsonDelegate.writeString(obj.toString());
        } else {
            // target turns the object into a plain value such as a map, which is fed back into
            // writeValue and written by the rules above.
            try {
                final Object serializedMap = ((JsonReflectionObjectSerializer) target).serialize(obj, debugDelegate);
                writeValue(gsonDelegate, debugDelegate, serializedMap);
            } catch (Exception e) {
                debugDelegate.log(SentryLevel.ERROR, "Failed serializing unknown object.", e);
                // On any failure the placeholder "[OBJECT]" is written, so the value position is
                // still filled.
                gsonDelegate.writeString("[OBJECT]");
            }
        }
    }

    /**
     * Array brackets go straight to the JsonWriter held in gsonDelegate.first, while elements go
     * through writeValue, which may recurse back here for nested arrays.
     */
    public void writeCollection(TaggedDelegate gsonDelegate, ILogger debugDelegate, Collection<?> collection) {
        try {
            io.sentry.vendor.gson.stream.JsonWriter writer = (io.sentry.vendor.gson.stream.JsonWriter) gsonDelegate.first;
            writer.beginArray();
            for (Object element : collection) {
                writeValue(gsonDelegate, debugDelegate, element);
            }
            writer.endArray();
        } catch (Throwable thrown) {
            // Any Throwable, including a checked one from the writer, is rethrown unwrapped; this
            // throw is never reached because sneakyThrow throws first.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only String keys are written; entries with other keys are dropped silently, so a map of 1 to
     * "a" and "b" to 2 becomes an object with just "b". Each value is fetched with map.get for its
     * key.
     */
    public void writeMap(TaggedDelegate gsonDelegate, ILogger debugDelegate, Map<?, ?> map) {
        gsonDelegate.beginObject();
        for (Object k : map.keySet()) {
            if (k instanceof String) {
                gsonDelegate.name((String) k);
                writeValue(gsonDelegate, debugDelegate, map.get(k));
            }
        }
        gsonDelegate.endObject();
    }

    public Delegate getDelegate() {
        return (Delegate) target;
    }

    public void flushPending() {
        r_2 fragmentActivity = (r_2) target;
        fragmentActivity.Q.J();
    }

    public boolean onCommand(int requestCode, int resultCode, Bundle data) {
        return false;
    }

    @Override
    public void setExtras(Bundle resultExtras) {
        ContentInfoCalls.setExtras((ContentInfo.Builder) target, resultExtras);
    }

    /**
     * Kind 29: target is the reflection serializer taken from a new JsonObjectSerializer, which
     * writeValue uses for unknown types.
     */
    public Wrapper(int intRef) {
        kind = 29;
        target = new io.sentry.JsonObjectSerializer(intRef).jsonReflectionObjectSerializer;
    }

    public Wrapper(TextView textView) {
        kind = 11;
        target = new TextViewHelper(textView);
    }

    public Wrapper(EditText editText) {
        kind = 10;
        target = new TaggedDelegate(editText);
    }

    /**
     * Keeps the application context rather than the given one, so the wrapper does not hold the
     * caller's context itself.
     */
    public Wrapper(Context context) {
        kind = 19;
        target = context.getApplicationContext();
    }

    /**
     * Kind 3: null is rejected here, so the accessors that cast target never see a null content
     * info.
     */
    public Wrapper(ContentInfo contentInfo) {
        kind = 3;

        if (contentInfo == null) {
            throw new NullPointerException("contentInfo must not be null");
        }
        target = (ContentInfo) contentInfo;
    }

    public Wrapper(Context context, GestureDetector.OnGestureListener listener, Handler handler) {
        kind = 4;
        target = new GestureDetector(context, listener, handler);
    }

    public Wrapper(ClipData clip, int source) {
        kind = 2;
        target = ContentInfoCalls.create(clip, source);
    }

    public Wrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Sets only kind; target stays null until assigned.
     */
    public Wrapper(char c, int kind) {
        this.kind = kind;
    }

    /**
     * flow is both the kind and the choice of target: 6 builds a NodeProvider that is handed this
     * wrapper, and any other value, including the 0 VersionInfo uses, gives an empty logger map
     * for getLogger.
     */
    public Wrapper(int flow, byte type) {
        this.kind = flow;

        switch(flow) {
            case 6:
                this.target = new NodeProvider(this);
                break;
            default:
                this.target = new ConcurrentHashMap<String, Logger>();
                break;
        }
    }

    /**
     * Long names are shortened before lookup, and the map is keyed by the shortened form, so two
     * long names that shorten to the same tag share one Logger.
     */
    @Override
    public Logger getLogger(String name) {
        String logger = name;
        ConcurrentHashMap<String, Logger> loggerMap = (ConcurrentHashMap<String, Logger>) target;

        // Names longer than 23 characters are shortened to package initials plus the class name
        int length = name.length();
        // Each package segment becomes its first letter, a star if the segment is longer than one
        // letter, then a dot. For "com.example.app.MainActivity" (28 characters) the prefix grows
        // to "c*.e*.a*." (9), and 9 + 12 fits 23, giving "c*.e*.a*.MainActivity".
        if (length > 23) {
            StringBuilder sb = new StringBuilder(26);
            int i =  0;
            int sz = 0;
            do {
                int dotIndex = name.indexOf('.', i);
                if (dotIndex == -1) {
                    // sz of 0 means the name has no dot at all; shortenTag also handles a class
                    // name too long for the prefix built so far.
                    if (sz == 0 || sz + (length - i) > 23) {
                        logger = shortenTag(name);
                    } else {
                        sb.append(name, i, length);
                        logger = sb.toString();
                    }
                    break;
                }
                sb.append(name.charAt(i));
                // One-letter segments keep their letter without a star, so a segment "a" gives
                // "a." rather than "a*.".
                if (dotIndex - i > 1) {
                    sb.append('*');
                }
                sb.append('.');
                i = dotIndex + 1;
                sz = sb.length();
                // Checked after each segment so an overlong prefix stops the loop before the class
                // name is reached.
                if (sz > 23) {
                    logger = shortenTag(name);
                    break;
                }
            } while (true);
        }

        // The plain get serves the common case without allocating; putIfAbsent below settles the
        // race when the name is new.
        Logger slogger = loggerMap.get(logger);
        if (slogger != null) {
            return slogger;
        }

        Slot newInstance = new Slot();
        newInstance.name = logger;
        // If another thread inserted first, its logger is returned and newInstance is discarded,
        // so every caller for one tag gets the same Logger.
        Logger oldSlogger = loggerMap.putIfAbsent(logger, newInstance);
        return oldSlogger == null ? newInstance : oldSlogger;
    }

    /**
     * Keeps the part after the last dot when it fits in 23 characters; otherwise returns a star
     * and the last 22 characters, 23 in total. "com.example.MainActivity" gives "MainActivity".
     */
    public static String shortenTag(String tag) {
        int tagLength = tag.length();
        int lastIndexOfDot = tag.lastIndexOf('.');
        // getLogger calls this only for names over 23 characters, so tagLength - 22 is at least 2
        // and the substring index is valid.
        if (lastIndexOfDot != -1 && (tagLength - (lastIndexOfDot + 1)) <= 23) {
            return tag.substring(lastIndexOfDot + 1);
        } else {
            return "*" + tag.substring(tagLength - 22);
        }
    }

    /**
     * Sets only kind from mode, which picks verifySignature's branch: 15 for the DSA check, any
     * other value for the curve check; target must then be set to the key.
     */
    public Wrapper(SignerParams dsa, int mode) {
        this.kind = mode;
    }

    /**
     * Checks (r, s) against message taken as a big-endian unsigned number. Kind 15 needs target to
     * be a DSAPrivateKey whose parameters are a DsaSignature; other kinds need an AsymmetricKey
     * that is also an ECPublicKey with ECDomainParameters. Out-of-range r or s gives false rather
     * than an exception.
     */
    public boolean verifySignature(byte[] message, BigInteger r, BigInteger s)
    {
       BigInteger candidate = r;
       switch (kind) {
           case 15:
       	       {
	               DSAPrivateKey pkey = (DSAPrivateKey) target;
                   final DsaSignature parameters = (DsaSignature) pkey.parameters;
                   final BigInteger q = parameters.valueB;
                   int qBitLength = q.bitLength();
                   int messageLength = message.length;
                   boolean signFlag = false;

                   int max = 0;
                   BigInteger messageValue = null;
                   // A message no wider than q is used whole; a wider one keeps only its leading
                   // bytes.
                   if (qBitLength >= messageLength * 8)
                   {
                       messageValue = new BigInteger(1, message);
                   }
                   else
                   {
                       // Whole bytes only: a 160-bit q keeps the first 20 bytes of a 32-byte
                       // message, and a 161-bit q also keeps 20.
                       max =  q.bitLength() / 8;

                       int end = Math.min(messageLength, max);
                       byte[] out = new byte[max];

                       System.arraycopy(message, 0, out, 0, end);
                       messageValue = new BigInteger(1, out);
                   }

                   BigInteger zero = BigInteger.valueOf(0);
                   // Failing any bound returns false before modInverse, which would throw
                   // ArithmeticException for s = 0.
                   if ((zero.compareTo(r) < 0) // ensure r > 0
                           && (q.compareTo(r) > 0) // ensure r < q
                           && (zero.compareTo(s) < 0) // ensure s > 0
                           && (q.compareTo(s) > 0)) // ensure s < q
                   {
                       // s^(-1)
                       final BigInteger w = s.modInverse(q);

                       // b * s^(-1) (mod q)
                       final BigInteger b_w = messageValue.multiply(w).mod(q);

                       // r * s^(-1) (mod q)
                       final BigInteger r_w = r.multiply(w).mod(q);

                       // u1 = b * s^(-1) (mod q)
                       final BigInteger u1 = b_w;

                       // u2 = r * s^(-1) (mod q)
                       final BigInteger u2 = r_w;

                       // v = ((g^u1 * y^u2) (mod p)) (mod q)
                       BigInteger p =
                               parameters.valueA
                                       .modPow(u1, parameters.valueC)
                                       .multiply(
                                               pkey.privateValue.modPow(
                                                       u2, parameters.valueC))
                                       .mod(parameters.valueC)
                                       .mod(q);

                       signFlag = p.equals(r);
                   }
                   return signFlag;
               }

		default:
	    	{
	       	     AsymmetricKey pkey = (AsymmetricKey) target;
	       	     final ECDomainParameters parameters = (ECDomainParameters) pkey.parameters;

                 // e is the group order; all scalar arithmetic below is reduced mod e.
                 final BigInteger e = parameters.order;
                 final int eBitLength = e.bitLength();
                 final int length = message.length * 8;
                 BigInteger messageValue = new BigInteger(1, message);
                 // Keeps the leftmost eBitLength bits: a 256-bit order with a 48-byte (384-bit)
                 // message shifts right by 128.
                 if (eBitLength < length) {
                     messageValue = messageValue.shiftRight(length - eBitLength);
                 }

                 // r and s must lie in 1 to e - 1, which also keeps s invertible for modInverse.
                 if ((r.compareTo(CurveConstants.ONE) >= 0 && (r.compareTo(e) < 0))
                         && (s.compareTo(CurveConstants.ONE) >= 0 && (s.compareTo(e) < 0))) {
                     final BigInteger w = s.modInverse(e);
                     final BigInteger u1 = messageValue.multiply(w).mod(e);
                     final BigInteger u2 = r.multiply(w).mod(e);

                     CurvePoint generator = parameters.generator;
                     CurvePoint publicPoint = ((ECPublicKey) (AsymmetricKey) target).publicPoint;
                     Curve curve = generator.curve;
                     // A key on a different curve raises an exception instead of returning false.
                     if (!curve.sameAs(publicPoint.curve)) {
                         throw new IllegalArgumentException("Point must be on the same curve");
                     }
                     CurvePoint imported = curve.importPoint(publicPoint);

                     // point = u1 * G + u2 * Q
                     CurvePoint point;
                     // Koblitz binary curves use plain multiply and add; other curves use the wNAF
                     // interleaving below.
                     if (curve instanceof BinaryCurve && ((BinaryCurve) curve).isKoblitz()) {
                         point = generator.multiply(u1).add(imported.multiply(u2));
                         IntTable.checkResult(point);
                     } else {
                         GlvEndomorphism endomorphism = curve.endomorphism;
                         // Each of u1 and u2 is split into two halves, giving four scalars over
                         // generator, its mapped point, the public point and its mapped point.
                         if (endomorphism instanceof GlvEndomorphism) {
                             // Split both scalars into halves and add the four wNAF expansions together
                             CurvePoint[] points = {generator, imported};
                             BigInteger[] scalars = {u1, u2};
                             BigInteger order = points[0].curve.order;
                             BigInteger[] halves = new BigInteger[4];
                             for (int i = 0; i < 2; i++) {
                                 // Scalars are reduced mod the curve order before splitting, so
                                 // decomposeScalar sees values below that order.
                                 BigInteger[] split = endomorphism.decomposeScalar(scalars[i].mod(order));
                                 halves[2 * i] = split[0];
                                 halves[2 * i + 1] = split[1];
                             }
                             Wrapper pointMap = endomorphism.pointMap;
                             boolean[] negative = new boolean[4];
                             WnafTable[] tables = new WnafTable[4];
                             byte[][] wnafs = new byte[4][];
                             for (int i = 0; i < 2; i++) {
                                 // Slots 2i and 2i+1 hold point i and its mapped point: 0 and 1
                                 // for the generator, 2 and 3 for the public point.
                                 int first = i << 1;
                                 int second = first + 1;
                                 BigInteger firstHalf = halves[first];
                                 // The sign is stored and removed so the wNAF works on magnitudes;
                                 // the lookup below picks the negated table to restore it.
                                 negative[first] = firstHalf.signum() < 0;
                                 firstHalf = firstHalf.abs();
                                 BigInteger secondHalf = halves[second];
                                 negative[second] = secondHalf.signum() < 0;
                                 secondHalf = secondHalf.abs();
                                 // One width per point pair, from the longer half, clamped to 2
                                 // through 16.
                                 int width = Math.max(2, Math.min(16,
                                         IntTable.windowSize(Math.max(firstHalf.bitLength(), secondHalf.bitLength()))));
                                 CurvePoint base = points[i];
                                 // The tables are then read from each point's "bc_wnaf"
                                 // precomputation entry on its curve.
                                 CurvePoint mapped = IntTable.precomputeWithMap(base, width, pointMap);
                                 tables[first] = IntTable.asWnafTable(base.curve.preCompInfo(base, "bc_wnaf"));
                                 tables[second] = IntTable.asWnafTable(mapped.curve.preCompInfo(mapped, "bc_wnaf"));
                                 wnafs[first] = IntTable.windowNaf(width, firstHalf);
                                 wnafs[second] = IntTable.windowNaf(width, secondHalf);
                             }
                             // The longest digit string sets the number of columns; shorter
                             // strings read as 0 beyond their length.
                             int maxLength = 0;
                             for (int i = 0; i < 4; i++) {
                                 maxLength = Math.max(maxLength, wnafs[i].length);
                             }
                             CurvePoint infinity = tables[0].points[0].curve.infinity();
                             point = infinity;
                             int zeroes = 0;
                             for (int i = maxLength - 1; i >= 0; i--) {
                                 CurvePoint term = infinity;
                                 for (int j = 0; j < 4; j++) {
                                     byte[] wnaf = wnafs[j];
                                     byte digit;
                                     // Columns run from the most significant digit down, so a
                                     // short expansion contributes only to its low columns.
                                     if (i < wnaf.length) {
                                         digit = wnaf[i];
                                     } else {
                                         digit = 0;
                                     }
                                     if (digit != 0) {
                                         int abs = Math.abs(digit);
                                         WnafTable table = tables[j];
                                         // wNAF digits are odd, so |d| >>> 1 picks slot (|d| - 1)
                                         // / 2: digit 5 or -5 uses slot 2. The positive table is
                                         // used when the digit's sign matches the stored sign, so
                                         // digit -3 on a negative half adds slot 1 as is.
                                         term = term.add((digit < 0 == negative[j] ? table.points : table.negatedPoints)[abs >>> 1]);
                                     }
                                 }
                                 // A column with no nonzero digit leaves term as the same infinity
                                 // object; such columns are counted so their doublings are
                                 // batched.
                                 if (term == infinity) {
                                     zeroes++;
                                 } else {
                                     if (zeroes > 0) {
                                         // Pending doublings are applied in one timesPow2, then
                                         // twicePlus adds this column's own doubling: three empty
                                         // columns then a term give 2 * (2^3 * point) + term.
                                         point = point.timesPow2(zeroes);
                                         zeroes = 0;
                                     }
                                     point = point.twicePlus(term);
                                 }
                             }
                             // Empty low-order columns still owe their doublings.
                             if (zeroes > 0) {
                                 point = point.timesPow2(zeroes);
                             }
                         } else {
                             // Each scalar gets its own window width and table; shamirsTrick
                             // receives both tables, their negations and both wNAF strings.
                             boolean negativeU1 = u1.signum() < 0;
                             boolean negativeU2 = u2.signum() < 0;
                             BigInteger absU1 = u1.abs();
                             BigInteger absU2 = u2.abs();
                             int width1 = Math.max(2, Math.min(16, IntTable.windowSize(absU1.bitLength())));
                             int width2 = Math.max(2, Math.min(16, IntTable.windowSize(absU2.bitLength())));
                             WnafTable table1 = IntTable.precompute(generator, width1);
                             WnafTable table2 = IntTable.precompute(imported, width2);
                             CurvePoint[] pre1 = negativeU1 ? table1.negatedPoints : table1.points;
                             CurvePoint[] pre2 = negativeU2 ? table2.negatedPoints : table2.points;
                             CurvePoint[] preNeg1 = negativeU1 ? table1.points : table1.negatedPoints;
                             CurvePoint[] preNeg2 = negativeU2 ? table2.points : table2.negatedPoints;
                             point = IntTable.shamirsTrick(pre1, preNeg1, IntTable.windowNaf(width1, absU1),
                                     pre2, preNeg2, IntTable.windowNaf(width2, absU2));
                         }
                         IntTable.checkResult(point);
                     }

                     // The point at infinity falls through to return false.
                     if (!point.isInfinity()) {
                         Curve pointCurve = point.curve;
                         if (pointCurve != null) {
                             BigInteger cofactor = pointCurve.cofactor;
                             // For a cofactor at or below COFACTOR_LIMIT, r is compared with x
                             // without normalizing the point, by scaling candidates with the
                             // Z-based denominator.
                             if (cofactor != null && cofactor.compareTo(CurveConstants.COFACTOR_LIMIT) <= 0) {
                                 int coordinates = pointCurve.coordinateSystem;
                                 IntTable denominator;
                                 // Coordinate systems 1, 6 and 7 scale x by Z, and 2, 3 and 4 by Z
                                 // squared; any other system skips the shortcut.
                                 if (coordinates == 1 || coordinates == 6 || coordinates == 7) {
                                     denominator = point.zCoord();
                                 } else if (coordinates == 2 || coordinates == 3 || coordinates == 4) {
                                     denominator = point.zCoord().square();
                                 } else {
                                     denominator = null;
                                 }
                                 if (denominator != null && !denominator.isZero()) {
                                     // Compare r + k*n against the projective x without normalizing the point
                                     IntTable x = point.xCoord;
                                     // Tries r, r + e, r + 2e and so on while the value is a valid
                                     // field element; with r = 5, e = 7 and field elements below
                                     // 13, it tests 5 and 12.
                                     for (; pointCurve.isValidFieldElement(candidate); candidate = candidate.add(e)) {
                                         if (pointCurve.fromBigInteger(candidate).multiply(denominator).equals(x)) {
                                             return true;
                                         }
                                     }
                                     return false;
                                 }
                             }
                         }
                         // Fallback when the shortcut cannot be used: compare the affine x,
                         // reduced mod e, with r.
                         CurvePoint normalized = point.normalize();
                         normalized.checkNormalized();
                         return normalized.xCoord.toBigInteger().mod(e).equals(r);
                     }
                 }
                 // Out-of-range r or s lands here as well.
                 return false;
       		}
		}
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is unchecked, so a checked
     * Throwable leaves undeclared and unwrapped; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
