/*
 * Builds one running keyboard per test. find and click reach views of the input view, and text
 * reads the field. idle, idleFor and await drive the main looper, which runs the keyboard's posted
 * work only when told to. Tests create it in @Before and must call stop afterwards to free the
 * server.
 */
package com.dravonor.keyboardplugin;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard as the README's start runs it: the stubs server, the app's settings in
 * preferences "data", MyInputMethodService created under Robolectric, and its input view shown
 * beside an EditText that is the started input.
 */
final class Keyboard {

    final HttpServer server;
    final MyInputMethodService service;
    final Activity activity;
    final EditText field;
    final View view;

    Keyboard(boolean memberConfig) throws Exception {
        this(memberConfig, value -> { });
    }

    /**
     * Starts the keyboard; memberConfig false leaves preference "member_config" unset, and
     * settings may change the app's settings before they are written.
     */
    Keyboard(boolean memberConfig, Consumer<JSONObject> settings) throws Exception {
        // These statics outlive a single test, so each start empties them; otherwise one test's
        // scripts, mode or overlay would leak into the next.
        MyInputMethodServiceCP.huashuList = new JSONArray();
        MyInputMethodServiceCP.huashuTypeDataList.clear();
        MyInputMethodServiceCP.optionIndex = 0;
        // Clearing the singleton makes FloatKeyboard bind to this test's service rather than an
        // earlier one.
        ReflectionHelpers.setStaticField(FloatKeyboard.class, "instance", null);

        server = AppServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub settings name a fixed local port; it is replaced with the port this server
        // actually got, so requests reach it.
        JSONObject value = JSONObject.parseObject(read("stubs/value.json")
                .replace("127.0.0.1:8765", "127.0.0.1:" + server.getAddress().getPort()));
        settings.accept(value);
        // commit writes synchronously, so the settings are in place before the service below is
        // created; a null member_config removes the key.
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("value", value.toJSONString())
                .putString("member_config", memberConfig ? read("stubs/member_config.json") : null).commit();

        service = Robolectric.buildService(MyInputMethodService.class).create().get();
        field = new EditText(activity);
        // Called directly, as the platform would, and placed under the field in one vertical
        // screen so the view is attached and laid out.
        view = service.onCreateInputView();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(field);
        screen.addView(view);
        activity.setContentView(screen);
        field.requestFocus();

        // Starting input with the field's own InputConnection makes the text the keyboard commits
        // land in the field, where text() reads it.
        EditorInfo info = new EditorInfo();
        ((InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface())
                .startInput(field.onCreateInputConnection(info), info);
        // onStartInputView follows startInput as the platform does; idle then runs whatever it
        // posted.
        service.onStartInputView(info, false);
        idle();
    }

    static String read(String path) throws Exception {
        // Paths are relative to the working directory of the test run.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as replies from the server come in. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. Each round runs the main looper, so replies
        // posted from background threads are delivered before the next check.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        // The cast is unchecked: asking for the wrong view type throws ClassCastException where
        // the result is used, and an unknown id gives null.
        return (T) view.findViewById(id);
    }

    void click(int id) {
        find(id).performClick();
        // Idles afterwards so work the click posted has run before the test looks.
        idle();
    }

    String text() {
        return field.getText().toString();
    }

    void stop() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
