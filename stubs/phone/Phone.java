// Stand-in for the phone: starts the app in Robolectric as Android would (MyApplication, then the
// launcher activity), keeps its main looper going in step with the clock, and acts as the person
// at the screen with the lines typed on its input (see README). After each line it prints the
// screen's visible texts and any new toast.
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private static final String EOF = "\u0000eof";
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private Context app;
    private long clock;
    private String lastToast;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("host", "127.0.0.1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A microphone: silence in real time (44.1 kHz mono, 16 bits).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(size * 1000000000L / 88200);
                return size;
            }
        });
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();
        clock = System.nanoTime();
        screens.push(Robolectric.buildActivity(ControlActivity.class).setup());
        follow();
        System.out.println("phone: " + current().getClass().getSimpleName() + " open; type commands (see README)");
        print();
        while (!screens.isEmpty()) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            tick();
            if (EOF.equals(line)) {
                break;
            }
            if (line != null && !line.isEmpty()) {
                System.out.println("> " + line);
                try {
                    act(line.split("\\s+"));
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                tick();
                follow();
                if (!screens.isEmpty()) {
                    print();
                }
            }
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        System.out.println("phone: app closed");
    }

    private Activity current() {
        return screens.peek().get();
    }

    /** Runs the main looper up to now, so that the app's clock keeps in step with real time. */
    private void tick() {
        long now = System.nanoTime();
        ShadowLooper.idleMainLooper(Math.max(0, (now - clock) / 1000000), TimeUnit.MILLISECONDS);
        clock = now;
    }

    /** Opens the screen the app started and closes the ones it finished, as Android would. */
    private void follow() {
        for (boolean changed = true; changed && !screens.isEmpty(); ) {
            changed = false;
            Intent next = shadowOf(current()).getNextStartedActivity();
            ActivityController<? extends Activity> finished = current().isFinishing() ? screens.peek() : null;
            if (next != null) {
                Class<? extends Activity> cls = classOf(next);
                if (finished == null) {
                    screens.peek().pause().stop();
                }
                screens.push(Robolectric.buildActivity(cls, next).setup());
                changed = true;
            }
            if (finished != null) {
                screens.remove(finished);
                finished.pause().stop().destroy();
                if (!screens.isEmpty()) {
                    screens.peek().restart().resume();
                }
                changed = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void act(String[] a) throws Exception {
        switch (a[0]) {
            case "tap":
                View view = find(a[1]);
                if (view == null) {
                    System.out.println("no view " + a[1]);
                } else if (!view.isShown() || !view.isEnabled()) {
                    System.out.println(a[1] + " is hidden or disabled");
                } else {
                    view.performClick();
                }
                break;
            case "slide":
                SlideUnLockView slider = find(SlideUnLockView.class);
                if (slider == null) {
                    System.out.println("no slider open");
                } else {
                    float part = a.length > 1 ? Float.parseFloat(a[1]) : 1f;
                    drag(slider, 2, slider.getHeight() / 2f, slider.getWidth() * part, slider.getHeight() / 2f);
                }
                break;
            case "map":
                View map = find(com.google.android.gms.maps.MapView.class);
                drag(map, Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                break;
            case "drag":
                View follow = find(com.valdelix.macrochip.sj.gps.pro.view.FollowView.class);
                drag(follow, Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]));
                break;
            case "pinch":
                pinch(find(com.valdelix.baselibrary.surface.CameraSurfaceView.class), Float.parseFloat(a[1]));
                break;
            case "back":
                current().onBackPressed();
                break;
            case "wait":
                long end = System.nanoTime() + (long) (Double.parseDouble(a[1]) * 1e9);
                while (System.nanoTime() < end) {
                    Thread.sleep(20);
                    tick();
                    follow();
                }
                break;
            case "shot":
                View root = current().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
                for (View window : roots()) {
                    if (window != null && window != root) {
                        canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                        window.draw(canvas);
                    }
                }
                try (FileOutputStream out = new FileOutputStream(new File(a[1]))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + new File(a[1]).getAbsolutePath());
                break;
            case "gps":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLongitude(Double.parseDouble(a[1]));
                location.setLatitude(Double.parseDouble(a[2]));
                location.setAccuracy(Float.parseFloat(a[3]));
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                break;
            case "heading":
                heading(Float.parseFloat(a[1]));
                break;
            case "seek":
                ((SeekBar) find(a[1])).setProgress(Integer.parseInt(a[2]));
                break;
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + a[1]);
                break;
            case "module":
                // what the camera module would find: PlayInfo.playType (4 = TCP) and deviceType
                com.fh.lib.PlayInfo.playType = Integer.parseInt(a[1]);
                com.fh.lib.PlayInfo.deviceType = Integer.parseInt(a[2]);
                break;
            default:
                System.out.println("commands: tap VIEW_ID | slide [PART] | map X Y | drag L T R B | pinch FACTOR | seek VIEW_ID PROGRESS | back | wait SECONDS | shot FILE | gps LON LAT ACCURACY | heading DEGREES | grant PERMISSION | module PLAYTYPE DEVICETYPE");
        }
    }

    /** The views of the screen, then of the open dialog and popup, that carry the id's name. */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(Object key) {
        for (View root : roots()) {
            T found = root == null ? null : (T) find(root, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, Object key) {
        boolean match = key instanceof Class ? ((Class<?>) key).isInstance(view)
                : view.getId() > 0 && key.equals(idName(view));
        if (match) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private View[] roots() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return new View[]{
                dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                popup != null && popup.isShowing() ? popup.getContentView() : null,
                current().getWindow().getDecorView()};
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Two fingers moving apart (factor above 1) or together around the view's centre. */
    private void pinch(View view, float factor) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, span = 200;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int i = 0; i <= 11; i++) {
            float s = i == 0 || i == 11 ? span : span * (1 + (factor - 1) * Math.min(i, 10) / 10f);
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - s;
            at[0].y = cy;
            at[1].x = cx + s;
            at[1].y = cy;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            if (i == 11) {
                at[0].x = cx - span * factor;
                at[1].x = cx + span * factor;
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, cx - span * factor, cy, 0));
    }

    /** A compass reading: the phone lies flat with its top towards the given bearing. */
    private void heading(float degrees) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        double r = Math.toRadians(degrees);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{(float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40}).build());
    }

    private void print() {
        StringBuilder sb = new StringBuilder("[" + current().getClass().getSimpleName() + "]");
        StringBuilder buttons = new StringBuilder("\n  buttons:");
        for (View root : roots()) {
            if (root != null) {
                texts(root, sb, buttons);
            }
        }
        System.out.println(sb.append(buttons));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && (!toast.equals(lastToast) || ShadowToast.shownToastCount() > 0)) {
            System.out.println("toast: " + toast);
            ShadowToast.reset();
        }
        lastToast = toast;
    }

    private void texts(View view, StringBuilder sb, StringBuilder buttons) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? idName(view) : null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n  ").append(id != null ? id + ": " : "").append(((TextView) view).getText());
        } else if (view.isClickable() && id != null) {
            buttons.append(' ').append(id).append(view.isEnabled() ? "" : "(off)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb, buttons);
            }
        }
    }
}
