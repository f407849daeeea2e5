package com.lannevel.box;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.lannevel.box.home.video.bean.VideoAdEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start share: waiting for the app's HTTP answers, and reading screens.
 */
public class TestSupport {

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // About 5 s at most: 250 rounds of 20 ms, each running what the answers posted to the main
        // looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition met by the last idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static ArrayList<VideoAdEntity> entries(List<JsonObject> videos) {
        ArrayList<VideoAdEntity> list = new ArrayList<>();
        for (JsonObject video : videos) {
            // Gson maps each JSON object by field name onto SmallVideoEntity, and every entry is
            // typed as a short video.
            list.add(new VideoAdEntity(new Gson().fromJson(video, SmallVideoEntity.class), VideoAdEntity.SHORT_VIDEO_TYPE));
        }
        return list;
    }

    /** The texts shown below a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks the ancestors, so text inside a hidden group is left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
